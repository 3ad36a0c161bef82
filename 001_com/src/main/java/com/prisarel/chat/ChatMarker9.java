/*
 * Declares an empty interface with no members.
 */
package com.prisarel.chat;

public interface ChatMarker9 {}
