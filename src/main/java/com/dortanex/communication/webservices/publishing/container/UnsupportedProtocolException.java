package com.dortanex.communication.webservices.publishing.container;

/**
 * A given network listener protocol is either unknown, or not supported by the container implementation.
 */
public class UnsupportedProtocolException extends Exception
{
    private static final long serialVersionUID = -5870983802044237975L;

    /**
     * The message carries only the rejected protocol name, e.g. "https" for the Grizzly container,
     * which accepts only "http".
     */
    public UnsupportedProtocolException(String protocol)
    {
        super(protocol);
    }

}
