package com.dortanex.infrastructure.jini.space;

import java.util.Calendar;

import net.jini.core.entry.Entry;

/**
 * A space entry that reports something that has happened.
 */
public class EventEntry implements Entry {

	private static final long serialVersionUID = 1L;

	public String id;

	public Calendar createdAt;

	@Override
	public String toString() {
		return " [id=" + id + ", createdAt=" + (createdAt != null ? createdAt.getTime() : null) + "]";
	}
}
