package com.prisarel.chat;

/**
 * Adds no members to MessageSender6.
 */
public interface LegacyChatBridge2 extends MessageSender6 {
}
