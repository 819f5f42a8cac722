package com.dortanex.communication.email.impl.receive;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Job 3's start rules: a mailbox name is required, and the poll timings must make sense. */
public class MailReceiverServiceTest {

	private static String startRefusal(String... keysAndValues) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			parameters.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		MailReceiverService receiver = new MailReceiverService();
		receiver.setParameters(parameters);
		try {
			receiver.start();
			receiver.stop();
			return null;
		} catch (IllegalArgumentException e) {
			return e.getMessage();
		}
	}

	@Test
	public void refusesToStartWithoutMailboxNameOrWithBadPollTimings() {
		assertEquals("Parameter 'mailbox.name' required", startRefusal("mail.protocol", "imap"));
		assertEquals("'poll.rate' must be more than 1 second",
				startRefusal("mail.protocol", "imap", "mailbox.name", "orders", "poll.rate", "PT0.5S"));
		assertEquals("'poll.initialDelay' cannot be negative",
				startRefusal("mail.protocol", "imap", "mailbox.name", "orders", "poll.initialDelay", "-PT1S"));
	}
}
