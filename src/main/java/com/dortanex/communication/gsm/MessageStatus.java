/*
 * Delivery state of a single recipient: a to-number paired with its ShortMessageStatus. Status
 * query and search results hold a list of these, one for each recipient.
 */
package com.dortanex.communication.gsm;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum
public class MessageStatus implements Serializable {

	private String toNumber;
	private ShortMessageStatus status;
	
	public final String getToNumber() {
		return toNumber;
	}
	public final void setToNumber(String toNumber) {
		this.toNumber = toNumber;
	}
	public final ShortMessageStatus getStatus() {
		return status;
	}
	public final void setStatus(ShortMessageStatus status) {
		this.status = status;
	}
	
}
