/*
 * Runs the host's mail sending end to end. Each test starts a BackendHost with its own parameters,
 * writes a SendMailRequest into the host's space, and takes the SendMailResponse whose
 * responseToId equals the request id. It then checks what a GreenMail SMTP server on a free local
 * port received. The tests cover success, a refusal for a missing message, a failure once the
 * retry deadline has passed, retrying while SMTP is down, and the dummy sender that sends nothing.
 * Each test starts GreenMail itself, so the retry test can start it late.
 */
package com.dortanex.communication.email.impl.send;

import static com.dortanex.host.HostTesting.freePort;
import static com.dortanex.host.HostTesting.startHost;
import static com.dortanex.host.HostTesting.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortanex.communication.email.MailSent;
import com.dortanex.communication.email.SendMailPrecondition;
import com.dortanex.communication.email.SendMailRequest;
import com.dortanex.communication.email.SendMailResponse;
import com.dortanex.host.BackendHost;
import com.dortanex.infrastructure.jini.space.soa.ResponseClassifier;
import com.dortanex.util.creation.contextual.Contextually;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import net.jini.core.lease.Lease;

import org.junit.After;
import org.junit.Test;

/**
 * Sending mail through the space, with MailSender or DummyMailSender: a client writes a SendMailRequest
 * into the space and takes the SendMailResponse.
 */
public class SendMailThroughSpaceTest {

	/**
	 * Field initialisers run for every test instance, so each test gets its own port and its own
	 * mail server.
	 */
	private final int smtpPort = freePortUnchecked();
	private final GreenMail greenMail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", "smtp"));
	private BackendHost host;

	@After
	public void stop() {
		host.close();
		greenMail.stop();
	}

	@Test
	public void sendsTheMailOverSmtpAndAnswersSuccess() throws Exception {
		greenMail.start();
		host = startHost("mailSender.mail.smtp.port", smtpPort);
		// The retry deadline is an hour ahead and the messageId is "42".
		SendMailResponse response = send(request(mimeBytes(), "42", 3600));
		assertEquals(ResponseClassifier.Success, response.classifier);
		// The reported id is the request's messageId, not the MIME Message-ID.
		assertEquals("42", ((MailSent) response.result).getMessageId());
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		// The delivered subject is the original "Hello" with the messageId appended as "[#42]".
		assertEquals("Hello [#42]", greenMail.getReceivedMessages()[0].getSubject());
	}

	@Test
	public void refusesARequestWithoutMessageAndFailsAnExpiredOne() throws Exception {
		greenMail.start();
		host = startHost("mailSender.mail.smtp.port", smtpPort);
		// A null message breaks MessageIsValid, so the response is Refused and lists exactly that
		// precondition.
		SendMailResponse refused = send(request(null, "1", 3600));
		assertEquals(ResponseClassifier.Refused, refused.classifier);
		assertEquals(Arrays.asList(SendMailPrecondition.MessageIsValid), refused.violatedPreconditions);
		// A retrySeconds of -60 puts retryUntil a minute in the past, so the request fails instead
		// of being sent.
		assertEquals(ResponseClassifier.Failed, send(request(mimeBytes(), "2", -60)).classifier);
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	public void retriesAfterTheRetryDelayWhileSmtpIsDown() throws Exception {
		// GreenMail is not started yet, so the first send attempt cannot connect. The retry delay
		// of PT1S schedules the next attempt a second later.
		host = startHost("mailSender.mail.smtp.port", smtpPort, "mailSender.retry.delay", "PT1S");
		SendMailRequest request = request(mimeBytes(), "7", 3600);
		// Written directly rather than through send, because send would block in take for up to 20
		// seconds while SMTP stays down.
		host.getSpace().write(request, null, Lease.FOREVER);
		// 1.5 seconds lets at least the first attempt fail before SMTP comes up.
		Thread.sleep(1500);
		greenMail.start();
		// Success here can only come from an attempt made after the mail server started.
		assertEquals(ResponseClassifier.Success, take(host, responseTemplate(request), 20000).classifier);
	}

	@Test
	public void dummySenderAnswersWithTheMessageIdAndSendsNothing() throws Exception {
		greenMail.start();
		host = startHost("dummyMailSender.enabled", "true");
		// With no messageId in the request, the dummy sender answers with the MIME Message-ID
		// fixed in mimeBytes().
		SendMailResponse response = send(request(mimeBytes(), null, 3600));
		assertEquals(ResponseClassifier.Success, response.classifier);
		assertEquals("<hello@example.com>", ((MailSent) response.result).getMessageId());
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	/**
	 * Writes the request with a lease that never ends, then waits up to 20 seconds for the
	 * matching response.
	 */
	private SendMailResponse send(SendMailRequest request) throws Exception {
		host.getSpace().write(request, null, Lease.FOREVER);
		SendMailResponse response = take(host, responseTemplate(request), 20000);
		assertEquals(request.id, response.responseToId);
		return response;
	}

	/**
	 * Null fields of a space template match any value, so only responseToId narrows the take.
	 */
	private static SendMailResponse responseTemplate(SendMailRequest request) {
		SendMailResponse template = new SendMailResponse();
		template.responseToId = request.id;
		return template;
	}

	/**
	 * retryUntil is the current time plus retrySeconds; a negative count puts it in the past.
	 */
	private static SendMailRequest request(byte[] message, String messageId, int retrySeconds) {
		SendMailRequest request = Contextually.create(SendMailRequest.class);
		request.message = message;
		request.messageId = messageId;
		request.retryUntil = Calendar.getInstance();
		request.retryUntil.add(Calendar.SECOND, retrySeconds);
		return request;
	}

	static byte[] mimeBytes() throws Exception {
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties())) {
			@Override
			protected void updateMessageID() throws javax.mail.MessagingException {
				setHeader("Message-ID", "<hello@example.com>");
			}
		};
		message.setFrom("sender@example.com");
		message.setRecipients(MimeMessage.RecipientType.TO, "someone@example.com");
		message.setSubject("Hello");
		message.setText("Hello there");
		message.saveChanges();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The full MIME text, headers and body, becomes the bytes placed in request.message.
		message.writeTo(bytes);
		return bytes.toByteArray();
	}

	/**
	 * Wraps freePort's checked exception so that the field initialiser can call it.
	 */
	private static int freePortUnchecked() {
		try {
			return freePort();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
