package com.dortanex.communication.email.impl.send;

import com.dortanex.communication.email.MailSent;
import com.dortanex.communication.email.SendMailPrecondition;
import com.dortanex.communication.email.SendMailRequest;
import com.dortanex.communication.email.SendMailResponse;
import com.dortanex.communication.email.impl.identification.MessageIdentification;
import com.dortanex.communication.email.impl.validation.InvalidMessageForSendingException;
import com.dortanex.communication.email.impl.validation.MailValidator;
import com.dortanex.infrastructure.jini.space.component.annotations.Take;
import com.dortanex.infrastructure.jini.space.scheduling.PublishLaterRequestEntry;
import com.dortanex.util.creation.contextual.Contextually;
import com.dortanex.util.duration.DurationUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import net.jini.core.entry.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * The email service can be used to send e-mail messages. In order to do this, its parameters must be configured
 * appropriately:
 * </p>
 * 
 * <ul>
 * <li>"mail.smtp.host" - The name/IP address of the SMTP server to use to send (default localhost)</li>
 * <li>"mail.smtp.port" - The port to use (default 25)</li>
 * <li>"mail.smtp.auth" - Set to true to enable username/password SMTP authentication</li>
 * <li>"mail.smtp.user" - SMTP user name (only required if SMTP authentication is enabled)</li>
 * <li>"mail.smtp.password" - SMTP password (only required if SMTP authentication is enabled)</li>
 * <li>"mail.smtp.starttls.enable" - Set to "true" if the SMTP server implements the STARTTLS command</li>
 * <li>"retry.period" - Stop trying to send messages after this long, as a ISO8601 duration, default PT18H</li>
 * <li>"retry.delay" - Wait this long (as a ISO8601 duration) before re-trying failed messages, default PT1M</li>
 * <li>"response.expireAfter" - Lifetime of the written response, as a ISO8601 duration, default PT24H</li>
 * </ul>
 * 
 * @see Session#getInstance(Properties)
 */
public class MailSender {

