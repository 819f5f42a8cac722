/*
 * Response type for a message status query, adding no members of its own and typing the
 * ServiceResponseEntry base with MessageStatus and QueryMessageStatusPrecondition.
 */
package com.dortanex.communication.gsm.sms.querymessagestatus;

import com.dortanex.communication.gsm.MessageStatus;
import com.dortanex.infrastructure.jini.space.soa.ServiceResponseEntry;
import com.dortanex.util.creation.contextual.InContextOf;

@InContextOf(QueryMessageStatusRequest.class)
public class QueryMessageStatusResponse extends ServiceResponseEntry<MessageStatus, QueryMessageStatusPrecondition> {
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -9121039921352149366L;

}
