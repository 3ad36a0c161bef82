/*
 * Defines a chat element that can run directly or as a Runnable and report cancellation.
 */
package com.prisarel.chat;

public interface CancellableTask2 extends ChatElement {
    boolean isCancelled();

    void execute();

    Runnable toRunnable();
}
