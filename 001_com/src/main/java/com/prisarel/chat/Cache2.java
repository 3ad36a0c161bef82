package com.prisarel.chat;

/**
 * Marker type that adds no members to LegacyCommandSender2.
 */
public interface Cache2 extends LegacyCommandSender2 {
}
