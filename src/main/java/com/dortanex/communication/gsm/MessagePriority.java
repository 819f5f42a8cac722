/*
 * Priority levels a short message can carry, bound to XML as a JAXB enum.
 */
package com.dortanex.communication.gsm;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum MessagePriority {
	Standard, High;
}
