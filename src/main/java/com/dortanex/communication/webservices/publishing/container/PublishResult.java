package com.dortanex.communication.webservices.publishing.container;

/**
 * The outcome of a publication: the service ID that unpublish takes to remove the service again.
 */
public class PublishResult
{
    private final String serviceId;

    public PublishResult(String serviceId)
    {
        this.serviceId = serviceId;
    }

    public String getServiceId()
    {
        return serviceId;
    }
}
