/*
 * Result of sendMessage: the exchange ID, which is passed later to queryMessageStatus or
 * getMessageReply to follow the message, plus a short conversation ID.
 */
package com.dortanex.communication.gsm;

import java.io.Serializable;

public class SendMessageResponse implements Serializable {

	private String messageExchangeId;
	private String shortConversationId;
	
	public final String getMessageExchangeId() {
		return messageExchangeId;
	}
	public final void setMessageExchangeId(String messageExchangeId) {
		this.messageExchangeId = messageExchangeId;
	}
	public final String getShortConversationId() {
		return shortConversationId;
	}
	public final void setShortConversationId(String shortConversationId) {
		this.shortConversationId = shortConversationId;
	}
	
	
	
}
