/*
 * Holds one outgoing email: its subject, body message, sender, to/cc/bcc recipients and
 * attachments. It is a serializable JAXB bean whose getters carry the XML element names, so XML is
 * read and written through the properties rather than the fields. The static isValidRequest checks
 * a filled-in instance and returns false at the first rule that fails. It never changes the
 * request.
 */
package com.dortanex.communication.email;

import com.dortanex.communication.email.impl.message.Attachment;
import com.dortanex.communication.email.impl.message.EmailAddress;

import java.io.Serializable;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * A simple mail <code>SendEmailRequest</code> object.<br>
 */
@XmlType(name = "SendEmailRequest", namespace = "http://dortanex.com/communication/email")
@XmlRootElement(name = "sendEmailRequest", namespace = "http://dortanex.com/communication/email")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class SendEmailRequest implements Serializable {

	public static final long serialVersionUID = 1L;
	private String subject;
	private Message message;
	private EmailAddress from;
	private Collection<EmailAddress> toRecipients;
	private Collection<EmailAddress> ccRecipients;
	private Collection<EmailAddress> bccRecipients;
	private Collection<Attachment> attachments;


	/**
	 * JAXB needs a no-argument constructor to create the instance before it calls the setters
	 * during unmarshalling.
	 */
	public SendEmailRequest() {
	}

	@XmlElement(name = "subject", namespace = "http://dortanex.com/communication/email")
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	@XmlElement(name = "message", namespace = "http://dortanex.com/communication/email")
	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	@XmlElement(name = "from", namespace = "http://dortanex.com/communication/email")
	public EmailAddress getFrom() {
		return from;
	}

	public void setFrom(EmailAddress from) {
		this.from = from;
	}

	/**
	 * To-recipients are bound under the element name "recipients", not "toRecipients", so XML
	 * documents must use that name.
	 */
	@XmlElement(name = "recipients", namespace = "http://dortanex.com/communication/email")
	public Collection<EmailAddress> getToRecipients() {
		return toRecipients;
	}

	public void setToRecipients(Collection<EmailAddress> toRecipients) {
		this.toRecipients = toRecipients;
	}

	@XmlElement(name = "ccRecipients", namespace = "http://dortanex.com/communication/email")
	public Collection<EmailAddress> getCcRecipients() {
		return ccRecipients;
	}

	public void setCcRecipients(Collection<EmailAddress> ccRecipients) {
		this.ccRecipients = ccRecipients;
	}

	@XmlElement(name = "bccRecipients", namespace = "http://dortanex.com/communication/email")
	public Collection<EmailAddress> getBccRecipients() {
		return bccRecipients;
	}

	public void setBccRecipients(Collection<EmailAddress> bccRecipients) {
		this.bccRecipients = bccRecipients;
	}


	@XmlElement(name = "attachments", namespace = "http://dortanex.com/communication/email")
	public Collection<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(Collection<Attachment> attachments) {
		this.attachments = attachments;
	}

	/**
	 * The argument must not be null, because the first getSubject call would throw
	 * NullPointerException. The subject must be non-empty, but a whitespace-only subject such as "
	 * " passes. The sender and every to-address must pass EmailAddress.isWellFormed, and at least
	 * one to-recipient is required.
	 */
	public static boolean isValidRequest(SendEmailRequest sendEmailRequest) {

		// Validate subject
		if (sendEmailRequest.getSubject() == null
				|| sendEmailRequest.getSubject().equals("")) {
			return false;
		}

		// Validate From
		if (!EmailAddress.isWellFormed(sendEmailRequest.getFrom())) {
			return false;
		}

		// Validate recipients
		if (sendEmailRequest.getToRecipients() == null
				|| sendEmailRequest.getToRecipients().isEmpty()) {
			return false;
		}

		for(EmailAddress recipientAddress: sendEmailRequest.getToRecipients()) {
			if (!EmailAddress.isWellFormed(recipientAddress)) {
				return false;
			}
		}
		
		// Cc and bcc lists are optional, so null or empty passes, but every entry that is present
		// must be well formed.
		if (sendEmailRequest.getCcRecipients() != null
				&& !sendEmailRequest.getCcRecipients().isEmpty()) {
			
				for(EmailAddress recipientAddress: sendEmailRequest.getCcRecipients()) {
					if (!EmailAddress.isWellFormed(recipientAddress)) {
						return false;
					}
				}
			} 
		
		if (sendEmailRequest.getBccRecipients() != null
				&& !sendEmailRequest.getBccRecipients().isEmpty()) {

			for(EmailAddress recipientAddress: sendEmailRequest.getBccRecipients()) {
				if (!EmailAddress.isWellFormed(recipientAddress)) {
					return false;
				}
			}
		}

		if (sendEmailRequest.getMessage() == null) {
			return false;
		}

		// Content is only checked for null, so an empty body passes.
		if (sendEmailRequest.getMessage().getContent() == null) {
			return false;
		}

		// validate attachment
		if(sendEmailRequest.getAttachments() != null && !sendEmailRequest.getAttachments().isEmpty()) {
			// Attachments are optional, but a null element in the collection would throw
			// NullPointerException at getMimeType instead of returning false.
			for (Attachment attachment: sendEmailRequest.getAttachments()) {
				if(attachment.getMimeType()==null || attachment.getMimeType().equals("")){
					return false;
				}
				if(attachment.getFileName()==null || attachment.getFileName().equals("")){
					return false;
				}
				// A zero-length byte array fails here, since 0 < 1, so every attachment must carry
				// at least one byte.
				if(attachment.getData()==null || attachment.getData().length<1){
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Only the sender, the to-recipients and the subject are shown; cc, bcc, the message and the
	 * attachments are left out.
	 */
	@Override
	public String toString() {
		return "Mail request: from=" + getFrom() + ", to="
				+ getToRecipients() + ",subject=" + getSubject();
	}
}
