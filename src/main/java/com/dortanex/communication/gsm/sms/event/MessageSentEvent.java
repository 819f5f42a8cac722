/*
 * Signals that a message exchange was sent, adding nothing beyond the inherited exchange ID and
 * timestamp.
 */
package com.dortanex.communication.gsm.sms.event;

public class MessageSentEvent extends MessageExchangeEvent {

	private static final long serialVersionUID = -3210977690176074362L;

	@Override
	public String toString() {
		return "Message Sent Event (Message Exchange ID: " + messageExchangeId + ", Occured At: " + (occurredAt != null ? occurredAt.getTime() : null) + ")";
	}
}
