/*
 * Declares a component that is switched on by enable and off by disable.
 */
package com.prisarel.chat;

public interface Lifecycle4 {
    void enable();
    void disable();
}
