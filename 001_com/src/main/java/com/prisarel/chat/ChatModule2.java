/*
 * Subtype of ChatModule that adds no members of its own.
 */
package com.prisarel.chat;

public interface ChatModule2 extends ChatModule {
}