	/**
	 * Sends the e-mail message contained within the provided {@link SendMailRequest} using SMTP.
	 * 
	 * If the message cannot be sent, the request is scheduled to be published again after the retry delay, until the
	 * retry period has passed; after that a failure response is returned.
	 */
	public Entry sendMail(@Take SendMailRequest request) {

		SendMailResponse response = Contextually.create(SendMailResponse.class, request);
		// The parameter is ISO 8601 duration text; the default "PT24H" gives 86,400,000 ms.
		response.expireAfter = DurationUtility.asMilliseconds(parameters.get("response.expireAfter"));

		// Taken from the cache, which is filled on first use and again after a failed send has
		// cleared it.
		Session session = getDefaultMailSession();

		try {

			// Parse and validation failures both surface as InvalidMessageForSendingException and
			// end in a refusal, never in a retry.
			MimeMessage message = buildMessageFrom(request, session);

			MailValidator.assertValidForSending(message);

			// Expiry is checked only after the message has parsed, so an unparsable request is
			// refused rather than reported as expired.
			if (isExpired(request)) {

				String msg = "Mail send request has expired before it could be sent (permanent failure, will not be re-tried)";

				logger.warn(msg + ": " + request.message);

				response.failedWith(msg);

				return response;
			}

			logger.debug("Attempting to send: " + logSummary(message));

			// Serializing the whole message costs time, so it happens only when trace logging is
			// on, and a failure here must not stop the send.
			if (logger.isTraceEnabled()) {
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();

					message.writeTo(bos);

					bos.close();

					logger.trace("Contents of outgoing message:\n" + new String(bos.toByteArray()));

				} catch (Exception e) {
					logger.warn("Failed to log contents of message being sent", e);
				}
			}

			try {
				Transport.send(message);

				logger.info("Sent: " + logSummary(message));

				MailSent sent = new MailSent(request.message);
				// The caller's identifier takes precedence; otherwise the Message-ID header that
				// the send assigned is reported.
				sent.setMessageId(request.messageId != null ? request.messageId : message.getMessageID());

				response.succeededWith(sent);

				return response;
			} catch (Exception e) {

				logger.warn("Failed to send: " + request.message + " (scheduling re-try after " + parameters.get("retry.delay") + ")", e);

				// Drop the cached session so the retry starts with a fresh one
				sessionReference.set(null);

				PublishLaterRequestEntry publishLater = Contextually.create(PublishLaterRequestEntry.class, request);
				publishLater.entry = request;
				// With the default "PT1M" the request is written back after 60,000 ms.
				publishLater.writeAfterMS = DurationUtility.asMilliseconds(parameters.get("retry.delay"));

				return publishLater;
			}
		} catch (InvalidMessageForSendingException e) {

			logger.warn("Refusing to send mail (invalid message): " + e.getValidationReport().getValidationErrors().toString());

			response.refusedWith(
				e.getValidationReport().getValidationErrors().toString(),
				SendMailPrecondition.MessageIsValid);

			return response;
		}
	}

	/**
	 * Never throws, so logging cannot break a send; a message that cannot be summarized yields a
	 * placeholder text.
	 */
	private String logSummary(MimeMessage message) {
		if (message != null) {
			try {
				return message.getSubject() + " (to: " + render(message.getAllRecipients()) + ", id:" + message.getMessageID() + ", "
						+ message.getSize() + " bytes, from smtp account:" + mailAccount + ")";
			} catch (Exception e) {
				return "(!! unable to display: " + e + ")";
			}
		} else {
			return "(no message)";
		}
	}

	private String render(Address[] allRecipients) {
		if (allRecipients != null && allRecipients.length != 0) {
			return Arrays.asList(allRecipients).toString();
		} else {
			return "(no recipients)";
		}
	}

	/**
	 * Creates a {@link MimeMessage} object from the raw message of the request, using the provided session, and embeds the
	 * request's message identifier in it.
	 * 
	 * @param request Request holding the message to prepare
	 * @param session Mail session to create the message in
	 * @return Prepared {@link MimeMessage}
	 * @throws InvalidMessageForSendingException Whenever a {@link MimeMessage} cannot be created from the incoming mail body
	 */
	private MimeMessage buildMessageFrom(SendMailRequest request, Session session) throws InvalidMessageForSendingException {

		try {

			// request.message holds the raw MIME bytes; they are parsed here.
			MimeMessage msg = new MimeMessage(session, new ByteArrayInputStream(request.message));

			MessageIdentification.embedMessageIdentifier(request.messageId, msg);

			return msg;

		} catch (Exception e) {

			// Any parsing or identifier failure becomes a validation error that keeps only the
			// original exception's message text.
			throw new InvalidMessageForSendingException(e.getMessage());
		}
	}

	/**
	 * A retryUntil value takes precedence over createdAt. With the default "PT18H", a request
	 * created 19 hours ago is expired. A request with neither value never expires and is retried
	 * indefinitely.
	 */
	public boolean isExpired(SendMailRequest request) {

		if (request.retryUntil != null) {

			return request.retryUntil.compareTo(Calendar.getInstance()) < 0;
		}

		else if (request.createdAt != null) {

			return Calendar.getInstance().getTimeInMillis() - request.createdAt.getTimeInMillis() > DurationUtility
				.asMilliseconds(parameters.get("retry.period"));
		}

		logger.error("SendMailRequestEntry " + request + "contains no 'retryUntil' or 'createdAt', will never expire");

		return false;
	}

	public Session getDefaultMailSession() {
		// Two threads may both build a session here; compareAndSet keeps whichever is stored
		// first, and both return that one.
		if (this.sessionReference.get() == null) {

			logger.debug("Creating new mail session");

			Properties properties = getMailSessionProperties();

			// Only the exact string "true" enables authentication; because values are stringified
			// when copied, a Boolean true parameter also qualifies.
			if ("true".equals(properties.get("mail.smtp.auth"))) {

				logger.debug("Mail session will perform SMTP authentication with provided user/password");

				this.sessionReference.compareAndSet(null, Session.getInstance(properties, new Authenticator() {

					@Override
					protected PasswordAuthentication getPasswordAuthentication() {

						// Credentials come from the properties captured when the session was
						// created, so changed parameters take effect only with a new session.
						logger.debug("Authenticating SMTP connection with username/password: " + properties.get("mail.smtp.user"));
						return new PasswordAuthentication(String.valueOf(properties.get("mail.smtp.user")), String.valueOf(properties
							.get("mail.smtp.password")));
					}
				}));

			} else {

				logger.debug("Mail session will not perform SMTP authentication");

				this.sessionReference.compareAndSet(null, Session.getInstance(properties, null));
			}

			return this.sessionReference.get();
		}

		logger.debug("Providing cached mail session");

		return this.sessionReference.get();
	}

	/**
	 * Returns a {@link Properties} object with the SMTP values taken from the configured parameters, for preparing a mail
	 * {@link Session#getInstance(Properties)}.
	 * 
	 * @return Prepared properties object
	 */
	public Properties getMailSessionProperties() {
		// Only the listed SMTP keys are copied, and keys with null values are skipped. Values
		// become strings, so the default port 25 is passed as "25".
		Properties props = new Properties();

		String[] transfer = { "mail.smtp.host", "mail.smtp.port", "mail.smtp.auth", "mail.smtp.user", "mail.smtp.password",
			"mail.smtp.starttls.enable" };

		for (String param : transfer) {

			if (parameters.get(param) != null) {

				if (param.equals("mail.smtp.user")) {
					// Side effect: remembers the SMTP user so that log summaries can show it.
					mailAccount = String.valueOf(parameters.get(param));
				}

				props.put(param, String.valueOf(parameters.get(param)));
			}
		}

		return props;
	}

	@Inject
	public void setParameters(Map<String, Object> parameters) {

		// Merges over the current values, so keys not supplied keep their defaults or earlier
		// settings.
		this.parameters.putAll(parameters);

	}

	//
	// Constants & member variables
	//

	private Map<String, Object> parameters = new HashMap<String, Object>() {

		private static final long serialVersionUID = 2239187938078497910L;

		{
			// These defaults apply until setParameters overrides them.
			put("mail.smtp.host", "localhost");
			put("mail.smtp.port", 25);
			put("retry.period", "PT18H");
			put("retry.delay", "PT1M");
			put("response.expireAfter", "PT24H");
		}
	};

	private String mailAccount;

	/**
	 * Holds the single shared session; it is cleared after a failed send so that the next call
	 * builds a new one.
	 */
	private AtomicReference<Session> sessionReference = new AtomicReference<Session>();

	private static final Logger logger = LoggerFactory.getLogger(MailSender.class);
}
