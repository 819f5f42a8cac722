/*
 * Lists the tokens that may appear in message text, each mapped to its literal marker.
 */
package com.dortanex.communication.gsm.sms.sendmessage;

public enum Placeholder {

	REPLY_ID("${replyId}");

	private final String token;

	Placeholder(String token) {
		this.token = token;
	}

	/**
	 * Matches case-insensitively, so "${REPLYID}" returns REPLY_ID, while unmatched or null input
	 * returns null.
	 */
	public static Placeholder valueOfToken(String token) {
		for (Placeholder value : Placeholder.values()) {
			if (value.getToken().equalsIgnoreCase(token))
				return value;
		}
		return null;
	}

	public String getToken() {
		return token;
	}
}
