/*
 * Stand-in for Rio's AssociationListener: Rio is not served by any registry.
 */
package org.rioproject.associations;

public interface AssociationListener {

    void discovered(Association association, Object service);

    void changed(Association association, Object service);

    void broken(Association association, Object service);
}
