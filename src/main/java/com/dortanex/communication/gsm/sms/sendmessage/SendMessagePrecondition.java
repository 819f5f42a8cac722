/*
 * Names the checks a send request must pass, each paired with a readable description.
 */
package com.dortanex.communication.gsm.sms.sendmessage;

public enum SendMessagePrecondition {

	ValidRequest("The request to send the SMS is valid"),
	WellFormedMobileUserInformation("The message recipient has a well-formed mobile number"),
	ValidPlaceholderUsage("Message placeholder values are correctly specified"),
	SufficientAccountCredit("Sufficient credit remains with the SMS service provider");
	
	private final String value;

	SendMessagePrecondition(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Reverse lookup by exact, case-sensitive description, so "the request to send the sms is
	 * valid" does not match ValidRequest.
	 */
	public static SendMessagePrecondition fromValue(String v) {
		for (SendMessagePrecondition c : SendMessagePrecondition.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		// Any description with no match, including null, ends here and throws with that string as
		// the message.
		throw new IllegalArgumentException(v);
	}
}
