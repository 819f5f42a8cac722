package com.dortanex.communication.webservices.publishing.container;

/**
 * A mutable holder. The no-argument constructor leaves the service object null, which the Grizzly
 * container's publish rejects with InvalidServiceException.
 */
public class PublishRequest
{
    private Object serviceObject;

    public PublishRequest()
    {

    }

    public PublishRequest(Object serviceObject)
    {
        this();
        setServiceObject(serviceObject);
    }

    /**
     * Gets the service which should be published. This is a JAX-WS or JAX-RS annotated service
     */
    public Object getServiceObject()
    {
        return serviceObject;
    }

    /**
     * Sets the JAX-WS or JAX-RS service object to be published
     * 
     * @param serviceObject
     *        Non-null service object with JAX-RS or JAX-WS annotations
     */
    public void setServiceObject(Object serviceObject)
    {
        this.serviceObject = serviceObject;
    }
}
