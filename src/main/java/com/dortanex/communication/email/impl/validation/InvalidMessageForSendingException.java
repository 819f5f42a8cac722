package com.dortanex.communication.email.impl.validation;

/**
 * This exception is thrown whenever a given e-mail message is not valid to be sent using SMTP.
 */
public class InvalidMessageForSendingException extends Exception {

	private static final long serialVersionUID = -6595117204832188528L;

	private MailValidationReport validationReport;

	/**
	 * Constructs a new exception with a given {@link MailValidationReport}.
	 */
	public InvalidMessageForSendingException(MailValidationReport report) {
		// The exception message is the report's text, such as "Invalid message: [...]", or "null"
		// when the report is null.
		super(String.valueOf(report));

		this.validationReport = report;
	}

	/**
	 * Constructs a new exception for the provided errors.
	 */
	public InvalidMessageForSendingException(String... validationErrors) {
		// The message text and the stored report come from separate report instances with the same
		// errors; with no errors given, the text reads "Valid message".
		super(String.valueOf(new MailValidationReport(validationErrors)));

		this.validationReport = new MailValidationReport(validationErrors);
	}

	public MailValidationReport getValidationReport() {
		return this.validationReport;
	}

	public void setValidationReport(MailValidationReport validationReport) {
		this.validationReport = validationReport;
	}
}
