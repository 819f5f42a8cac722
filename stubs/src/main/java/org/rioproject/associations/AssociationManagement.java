/*
 * Stand-in for Rio's AssociationManagement: Rio is not served by any registry. Keeps one Association
 * per associated service; the host reports the services that come up, change or break, and each
 * registered listener hears of it, a new listener first of every service that is up.
 */
package org.rioproject.associations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AssociationManagement {

    private final Map<String, Association> associations = new ConcurrentHashMap<String, Association>();

    private final List<AssociationListener> listeners = new CopyOnWriteArrayList<AssociationListener>();

    public void register(AssociationListener... listener) {
        for (AssociationListener l : listener) {
            listeners.add(l);
            for (Association a : associations.values())
                if (a.getService() != null)
                    l.discovered(a, a.getService());
        }
    }

    public Collection<Association> getAssociations() {
        return new ArrayList<Association>(associations.values());
    }

    public void addAssociation(String name) {
        associations.putIfAbsent(name, new Association(name));
    }

    public void discovered(String name, Object service) {
        Association a = associations.get(name);
        a.setService(Association.State.DISCOVERED, service);
        for (AssociationListener l : listeners)
            l.discovered(a, service);
    }

    public void changed(String name, Object service) {
        Association a = associations.get(name);
        a.setService(Association.State.CHANGED, service);
        for (AssociationListener l : listeners)
            l.changed(a, service);
    }

    public void broken(String name) {
        Association a = associations.get(name);
        Object service = a.getService();
        a.setService(Association.State.BROKEN, null);
        for (AssociationListener l : listeners)
            l.broken(a, service);
    }
}
