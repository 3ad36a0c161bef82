/*
 * Exposes a task's Runnable, its running and cancelled states, and cancellation.
 */
package com.prisarel.chat;

public interface TaskHandle
extends ValueProvider {
    public Runnable getTask();

    public boolean isRunning();

    public boolean isCancelled();

    public void cancel();
}
