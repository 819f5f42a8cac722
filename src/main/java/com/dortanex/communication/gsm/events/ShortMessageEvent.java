package com.dortanex.communication.gsm.events;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Provides an abstract base class for all events
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ShortMessageEvent", propOrder = {
        "messageExchangeId",
        "occurredAt" })
@XmlSeeAlso({ ShortMessageDelivered.class, ShortMessageReplyReceived.class, ShortMessageSendFailed.class, ShortMessageSent.class })
public abstract class ShortMessageEvent implements Serializable, Comparable {
	// With field access, JAXB binds these two fields directly and writes them in propOrder order,
	// ahead of any subclass elements.
	private String messageExchangeId;
	private Date occurredAt;

	// JAXB needs this no-argument constructor to build events when unmarshalling.
	public ShortMessageEvent() {
		super();
	}

	/**
	 * Instantiates a new sms event.
	 * 
	 * @param messageExchangeId
	 *            the message exchange id
	 * @param occurredAt
	 *            the occurred at
	 */
	public ShortMessageEvent(String messageExchangeId, Date occurredAt) {
		super();
		setMessageExchangeId(messageExchangeId);
		setOccurredAt(occurredAt);
	}

	/**
	 * Gets the message exchange id.
	 * 
	 * @return the message exchange id
	 */
	public String getMessageExchangeId() {
		return messageExchangeId;
	}

	/**
	 * Sets the message exchange id.
	 * 
	 * @param value
	 *            the new message exchange id
	 */
	public void setMessageExchangeId(String value) {
		messageExchangeId = value;
	}

	/**
	 * Gets the occurred at.
	 * 
	 * @return the occurred at
	 */
	public Date getOccurredAt() {
		return occurredAt;
	}

	/**
	 * Sets the occurred at.
	 * 
	 * @param value
	 *            the new occurred at
	 */
	public void setOccurredAt(Date value) {
		occurredAt = value;
	}

	@Override
	public int compareTo(Object o) {
		// A null or non-event argument makes this event compare greater, so it sorts after.
		if(o == null || !(o instanceof ShortMessageEvent)) return 1;

		ShortMessageEvent other = (ShortMessageEvent)o;
		// Events with a time sort before events without one, and two events without a time compare
		// equal. Otherwise events order by time, earliest first.
		if(getOccurredAt() == null && other.getOccurredAt() == null) return 0;
		else if(getOccurredAt() != null && other.getOccurredAt() == null) return -1;
		else if(getOccurredAt() == null && other.getOccurredAt() != null) return 1;
		else return getOccurredAt().compareTo(other.getOccurredAt());
	}
	
}
