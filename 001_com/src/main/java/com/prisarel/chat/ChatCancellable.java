/*
 * Object wrapper that can be reset and reports whether it is cancelled and an integer priority.
 */
package com.prisarel.chat;

public interface ChatCancellable extends ObjectWrapper {

    void reset();

    boolean isCancelled();

    int getPriority();

}
