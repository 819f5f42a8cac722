package com.dortanex.communication.email;

/**
 * Thrown when a {@link SendEmailRequest} breaks one of the rules of
 * {@link SendEmailRequest#isValidRequest(SendEmailRequest)}.
 */
public class InvalidEmailException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidEmailException(String message) {
		super(message);
	}
}
