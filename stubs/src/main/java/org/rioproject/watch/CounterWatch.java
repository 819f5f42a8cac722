/*
 * Stand-in for Rio's CounterWatch: Rio is not served by any registry. Counts occurrences.
 */
package org.rioproject.watch;

import java.util.concurrent.atomic.AtomicLong;

public class CounterWatch extends Watch {

    private final AtomicLong count = new AtomicLong();

    public CounterWatch(String id) {
        super(id);
    }

    public void increment() {
        count.incrementAndGet();
    }

}
