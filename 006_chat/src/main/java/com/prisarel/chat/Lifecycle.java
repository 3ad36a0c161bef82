/*
 * Declares the start and stop pair that lifecycle-managed components implement.
 */
package com.prisarel.chat;

public interface Lifecycle {
    void start();
    void stop();
}
