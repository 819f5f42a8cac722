/*
 * Signals that a reply arrived for a message exchange, carrying only the inherited exchange ID and
 * timestamp.
 */
package com.dortanex.communication.gsm.sms.event;

public class MessageReplyReceivedEvent extends MessageExchangeEvent {
	
	private static final long serialVersionUID = -1313515575777516602L;

	@Override
	public String toString() {
		return "Message Reply Received Event (Message Exchange ID: " + messageExchangeId + ", Occured At: " + (occurredAt != null ? occurredAt.getTime() : "null") + ")";
	}
}
