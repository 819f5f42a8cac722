/*
 * Signals that delivery of a message exchange is delayed, reusing the inherited exchange ID and
 * timestamp with no extra fields.
 */
package com.dortanex.communication.gsm.sms.event;

public class MessageDeliveryDelayedEvent extends MessageExchangeEvent {

	private static final long serialVersionUID = 8477215850330529199L;

	@Override
	public String toString() {
		return "Message Delivery Delayed Event (Message Exchange ID: " + messageExchangeId + ", Occured At: " + (occurredAt != null ? occurredAt.getTime() : null) + ")";
	}

}
