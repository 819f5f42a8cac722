/*
 * Per-mail process entry that the router writes back to the space between FTP responses. It keeps
 * the sender addresses, original subject and Message-ID for replies, and maps each
 * FileTransferRequest id to its response, null until answered.
 */
package com.dortanex.communication.email.routing.ftp;

import com.dortanex.communication.email.MailReceived;
import com.dortanex.communication.email.impl.message.EmailAddress;
import com.dortanex.communication.ftp.FileTransferResponse;
import com.dortanex.infrastructure.jini.space.soa.ProcessEntry;
import com.dortanex.util.creation.contextual.ContextuallySet;
import com.dortanex.util.creation.contextual.InContextOf;
import com.dortanex.util.creation.contextual.producer.CollectionInitialiser;

import java.util.List;
import java.util.Map;

@InContextOf(MailReceived.class)
public class EMailToFtpRoutingState extends ProcessEntry<MailReceived>
{
	private static final long serialVersionUID = -2399192478482334813L;
	
	@ContextuallySet(producer=CollectionInitialiser.class)
	public List<EmailAddress> senderAddresses;
	public String originalEmailSubject;
	public String originalEmailMessageId;
	@ContextuallySet(producer=CollectionInitialiser.class)
	public Map<String,FileTransferResponse> responsesToTransferRequests;
	
}
