/*
 * Holds the MIME type strings for plain-text and HTML bodies.
 */
package com.dortanex.communication.email.impl.message;

public class MessageType {

	public static final String PLAIN_TEXT = "text/plain";

	public static final String HTML = "text/html";
	
	
	
	
}
