/*
 * Declares a task that can be handed out as a Runnable and cancelled.
 */
package com.prisarel.chat;

public interface CancellableTask extends ObjectWrapper {

    Runnable toRunnable();

    boolean isCancelled();

    boolean cancel();
}
