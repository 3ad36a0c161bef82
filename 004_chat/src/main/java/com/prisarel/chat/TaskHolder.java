/*
 * Exposes a stored task to callers, with its type chosen at the call.
 */
package com.prisarel.chat;

public interface TaskHolder {
    <T> T getTask();
}
