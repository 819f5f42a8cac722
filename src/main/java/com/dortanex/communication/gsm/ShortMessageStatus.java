package com.dortanex.communication.gsm;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum ShortMessageStatus {
	
	Sending,
	Sent,					//The message has been sent to the recipient
	DeliveredToRecipient,
	Abandoned,				//Message was deemed undelivered
	ReplyReceived			//Message was sent out and a reply was received.
}
