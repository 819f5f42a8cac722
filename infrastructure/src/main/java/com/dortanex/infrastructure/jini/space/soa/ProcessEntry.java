package com.dortanex.infrastructure.jini.space.soa;

import java.util.Calendar;

import net.jini.core.entry.Entry;

/**
 * The state of a process that a component runs for an entry of type T; the requests it sends name it
 * as their source process.
 */
public class ProcessEntry<T> implements Entry {

	private static final long serialVersionUID = 1L;

	public String id;

	public Calendar createdAt;

	public String ownerComponent;
}
