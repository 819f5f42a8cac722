/*
 * Exercises the mail library end to end: request validation, address format, building a MIME
 * message and parsing it back, validation error reporting, and the message identifier kept in
 * subjects and headers. Shared helpers build a valid request and a valid mail from the same
 * sender, recipient and text. Each test changes one thing and checks the outcome.
 */
package com.dortanex.communication.email;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortanex.communication.email.impl.identification.MessageIdentification;
import com.dortanex.communication.email.impl.message.Attachment;
import com.dortanex.communication.email.impl.message.EMailMessage;
import com.dortanex.communication.email.impl.message.EmailAddress;
import com.dortanex.communication.email.impl.message.MessageBuilder;
import com.dortanex.communication.email.impl.message.MessageParser;
import com.dortanex.communication.email.impl.message.MessageType;
import com.dortanex.communication.email.impl.validation.MailValidator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

public class EmailLibraryTest {

	private static final EmailAddress FROM = new EmailAddress("sender@example.com", "Sender");
	private static final EmailAddress TO = new EmailAddress("reader@example.org");

	/**
	 * The name and type are fixed and only the bytes vary, so each test can choose empty or binary
	 * content.
	 */
	private static Attachment attachment(byte[] data) {
		Attachment attachment = new Attachment();
		attachment.setFileName("report.csv");
		attachment.setMimeType("text/csv");
		attachment.setData(data);
		return attachment;
	}

	private static SendEmailRequest request() {
		SendEmailRequest request = new SendEmailRequest();
		request.setSubject("Report");
		request.setFrom(FROM);
		request.setToRecipients(Collections.singletonList(TO));
		Message message = new Message();
		message.setContent("Hello");
		request.setMessage(message);
		return request;
	}

	private static EMailMessage mail() {
		EMailMessage mail = new EMailMessage();
		mail.setSubject("Report");
		mail.setFrom(FROM);
		mail.getToRecipients().add(TO);
		mail.setBody("Hello");
		mail.setContentType(MessageType.PLAIN_TEXT);
		return mail;
	}

	@Test
	public void sendEmailRequestIsValidUntilARuleBreaks() {
		// The base request is valid. Each variant breaks one rule: an empty subject, a malformed
		// cc address, or an attachment with zero bytes.
		assertTrue(SendEmailRequest.isValidRequest(request()));

		SendEmailRequest noSubject = request();
		noSubject.setSubject("");
		assertFalse(SendEmailRequest.isValidRequest(noSubject));

		SendEmailRequest badCc = request();
		badCc.setCcRecipients(Collections.singletonList(new EmailAddress("not an address")));
		assertFalse(SendEmailRequest.isValidRequest(badCc));

		SendEmailRequest emptyAttachment = request();
		emptyAttachment.setAttachments(Collections.singletonList(attachment(new byte[0])));
		assertFalse(SendEmailRequest.isValidRequest(emptyAttachment));
	}

	@Test
	public void emailAddressIsWellFormed() {
		assertTrue(EmailAddress.isWellFormed(new EmailAddress("john.smith@mail.example.com")));
		assertTrue(EmailAddress.isWellFormed(new EmailAddress("jo@example.com")));
		assertTrue(EmailAddress.isWellFormed(new EmailAddress("john-smith+news@example.museum")));
		// These are rejected: a domain with no dot, a space in the local part, and an address with
		// no text. The earlier lines show that a plus tag and a long top-level domain are
		// accepted.
		assertFalse(EmailAddress.isWellFormed(new EmailAddress("john.smith@example")));
		assertFalse(EmailAddress.isWellFormed(new EmailAddress("john smith@example.com")));
		assertFalse(EmailAddress.isWellFormed(new EmailAddress()));
	}

	@Test
	public void builtMessageParsesBackWithBodyAndAttachment() throws Exception {
		EMailMessage mail = mail();
		// Bytes 0, 0xff and a newline check that binary attachment data survives encoding
		// unchanged.
		byte[] data = { 0, (byte) 0xff, 'a', '\n' };
		mail.getAttachments().add(attachment(data));
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		MessageBuilder.buildMessage(mail, null).writeTo(received);

		// The written bytes are read into a new MimeMessage, so the checks cover the wire form
		// rather than the object that was built.
		EMailMessage parsed = MessageParser.parse(new MimeMessage(null, new ByteArrayInputStream(received.toByteArray())));

		assertEquals("Report", parsed.getSubject());
		assertEquals("sender@example.com", parsed.getFrom().getAddress());
		assertEquals("Sender", parsed.getFrom().getOwnerName());
		assertEquals("reader@example.org", parsed.getToRecipients().iterator().next().getAddress());
		// The parsed type carries parameters after a semicolon, so only its prefix is compared.
		assertTrue(parsed.getContentType(), parsed.getContentType().startsWith(MessageType.PLAIN_TEXT + ";"));
		assertEquals("Hello", parsed.getBody());
		assertEquals(1, parsed.getAttachments().size());
		Attachment attachment = parsed.getAttachments().iterator().next();
		assertEquals("report.csv", attachment.getFileName());
		assertArrayEquals(data, attachment.getData());
	}

	@Test
	public void mailValidatorReportsEveryProblem() {
		assertTrue(MailValidator.validate(mail()).isValid());

		// This mail is empty except for a malformed cc and a content type. The test expects six
		// errors and checks the text of five of them.
		EMailMessage mail = new EMailMessage();
		mail.getCcRecipients().add(new EmailAddress("nobody"));
		mail.setContentType("text/plain; charset=UTF-8");

		Set<String> errors = MailValidator.validate(mail).getValidationErrors();

		assertEquals(6, errors.size());
		assertTrue(errors.containsAll(Arrays.asList(
				"No address specified ('from' address)",
				"No 'to' recipients specified",
				"Address is not well-formed: nobody ('cc' recipients)",
				"Message subject required",
				"Message body required")));
	}

	@Test
	public void messageIdentifierIsReadBackFromReplySubjectOrInReplyTo() throws Exception {
		MimeMessage sent = new MimeMessage((Session) null);
		sent.setSubject("Booking");
		// Embedding appends the identifier to the subject as " [#42@client]" and sets a Message-ID
		// whose local part is the identifier without its "@".
		MessageIdentification.embedMessageIdentifier("42@client", sent);

		assertEquals("Booking [#42@client]", sent.getSubject());
		String messageIdHeader = sent.getHeader("Message-ID")[0];
		assertTrue(messageIdHeader, messageIdHeader.matches("<42client@[^@]+>"));

		MimeMessage reply = new MimeMessage((Session) null);
		reply.setSubject("RE: " + sent.getSubject());
		// A reply subject that still holds the bracket yields the full identifier. Once the
		// bracket is gone and no In-Reply-To is set, the result is null.
		assertEquals("42@client", MessageIdentification.extractMessageIdentifierFromReply(reply));

		reply.setSubject("RE: Booking");
		assertNull(MessageIdentification.extractMessageIdentifierFromReply(reply));
		reply.setHeader("In-Reply-To", messageIdHeader);
		// The header carries the identifier without its "@".
		assertEquals("42client", MessageIdentification.extractMessageIdentifierFromReply(reply));
	}
}
