/*
 * A deprecated Rio bean that registers its own exported proxy for service-transition events with
 * each lookup registrar it discovers, then only logs the events it receives. setProxy and
 * setContext must have run before start: the proxy is the event listener handed to the registrars,
 * and the context supplies the discovery manager. Registration failures are logged per discovery
 * event, and stop releases nothing.
 */
package com.dortanex.communication.webservices.publishing;

import java.io.IOException;
import java.rmi.RemoteException;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;

import org.rioproject.bean.PostUnAdvertise;
import org.rioproject.bean.SetProxy;
import org.rioproject.bean.SetServiceBeanContext;
import org.rioproject.bean.Started;
import org.rioproject.core.jsb.ServiceBeanContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class WebServicePublisherService implements WebServicePublisher, RemoteEventListener
{
    private Object proxy;

    private ServiceBeanContext context;

    @SetServiceBeanContext
    public void setContext(ServiceBeanContext context)
    {
        this.context = context;
    }

    @SetProxy
    public void setProxy(Object proxy)
    {
        this.proxy = proxy;
    }

    @Started
    public void start()
    {
        logger.info("Starting");
        try
        {
            logger.info("Creating discovery listener");

            // Runs once per discovery event, so a registrar that is rediscovered is asked to
            // notify again.
            DiscoveryListener discoveryListener = new DiscoveryListener()
            {
                public void discovered(DiscoveryEvent discoveryEvent)
                {
                    try
                    {
                        for (ServiceRegistrar registrar : discoveryEvent.getRegistrars())
                        {
                            logger.info("Discovered service registrar at: " + registrar.getLocator().getHost());

                            // A template with all three fields null matches every registered
                            // service. With TRANSITION_MATCH_NOMATCH, an event is therefore sent
                            // whenever any service stops matching, such as when it leaves the
                            // registrar.
                            ServiceTemplate template = new ServiceTemplate(null, null, null);
                            // The proxy must already be set and must implement
                            // RemoteEventListener. Lease.FOREVER asks for an unbounded lease,
                            // though the registrar may grant less.
                            EventRegistration registration = registrar
                                    .notify(
                                            template,
                                            ServiceRegistrar.TRANSITION_MATCH_NOMATCH, (RemoteEventListener) proxy,
                                            null, Lease.FOREVER);
                            logger.info("Registered with registrar: " + registration);
                        }
                    }
                    catch (Exception e)
                    {
                        // One failing registrar ends the loop, so registrars later in the same
                        // event are not registered.
                        logger.error("Failed registering for service availability events", e);
                    }

                }

                public void discarded(DiscoveryEvent discoveryEvent)
                {
                }
            };
            context.getDiscoveryManagement().addDiscoveryListener(discoveryListener);
        }
        catch (IOException e)
        {
            // A failure to set up discovery tracking aborts the bean's start with an unchecked
            // exception.
            throw new RuntimeException("Failed to set up tracking of services", e);
        }
    }

    /**
     * Receives the registrar events forwarded through the proxy and only logs them.
     */
    public void notify(RemoteEvent remoteEvent) throws UnknownEventException, RemoteException
    {
        logger.info("Remote event received: " + remoteEvent + " (" + remoteEvent.getClass().getName() + ")");
    }

    @PostUnAdvertise
    public void stop()
    {

    }

    private static final Logger logger = LoggerFactory.getLogger(WebServicePublisherService.class);
}
