/*
 * Hosts JAX-WS and JAX-RS service objects in one embedded Grizzly HttpServer, which starts as soon
 * as the container is constructed. Each published object gets an HTTP handler under a context path
 * derived from its class name, and that path is also the service ID used to unpublish it.
 * Listeners are kept under a protocol-port name, so adding the same one twice restarts it. All
 * public operations are synchronized on the instance, and stop unbinds and stops every listener
 * before stopping the server.
 */
package com.dortanex.communication.webservices.publishing.container.impl;

import com.sun.jersey.api.container.ContainerFactory;
import com.sun.jersey.api.core.ApplicationAdapter;
import com.dortanex.communication.webservices.publishing.container.EndpointContainer;
import com.dortanex.communication.webservices.publishing.container.InvalidServiceException;
import com.dortanex.communication.webservices.publishing.container.NoSuchServiceException;
import com.dortanex.communication.webservices.publishing.container.PublishRequest;
import com.dortanex.communication.webservices.publishing.container.PublishResult;
import com.dortanex.communication.webservices.publishing.container.UnsupportedProtocolException;

import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.jws.WebService;
import javax.ws.rs.Path;

import org.glassfish.grizzly.http.server.HttpHandler;
import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.grizzly.http.server.NetworkListener;
import org.glassfish.grizzly.jaxws.JaxwsHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleEmbeddedGrizzlyEndpointContainer implements EndpointContainer
{

    /**
     * Construction already starts the server, so callers need not call start; any setup failure
     * surfaces as a RuntimeException.
     */
    public SimpleEmbeddedGrizzlyEndpointContainer()
    {
        try
        {
            httpServer = new HttpServer();

            httpServer.getServerConfiguration().setName("N-Flow Service Container HTTP");
            httpServer.getServerConfiguration().setHttpServerName(httpServer.getServerConfiguration().getName());
            httpServer.getServerConfiguration().setHttpServerVersion("0.1");

            start();
        }
        catch (Exception e)
        {
            throw new RuntimeException("Failed to start", e);
        }
    }

    /**
     * Publish service object using the Grizzly embedded web container
     */
    public synchronized PublishResult publish(PublishRequest request) throws InvalidServiceException
    {
        if (request == null || request.getServiceObject() == null)
            throw new InvalidServiceException("No service object provided");

        // A context name serves one service, so another service under the same name is refused.
        String contextName = determineUriBase(request.getServiceObject());
        // For example, two classes both named OrderService in different packages map to
        // /orderservice, and the second one is refused.
        if (deployedServices.containsKey(contextName))
            throw new InvalidServiceException("A service is already published at " + contextName);

        // Is it a JAX-WS service?
        if (serviceIsJaxWs(request.getServiceObject()))
        {
            // These URLs are computed only for the log message.
            List<String> publishedUrls = determinePublishedUrls(contextName);
            logger.info("Publishing SOAP service " + request.getServiceObject() + " to " + publishedUrls);
            
            HttpHandler handler = new JaxwsHandler(request.getServiceObject());
            httpServer.getServerConfiguration().addHttpHandler(handler, contextName);

            // The context name is both this map's key and the returned service ID.
            deployedServices.put(contextName, handler);

            return new PublishResult(contextName);
        }

        // Is it a JAX-RS service?
        else if (serviceIsJaxRs(request.getServiceObject()))
        {
            List<String> publishedUrls = determinePublishedUrls(contextName);
            logger.info("Publishing REST service " + request.getServiceObject() + " to " + publishedUrls);

            ApplicationAdapter adapter = new ApplicationAdapter(
                                                                new SingletonResourcePublisher(request.getServiceObject()));
            // Jersey serves the object as the only singleton resource of an Application, wrapped
            // in a Grizzly HttpHandler.
            HttpHandler handler = ContainerFactory.createContainer(HttpHandler.class, adapter);
            httpServer.getServerConfiguration().addHttpHandler(handler, contextName);
            deployedServices.put(contextName, handler);
            return new PublishResult(contextName);
        }

        // Reached when neither @WebService nor @Path is on the object's own class. A class with
        // both is published as SOAP, since JAX-WS is checked first.
        throw new InvalidServiceException("No JAX-WS or JAX-RS annotations present: "
                + request.getServiceObject().getClass().getName());
    }

    private List<String> determinePublishedUrls(String contextName)
    {
        List<String> urls = new ArrayList<String>();
        for (NetworkListener listener : listeners.values())
            urls.add((listener.isSecure() ? "https" : "http") + "://0.0.0.0:" + listener.getPort() + contextName);
        return urls;
    }

    /**
     * Unpublish a service
     */
    public synchronized void unpublish(String serviceId) throws NoSuchServiceException
    {
        // The ID is the context path that publish returned.
        if (deployedServices.containsKey(serviceId))
        {
            logger.info("Undeploying " + serviceId);
            httpServer.getServerConfiguration().removeHttpHandler(deployedServices.get(serviceId));
            deployedServices.remove(serviceId);
        }
        else
        {
            throw new NoSuchServiceException(serviceId);
        }
    }

    public synchronized void addNetworkListener(String protocol, int port) throws UnsupportedProtocolException,
            BindException
    {
        // Only "http" is in supportedProtocols, so "https", for example, is refused.
        if (!supportedProtocols.contains(protocol))
            throw new UnsupportedProtocolException(protocol);

        // For example, http on port 8080 gives "http-8080", the key that detects a repeated
        // request.
        String listenerName = protocol + "-" + port;

        NetworkListener listener = listeners.get(listenerName);
        // A known name means the port is already set up, so the listener is stopped and started
        // again instead of adding a second one on the same port. An IOException during the restart
        // becomes a BindException.
        if (listener != null)
        {
            try
            {
                logger.debug("Restarting network listener: " + listenerName);
                listener.stop();
                listener.start();
            }
            catch (IOException e)
            {
                throw new BindException("Failed to restart listener " + listenerName + ": " + e.toString());
            }
        }
        else
        {
            logger.debug("Starting network listener: " + listenerName);

            // Binds to all interfaces on the given port.
            NetworkListener newListener = new NetworkListener(listenerName, "0.0.0.0", port);
            httpServer.addListener(newListener);
            listeners.put(listenerName, newListener);
        }
    }

    public synchronized void start()

    {
        logger.info("Starting");
        try
        {
            httpServer.start();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public synchronized void stop()
    {
        logger.info("Stopping");

        // A listener that fails to stop is logged and the rest are still stopped; the server is
        // stopped last.
        for (NetworkListener listener : listeners.values())
            try
            {
                logger.trace("Stopping listener " + listener.getName());
                listener.getTransport().unbindAll();
                listener.stop();
            }
            catch (IOException e)
            {
                logger.warn("Failed to stop network listener " + listener.getName(), e);
            }

        try
        {
            httpServer.stop();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    // ------------------------------------------------------------------------------------------- Private helpers

    private boolean serviceIsJaxRs(Object serviceObject)
    {
        return serviceObject != null && serviceObject.getClass().isAnnotationPresent(Path.class);
    }

    private boolean serviceIsJaxWs(Object serviceObject)
    {
        return serviceObject != null && serviceObject.getClass().isAnnotationPresent(WebService.class);
    }

    /**
     * Derives the context path from the lower-cased simple class name of the service object
     */
    public String determineUriBase(Object serviceObject)
    {
        // For example, com.example.OrderService gives "/orderservice"; the package is ignored.
        return "/" + serviceObject.getClass().getSimpleName().toLowerCase();
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Stops the listeners and the server when the instance is collected.
        stop();
    }

    // ------------------------------------------------------------------------------------------- Variables

    private Logger logger = LoggerFactory
            .getLogger("com.dortanex.communication.webservices.publishing.container");

    /**
     * Set of supported protocols
     */
    private Set<String> supportedProtocols = new HashSet<String>()
    {
        private static final long serialVersionUID = -4462440721542905106L;

        {
            add("http");
        }
    };

    // ------------------------------------------------------------------------------------------- Instance

    private HttpServer httpServer;

    private Map<String, NetworkListener> listeners = new ConcurrentHashMap<String, NetworkListener>();

    /**
     * Keyed by context path, the same string returned as the service ID.
     */
    private Map<String, HttpHandler> deployedServices = new ConcurrentHashMap<String, HttpHandler>();
}
