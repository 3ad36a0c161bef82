/*
 * Contract for something that can be started and later stopped.
 */
package com.prisarel.chat;

public interface Toggleable {

    void start();

    void stop();
}
