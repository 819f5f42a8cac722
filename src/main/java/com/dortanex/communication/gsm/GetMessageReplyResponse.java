/*
 * Result of getMessageReply: the original message exchange ID together with the replies tied to
 * it.
 */
package com.dortanex.communication.gsm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetMessageReplyResponse implements Serializable {

	private String messageExchangeId;
	/**
	 * Starts as an empty list, so a response with no replies yields an empty list, not null.
	 * getReply returns this same list, so callers can add replies to it directly.
	 */
	private List<ShortMessageReply> reply = new ArrayList<ShortMessageReply>();
	
	public final String getMessageExchangeId() {
		return messageExchangeId;
	}
	public final void setMessageExchangeId(String messageExchangeId) {
		this.messageExchangeId = messageExchangeId;
	}
	public final List<ShortMessageReply> getReply() {
		return reply;
	}
	public final void setReply(List<ShortMessageReply> reply) {
		this.reply = reply;
	}
	
	
}
