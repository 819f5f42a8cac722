/*
 * Extends the base event, which holds the exchange id and timestamp, with the received reply and a
 * conversation id, serialised to XML in that order. Sorting still uses only the inherited
 * timestamp comparison.
 */
package com.dortanex.communication.gsm.events;

import com.dortanex.communication.gsm.ShortMessageInfo;

import javax.xml.bind.annotation.XmlType;

/**
 * Provides a notification that a reply message has been received
 *
 */
@XmlType(name = "ShortMessageReplyReceived", propOrder = {"reply","shortConversationId"})
public class ShortMessageReplyReceived extends ShortMessageEvent {
	private ShortMessageInfo reply;
	private String shortConversationId;

	public final ShortMessageInfo getReply() {
		return reply;
	}

	// Stores the given reference without copying or checking it, so null is accepted.
	public final void setReply(ShortMessageInfo reply) {
		this.reply = reply;
	}
	
	public final String getShortConversationId() {
		return shortConversationId;
	}
	
	public final void setShortConversationId(String value) {
		this.shortConversationId = value;
	}
	
}
