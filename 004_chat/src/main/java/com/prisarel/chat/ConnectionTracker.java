/*
 * Keeps registered MessageTargets in a list guarded by its own lock, and lets a caller wait until
 * the entries present when waiting began have been unregistered.
 */
package com.prisarel.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ConnectionTracker {

    private final List<MessageTarget> entries = new ArrayList<>();
    private volatile CountDownLatch latch;

    public boolean await(long timeout, TimeUnit timeUnit) throws InterruptedException {
        CountDownLatch current;
        synchronized (entries) {
            if (latch == null) {
                // The latch count is the entry count at the first await. Later registrations don't
                // raise it, and with no entries await returns true at once.
                latch = new CountDownLatch(entries.size());
            }
            current = latch;
        }
        boolean ok = current.await(timeout, timeUnit);
        latch = null; // reset latch
        return ok;
    }

    public List<MessageTarget> snapshot() {
        synchronized (entries) {
            return ListView.copyOf(entries);
        }
    }

    public void register(MessageTarget entry) {
        synchronized (entries) {
            entries.add(entry);
        }
    }

    public void unregister(MessageTarget entry) {
        synchronized (entries) {
            entries.remove(entry);
            // When nobody is waiting there is no latch, so unregistering counts nothing down.
            if (latch != null) {
                latch.countDown();
            }
        }
    }

}
