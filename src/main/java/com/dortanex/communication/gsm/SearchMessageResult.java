/*
 * Describes one sent message: its exchange ID, estimated cost, the message as sent, a status for
 * each recipient and its event history. The fields mirror those of QueryMessageStatusResponse.
 */
package com.dortanex.communication.gsm;

import com.dortanex.communication.gsm.events.ShortMessageEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SearchMessageResult implements Serializable {

	private String messageExchangeId;
	private Cost estimatedCost;
	private ShortMessageInfo originalMessage;
	/**
	 * Starts empty and getStatus returns it by reference, so callers can add recipient statuses to
	 * it directly.
	 */
	private List<MessageStatus> status = new ArrayList<MessageStatus>();
	/**
	 * The TreeSet orders events by their natural ordering, which requires ShortMessageEvent to be
	 * Comparable. Events that compare as equal collapse into a single entry.
	 */
	private Set<ShortMessageEvent> history = new TreeSet<ShortMessageEvent>();

	public final String getMessageExchangeId() {
		return messageExchangeId;
	}
	public final void setMessageExchangeId(String messageExchangeId) {
		this.messageExchangeId = messageExchangeId;
	}
	public final Cost getEstimatedCost() {
		return estimatedCost;
	}
	public final void setEstimatedCost(Cost estimatedCost) {
		this.estimatedCost = estimatedCost;
	}
	public final ShortMessageInfo getOriginalMessage() {
		return originalMessage;
	}
	public final void setOriginalMessage(ShortMessageInfo message) {
		this.originalMessage = message;
	}
	public final List<MessageStatus> getStatus() {
		return status;
	}
	public final void setStatus(List<MessageStatus> status) {
		this.status = status;
	}
	public final Set<ShortMessageEvent> getHistory() {
		return history;
	}
	public final void setHistory(Set<ShortMessageEvent> history) {
		this.history = history;
	}
	

}
