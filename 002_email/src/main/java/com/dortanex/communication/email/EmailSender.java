package com.dortanex.communication.email;

import javax.jws.WebMethod;
import javax.jws.WebService;

/**
 * This namespace goes into the published WSDL and SOAP messages, so changing it breaks clients
 * built against it.
 */
@WebService(targetNamespace = "http://dortanex.com/communication/email/emailsender")
public interface EmailSender {
    /**
     * WebMethod that sends an email specified in the request.
     * @param request Object that carries information about the email to be sent
     * @return Response containing information about the result of processing the request
     */
    @WebMethod
    public SendEmailResponse sendEmail(SendEmailRequest request) throws InvalidEmailException;
}
