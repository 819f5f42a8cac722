/*
 * Tests a MailReceiverService built directly from a parameter map. Its start must refuse a missing
 * mailbox name, and poll timings out of range, with IllegalArgumentException messages. A receiver
 * polling a folder that does not exist on a local GreenMail IMAP server must leave no established
 * connection to that server once stopped. The connection count comes from the Linux kernel's TCP
 * tables, so on a machine without them it is always zero.
 */
package com.dortanex.communication.email.impl.receive;

import static com.dortanex.host.HostTesting.freePort;
import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The receiver's start rules (a mailbox name is required, the poll timings must make sense) and its polls. */
public class MailReceiverServiceTest {

	/**
	 * Pairs the arguments as key, value, key, value; for example ("a", "1", "b", "2") gives {a=1,
	 * b=2}. An odd count throws ArrayIndexOutOfBoundsException at keysAndValues[i + 1]. The
	 * parameters are set before start, which reads them.
	 */
	private static MailReceiverService receiver(String... keysAndValues) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			parameters.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		MailReceiverService receiver = new MailReceiverService();
		receiver.setParameters(parameters);
		return receiver;
	}

	/**
	 * Returns null when start succeeds, stopping the receiver again so that no poller keeps
	 * running. Otherwise it returns the refusal message. Only IllegalArgumentException is caught,
	 * so any other failure fails the test.
	 */
	private static String startRefusal(String... keysAndValues) {
		MailReceiverService receiver = receiver(keysAndValues);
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
		// PT0.5S is half a second, which is under the one-second floor that the message names.
		assertEquals("'poll.rate' must be more than 1 second",
				startRefusal("mail.protocol", "imap", "mailbox.name", "orders", "poll.rate", "PT0.5S"));
		assertEquals("'poll.initialDelay' cannot be negative",
				startRefusal("mail.protocol", "imap", "mailbox.name", "orders", "poll.initialDelay", "-PT1S"));
	}

	/** Established client connections of this machine to the port, from the kernel's socket tables. */
	private static long connectionsTo(int port) throws Exception {
		long connections = 0;
		// Each table line's third field is the remote address, written as hex IP and ":port" in
		// four uppercase hex digits; port 3143, for example, is ":0C47". The fourth field is the
		// state, and "01" means established. Matching the remote port counts this machine's
		// connections to the server, not the server's own sockets.
		for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
			for (String line : Files.exists(Paths.get(table)) ? Files.readAllLines(Paths.get(table)) : Collections.<String>emptyList()) {
				String[] fields = line.trim().split("\\s+");
				if (fields[2].endsWith(String.format(":%04X", port)) && fields[3].equals("01")) {
					connections++;
				}
			}
		}
		return connections;
	}

	@Test
	public void closesTheMailboxConnectionWhenAPollFails() throws Exception {
		int imapPort = freePort();
		GreenMail greenMail = new GreenMail(new ServerSetup(imapPort, "127.0.0.1", "imap"));
		greenMail.setUser("user@localhost", "user", "password");
		greenMail.start();
		try {
			// The folder name NoSuchFolder makes every poll fail once connected. PT0S starts
			// polling at once and PT1S repeats it each second.
			MailReceiverService receiver = receiver("mail.protocol", "imap", "mail.imap.host", "127.0.0.1",
					"mail.imap.port", String.valueOf(imapPort), "mail.user", "user", "mail.password", "password",
					"mailbox.name", "orders", "mailbox.folder.name", "NoSuchFolder", "poll.initialDelay", "PT0S", "poll.rate", "PT1S");
			receiver.start();
			// Leaves time for polls at about 0, 1 and 2 seconds before the receiver stops.
			Thread.sleep(2500);
			receiver.stop();
			// Any connection that a failed poll left open would still be established to the IMAP
			// port here.
			assertEquals(0, connectionsTo(imapPort));
		} finally {
			greenMail.stop();
		}
	}
}
