/*
 * Publishes the services reached through Rio associations as web service endpoints in an embedded
 * HTTP container. setParameters fills listeningUrls and the unpublish flag, setContext supplies
 * the association manager, and start then builds the container, opens one listener per URL and
 * registers a listener for association events. On discovery, the proxy factory wraps the service
 * in publishable proxies, which are published and remembered per association. On a later change
 * the held proxies are re-pointed through setDelegate, and on a break they may be unpublished. The
 * three helpers that change the shared maps are synchronized on this instance.
 */
package com.dortanex.communication.webservices.publishing;

import com.dortanex.communication.webservices.publishing.container.EndpointContainer;
import com.dortanex.communication.webservices.publishing.container.InvalidServiceException;
import com.dortanex.communication.webservices.publishing.container.NoSuchServiceException;
import com.dortanex.communication.webservices.publishing.container.PublishRequest;
import com.dortanex.communication.webservices.publishing.container.PublishResult;
import com.dortanex.communication.webservices.publishing.container.impl.SimpleEmbeddedGrizzlyEndpointContainer;
import com.dortanex.communication.webservices.publishing.proxy.PublishableProxyFactory;
import com.dortanex.communication.webservices.publishing.proxy.impl.ASMPublishableProxyFactory;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.rioproject.associations.Association;
import org.rioproject.associations.AssociationListener;
import org.rioproject.bean.PreDestroy;
import org.rioproject.bean.SetParameters;
import org.rioproject.bean.SetServiceBeanContext;
import org.rioproject.bean.Started;
import org.rioproject.core.jsb.ServiceBeanContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssociatedServicesPublisher implements WebServicePublisher
{
    /**
     * Publishable proxies per association. A missing key or a null value (set by removeEndpoints)
     * makes the next discovery create endpoints afresh instead of updating them.
     */
    private Map<Association, Set<Object>> generatedProxies = new HashMap<Association, Set<Object>>();

    /**
     * Maps each published proxy to the service ID the container returned, which unpublish needs.
     * Proxies refused by the container get no entry here.
     */
    private Map<Object, String> publishedServiceIds = new HashMap<Object, String>();

    private Map<String, Object> parameters;

    /**
     * Filled by setParameters and read once in start; each entry becomes one container listener.
     */
    private List<URL> listeningUrls = new ArrayList<URL>();

    /**
     * Only the exact string "true" in the 'unpublish.on.broken.association' parameter sets this;
     * absence or any other value leaves it false, so broken associations keep their endpoints.
     */
    private boolean unpublishOnBroken;

    private EndpointContainer endpointContainer;

    private ServiceBeanContext context;

    private PublishableProxyFactory proxyFactory = new ASMPublishableProxyFactory();

    /**
     * Relies on setParameters and setContext having run first: without them listeningUrls is empty
     * and a null context ends in the catch below. Any failure, such as a URL with a protocol the
     * container does not support, is only logged, and the later steps, including the association
     * registration, are skipped.
     */
    @Started
    public void start()
    {
        logger.info("Starting web service publisher");
        try
        {
            // Initialize the JAX-WS/JAX-RS web container itself
            endpointContainer = new SimpleEmbeddedGrizzlyEndpointContainer();

            // Add a network listener for each configured listening URL
            for (URL url : listeningUrls)
                endpointContainer.addNetworkListener(url.getProtocol(), url.getPort() != -1 ? url.getPort() : url.getDefaultPort());

            // Track discovery and loss of the other services provided
            // using associations
            context.getAssociationManagement().register(new AssociationListener[]
            { new AssociationListener()
            {
                public void discovered(Association association, Object service)
                {
                    // A null entry means nothing is held for this association, either on first
                    // discovery or after removeEndpoints. Otherwise the held proxies are
                    // redirected to the new service instance.
                    if (generatedProxies.get(association) == null)
                        createEndpoints(association, service);
                    else
                        updateEndpoints(association, service);
                }

                public void changed(Association association, Object service)
                {
                    // As on discovery: with no proxies held (nothing was publishable, or the
                    // endpoints were removed when the association broke), endpoints are created.
                    discovered(association, service);
                }

                public void broken(Association association, Object service)
                {
                    // Without the flag, the endpoints stay published and keep their proxies, so a
                    // later rediscovery updates them instead of republishing.
                    if (unpublishOnBroken)
                        removeEndpoints(association, service);
                }

            }

            });

            // This check only logs; it publishes nothing.
            if (context.getAssociationManagement().getAssociations().isEmpty())
                logger.warn("No associations have been provided to services to publish (nothing to do)");
            else
            {
                for (Association association : context.getAssociationManagement().getAssociations())
                {
                    logger.debug("Tracking service '" + association.getName() + "', currently "
                            + association.getState());
                }
            }
        }
        catch (Exception e)
        {
            logger.error(e.toString());
            logger.error("Failure details", e);
        }
    }

    /**
     * Unpublishes each held proxy that has a service ID. A NoSuchServiceException is logged and
     * the loop carries on with the next proxy.
     */
    private synchronized void removeEndpoints(Association association, Object service)
    {
        if (generatedProxies.containsKey(association))
        {
            for (Object proxy : generatedProxies.get(association))
            {
                if (publishedServiceIds.containsKey(proxy))
                {
                    String serviceId = publishedServiceIds.remove(proxy);
                    try
                    {
                        logger.debug("Unpublishing '" + serviceId + "' : Association '" + association.getName()
                                + "' broken.");
                        endpointContainer.unpublish(serviceId);
                    }
                    catch (NoSuchServiceException e)
                    {
                        logger.warn("Unable to un-publish service '" + serviceId + "' because of broken association '"
                                + association.getName() + " (service not known)");
                    }
                }
            }
            // The key is kept with a null value, which still sends the next discovery down the
            // create path because get returns null.
            generatedProxies.put(association, null);
        }
        else
            logger.warn("No services published for broken association '" + association.getName() + "' (ignoring)");
    }

    private synchronized void createEndpoints(Association association, Object service)
    {
        logger.debug("Publishing service(s) for new association '" + association.getName() + "'");

        // Each proxy in the set is published separately. An empty set stores nothing, so the next
        // event for this association tries creation again.
        Set<Object> publishableProxies = proxyFactory.createPublishableProxies(service);
        if (!publishableProxies.isEmpty())
        {
            logger.debug("Generated " + publishableProxies.size() + " web service adaptor(s) for: "
                    + association.getName());

            // Keep the generated proxies
            generatedProxies.put(association, publishableProxies);

            // Publish the proxies
            for (Object proxy : publishableProxies)
                try
                {
                    // The container refuses a proxy whose lower-cased simple class name is already
                    // in use or that lacks JAX-WS/JAX-RS annotations. Such a proxy stays in
                    // generatedProxies with no service ID, so removal skips it.
                    PublishResult published = endpointContainer.publish(new PublishRequest(proxy));
                    publishedServiceIds.put(proxy, published.getServiceId());
                }
                catch (InvalidServiceException e)
                {
                    logger.error("Publish refused because service is not valid: " + e.getMessage());
                }
        }
        else
        {
            logger.error("Association '" + association.getName() + "' does not resolve to any services"
                    + " that can be published as a web service. Does any of its "
                    + "interfaces contains JAX-WS/JAX-RS annotations?");
        }
    }

    /**
     * Redirects each held proxy to the new service object by reflectively calling its public
     * one-argument setDelegate methods; the published endpoints themselves are untouched. Every
     * matching method is invoked, and a proxy with none is logged as an error.
     */
    private synchronized void updateEndpoints(Association association, Object service)
    {
        logger.info("Updating service(s) for existing association '" + association.getName() + "'");
        for (Object wsProxy : generatedProxies.get(association))
        {
            boolean updated = false;
            for (Method m : wsProxy.getClass().getMethods())
            {
                // Only single-argument setDelegate methods on the proxy are honoured
                if (m.getName().equals("setDelegate") && m.getParameterTypes().length == 1)
                {
                    try
                    {
                        logger.debug("Updating proxy " + wsProxy + " to new reference: " + service);
                        // Fails, and is caught below, when the service is not assignable to the
                        // method's parameter type.
                        m.invoke(wsProxy, service);
                        updated = true;
                    }
                    catch (Exception e)
                    {
                        logger.error("Failed to update proxy for '" + association.getName() + "' to new reference "
                                + service, e);
                    }
                }
            }
            if (!updated)
            {
                logger.error("`Failed to update proxy " + wsProxy.getClass().getName() + " for changed association '"
                        + association.getName() + "' - no matching 'setDelegate(...)' method found.");
            }
        }
    }

    @SetServiceBeanContext
    public void setContext(ServiceBeanContext context)
    {
        logger.trace("Received context: " + context);
        this.context = context;
    }

    @PreDestroy
    public void stop()
    {
        logger.debug("Stopping");
        if (endpointContainer != null)
            endpointContainer.stop();
    }

    /**
     * Must run before start, which reads listeningUrls. Each call appends to listeningUrls rather
     * than replacing it.
     */
    @SetParameters
    public void setParameters(Map<String, Object> parameters)
    {
        this.parameters = parameters;

        logger.debug("Injected " + parameters.size() + " configuration parameter(s)");
        if (logger.isTraceEnabled())
            logger.trace("Configuration parameters: " + parameters);

        try
        {
            if (parameters.containsKey("network.listeners"))
            {
                for (String url : parameters.get("network.listeners").toString().split("\\s?,\\s?"))
                    listeningUrls.add(new URL(url));
            }
            else
            // Default: Listen on all Ethernet adaptors using port 8080
                listeningUrls.add(new URL("http://0.0.0.0:8080"));
        }
        catch (MalformedURLException e)
        {
            throw new RuntimeException("Invalid URL in 'network.listeners' parameter: " + e);
        }

        // If set, remove endpoints when the association to the service is broken
        unpublishOnBroken = "true".equals(parameters.get("unpublish.on.broken.association"));
    }

    private static final Logger logger = LoggerFactory.getLogger(AssociatedServicesPublisher.class);
}
