package com.prisarel.chat;

/**
 * Carries no members; it is used only as a type marker.
 */
public interface ChatMarker3 {
}
