/*
 * Request for queryMessageStatus, carrying the exchange ID that sendMessage returned for the
 * message whose status is wanted.
 */
package com.dortanex.communication.gsm;

import java.io.Serializable;

public class QueryMessageStatusRequest implements Serializable {

	private String messageExchangeId;

	public final String getMessageExchangeId() {
		return messageExchangeId;
	}

	public final void setMessageExchangeId(String messageExchangeId) {
		this.messageExchangeId = messageExchangeId;
	}
	
}
