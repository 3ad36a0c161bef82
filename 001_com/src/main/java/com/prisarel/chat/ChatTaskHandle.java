package com.prisarel.chat;

public interface ChatTaskHandle extends ObjectWrapper {

    Runnable getTask();

    void cancel();

    int getPriority();

    boolean isRunning();
}
