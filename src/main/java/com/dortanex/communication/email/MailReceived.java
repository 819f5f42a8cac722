package com.dortanex.communication.email;

import com.dortanex.infrastructure.jini.space.EventEntry;

/**
 * A mail read from a mailbox: its raw MIME bytes, the mailbox name, its Message-ID and the
 * identifier of the message it replies to, if any.
 */
public class MailReceived extends EventEntry {

	private static final long serialVersionUID = 1L;

	public byte[] message;

	public String mailbox;

	public String messageId;

	public String inReplyTo;

	@Override
	public String toString() {
		return "MailReceived (" + (message != null ? message.length : "0") + " bytes, mailbox=" + mailbox
				+ ", messageId=" + messageId + ", inReplyTo=" + inReplyTo + ")" + super.toString();
	}
}
