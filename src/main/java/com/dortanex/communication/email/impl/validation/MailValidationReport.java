package com.dortanex.communication.email.impl.validation;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Mail validation may produce several validation errors, which will be carried on an instance of this class.
 * 
 * @see InvalidMessageForSendingException
 */
public class MailValidationReport implements Serializable {

	private static final long serialVersionUID = -3758277944732280530L;

	public MailValidationReport() {

	}

	/**
	 * Duplicate problems collapse into one because errors are kept in a set; a null array argument
	 * throws NullPointerException.
	 */
	public MailValidationReport(String... problems) {
		for (String problem : problems) {

			this.validationErrors.add(problem);
		}
	}

	/**
	 * Returns the live set; MailValidator adds errors through it.
	 */
	public Set<String> getValidationErrors() {
		return this.validationErrors;
	}

	/**
	 * A report is valid exactly when no errors have been recorded.
	 */
	public boolean isValid() {
		return this.validationErrors.isEmpty();
	}

	@Override
	public String toString() {
		return isValid() ? "Valid message" : "Invalid message: " + getValidationErrors();
	}

	//
	// Member variables
	//

	/**
	 * Contains a set of textual representations of validation failures, if any.
	 */
	private Set<String> validationErrors = new HashSet<String>();

}
