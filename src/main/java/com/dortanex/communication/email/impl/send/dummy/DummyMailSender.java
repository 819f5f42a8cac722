/*
 * Parses the raw request bytes into a MimeMessage only to log its subject and recipients, then
 * answers with a success response without contacting any mail server. A message that cannot be
 * parsed is refused under the MessageIsValid precondition instead.
 */
package com.dortanex.communication.email.impl.send.dummy;

import com.dortanex.communication.email.MailSent;
import com.dortanex.communication.email.SendMailPrecondition;
import com.dortanex.communication.email.SendMailRequest;
import com.dortanex.communication.email.SendMailResponse;
import com.dortanex.infrastructure.jini.space.component.annotations.Take;
import com.dortanex.util.creation.contextual.Contextually;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The dummy sender does not send mail at all - it only logs the e-mail message and reports it as sent.
 */
public class DummyMailSender {

	/**
	 * Returns a {@link SendMailResponse} without actually sending the e-mail message.
	 */
	public SendMailResponse sendDummyMail(@Take SendMailRequest request) {

		SendMailResponse response = Contextually.create(SendMailResponse.class, request);

		try {
			// The session serves only for parsing, so empty properties are enough; this returns
			// the JVM-wide default session.
			Session session = Session.getDefaultInstance(new Properties());

			MimeMessage message = new MimeMessage(session, new ByteArrayInputStream(request.message));

			logger.info("DUMMY SENT: E-Mail message '" + message.getSubject() + "' to: " + render(message.getAllRecipients()));

			// The id comes from the parsed headers, so it is null when the raw message has no
			// Message-ID header.
			response.succeededWith(new MailSent(request.message, message.getMessageID()));
		}

		catch (MessagingException e) {
			logger.warn("Unable to parse provided e-mail message: " + e.getMessage(), e);

			response.refusedWith(e.getMessage(), SendMailPrecondition.MessageIsValid);
		}

		return response;
	}

	private String render(Address[] addrs) {
		if (addrs != null) {

			return Arrays.asList(addrs).toString();
		}

		else {
			// With no recipients the log line reads "to: null".
			return null;
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(DummyMailSender.class);
}
