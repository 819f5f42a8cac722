/*
 * Checked exception that getMessageReply and queryMessageStatus declare for an unknown exchange
 * ID, which it quotes in its text.
 */
package com.dortanex.communication.gsm;

public class MessageDoesNotExist extends Exception {

	private String messageExchangeId;
	
	public MessageDoesNotExist(String messageExchangeId) {
		super("The message with exchange ID: '"+messageExchangeId+"' does not exist.");
		this.messageExchangeId=messageExchangeId;
	}

}
