/*
 * Lists the conditions a send-mail request must meet. Each constant carries a readable
 * description, which toString returns in place of the constant name.
 */
package com.dortanex.communication.email;

public enum SendMailPrecondition {
	MessageIsValid("Mail message is valid (fully and correctly specified)"),
	ReplyForFromAddressSupported("Reply message handling is supported for the indicated mailbox");

	@Override
	public String toString() {
		return description;
	}
	
	private final String description;
	
	private SendMailPrecondition(String description) {
		this.description = description;
	}
	
}
