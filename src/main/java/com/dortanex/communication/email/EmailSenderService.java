/*
 * Client-side JAX-WS service that, given a WSDL location and service name, hands out typed
 * EmailSender proxies.
 */
package com.dortanex.communication.email;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;

public class EmailSenderService extends Service {

    public EmailSenderService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * @return returns the EmailSender port
     */
    @WebEndpoint(name = "EmailSenderTimerBasedPort")
    public EmailSender getEmailSenderPort() {
        // This QName must name a port declared in the WSDL passed to the constructor, or getPort
        // throws a WebServiceException.
        return super.getPort(new QName("http://email.communication.dortanex.com/", "EmailSenderTimerBasedPort"), EmailSender.class);
    }

}
