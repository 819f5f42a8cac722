package com.dortanex.infrastructure.jini.space.soa;

import java.util.Calendar;

import net.jini.core.entry.Entry;

/**
 * A request written into the space for a service to take; a response names it by id.
 */
public class ServiceRequestEntry implements Entry {

	private static final long serialVersionUID = 1L;

	public String id;

	public Calendar createdAt;

	/** When set, the request is written with a lease that ends at this time. */
	public Calendar expireAt;

	/** The component that sent the request, and its process entry. */
	public String sourceComponent;

	public String sourceProcess;

	@Override
	public String toString() {
		return " [id=" + id + ", createdAt=" + (createdAt != null ? createdAt.getTime() : null) + ", expireAt="
				+ (expireAt != null ? expireAt.getTime() : null) + ", sourceComponent=" + sourceComponent
				+ ", sourceProcess=" + sourceProcess + "]";
	}
}
