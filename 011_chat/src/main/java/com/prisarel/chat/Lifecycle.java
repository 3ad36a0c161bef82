/*
 * Declares start and stop hooks for components with a lifecycle.
 */
package com.prisarel.chat;

public interface Lifecycle {

    void start();

    void stop();
}
