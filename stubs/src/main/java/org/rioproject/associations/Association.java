/*
 * Stand-in for Rio's Association: Rio is not served by any registry. A bean's association with
 * another service, by name, and the state it is in.
 */
package org.rioproject.associations;

public class Association {

    public enum State {
        PENDING, DISCOVERED, CHANGED, BROKEN
    }

    private final String name;

    private volatile State state = State.PENDING;

    private volatile Object service;

    public Association(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public State getState() {
        return state;
    }

    Object getService() {
        return service;
    }

    void setService(State state, Object service) {
        this.state = state;
        this.service = service;
    }
}
