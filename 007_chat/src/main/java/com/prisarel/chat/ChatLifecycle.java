/*
 * Declares two hooks, refresh and clear, that take no arguments and return nothing;
 * implementations decide what each one does.
 */
package com.prisarel.chat;

public interface ChatLifecycle {

    void refresh();

    void clear();
}
