/*
 * Request for sendMessage, wrapping the ShortMessageInfo that holds the text, the sender and the
 * recipients.
 */
package com.dortanex.communication.gsm;

import java.io.Serializable;

public class SendMessageRequest implements Serializable {

	private ShortMessageInfo message;

	public final ShortMessageInfo getMessage() {
		return message;
	}

	public final void setMessage(ShortMessageInfo message) {
		this.message = message;
	}

	
}
