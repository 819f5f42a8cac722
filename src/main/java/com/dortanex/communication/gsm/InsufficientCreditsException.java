/*
 * Checked exception that sendMessage declares when credit cannot cover a message. It keeps the
 * message that was refused.
 */
package com.dortanex.communication.gsm;

public class InsufficientCreditsException extends Exception {

	private ShortMessageInfo shortMessage;
	private Cost credits;
	public InsufficientCreditsException(ShortMessageInfo sms, Cost estimatedCredits) {
		// String concatenation turns the estimate into text through its toString, or the word null
		// when no estimate is passed.
		super("Unable to process request due to insufficient credits available, current credits available: "+estimatedCredits);
		this.shortMessage = sms;
	}
	public final ShortMessageInfo getShortMessage() {
		return shortMessage;
	}
	public final void setShortMessage(ShortMessageInfo shortMessage) {
		this.shortMessage = shortMessage;
	}

	
}
