/*
 * Names the conditions a status query request can be checked against.
 */
package com.dortanex.communication.gsm.sms.querymessagestatus;

public enum QueryMessageStatusPrecondition {
	ValidRequest,
	ShortMessageExchangeExists
}
