package com.prisarel.chat;

/**
 * Declares closed and active state checks, a task factory and shutdown for a handle that is also
 * Unwrappable.
 */
public interface ConnectionHandle extends Unwrappable {

    boolean isClosed();

    Runnable createTask();

    boolean isActive();

    void shutdown();
}
