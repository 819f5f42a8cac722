/*
 * Stand-in for the supplier's EmailSender SOAP service (service EmailSenderTimerBasedService, port
 * EmailSenderTimerBasedPort), which is not in this code: it refuses a request that
 * SendEmailRequest.isValidRequest rejects and sends the others over SMTP (the mail.* parameters).
 */
package com.dortanex.supplier;

import com.dortanex.communication.email.EmailSender;
import com.dortanex.communication.email.InvalidEmailException;
import com.dortanex.communication.email.SendEmailRequest;
import com.dortanex.communication.email.SendEmailResponse;
import com.dortanex.communication.email.impl.message.EMailMessage;
import com.dortanex.communication.email.impl.message.MessageBuilder;
import com.dortanex.communication.email.impl.message.MessageType;

import java.util.Collection;
import java.util.Map;
import java.util.Properties;

import javax.jws.WebService;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;
import javax.xml.ws.WebServiceException;

@WebService(endpointInterface = "com.dortanex.communication.email.EmailSender", serviceName = "EmailSenderTimerBasedService", portName = "EmailSenderTimerBasedPort", targetNamespace = "http://email.communication.dortanex.com/")
public class SupplierEmailSender implements EmailSender {

    public SupplierEmailSender(Map<String, Object> parameters) {
        Properties properties = new Properties();
        properties.putAll(parameters);
        session = Session.getInstance(properties);
    }

    @Override
    public SendEmailResponse sendEmail(SendEmailRequest request) throws InvalidEmailException {
        if (!SendEmailRequest.isValidRequest(request)) {
            throw new InvalidEmailException("Invalid e-mail request: " + request);
        }
        EMailMessage message = new EMailMessage();
        message.setSubject(request.getSubject());
        message.setFrom(request.getFrom());
        message.setBody(request.getMessage().getContent());
        message.setContentType(MessageType.PLAIN_TEXT);
        message.getToRecipients().addAll(request.getToRecipients());
        addAll(message.getCcRecipients(), request.getCcRecipients());
        addAll(message.getBccRecipients(), request.getBccRecipients());
        addAll(message.getAttachments(), request.getAttachments());
        try {
            MimeMessage mimeMessage = MessageBuilder.buildMessage(message, session);
            Transport.send(mimeMessage);
            SendEmailResponse response = new SendEmailResponse();
            response.setMessageId(mimeMessage.getMessageID());
            return response;
        } catch (Exception e) {
            throw new WebServiceException("Sending the mail failed: " + e, e);
        }
    }

    private static <T> void addAll(Collection<T> to, Collection<T> from) {
        if (from != null) {
            to.addAll(from);
        }
    }

    private final Session session;
}
