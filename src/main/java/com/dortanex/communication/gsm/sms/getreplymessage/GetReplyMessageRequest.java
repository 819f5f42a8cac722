/*
 * Asks for the reply to an earlier message exchange, identified by its exchange ID, and
 * GetReplyMessageResponse is annotated as answering this request type.
 */
package com.dortanex.communication.gsm.sms.getreplymessage;

import com.dortanex.infrastructure.jini.space.soa.ServiceRequestEntry;

import javax.validation.constraints.NotNull;

public class GetReplyMessageRequest extends ServiceRequestEntry {
	private static final long serialVersionUID = -5745082138226225348L;

	@NotNull
	public String messageExchangeId;

	@Override
	public String toString() {
		return "Get Message Reply Request (Message Exchange ID: " + messageExchangeId + ")";
	}
}
