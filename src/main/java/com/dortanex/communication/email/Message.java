/*
 * Holds the text of a mail request and maps it to XML through JAXB property access. The content
 * element and its namespace come from the getter's annotation, not from the field.
 */
package com.dortanex.communication.email;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The text content of a {@link SendEmailRequest}.
 */
@XmlType(name = "Message", namespace = "http://dortanex.com/communication/email")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class Message implements Serializable {

	public static final long serialVersionUID = 1L;
	private String content;

	@XmlElement(name = "content", namespace = "http://dortanex.com/communication/email")
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
