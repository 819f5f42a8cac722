package com.dortanex.communication.webservices.publishing.container;

/**
 * Invalid service means that the object does not contain the required annotations to be deployed as a JAX-RS or JAX-WS
 * service, or that its context name is taken, and can therefore not be deployed
 */
public class InvalidServiceException extends Exception
{
    /**
     * Fixed so that serialized forms stay compatible across builds of this class.
     */
    private static final long serialVersionUID = 1879024027577795969L;

    public InvalidServiceException(String msg, Throwable t)
    {
        super(msg, t);
    }

    public InvalidServiceException(String msg)
    {
        super(msg);
    }
}
