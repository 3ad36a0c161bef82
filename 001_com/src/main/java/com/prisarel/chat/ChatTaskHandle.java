package com.prisarel.chat;

public interface ChatTaskHandle extends MessageSource {

    Runnable getTask();

    void cancel();

    int getPriority();

    boolean isRunning();
}
