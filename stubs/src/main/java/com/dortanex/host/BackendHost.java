/*
 * Stand-in for Rio's service-bean container, which no registry serves: the program's start. It starts
 * a transient Apache River lookup service (Reggie) and JavaSpace (Outrigger) in this JVM, on localhost
 * only and without multicast, reads the properties file (one key prefix per service), creates each
 * configured service and calls its lifecycle as Rio would; close() stops them.
 */
package com.dortanex.host;

import com.dortanex.communication.email.impl.receive.MailReceiverService;
import com.dortanex.communication.email.impl.rio.MailSenderService;
import com.dortanex.communication.email.impl.send.dummy.DummyMailSender;
import com.dortanex.communication.email.routing.ftp.EMailAttachmentsToFtpRouter;
import com.dortanex.communication.emailproxy.MailSenderProxy;
import com.dortanex.communication.ftp.impl.FileTransfer;
import com.dortanex.communication.webservices.publishing.AssociatedServicesPublisher;
import com.dortanex.communication.webservices.publishing.WebServicePublisherService;
import com.dortanex.infrastructure.rio.space.component.SpaceComponentAdaptor;
import com.dortanex.supplier.SupplierEmailSender;

import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Supplier;

import javax.xml.ws.Endpoint;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.LookupLocatorDiscovery;
import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicJeriExporter;
import net.jini.jeri.tcp.TcpServerEndpoint;
import net.jini.space.JavaSpace05;

import org.rioproject.associations.AssociationManagement;
import org.rioproject.bean.PostUnAdvertise;
import org.rioproject.bean.PreDestroy;
import org.rioproject.bean.SetParameters;
import org.rioproject.bean.SetProxy;
import org.rioproject.bean.SetServiceBeanContext;
import org.rioproject.bean.Started;
import org.rioproject.core.jsb.ServiceBeanContext;
import org.rioproject.watch.WatchRegistry;

import com.sun.jini.admin.DestroyAdmin;
import com.sun.jini.start.LifeCycle;
import com.sun.jini.start.ServiceProxyAccessor;
import net.jini.admin.Administrable;

public class BackendHost implements AutoCloseable {

