/*
 * Content and addressing of one short message: the text, whether a reply is expected, a
 * relevant-until date, a priority, one sender and a list of recipients. JAXB writes these
 * properties in propOrder order, and propOrder must name every mapped property, so a new property
 * has to be listed there as well.
 */
package com.dortanex.communication.gsm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="ShortMessageInfo",
         propOrder={"message","replyExpected","relevantUntil","priority","from","to"})
public class ShortMessageInfo implements Serializable {

	private String message;
	// A primitive boolean, so it defaults to false and is never absent.
	private boolean replyExpected;
	private Date relevantUntil;
	private MessagePriority priority;
	
	private MobileUserInfo from;
	// Starts empty so recipients can be added through getTo. setTo replaces the list reference
	// outright.
	private List<MobileUserInfo> to = new ArrayList<MobileUserInfo>();
	
	
	public final String getMessage() {
		return message;
	}
	public final void setMessage(String message) {
		this.message = message;
	}
	public final boolean isReplyExpected() {
		return replyExpected;
	}
	public final void setReplyExpected(boolean replyExpected) {
		this.replyExpected = replyExpected;
	}
	public final Date getRelevantUntil() {
		return relevantUntil;
	}
	public final void setRelevantUntil(Date relevantUntil) {
		this.relevantUntil = relevantUntil;
	}
	public final MessagePriority getPriority() {
		return priority;
	}
	public final void setPriority(MessagePriority priority) {
		this.priority = priority;
	}
	public final MobileUserInfo getFrom() {
		return from;
	}
	public final void setFrom(MobileUserInfo from) {
		this.from = from;
	}
	public final List<MobileUserInfo> getTo() {
		return to;
	}
	public final void setTo(List<MobileUserInfo> to) {
		this.to = to;
	}
	
}
