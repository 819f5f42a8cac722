/*
 * Tests EMailAttachmentsToFtpRouter without a space. A MailReceived built from a MIME mail goes
 * through handleMailReceived. For a mail with attachments, the router returns a routing state
 * followed by one FileTransferRequest per attachment; for a mail without any, it returns a single
 * reply SendMailRequest. FileTransferResponses created in the context of each request are then
 * passed to handleFtpResponse with that state. After the first of two responses it returns only
 * the state, and after the second it returns the summary mail. The mail builder is shared with
 * MailToFtpThroughHostTest.
 */
package com.dortanex.communication.email.routing.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortanex.communication.email.MailReceived;
import com.dortanex.communication.email.SendMailRequest;
import com.dortanex.communication.ftp.FileTransferPrecondition;
import com.dortanex.communication.ftp.FileTransferRequest;
import com.dortanex.communication.ftp.FileTransferResponse;
import com.dortanex.util.creation.contextual.Contextually;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import javax.mail.Message.RecipientType;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import net.jini.core.entry.Entry;

import org.junit.Test;

/** The router's rules: one transfer request per attachment, the summary, and the reply to a mail without attachments. */
public class EMailAttachmentsToFtpRouterTest {

	private final EMailAttachmentsToFtpRouter router = new EMailAttachmentsToFtpRouter();

	/** A mail from sender@example.com to user@localhost with a text attachment of each name. */
	static MimeMessage mail(Session session, String... attachments) throws Exception {
		// The first body part is the plain text. Each attachment is a text part holding "data of
		// <name>", which the host test reads back from the FTP server.
		MimeMessage message = new MimeMessage(session);
		message.setFrom("sender@example.com");
		message.setRecipients(RecipientType.TO, "user@localhost");
		message.setSubject("Reports");
		MimeMultipart content = new MimeMultipart();
		MimeBodyPart body = new MimeBodyPart();
		body.setText("See attached");
		content.addBodyPart(body);
		for (String name : attachments) {
			MimeBodyPart part = new MimeBodyPart();
			part.setText("data of " + name);
			part.setFileName(name);
			content.addBodyPart(part);
		}
		message.setContent(content);
		// Sets the headers, Message-ID included, before the mail is written out.
		message.saveChanges();
		return message;
	}

	private List<Entry> route(String... attachments) throws Exception {
		// The mail is serialised to raw bytes, the form in which MailReceived carries it.
		MailReceived received = Contextually.create(MailReceived.class);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		mail(Session.getInstance(new Properties()), attachments).writeTo(bytes);
		received.message = bytes.toByteArray();
		received.mailbox = "orders";
		// The reply to a mail without attachments must carry this id in In-Reply-To.
		received.messageId = "<m1@example.com>";
		router.setFtpDestinationDirectory("ftp://localhost/in");
		// Copied into a list so the tests can index it; they rely on the state coming first.
		return new ArrayList<Entry>(router.handleMailReceived(received));
	}

	private static MimeMessage message(Entry sendMailRequest) throws Exception {
		// Reads the SendMailRequest's raw MIME bytes back into a message whose headers and parts
		// can be inspected.
		return new MimeMessage(null, new ByteArrayInputStream(((SendMailRequest) sendMailRequest).message));
	}

	@Test
	public void summaryGivesTheReasonForEachFileNotTransferred() throws Exception {
		List<Entry> outputs = route("a.txt", "b.txt");
		// Two attachments give three outputs: the state at index 0, then the two requests.
		assertEquals(3, outputs.size());
		EMailToFtpRoutingState state = (EMailToFtpRoutingState) outputs.get(0);
		FileTransferRequest a = (FileTransferRequest) outputs.get(1);
		FileTransferRequest b = (FileTransferRequest) outputs.get(2);
		// Compared as sets, so the test does not depend on which attachment's request comes first.
		assertEquals(new HashSet<String>(Arrays.asList("a.txt", "b.txt")), new HashSet<String>(Arrays.asList(a.fileName, b.fileName)));
		// Each response is created in the context of its own request, and the summary below must
		// report each reason against that request's file name.
		FileTransferResponse failed = Contextually.create(FileTransferResponse.class, a);
		failed.failedWith("disk full");
		FileTransferResponse refused = Contextually.create(FileTransferResponse.class, b);
		refused.refusedWith(FileTransferPrecondition.ValidSecurityCredentials);

		// After only one of the two responses, the router returns the state and no mail yet.
		assertEquals(Collections.singletonList(state), new ArrayList<Entry>(router.handleFtpResponse(failed, state)));
		MimeMessage summary = message(router.handleFtpResponse(refused, state).iterator().next());
		assertEquals("Email to FTP results", summary.getSubject());
		String text = (String) ((MimeMultipart) summary.getContent()).getBodyPart(0).getContent();
		// The wording must match the router's text exactly. A failure shows its message, and a
		// refusal shows its violated preconditions as a bracketed list, such as
		// [ValidSecurityCredentials].
		assertTrue(text, text.contains("'" + a.fileName + "' was not transferred transferred due to :disk full."));
		assertTrue(text, text.contains("'" + b.fileName + "' was not transferred transferred due to :[ValidSecurityCredentials]."));
	}

	@Test
	public void attachmentsSharingANameAreEachTransferred() throws Exception {
		// Attachments sharing a name are not merged; each keeps the name and gets its own request.
		List<Entry> outputs = route("a.txt", "a.txt");
		assertEquals(3, outputs.size());
		FileTransferRequest first = (FileTransferRequest) outputs.get(1);
		FileTransferRequest second = (FileTransferRequest) outputs.get(2);
		assertEquals(Arrays.asList("a.txt", "a.txt"), Arrays.asList(first.fileName, second.fileName));
	}

	@Test
	public void mailWithoutAttachmentsGetsAReplyThreadedToIt() throws Exception {
		// With no attachments there is no routing state, only the reply.
		List<Entry> outputs = route();
		assertEquals(1, outputs.size());
		MimeMessage reply = message(outputs.get(0));
		assertEquals("Your email had no attachments for FTP'ing", reply.getSubject());
		// The reply goes to the original From address and threads to the received mail's
		// messageId.
		assertEquals("sender@example.com", reply.getRecipients(RecipientType.TO)[0].toString());
		assertEquals("<m1@example.com>", reply.getHeader("In-Reply-To")[0]);
	}
}
