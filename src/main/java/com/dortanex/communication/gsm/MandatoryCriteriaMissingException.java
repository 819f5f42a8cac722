/*
 * Checked exception that searchForMessages declares when no criterion is given. The missing
 * criterion is named in its text.
 */
package com.dortanex.communication.gsm;

public class MandatoryCriteriaMissingException extends Exception {

	private String criteria;
	
	public MandatoryCriteriaMissingException(String criteria) {
		super("Mandatory criteria is missing: "+criteria);
		this.criteria=criteria;
	}

}
