/*
 * Declares a single no-argument flush operation for implementers to define.
 */
package com.prisarel.chat;

public interface Flushable {
    void flush();
}
