package com.dortanex.communication.gsm.events;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Provides a notification that a message has been delivered
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ShortMessageDelivered")
public class ShortMessageDelivered extends ShortMessageEvent {
}
