/*
 * Carries the search outcome as a list that starts empty, so a search with no matches yields an
 * empty list unless a setter replaces it.
 */
package com.dortanex.communication.gsm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one SearchMessageResult per message matching the search.
 */
public class SearchForMessagesResponse implements Serializable {

	private List <SearchMessageResult> searchResults = new ArrayList<SearchMessageResult>();

	/**
	 * Returns the held list itself, not a copy, so changes made through it alter this response.
	 */
	public final List<SearchMessageResult> getSearchResults() {
		return searchResults;
	}
	public final void setSearchResults(List<SearchMessageResult> searchResults) {
		this.searchResults = searchResults;
	}
}
