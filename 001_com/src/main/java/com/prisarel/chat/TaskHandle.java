package com.prisarel.chat;

/**
 * Adds a priority, cancellation and access to the wrapped Runnable on top of MessageSource.
 */
public interface TaskHandle extends MessageSource {

    int getPriority();

    void cancel();

    Runnable getTask();
}
