/*
 * Signals that delivery of a message exchange failed, and adds a free-text reason to the inherited
 * exchange ID and timestamp.
 */
package com.dortanex.communication.gsm.sms.event;

public class MessageDeliveryFailedEvent extends MessageExchangeEvent {

	private static final long serialVersionUID = -4639912668340041336L;

	public String failureReason;

	@Override
	public String toString() {
		return "Message Delivery Failed Event (Message Exchange ID: " + messageExchangeId + ", Occured At: " + (occurredAt != null ? occurredAt.getTime() : null) + ", Failure Reason: " + failureReason + ")";
	}
}
