/*
 * Service request entry that carries a raw mail message, an optional reply expectation with its
 * deadline, a message identifier and a retry deadline.
 */
package com.dortanex.communication.email;

import com.dortanex.infrastructure.jini.space.soa.ServiceRequestEntry;

import java.util.Calendar;

import javax.validation.constraints.NotNull;

public class SendMailRequest extends ServiceRequestEntry {

	private static final long serialVersionUID = 12705870248710074L;

	@NotNull
	public byte[] message;

	public Boolean expectReply;

	public Calendar waitForReplyUntil;

	public String messageId;

	public Calendar retryUntil;

	@Override
	public String toString() {
		// A null message is shown as 0 bytes rather than dereferenced, so toString stays usable on
		// partly filled entries.
		return "SendMailRequest ("
				+ (message != null ? message.length : "0")
				+ " bytes)"
				+ super.toString();
	}

}
