package com.dortanex.communication.webservices.publishing.container;

import java.net.BindException;

/**
 * Hosts published service objects. The service ID in a PublishResult is the value unpublish takes
 * to remove that service again.
 */
public interface EndpointContainer
{
    /**
     * Publish a service object using the supplied request
     * 
     * @param request
     *        The publication request, cannot be null
     * 
     * @return The result of the publication. Never null.
     * @throws InvalidServiceException
     *         if the service object cannot be published
     */
    PublishResult publish(PublishRequest request) throws InvalidServiceException;

    /**
     * Remove the service from the EndpointContainer, so it will not be available anymore
     * 
     * @param serviceId
     *        The ID of the service to unpublish
     * @throws NoSuchServiceException
     *         if no service is known by the given ID
     */
    void unpublish(String serviceId) throws NoSuchServiceException;

    /**
     * Adds a network listener.
     * 
     * @param protocol
     *        The protocol to use. Must be supported and recognized!
     * @param port
     *        The port to listen to.
     * @throws UnsupportedProtocolException
     *         if the protocol is unknown or not supported
     * @throws BindException
     *         if the port binding cannot be done
     */
    void addNetworkListener(String protocol, int port) throws UnsupportedProtocolException, BindException;

    /**
     * Start the container.
     */
    void start();

    /**
     * Stop the container.
     */
    void stop();
}
