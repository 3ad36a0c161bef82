/*
 * Tracks a set of TaskHandle listeners and lets a caller wait until that many removals happen or a
 * timeout passes. await fixes the latch count at the listener count when it creates the latch,
 * each removeListener counts it down once, and the lock on listeners guards the list and latch
 * creation.
 */
package com.prisarel.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TaskScope {

    private final List<TaskHandle> listeners;
    private volatile CountDownLatch latch;

    public TaskScope() {
        listeners = new ArrayList<>();
    }

    public void addListener(TaskHandle listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        CountDownLatch current;
        synchronized (listeners) {
            if (latch == null) {
                // With three listeners the latch starts at 3 and needs three removals; with none
                // it starts at 0 and await returns true at once.
                latch = new CountDownLatch(listeners.size());
            }
            current = latch;
        }
        boolean finished = current.await(timeout, unit);
        // Clearing the latch lets the next await size a fresh one from the listener count at that
        // time.
        latch = null;
        return finished;
    }

    public void removeListener(TaskHandle listener) {
        synchronized (listeners) {
            listeners.remove(listener);
            if (latch != null) {
                // Removals made while no latch exists do not count toward a later wait.
                latch.countDown();
            }
        }
    }

    public List<TaskHandle> copyListeners() {
        synchronized (listeners) {
            // The copy is taken under the lock, so later adds and removes do not change the
            // returned snapshot.
            return ImmutableList.of(new ArrayList<>(listeners));
        }
    }
}
