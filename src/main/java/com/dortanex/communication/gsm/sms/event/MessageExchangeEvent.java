/*
 * Common base for the SMS exchange events in this package: each subclass reuses the exchange ID
 * and timestamp declared here and overrides toString with its own label.
 */
package com.dortanex.communication.gsm.sms.event;

import com.dortanex.infrastructure.jini.space.EventEntry;

import java.util.Calendar;

import javax.validation.constraints.NotNull;

public abstract class MessageExchangeEvent extends EventEntry {
	private static final long serialVersionUID = -6099182508512643741L;

	@NotNull
	public String messageExchangeId;

	@NotNull
	public Calendar occurredAt;

	@Override
	public String toString() {
		// A null occurredAt prints as "null" rather than causing a NullPointerException.
		return "Message Exchange Event (Message Exchange ID: " + messageExchangeId + ", Occured At: " + (occurredAt != null ? occurredAt.getTime() : null) + ")";
	}
}
