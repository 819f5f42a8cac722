/*
 * Search criteria for searchForMessages: a start date, a span of days counted from that date, and
 * lists of recipient and sender users to match.
 */
package com.dortanex.communication.gsm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchForMessagesRequest implements Serializable {

	/**
	 * Defaults to the time this request object is created.
	 */
	private Date searchFromDate = new Date();
	/**
	 * Number of days counted from searchFromDate, defaulting to 1. It is a plain int with no range
	 * check here, so zero or negative values pass through unchanged.
	 */
	private int searchNumberOfDaysFromSearchDate = 1;
	/**
	 * Both user lists start empty rather than null. The service contract requires at least one
	 * criterion to be filled in, or it throws MandatoryCriteriaMissingException.
	 */
	private List<MobileUserInfo> searchForMobileUserTo = new ArrayList<MobileUserInfo>();
	private List<MobileUserInfo> searchForMobileUserFrom = new ArrayList<MobileUserInfo>();

	public final Date getSearchFromDate() {
		return searchFromDate;
	}
	public final void setSearchFromDate(Date searchFromDate) {
		this.searchFromDate = searchFromDate;
	}
	public final List<MobileUserInfo> getSearchForMobileUserTo() {
		return searchForMobileUserTo;
	}
	public final void setSearchForMobileUserTo(List<MobileUserInfo> searchForMobileUserTo) {
		this.searchForMobileUserTo = searchForMobileUserTo;
	}
	public final List<MobileUserInfo> getSearchForMobileUserFrom() {
		return searchForMobileUserFrom;
	}
	public final void setSearchForMobileUserFrom(List<MobileUserInfo> searchForMobileUserFrom) {
		this.searchForMobileUserFrom = searchForMobileUserFrom;
	}
	public final int getSearchNumberOfDaysFromSearchDate() {
		return searchNumberOfDaysFromSearchDate;
	}
	public final void setSearchNumberOfDaysFromSearchDate(int searchNumberOfDaysFromSearchDate) {
		this.searchNumberOfDaysFromSearchDate = searchNumberOfDaysFromSearchDate;
	}
	
}
