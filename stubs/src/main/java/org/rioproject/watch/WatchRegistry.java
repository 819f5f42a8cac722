/*
 * Stand-in for Rio's WatchRegistry: Rio is not served by any registry. Keeps the registered watches.
 */
package org.rioproject.watch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WatchRegistry {

    private final List<Watch> watches = new CopyOnWriteArrayList<Watch>();

    public void register(Watch... watch) {
        for (Watch w : watch)
            watches.add(w);
    }

}
