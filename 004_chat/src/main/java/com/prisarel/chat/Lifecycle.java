/*
 * Declares two no-argument void operations, connect and disconnect, for implementers to provide.
 */
package com.prisarel.chat;

public interface Lifecycle {

    void connect();

    void disconnect();

}
