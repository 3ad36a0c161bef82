/*
 * Contract for a type with a register call and a matching unregister call, both taking nothing and
 * returning nothing.
 */
package com.prisarel.chat;

public interface ChatPlayerWrapper {

    void register();

    void unregister();

}
