package com.dortanex.communication.email.impl.validation;

import com.dortanex.communication.email.impl.message.EMailMessage;
import com.dortanex.communication.email.impl.message.EmailAddress;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

/**
 * The mail validator utility provides functions to ensure that incoming mail messages always comply with basic mail
 * requirements.
 */
public class MailValidator {

	/**
	 * Pattern used by the validation methods below to check that e-mail addresses are well-formed.
	 */
	private static final Pattern mailAddressPattern = Pattern.compile("[^@ ]+@[^@ ]+\\.[^@ ]+");

	/**
	 * The set of content types accepted for sending.
	 */
	private static final Set<String> supportedContentTypes = new HashSet<String>() {

		private static final long serialVersionUID = 8583491832665331415L;

		{
			add("text/plain");
			add("text/html");
		}
	};

	/**
	 * Asserts that the provided mail message is valid for sending. Currently every message is accepted.
	 * 
	 * @param message Message built for sending
	 * @throws InvalidMessageForSendingException If the message is no good
	 */
	public static void assertValidForSending(MimeMessage message) throws InvalidMessageForSendingException {
	}

	/**
	 * Validates the provided incoming e-mail message to ensure it is valid for sending.
	 * 
	 * @param message Message to validate
	 * @return Validation report
	 */
	public static MailValidationReport validate(EMailMessage message) {

		// Collects every problem instead of stopping at the first, so a single report lists all
		// errors.
		MailValidationReport report = new MailValidationReport();

		if (message == null) {

			report.getValidationErrors().add("No e-mail message provided");

		} else {

			// A missing sender is reported as "No address specified ('from' address)".
			validateAddress(message.getFrom(), report.getValidationErrors(), "'from' address");

			// The recipient collections must not be null. An empty 'to' list is its own error,
			// while empty cc and bcc lists are accepted.
			if (message.getToRecipients().isEmpty()) {
				report.getValidationErrors().add("No 'to' recipients specified");
			} else {
				validateAddresses(message.getToRecipients(), report.getValidationErrors(), "'to' recipients");
			}

			validateAddresses(message.getCcRecipients(), report.getValidationErrors(), "'cc' recipients");
			validateAddresses(message.getBccRecipients(), report.getValidationErrors(), "'bcc' recipients");

			if (message.getSubject() == null || message.getSubject().length() == 0) {
				report.getValidationErrors().add("Message subject required");
			}

			if (message.getBody() == null || message.getBody().length() == 0) {
				report.getValidationErrors().add("Message body required");
			}

			// The comparison is exact, so "text/plain; charset=UTF-8" and "TEXT/HTML" are both
			// rejected.
			if (!supportedContentTypes.contains(message.getContentType())) {
				report.getValidationErrors().add("Content type must be one of: " + supportedContentTypes);
			}
		}

		return report;
	}

	/**
	 * Validates the provided e-mail address, and any problems are recorded.
	 */
	public static void validateAddress(EmailAddress address, Collection<String> validationProblems, String context) {

		if (address == null || address.getAddress() == null) {
			validationProblems.add(buildMessage("No address specified", context));

		}

		else {

			Matcher m = mailAddressPattern.matcher(address.getAddress());

			if (!m.matches()) {
				validationProblems.add(buildMessage("Address is not well-formed: " + address.getAddress(), context));
			}
		}
	}

	/**
	 * Validates a list of e-mail addresses.
	 */
	public static void validateAddresses(Collection<EmailAddress> addresses, Collection<String> validationProblems, String context) {

		for (EmailAddress address : addresses) {
			validateAddress(address, validationProblems, context);
		}
	}

	/**
	 * Utility function which can be used to build messages with a common style.
	 */
	public static String buildMessage(String message, String context) {

		// A null message becomes "No message" and a null context adds no suffix; ("Address
		// missing", "cc") gives "Address missing (cc)".
		String output = message != null ? message : "No message";

		return output + (context != null ? " (" + context + ")" : "");
	}
}
