/*
 * Serializable result of a reply lookup that pairs the exchange ID with the reply text.
 */
package com.dortanex.communication.gsm.sms.getreplymessage;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

public class ReplyMessage implements Serializable {

	private static final long serialVersionUID = 5773870641660871143L;
	
	@NotNull
	private String messageExchangeId;
	
	private String reply;

	/**
	 * These exchange ID accessors are final, so subclasses cannot override them, while the reply
	 * accessors below can still be overridden.
	 */
	public final String getMessageExchangeId() {
		return messageExchangeId;
	}

	public final void setMessageExchangeId(String messageExchangeId) {
		this.messageExchangeId = messageExchangeId;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	@Override
	public String toString() {
		return "Message Reply (Message Exchange ID: " + messageExchangeId + ", Reply: " + reply + ")";
	}
}
