package com.dortanex.communication.email;

/**
 * <p>
 * Represents the Email sending service contract that services the application
 * using it.
 */

public interface EmailSender {

	/**
	 * Sends an email
	 * 
	 * @param sendEmailRequest
	 *            the email to send
	 * @return the response of the send operation
	 * @throws InvalidEmailException
	 *             if the email request is invalid
	 */
	public SendEmailResponse sendEmail(SendEmailRequest sendEmailRequest)
			throws InvalidEmailException;
}
