/*
 * Serializable result of sending a message, holding the exchange ID and an optional reply ID that
 * the recipient can quote back.
 */
package com.dortanex.communication.gsm.sms.sendmessage;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

public class SentMessage implements Serializable {

	private static final long serialVersionUID = -6977218128749185465L;

	@NotNull
	private String messageExchangeId;

	/**
	 * A token/identifier which the recipient can include in a subsequent reply to this message
	 */
	private String replyId;

	/**
	 * Every accessor in this class is final, so subclasses cannot change how these values are read
	 * or stored.
	 */
	public final String getMessageExchangeId() {
		return messageExchangeId;
	}

	public final void setMessageExchangeId(String messageExchangeId) {
		this.messageExchangeId = messageExchangeId;
	}

	public final String getReplyId() {
		return replyId;
	}

	public final void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	@Override
	public String toString() {
		// Unset fields print as "null" instead of throwing.
		return "Short Message Sent (Message Exchange ID: " + messageExchangeId + ", Reply ID: " + replyId + ")";
	}
}
