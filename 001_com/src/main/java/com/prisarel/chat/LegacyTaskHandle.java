package com.prisarel.chat;

/**
 * Adds a priority, cancellation and access to the wrapped Runnable on top of MessageSource.
 */
public interface LegacyTaskHandle extends ObjectWrapper {

    int getPriority();

    void cancel();

    Runnable getTask();
}
