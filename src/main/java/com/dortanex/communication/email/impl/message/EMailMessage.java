/*
 * Holds one mail in a form apart from MIME: sender, subject, body with its content type, the id it
 * replies to, three recipient lists and the attachments. The building and parsing code both work
 * on this shape.
 */
package com.dortanex.communication.email.impl.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An e-mail message as {@link MessageBuilder} builds it and {@link MessageParser} reads it. The
 * recipient and attachment collections are never null.
 */
public class EMailMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	private String subject;
	private EmailAddress from;
	private String body;
	private String contentType;
	private String inReplyTo;
	/**
	 * The recipient and attachment lists are created here and have no setters. Callers fill them
	 * through the getters, which return the live collections, as the test does with
	 * getToRecipients().add.
	 */
	private Collection<EmailAddress> toRecipients = new ArrayList<EmailAddress>();
	private Collection<EmailAddress> ccRecipients = new ArrayList<EmailAddress>();
	private Collection<EmailAddress> bccRecipients = new ArrayList<EmailAddress>();
	private Collection<Attachment> attachments = new ArrayList<Attachment>();

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public EmailAddress getFrom() {
		return from;
	}

	public void setFrom(EmailAddress from) {
		this.from = from;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getInReplyTo() {
		return inReplyTo;
	}

	public void setInReplyTo(String inReplyTo) {
		this.inReplyTo = inReplyTo;
	}

	public Collection<EmailAddress> getToRecipients() {
		return toRecipients;
	}

	public Collection<EmailAddress> getCcRecipients() {
		return ccRecipients;
	}

	public Collection<EmailAddress> getBccRecipients() {
		return bccRecipients;
	}

	public Collection<Attachment> getAttachments() {
		return attachments;
	}

	@Override
	public String toString() {
		// Recipients are listed, but attachments are only counted, which keeps their bytes out of
		// the text.
		return "EMailMessage: from=" + from + ", to=" + toRecipients + ", cc=" + ccRecipients + ", bcc=" + bccRecipients
				+ ", subject=" + subject + ", contentType=" + contentType + ", inReplyTo=" + inReplyTo + ", "
				+ attachments.size() + " attachment(s)";
	}
}
