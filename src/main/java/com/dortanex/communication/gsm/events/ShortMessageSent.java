package com.dortanex.communication.gsm.events;

import javax.xml.bind.annotation.XmlType;

/**
 * Provides a notification that a message has been sent successfully
 *
 */
@XmlType(name = "ShortMessageSent")
public class ShortMessageSent extends ShortMessageEvent {
}
