/*
 * Contract for components that are switched on with enable and off with disable.
 */
package com.prisarel.chat;

public interface Lifecycle2 {

    void enable();
    void disable();
}
