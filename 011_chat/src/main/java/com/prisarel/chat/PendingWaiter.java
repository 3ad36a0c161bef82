/*
 * Tracks task handles in a list guarded by its own monitor and lets one caller block until that
 * many unregistrations follow. The latch exists only during awaitCompletion, is sized once from
 * the list, then cleared.
 */
package com.prisarel.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PendingWaiter {

    private final List<PluginTaskHandle> pending = new ArrayList<>();
    private volatile CountDownLatch latch;

    // Waits until as many unregistrations as there were pending modules have happened, or the timeout elapses.
    public boolean awaitCompletion(long timeout, TimeUnit unit) throws InterruptedException {
        CountDownLatch current;
        synchronized (pending) {
            if (latch == null) {
                // The count is fixed here: an empty list gives zero, so await returns true at
                // once, and later registrations don't raise it.
                latch = new CountDownLatch(pending.size());
            }
            current = latch;
        }
        boolean completed = current.await(timeout, unit);
        latch = null;
        return completed;
    }

    public List<PluginTaskHandle> getSnapshot() {
        synchronized (pending) {
            return ListCopies.wrapList(pending);
        }
    }

    public void register(PluginTaskHandle chatModule) {
        synchronized (pending) {
            pending.add(chatModule);
        }
    }

    public void unregister(PluginTaskHandle chatModule) {
        synchronized (pending) {
            pending.remove(chatModule);
            // Unregistrations before any wait never count down.
            if (latch != null) {
                latch.countDown();
            }
        }
    }
}
