/*
 * A minimal JAX-RS Application whose only resource is the single object given at construction,
 * returned by getSingletons.
 */
package com.dortanex.communication.webservices.publishing.container.impl;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

public class SingletonResourcePublisher extends Application
{

    public SingletonResourcePublisher(Object singleton)
    {
        singletons.add(singleton);
    }

    @Override
    public Set<Object> getSingletons()
    {
        return singletons;
    }

    private final Set<Object> singletons = new HashSet<Object>();

}
