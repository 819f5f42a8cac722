/*
 * Asks for the status of a message exchange by its ID, and that ID is the only field this type
 * adds to the service request.
 */
package com.dortanex.communication.gsm.sms.querymessagestatus;

import com.dortanex.infrastructure.jini.space.soa.ServiceRequestEntry;

import javax.validation.constraints.NotNull;

public class QueryMessageStatusRequest extends ServiceRequestEntry {

	private static final long serialVersionUID = -6746695427811624116L;

	@NotNull
	public String messageExchangeId;

	@Override
	public String toString() {
		return "Query Message Status Request (Message Exchange ID: " + messageExchangeId + ")";
	}
}