    public static void main(String[] args) throws Exception {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(args.length > 0 ? args[0] : "backend.properties"))) {
            properties.load(reader);
        }
        BackendHost host = new BackendHost(properties);
        Runtime.getRuntime().addShutdownHook(new Thread(host::close));
        host.start();
    }

    public BackendHost(Properties properties) {
        this.properties = properties;
        services.put("mailSender", MailSenderService::new);
        services.put("dummyMailSender", () -> new SpaceComponentAdaptor(new DummyMailSender()));
        services.put("mailReceiver", MailReceiverService::new);
        services.put("router", () -> new SpaceComponentAdaptor(new EMailAttachmentsToFtpRouter()));
        services.put("fileTransfer", () -> new SpaceComponentAdaptor(new FileTransfer()));
        services.put("supplier", () -> Endpoint.publish(properties.getProperty("supplier.url"), new SupplierEmailSender(section("supplier"))));
        services.put("mailSenderProxy", MailSenderProxy::new);
        services.put("publisher", AssociatedServicesPublisher::new);
        services.put("lookupEvents", WebServicePublisherService::new);
    }

    public void start() throws Exception {
        startRiver();
        for (Map.Entry<String, Supplier<Object>> service : services.entrySet()) {
            Map<String, Object> parameters = section(service.getKey());
            if (!parameters.isEmpty()) {
                startService(service.getKey(), service.getValue().get(), parameters);
            }
        }
    }

    public JavaSpace05 getSpace() {
        return space;
    }

    public Object getService(String name) {
        return beans.get(name);
    }

    public ServiceBeanContext getContext(String name) {
        return contexts.get(name);
    }

    /** Calls the bean's lifecycle as Rio would: context, parameters, space, proxy, started. */
    private void startService(String name, Object bean, Map<String, Object> parameters) throws Exception {
        Context context = new Context();
        contexts.put(name, context);
        beans.put(name, bean);
        invoke(bean, SetServiceBeanContext.class, context);
        invoke(bean, SetParameters.class, parameters);
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().equals("setSpace") && method.getParameterCount() == 1) {
                method.invoke(bean, space);
            }
        }
        if (hasAnnotated(bean, SetProxy.class)) {
            BasicJeriExporter exporter = new BasicJeriExporter(TcpServerEndpoint.getInstance("localhost", 0), new BasicILFactory());
            exporters.add(exporter);
            invoke(bean, SetProxy.class, exporter.export((java.rmi.Remote) bean));
        }
        associate(context.getAssociationManagement(), parameters.get("associations"));
        invoke(bean, Started.class);
        if (bean instanceof MailSenderProxy) {
            ((MailSenderProxy) bean).activate(parameters);
        }
    }

    /** Associates the bean with the named services (comma separated), reporting those already running. */
    private void associate(AssociationManagement associations, Object names) {
        for (String name : names == null ? new String[0] : names.toString().trim().split("\\s*,\\s*")) {
            associations.addAssociation(name);
            if (beans.containsKey(name)) {
                associations.discovered(name, beans.get(name));
            }
        }
    }

    private Map<String, Object> section(String name) {
        Map<String, Object> section = new HashMap<String, Object>();
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(name + ".")) {
                section.put(key.substring(name.length() + 1), properties.getProperty(key));
            }
        }
        return section;
    }

    private void startRiver() throws Exception {
        String host = "localhost";
        int port = Integer.parseInt(properties.getProperty("river.port", "4160"));
        String exporter = "new net.jini.jeri.BasicJeriExporter(net.jini.jeri.tcp.TcpServerEndpoint.getInstance(\"" + host + "\", 0), new net.jini.jeri.BasicILFactory())";
        String noInterfaces = "new java.net.NetworkInterface[] {}";
        String noMulticast = "net.jini.discovery.LookupDiscovery.multicastInterfaces=" + noInterfaces;
        String locators = "new net.jini.core.discovery.LookupLocator[] { new net.jini.core.discovery.LookupLocator(\"jini://" + host + ":" + port + "\") }";
        LifeCycle lifeCycle = impl -> true;
        reggie = construct("com.sun.jini.reggie.TransientRegistrarImpl", lifeCycle, "-",
                "com.sun.jini.reggie.serverExporter=" + exporter,
                "com.sun.jini.reggie.initialMemberGroups=new String[] {}",
                "com.sun.jini.reggie.initialLookupGroups=new String[] {}",
                "com.sun.jini.reggie.unicastDiscoveryHost=\"" + host + "\"",
                "com.sun.jini.reggie.initialUnicastDiscoveryPort=" + port,
                "com.sun.jini.reggie.multicastInterfaces=" + noInterfaces, noMulticast);
        registrar = (ServiceRegistrar) ((ServiceProxyAccessor) reggie).getServiceProxy();
        outrigger = construct("com.sun.jini.outrigger.TransientOutriggerImpl", lifeCycle, "-",
                "com.sun.jini.outrigger.serverExporter=" + exporter,
                "com.sun.jini.outrigger.initialLookupGroups=new String[] {}",
                "com.sun.jini.outrigger.initialLookupLocators=" + locators, noMulticast);
        locator = new LookupLocator(host, port);
        ServiceTemplate spaces = new ServiceTemplate(null, new Class[] { JavaSpace05.class }, null);
        for (long until = System.currentTimeMillis() + 30000; space == null && System.currentTimeMillis() < until;) {
            space = (JavaSpace05) registrar.lookup(spaces);
            if (space == null) {
                Thread.sleep(100);
            }
        }
        if (space == null) {
            throw new IllegalStateException("The JavaSpace did not join the lookup service at " + locator);
        }
    }

    private static Object construct(String className, LifeCycle lifeCycle, String... configArgs) throws Exception {
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(String[].class, LifeCycle.class);
        constructor.setAccessible(true);
        return constructor.newInstance(configArgs, lifeCycle);
    }

    @Override
    public synchronized void close() {
        List<String> names = new ArrayList<String>(beans.keySet());
        for (int i = names.size() - 1; i >= 0; i--) {
            Object bean = beans.remove(names.get(i));
            try {
                invoke(bean, PreDestroy.class);
                invoke(bean, PostUnAdvertise.class);
                if (bean instanceof Endpoint) {
                    ((Endpoint) bean).stop();
                } else if (bean instanceof MailSenderProxy) {
                    ((MailSenderProxy) bean).deactivate();
                }
            } catch (Exception e) {
                System.err.println("Failed to stop " + names.get(i) + ": " + e);
            }
            contexts.get(names.get(i)).terminate();
        }
        for (BasicJeriExporter exporter : exporters) {
            exporter.unexport(true);
        }
        exporters.clear();
        try {
            if (registrar != null) {
                ((DestroyAdmin) ((Administrable) space).getAdmin()).destroy();
                ((DestroyAdmin) ((Administrable) registrar).getAdmin()).destroy();
                registrar = null;
            }
        } catch (Exception e) {
            System.err.println("Failed to destroy the lookup service or space: " + e);
        }
    }

    private static boolean hasAnnotated(Object bean, Class<? extends Annotation> annotation) {
        for (Method method : bean.getClass().getMethods()) {
            if (method.isAnnotationPresent(annotation)) {
                return true;
            }
        }
        return false;
    }

    private static void invoke(Object bean, Class<? extends Annotation> annotation, Object... arguments) throws Exception {
        for (Method method : bean.getClass().getMethods()) {
            if (method.isAnnotationPresent(annotation)) {
                method.invoke(bean, arguments);
            }
        }
    }

    /** The context a bean gets: its watches, its associations and discovery of the local lookup service. */
    private class Context implements ServiceBeanContext {

        private final WatchRegistry watchRegistry = new WatchRegistry();

        private final AssociationManagement associationManagement = new AssociationManagement();

        private LookupLocatorDiscovery discovery;

        public WatchRegistry getWatchRegistry() {
            return watchRegistry;
        }

        public AssociationManagement getAssociationManagement() {
            return associationManagement;
        }

        public synchronized LookupLocatorDiscovery getDiscoveryManagement() {
            if (discovery == null) {
                discovery = new LookupLocatorDiscovery(new LookupLocator[] { locator });
            }
            return discovery;
        }

        synchronized void terminate() {
            if (discovery != null) {
                discovery.terminate();
            }
        }
    }

    private final Properties properties;
    private final Map<String, Supplier<Object>> services = new LinkedHashMap<String, Supplier<Object>>();
    private final Map<String, Object> beans = new LinkedHashMap<String, Object>();
    private final Map<String, Context> contexts = new HashMap<String, Context>();
    /** Kept referenced, so that the exported objects stay reachable. */
    private final List<BasicJeriExporter> exporters = new ArrayList<BasicJeriExporter>();
    private Object reggie;
    private Object outrigger;
    private ServiceRegistrar registrar;
    private LookupLocator locator;
    private JavaSpace05 space;
}
