/*
 * Contract for wrapping an implementation in generated web service proxies and naming the proxy
 * classes.
 */
package com.dortanex.communication.webservices.publishing.proxy;

import java.util.Set;

public interface PublishableProxyFactory
{
    public <T> Set<T> createPublishableProxies(T implementation);

    public String getGeneratedProxyName(Class wsInterface);
}
