/*
 * Answers a GetReplyMessageRequest, typed with a ReplyMessage result and
 * GetReplyMessagePrecondition values for its preconditions.
 */
package com.dortanex.communication.gsm.sms.getreplymessage;

import com.dortanex.infrastructure.jini.space.soa.ServiceResponseEntry;
import com.dortanex.util.creation.contextual.InContextOf;

/**
 * Ties this response type to the request class it answers.
 */
@InContextOf(GetReplyMessageRequest.class)
public class GetReplyMessageResponse extends ServiceResponseEntry<ReplyMessage, GetReplyMessagePrecondition> {
	private static final long serialVersionUID = -6135884805311457969L;
}
