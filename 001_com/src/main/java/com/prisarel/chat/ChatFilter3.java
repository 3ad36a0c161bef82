/*
 * Single-method contract that tests a chat message and answers true or false.
 */
package com.prisarel.chat;

public interface ChatFilter3 {

    boolean filter(String message);
}
