/*
 * Extends ValueProvider with enabled and connected checks, a refresh task and a reset.
 */
package com.prisarel.chat;

public interface SqlOptions extends ValueProvider {

    boolean isEnabled();

    boolean isConnected();

    Runnable getRefreshTask();

    void reset();
}
