/*
 * Marks a message exchange as delivered, adding only its own label to the inherited exchange ID
 * and timestamp.
 */
package com.dortanex.communication.gsm.sms.event;

public class MessageDeliveredEvent extends MessageExchangeEvent {

	private static final long serialVersionUID = 9017749056177307810L;

	@Override
	public String toString() {
		// A null occurredAt prints as "null" instead of throwing.
		return "Message Delivered Event (Message Exchange ID: " + messageExchangeId + ", Occured At: " + (occurredAt != null ? occurredAt.getTime() : null) + ")";
	}

}
