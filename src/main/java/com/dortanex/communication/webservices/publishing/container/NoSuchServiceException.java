/*
 * Thrown by unpublish when no service is published under the given ID, which becomes the message.
 */
package com.dortanex.communication.webservices.publishing.container;

public class NoSuchServiceException extends Exception
{
    private static final long serialVersionUID = 1606301213872282400L;

    public NoSuchServiceException(String serviceId)
    {
        super(serviceId);
    }
}
