/*
 * Stand-in for Rio's ServiceBeanContext: Rio is not served by any registry. Only the members that the
 * service beans call; com.dortanex.host.BackendHost gives the implementation.
 */
package org.rioproject.core.jsb;

import java.io.IOException;

import net.jini.discovery.DiscoveryManagement;

import org.rioproject.associations.AssociationManagement;
import org.rioproject.watch.WatchRegistry;

public interface ServiceBeanContext {

    WatchRegistry getWatchRegistry();

    AssociationManagement getAssociationManagement();

    DiscoveryManagement getDiscoveryManagement() throws IOException;
}
