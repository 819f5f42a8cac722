package com.dortanex.communication.email;

import java.io.Serializable;

/**
 * The result of a sent mail: its raw MIME bytes and its message identifier.
 */
public class MailSent implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] message;

	private String messageId;

	public MailSent(byte[] message) {
		this.message = message;
	}

	public MailSent(byte[] message, String messageId) {
		this.message = message;
		this.messageId = messageId;
	}

	public byte[] getMessage() {
		return message;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	@Override
	public String toString() {
		return "MailSent (id: " + messageId + ")";
	}
}
