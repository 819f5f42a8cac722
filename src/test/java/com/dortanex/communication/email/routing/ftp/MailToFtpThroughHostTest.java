/*
 * Runs mail-to-FTP routing through a whole BackendHost. GreenMail serves SMTP and IMAP on free
 * local ports, and an FTP server from FileTransferTest serves a temporary folder. The host's
 * receiver polls the "orders" mailbox of user every second. One test follows a mail with two
 * attachments through to the files on the FTP server and the summary mailed back to the sender.
 * The other checks that the receiver publishes one MailReceived per mail, reads the reference from
 * the subject, and removes the mail from the server. All servers start before each test and stop
 * after it.
 */
package com.dortanex.communication.email.routing.ftp;

import static com.dortanex.communication.email.routing.ftp.EMailAttachmentsToFtpRouterTest.mail;
import static com.dortanex.host.HostTesting.freePort;
import static com.dortanex.host.HostTesting.startHost;
import static com.dortanex.host.HostTesting.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortanex.communication.email.MailReceived;
import com.dortanex.communication.ftp.impl.FileTransferTest;
import com.dortanex.host.BackendHost;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Receiving mail, routing its attachments and transferring the files, as the host runs them, against GreenMail (SMTP, IMAP) and an FTP server. */
public class MailToFtpThroughHostTest {

	/**
	 * A fresh directory for each test, deleted afterwards. It serves as the FTP server's root.
	 */
	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	private GreenMail greenMail;
	private FtpServer ftpServer;
	private BackendHost host;
	private int smtpPort;
	private int imapPort;
	private int ftpPort;

	@Before
	public void start() throws Exception {
		smtpPort = freePort();
		imapPort = freePort();
		ftpPort = freePort();
		greenMail = new GreenMail(new ServerSetup[] { new ServerSetup(smtpPort, "127.0.0.1", "smtp"),
				new ServerSetup(imapPort, "127.0.0.1", "imap") });
		greenMail.setUser("user@localhost", "user", "password");
		greenMail.start();
		// The router's destination points at /incoming, so this folder exists before the FTP
		// server starts.
		home.newFolder("incoming");
		ftpServer = FileTransferTest.startFtpServer(ftpPort, home.getRoot());
	}

	@After
	public void stop() {
		// host stays null when a test fails before starting it.
		if (host != null) {
			host.close();
		}
		ftpServer.stop();
		greenMail.stop();
	}

	/**
	 * The receiver settings both tests share: mailbox name "orders", a first poll at once, then
	 * one every second. Any extra key, value pairs are appended before the host starts.
	 */
	private BackendHost startWithReceiver(Object... more) throws Exception {
		List<Object> keysAndValues = new ArrayList<Object>(Arrays.asList("mailReceiver.mail.protocol", "imap",
				"mailReceiver.mail.imap.host", "127.0.0.1", "mailReceiver.mail.imap.port", imapPort,
				"mailReceiver.mail.user", "user", "mailReceiver.mail.password", "password",
				"mailReceiver.mailbox.name", "orders", "mailReceiver.poll.rate", "PT1S",
				"mailReceiver.poll.initialDelay", "PT0S"));
		keysAndValues.addAll(Arrays.asList(more));
		return startHost(keysAndValues.toArray());
	}

	private MimeMessage send(String... attachments) throws Exception {
		// A session from GreenMail's SMTP setup sends through the local server. The recipient
		// user@localhost lands in the IMAP mailbox that the receiver polls.
		MimeMessage message = mail(GreenMailUtil.getSession(greenMail.getSmtp().getServerSetup()), attachments);
		GreenMailUtil.sendMimeMessage(message);
		return message;
	}

	private String ftpFile(String name) throws Exception {
		return new String(Files.readAllBytes(new File(home.getRoot(), "incoming/" + name).toPath()));
	}

	@Test
	public void attachmentsGoToTheFtpServerAndTheSenderGetsASummary() throws Exception {
		// router.incoming.mailbox matches the receiver's mailbox name. The transfer retry
		// frequency is one second.
		host = startWithReceiver("mailSender.mail.smtp.host", "127.0.0.1", "mailSender.mail.smtp.port", smtpPort,
				"router.incoming.mailbox", "orders", "router.ftp.destination", "ftp://127.0.0.1:" + ftpPort + "/incoming",
				"router.ftp.username", "user", "router.ftp.password", "password", "fileTransfer.retryFrequency", "PT1S");
		send("a.txt", "b.txt");
		MimeMessage summary = null;
		for (long until = System.currentTimeMillis() + 20000; summary == null && System.currentTimeMillis() < until; Thread.sleep(200)) {
			MimeMessage[] toSender = greenMail.getReceivedMessagesForDomain("example.com");
			summary = toSender.length > 0 ? toSender[0] : null;
		}
		assertEquals("Email to FTP results", summary.getSubject());
		String text = GreenMailUtil.getBody(summary);
		assertTrue(text, text.contains("'a.txt' was successfully transferred") && text.contains("'b.txt' was successfully transferred"));
		// The file contents are the attachment texts written by mail().
		assertEquals("data of a.txt", ftpFile("a.txt"));
		assertEquals("data of b.txt", ftpFile("b.txt"));
	}

	@Test
	public void receiverPublishesEachMailOnceAndDeletesIt() throws Exception {
		host = startWithReceiver();
		MimeMessage sent = mail(GreenMailUtil.getSession(greenMail.getSmtp().getServerSetup()));
		// The "[#42]" in the subject is what the receiver turns into inReplyTo "42".
		sent.setSubject("Reports [#42]");
		GreenMailUtil.sendMimeMessage(sent);
		// take removes the entry from the space, so a second copy would still be found below.
		MailReceived received = take(host, new MailReceived(), 10000);
		assertEquals("orders", received.mailbox);
		assertEquals(sent.getMessageID(), received.messageId);
		assertEquals("42", received.inReplyTo);
		assertEquals("Reports [#42]", new MimeMessage(null, new ByteArrayInputStream(received.message)).getSubject());
		// Two and a half seconds covers more than two further polls, so null here means the mail
		// was published only once.
		assertNull(take(host, new MailReceived(), 2500));
		// Zero messages left on the server shows that the receiver deleted the mail after
		// publishing it.
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}
