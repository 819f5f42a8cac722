/*
 * Request for getMessageReply, naming the original message by its exchange ID so that its replies
 * can be looked up.
 */
package com.dortanex.communication.gsm;

import java.io.Serializable;

public class GetMessageReplyRequest implements Serializable {

	private String messageEchangeId;
	private String receivedFromNumber;
	public final String getMessageEchangeId() {
		return messageEchangeId;
	}
	public final void setMessageEchangeId(String messageEchangeId) {
		this.messageEchangeId = messageEchangeId;
	}
	
	
}
