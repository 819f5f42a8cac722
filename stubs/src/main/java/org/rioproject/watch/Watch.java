/*
 * Stand-in for Rio's Watch: Rio is not served by any registry. A named metric of a service bean.
 */
package org.rioproject.watch;

public class Watch {

    private final String id;

    public Watch(String id) {
        this.id = id;
    }

}
