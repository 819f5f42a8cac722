package com.dortanex.communication.email;

import javax.jws.WebMethod;
import javax.jws.WebService;

/**
 * <p>
 * Represents the Email sending service contract that services the application
 * using it.
 * <p>
 * This namespace goes into the published WSDL and SOAP messages, so changing it breaks clients
 * built against it.
 */
@WebService(targetNamespace = "http://dortanex.com/communication/email/emailsender")
public interface EmailSender {
    /**
     * WebMethod that sends an email specified in the request.
     * @param request Object that carries information about the email to be sent
     * @return Response containing information about the result of processing the request
     * @throws InvalidEmailException
     *             if the email request is invalid
     */
    @WebMethod
    public SendEmailResponse sendEmail(SendEmailRequest request) throws InvalidEmailException;
}
