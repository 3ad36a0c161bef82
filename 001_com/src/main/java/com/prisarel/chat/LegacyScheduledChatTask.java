package com.prisarel.chat;

/**
 * Task with a priority and a cancelled state, also usable as an ObjectWrapper.
 */
public interface LegacyScheduledChatTask
extends ObjectWrapper {
    public boolean isCancelled();

    public void execute();

    public int getPriority();

    public Runnable getTask();
}
