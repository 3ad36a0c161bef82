/*
 * Declares an empty marker interface with no members.
 */
package com.prisarel.chat;

public interface ChatMarker4 {
}
