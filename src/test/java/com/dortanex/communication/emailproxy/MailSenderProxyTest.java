/*
 * Tests MailSenderProxy against a SupplierEmailSender web service that delivers into a GreenMail
 * SMTP server. One host, started once for the class, gets a supplier URL with the supplier's SMTP
 * settings, points the proxy at that supplier's WSDL, and has the publisher serve the proxy over
 * SOAP on another free port. Each test first empties GreenMail. Further tests build their own
 * proxies with activate, modified and deactivate: they check refusal of an invalid request,
 * connecting once a late supplier comes up, and rewiring to another supplier. Every delivered mail
 * is checked against the request that request() builds.
 */
package com.dortanex.communication.emailproxy;

import static com.dortanex.host.HostTesting.freePort;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dortanex.communication.email.EmailSender;
import com.dortanex.communication.email.InvalidEmailException;
import com.dortanex.communication.email.Message;
import com.dortanex.communication.email.SendEmailRequest;
import com.dortanex.communication.email.impl.message.Attachment;
import com.dortanex.communication.email.impl.message.EmailAddress;
import com.dortanex.host.BackendHost;
import com.dortanex.supplier.SupplierEmailSender;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.xml.namespace.QName;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Service;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MailSenderProxy sends through the supplier's web service (the stand-in) into GreenMail, and the
 * publisher associated with it publishes it as a web service.
 */
public class MailSenderProxyTest {

    /**
     * Static because the mail server and host are shared by every test in the class.
     */
    private static GreenMail greenMail;
    private static BackendHost host;
    private static String supplierWsdl;
    private static int publisherPort;

    @BeforeClass
    public static void startHost() throws Exception {
        greenMail = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        Properties properties = new Properties();
        properties.setProperty("river.port", String.valueOf(freePort()));
        String url = supplierUrl();
        // Kept so that the rewiring test can point its own proxy at the host's supplier.
        supplierWsdl = url + "?wsdl";
        properties.setProperty("supplier.url", url);
        // Each supplier parameter goes in under the "supplier." prefix. The cast holds because
        // supplierParameters stores only strings.
        supplierParameters().forEach((key, value) -> properties.setProperty("supplier." + key, (String) value));
        // The proxy's own key is supplier.service.wsdl, as the direct activate calls below show.
        properties.setProperty("mailSenderProxy.supplier.service.wsdl", supplierWsdl);
        publisherPort = freePort();
        properties.setProperty("publisher.network.listeners", "http://localhost:" + publisherPort);
        // Names the proxy as the service that the publisher makes available over SOAP.
        properties.setProperty("publisher.associations", "mailSenderProxy");
        host = new BackendHost(properties);
        host.start();
    }

    @AfterClass
    public static void stopHost() {
        host.close();
        greenMail.stop();
    }

    @Before
    public void purgeMail() throws Exception {
        // Emptying every mailbox makes getReceivedMessages()[0] in assertDelivered belong to the
        // current test.
        greenMail.purgeEmailFromAllMailboxes();
    }

    @Test
    public void sendsTheMailThroughTheSupplier() throws Exception {
        MailSenderProxy proxy = (MailSenderProxy) host.getService("mailSenderProxy");
        // A Message-ID is written in angle brackets, so a real id starts with "<".
        assertTrue(proxy.sendEmail(request("Quarterly report")).getMessageId().startsWith("<"));
        assertDelivered("Quarterly report");
    }

    @Test
    public void theAssociatedPublisherServesTheProxyOverSoap() throws Exception {
        // A JAX-WS client built from the published WSDL and the EmailSender interface, so the call
        // goes over SOAP through the publisher.
        EmailSender client = Service.create(new URL("http://localhost:" + publisherPort + "/emailsender?wsdl"),
                new QName("http://dortanex.com/communication/email/emailsender", "EmailSenderService")).getPort(EmailSender.class);
        assertTrue(client.sendEmail(request("Over SOAP")).getMessageId().startsWith("<"));
        assertDelivered("Over SOAP");
    }

    /**
     * The request is valid in every way except its empty subject, so that subject alone must cause
     * the refusal.
     */
    @Test(expected = InvalidEmailException.class)
    public void refusesAnInvalidRequest() throws Exception {
        ((MailSenderProxy) host.getService("mailSenderProxy")).sendEmail(request(""));
    }

