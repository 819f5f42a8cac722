package com.dortanex.infrastructure.jini.space.scheduling;

import com.dortanex.infrastructure.jini.space.soa.ServiceRequestEntry;

import net.jini.core.entry.Entry;

/**
 * Asks for {@link #entry} to be written into the space after {@link #writeAfterMS} milliseconds.
 */
public class PublishLaterRequestEntry extends ServiceRequestEntry {

	private static final long serialVersionUID = 1L;

	public Entry entry;

	public Long writeAfterMS;
}
