/*
 * Describes a failed send, adding retry details and a failure reason to the inherited exchange id
 * and timestamp, serialised to XML in the listed order. Accessors are final and only store or
 * return values, so no subclass can change them.
 */
package com.dortanex.communication.gsm.events;

import java.util.Date;

import javax.xml.bind.annotation.XmlType;

/**
 * Provides a notification that a message sent has failed
 *
 */
@XmlType(name = "ShortMessageSendFailed", propOrder = {"willRetry","willRetryAt", "willRetryUntil","failureReason"})
public class ShortMessageSendFailed extends ShortMessageEvent {

	// Boxed Boolean, so null is a third state distinct from false.
	private Boolean willRetry;
	private Date willRetryAt;
	private Date willRetryUntil;
	private String failureReason;
	
	public final Boolean getWillRetry() {
		return willRetry;
	}
	public final void setWillRetry(Boolean value) {
		this.willRetry = value;
	}
	public final Date getWillRetryAt() {
		return willRetryAt;
	}
	// No setter checks this date against willRetryUntil or willRetry, so callers must keep them
	// consistent.
	public final void setWillRetryAt(Date value) {
		this.willRetryAt = value;
	}
	public final Date getWillRetryUntil() {
		return willRetryUntil;
	}
	public final void setWillRetryUntil(Date value) {
		this.willRetryUntil = value;
	}
	public final String getFailureReason() {
		return failureReason;
	}
	public final void setFailureReason(String value) {
		this.failureReason = value;
	}
	
}
