/*
 * Names the conditions a reply lookup request can be checked against.
 */
package com.dortanex.communication.gsm.sms.getreplymessage;

public enum GetReplyMessagePrecondition {
	ValidRequest,
	ShortMessageExchangeExists
}
