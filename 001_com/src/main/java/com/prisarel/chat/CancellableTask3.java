/*
 * Exposes a task's runnable together with its active and cancelled flags.
 */
package com.prisarel.chat;

public interface CancellableTask3 extends ObjectWrapper {

    boolean isActive();

    Runnable getRunnable();

    boolean isCancelled();
}
