/*
 * Checked exception that sendMessage declares for a badly formed mobile number. The exception
 * keeps the number and quotes it in its text.
 */
package com.dortanex.communication.gsm;

public class MalformedRecipientInformationException extends Exception {

	private String mobileNumber;
	
	public MalformedRecipientInformationException(String mobileNumber) {
		super("The MobileNumber: '"+mobileNumber+"' is not well formed.");
		this.mobileNumber=mobileNumber;
	}

}
