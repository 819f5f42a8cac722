/*
 * Builds one generated proxy for each web service interface an object's class declares, and each
 * proxy forwards its calls to that object. Interfaces annotated with @WebService or @Path are
 * selected. Each one's bytecode is read through its class loader, rewritten by
 * AnnotationRetainingProxyGeneratingInterfaceAdaptor into a concrete class, defined in a fresh
 * AdHocClassLoader, and instantiated through the single-argument constructor. The dotted name from
 * getGeneratedProxyName must match the binary name the adaptor writes, or defining the class
 * fails.
 */
package com.dortanex.communication.webservices.publishing.proxy.impl;

import com.dortanex.communication.webservices.publishing.proxy.PublishableProxyFactory;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.jws.WebService;
import javax.ws.rs.Path;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ASMPublishableProxyFactory implements PublishableProxyFactory
{
    private static final Logger logger = LoggerFactory.getLogger(ASMPublishableProxyFactory.class);

    @Override
    public <T> Set<T> createPublishableProxies(T implementation)
    {
        // getInterfaces lists only interfaces the class itself declares, so interfaces inherited
        // from a superclass get no proxy; when none qualify, an empty set is returned.
        Set<Class> wsInterfaces = getWsInterfacesImplementedBy(implementation.getClass());
        Set<T> wsProxies = new HashSet<T>();
        for (Class wsInterface : wsInterfaces)
        {
            try
            {
                Class proxyClass = generateWsProxyFor(wsInterface);
                // The generated constructor's parameter is the interface type, so the lookup must
                // use wsInterface rather than the implementation's class.
                T proxy = (T) proxyClass.getConstructor(wsInterface).newInstance(implementation);
                wsProxies.add(proxy);
            }
            catch (NoSuchMethodException e)
            {
                throw new RuntimeException("Generated proxy did not contain expected constructor: " + e.getMessage(), e);
            }
            catch (Exception e)
            {
                // The first failure ends the loop, and proxies already built for other interfaces
                // are dropped.
                throw new RuntimeException("Failed to construct instance of web service proxy for " + implementation + ": " + e.getMessage(), e);
            }
        }
        return wsProxies;
    }

    @Override
    public String getGeneratedProxyName(Class wsInterface)
    {
        // For interface com.x.Foo this gives ws.proxy.com.x.Foo.
        return ProxyGenerationConstants.PROXY_PREFIX_FQ + wsInterface.getName();
    }

    Set<Class> getWsInterfacesImplementedBy(Class<?> aClass)
    {
        Set<Class> interfaces = new HashSet<Class>();
        for (Class intf : aClass.getInterfaces())
        {
            if (intf.isAnnotationPresent(WebService.class) || intf.isAnnotationPresent(Path.class))
            {
                interfaces.add(intf);
            }
        }
        return interfaces;
    }

    Class generateWsProxyFor(Class wsInterface) throws IOException
    {
        logger.debug("Generating web service proxy for: " + wsInterface);
        ClassReader reader = new ClassReader(wsInterface.getClassLoader().getResourceAsStream(wsInterface.getName().replaceAll("\\.", "/") + ".class"));
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_FRAMES);
        AnnotationRetainingProxyGeneratingInterfaceAdaptor adaptor = new AnnotationRetainingProxyGeneratingInterfaceAdaptor(writer);

        reader.accept(adaptor, 0);
        // Each call uses a new loader, so generating twice for one interface defines two distinct
        // classes with the same name.
        AdHocClassLoader classLoader = new AdHocClassLoader(wsInterface.getClassLoader());
        return classLoader.defineClass(getGeneratedProxyName(wsInterface), writer.toByteArray());
    }
}
