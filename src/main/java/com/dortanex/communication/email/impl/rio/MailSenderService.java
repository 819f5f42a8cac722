package com.dortanex.communication.email.impl.rio;

import com.dortanex.communication.email.impl.send.MailSender;
import com.dortanex.infrastructure.rio.space.component.SpaceComponentAdaptor;

/**
 * Mail sender service can be used to send mail messages.
 */
public class MailSenderService extends SpaceComponentAdaptor {

	public MailSenderService() {
		// Each service instance gets its own MailSender, with its own parameters and its own
		// cached session.
		super(new MailSender());
	}
}