    @Test
    public void connectsOnItsOwnOnceTheSupplierIsUp() throws Exception {
        // A new free port where nothing listens yet.
        String url = supplierUrl();
        MailSenderProxy proxy = new MailSenderProxy();
        // Activated while no supplier is up, so the first send fails with a RuntimeException whose
        // message starts with "Underlying web service not ready".
        proxy.activate(Collections.singletonMap("supplier.service.wsdl", url + "?wsdl"));
        Endpoint endpoint = null;
        try {
            try {
                proxy.sendEmail(request("Too early"));
                fail("sent before the supplier was up");
            } catch (RuntimeException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Underlying web service not ready"));
            }
            endpoint = Endpoint.publish(url, new SupplierEmailSender(supplierParameters()));
            // Retries every 200 ms for up to 12 seconds and rethrows the last failure after that.
            // Success shows the proxy connects without another activate.
            for (long until = System.currentTimeMillis() + 12000;; Thread.sleep(200)) {
                try {
                    proxy.sendEmail(request("Retried"));
                    break;
                } catch (RuntimeException e) {
                    if (System.currentTimeMillis() > until) {
                        throw e;
                    }
                }
            }
            assertDelivered("Retried");
        } finally {
            // Runs even on failure, so no proxy or endpoint outlives the test.
            proxy.deactivate();
            if (endpoint != null) {
                endpoint.stop();
            }
        }
    }

    @Test
    public void modifiedRewiresToTheOtherSupplier() throws Exception {
        String url = supplierUrl();
        // A second supplier on its own URL, delivering to the same GreenMail server.
        Endpoint first = Endpoint.publish(url, new SupplierEmailSender(supplierParameters()));
        MailSenderProxy proxy = new MailSenderProxy();
        try {
            proxy.activate(Collections.singletonMap("supplier.service.wsdl", url + "?wsdl"));
            // Points the proxy at the host's supplier instead.
            proxy.modified(Collections.singletonMap("supplier.service.wsdl", supplierWsdl));
            // With the first supplier stopped, the send can succeed only through the supplier set
            // by modified.
            first.stop();
            proxy.sendEmail(request("Rewired"));
            assertDelivered("Rewired");
        } finally {
            proxy.deactivate();
            first.stop();
        }
    }

    private static void assertDelivered(String subject) throws Exception {
        // Two To and one Cc recipient make GreenMail hold three copies of one mail, so the wait is
        // for three messages. Any of them carries the same subject and parts.
        assertTrue(greenMail.waitForIncomingEmail(5000, 3));
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        assertEquals(subject, mail.getSubject());
        assertEquals(2, mail.getRecipients(javax.mail.Message.RecipientType.TO).length);
        assertEquals(1, mail.getRecipients(javax.mail.Message.RecipientType.CC).length);
        Multipart content = (Multipart) mail.getContent();
        assertEquals("Please find the report attached.", content.getBodyPart(0).getContent());
        Part attachment = content.getBodyPart(1);
        assertEquals("report.csv", attachment.getFileName());
        // The 255 byte checks that data outside ASCII comes through the web service and the MIME
        // encoding unchanged.
        assertArrayEquals(new byte[] { 0, 1, 2, (byte) 255 }, attachment.getInputStream().readAllBytes());
    }

    private static SendEmailRequest request(String subject) throws Exception {
        SendEmailRequest request = new SendEmailRequest();
        request.setSubject(subject);
        request.setFrom(new EmailAddress("sender@example.com", "Sender"));
        request.setToRecipients(Arrays.asList(new EmailAddress("first@example.com"), new EmailAddress("second@example.com")));
        request.setCcRecipients(Arrays.asList(new EmailAddress("copy@example.com")));
        Message message = new Message();
        message.setContent("Please find the report attached.");
        request.setMessage(message);
        Attachment attachment = new Attachment();
        attachment.setFileName("report.csv");
        attachment.setMimeType("application/octet-stream");
        attachment.setData(new byte[] { 0, 1, 2, (byte) 255 });
        request.setAttachments(Arrays.asList(attachment));
        return request;
    }

    /**
     * SMTP settings that make a supplier deliver to GreenMail. The port is stored as a string, as
     * the host properties need.
     */
    private static Map<String, Object> supplierParameters() {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("mail.smtp.host", "127.0.0.1");
        parameters.put("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
        return parameters;
    }

    /**
     * Each call takes a new free port, so suppliers published by different tests never share a
     * URL.
     */
    private static String supplierUrl() throws Exception {
        return "http://localhost:" + freePort() + "/supplier/emailsender";
    }
}
