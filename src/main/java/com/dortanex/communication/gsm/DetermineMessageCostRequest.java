/*
 * Request body for determineMessageCost, carrying the one short message whose cost should be
 * estimated.
 */
package com.dortanex.communication.gsm;

import java.io.Serializable;

public class DetermineMessageCostRequest implements Serializable {

	private ShortMessageInfo message;
	
	public final ShortMessageInfo getMessage() {
		return message;
	}

	public final void setMessage(ShortMessageInfo message) {
		this.message = message;
	}
}
