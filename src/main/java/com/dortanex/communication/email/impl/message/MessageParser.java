package com.dortanex.communication.email.impl.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MessageParser {

	/* Which bodies we support */
	private static final Set<String> bodyContentTypes = new HashSet<String>() {
		private static final long serialVersionUID = 4843664997554299164L;

		{
			add("text/plain");
			add("text/html");
		}
	};

	/** Populate message with content
	 *
	 */
	public static EMailMessage parse(MimeMessage mimeMessage) throws MessagingException, IOException {

		if (mimeMessage != null) {

			EMailMessage eMailMessage = new EMailMessage();

			eMailMessage.setSubject(mimeMessage.getSubject());
			
			List<EmailAddress> from = parseAddresses(mimeMessage.getFrom());

			// Only the first From address is kept. The result is null when there is no From
			// header.
			eMailMessage.setFrom((!from.isEmpty())?from.get(0):null);

			eMailMessage.getToRecipients().addAll(parseAddresses(mimeMessage.getRecipients(Message.RecipientType.TO)));

			eMailMessage.getCcRecipients().addAll(parseAddresses(mimeMessage.getRecipients(Message.RecipientType.CC)));

			eMailMessage.getBccRecipients().addAll(parseAddresses(mimeMessage.getRecipients(Message.RecipientType.BCC)));


			Object content = mimeMessage.getContent();
			if (content instanceof Multipart) {
				Multipart multipart = (Multipart) content;
				for (int i = 0; i < multipart.getCount(); i++) {
					BodyPart part = multipart.getBodyPart(i);
					// Part order matters here: index 0 is the body and every later part becomes an
					// attachment.
					if(i==0) {
						/**
						 * Only the first part of a multipart mime message is taken as the body,
						 * so only its content type is checked; all further parts become attachments
						 */
						if(!part.isMimeType("text/plain")
								&& !part.isMimeType("text/html")) {
							// The MIME type is compared without its parameters (such as the charset),
							// and any unsupported body type aborts the entire parse.
							throw new RuntimeException("Only 'text/plain' or 'text/html' e-mail body content is supported at this time");
						}
						
						eMailMessage.setContentType(part.getContentType());
						// The body is the part's text, decoded with the charset that the part names.
						eMailMessage.setBody((String) part.getContent());
					} else {
						Attachment attachment = new Attachment();
						attachment.setMimeType(part.getContentType());
						attachment.setFileName(part.getFileName());
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// The data handler writes the part's content with its transfer encoding undone.
						part.getDataHandler().writeTo(bos);
						attachment.setData(bos.toByteArray());
						eMailMessage.getAttachments().add(attachment);
					}
				}
			} else if (content instanceof String) {
				// For single-part messages the content type comes from the message's own header.
				eMailMessage.setBody((String) content);
				eMailMessage.setContentType(mimeMessage.getContentType());
			} else {
				// Any other content object, such as a stream, aborts the parse.
				throw new RuntimeException("Don't know how to handle message content of type: " + content.getClass().getName());
			}
			return eMailMessage;
		}

		// Null is returned only for a null mimeMessage.
		return null;
	}

	private static List<EmailAddress> parseAddresses(Address[] javaMailAddresses) {
		
		// Never null. A null array yields an empty list.
		List<EmailAddress> addresses = new ArrayList<EmailAddress>();

		if (javaMailAddresses != null) {
			for (Address javaMailAddress : javaMailAddresses) {
				// Addresses that are not InternetAddress instances are dropped silently.
				if (javaMailAddress instanceof InternetAddress) {
					InternetAddress internetAddress = (InternetAddress) javaMailAddress;
					addresses.add(new EmailAddress(internetAddress.getAddress(), internetAddress.getPersonal()));
				}
			}
		}
		
		return addresses;

	}
}
