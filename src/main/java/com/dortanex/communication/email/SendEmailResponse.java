/*
 * Returns the Message-ID of the sent mail to web service clients. JAXB reads it through the
 * getter, whose annotation fixes the element name and namespace, so renaming the Java property
 * alone doesn't change the XML.
 */
package com.dortanex.communication.email;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The answer to a {@link SendEmailRequest}: the Message-ID of the mail that was sent.
 */
@XmlType(name = "SendEmailResponse", namespace = "http://dortanex.com/communication/email")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class SendEmailResponse implements Serializable {

	public static final long serialVersionUID = 1L;
	private String messageId;

	@XmlElement(name = "messageId", namespace = "http://dortanex.com/communication/email")
	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
}
