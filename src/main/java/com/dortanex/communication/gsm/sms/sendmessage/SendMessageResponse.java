/*
 * Typed carrier for the send outcome, holding a SentMessage result plus SendMessagePrecondition
 * values.
 */
package com.dortanex.communication.gsm.sms.sendmessage;

import com.dortanex.infrastructure.jini.space.soa.ServiceResponseEntry;
import com.dortanex.util.creation.contextual.InContextOf;

/**
 * The response when issuing the {@link SendMessageRequest} command
 */
@InContextOf(SendMessageRequest.class)
public class SendMessageResponse extends ServiceResponseEntry<SentMessage, SendMessagePrecondition> {
	private static final long serialVersionUID = -7143274579117956533L;
}
