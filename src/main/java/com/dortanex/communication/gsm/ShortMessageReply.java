/*
 * One reply to a sent message: the time it arrived and its content as a ShortMessageInfo, with
 * receivedAt written to XML first.
 */
package com.dortanex.communication.gsm;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlType;

/**
 * propOrder must name every mapped property, so renaming or adding a property here without
 * updating this list makes JAXB reject the class.
 */
@XmlType(name="ShortMessageReply",
         propOrder={"receivedAt","message"})
public class ShortMessageReply implements Serializable {

	private Date receivedAt;		//When the reply was received at.
	private ShortMessageInfo message;
	
	public final Date getReceivedAt() {
		return receivedAt;
	}
	public final void setReceivedAt(Date receivedAt) {
		this.receivedAt = receivedAt;
	}
	public final ShortMessageInfo getMessage() {
		return message;
	}
	public final void setMessage(ShortMessageInfo message) {
		this.message = message;
	}
	
	
}
