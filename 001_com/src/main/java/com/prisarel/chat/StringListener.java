/*
 * Extends MessageSender6 with a callback that takes one string.
 */
package com.prisarel.chat;

public interface StringListener extends MessageSender6 {

    void accept(String param);
}
