/*
 * Makes a chat command sender a MessageSender6 without adding members of its own.
 */
package com.prisarel.chat;

public interface ChatCommandSender extends MessageSender6 {
}
