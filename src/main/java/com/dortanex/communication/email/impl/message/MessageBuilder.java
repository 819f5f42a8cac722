/*
 * Turns an EMailMessage into a JavaMail MimeMessage for the given session. The body, when present,
 * becomes the first MIME part and each attachment a further part. After that the subject, the
 * In-Reply-To header, the sender and the TO, CC and BCC recipients are set. createAddress converts
 * each EmailAddress into an InternetAddress.
 */
package com.dortanex.communication.email.impl.message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Message builder to create mime message.
 *
 */
public class MessageBuilder {

	private final static Logger logger = LoggerFactory.getLogger(MessageBuilder.class);


	/** Build a JavaMail message from a {@link EMailMessage email message}.
	 *
	 */
	public static MimeMessage buildMessage(EMailMessage message, Session session) throws MessagingException, IOException {
		if (logger.isDebugEnabled()) {
			logger.debug("Constructing JavaMail message from: " + message + " and session "+session);
		}
		// A null message still yields an empty MimeMessage bound to the session, never null.
		MimeMessage mimeMessage = new MimeMessage(session);
		if (message != null) {
			Multipart multipartContent = new MimeMultipart();
			// The body is added before any attachment because MessageParser reads part 0 as the
			// body; adding it later would make the parser treat an attachment as the body.
			if (message.getBody() != null) {
				BodyPart body = new MimeBodyPart();
				body.setContent(message.getBody(), message.getContentType());
				multipartContent.addBodyPart(body);
			}
			if (!message.getAttachments().isEmpty()) {
				for (Attachment attachment : message.getAttachments()) {
					// Each attachment's bytes are wrapped with its MIME type and named by its file
					// name, the same fields MessageParser fills in when it reads a message back.
					ByteArrayDataSource ds = new ByteArrayDataSource(attachment.getData(), attachment.getMimeType());
					BodyPart part = new MimeBodyPart();
					part.setDataHandler(new DataHandler(ds));
					part.setFileName(attachment.getFileName());
					multipartContent.addBodyPart(part);
				}
			}			
			mimeMessage.setContent(multipartContent);

			mimeMessage.setSubject(message.getSubject());
			if (message.getInReplyTo() != null) {
				mimeMessage.setHeader("In-Reply-To", message.getInReplyTo());
			}
			if (message.getFrom() != null) {
				mimeMessage.setFrom(createAddress(message.getFrom()));
			}
			for (EmailAddress toAddress : message.getToRecipients()) {
				mimeMessage.addRecipient(Message.RecipientType.TO, createAddress(toAddress));
			}
			for (EmailAddress ccAddress : message.getCcRecipients()) {
				mimeMessage.addRecipient(Message.RecipientType.CC, createAddress(ccAddress));
			}
			for (EmailAddress bccAddress : message.getBccRecipients()) {
				mimeMessage.addRecipient(Message.RecipientType.BCC, createAddress(bccAddress));
			}
		} else {
			logger.warn("Mail message has no content (not populating anything): " + message);
		}
		return mimeMessage;
	}
	
	private static Address createAddress(EmailAddress addr) throws UnsupportedEncodingException, AddressException {
		logger.debug("Creating JavaMail address for " + addr);
		
		if(addr == null || addr.getAddress() == null) {
			return null; 
		}
		
		// The two-argument constructor encodes the personal name, which is why this method can
		// throw UnsupportedEncodingException; the one-argument form parses the address and throws
		// AddressException when it is malformed.
		if (addr.getOwnerName() != null) {
			return new InternetAddress(addr.getAddress(), addr.getOwnerName());
		}
		return new InternetAddress(addr.getAddress());
	}
}
