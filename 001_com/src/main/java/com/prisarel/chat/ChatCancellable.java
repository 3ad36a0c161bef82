package com.prisarel.chat;

/**
 * Cancellable source with a priority; reset restores its initial state.
 */
public interface ChatCancellable extends MessageSource {

    void reset();

    boolean isCancelled();

    int getPriority();

}
