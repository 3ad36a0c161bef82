/*
 * Single-method handler that receives any object as a message and returns nothing.
 */
package com.prisarel.chat;

public interface MessageHandler2 {

    void handle(Object message);
}
