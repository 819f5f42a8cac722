/*
 * Stand-in for Rio's StopWatch: Rio is not served by any registry. Keeps the last measured time.
 */
package org.rioproject.watch;

public class StopWatch extends Watch {

    private volatile long startTime;

    private volatile long lastElapsed;

    public StopWatch(String id) {
        super(id);
    }

    public void startTiming() {
        startTime = System.currentTimeMillis();
    }

    public void stopTiming() {
        lastElapsed = System.currentTimeMillis() - startTime;
    }

}
