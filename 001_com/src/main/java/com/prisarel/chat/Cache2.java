package com.prisarel.chat;

/**
 * Marker type that adds no members to CommandSender2.
 */
public interface Cache2 extends CommandSender2 {
}
