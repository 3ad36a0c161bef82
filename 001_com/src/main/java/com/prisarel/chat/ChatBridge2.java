package com.prisarel.chat;

/**
 * Adds no members to MessageSender6.
 */
public interface ChatBridge2 extends MessageSender6 {
}
