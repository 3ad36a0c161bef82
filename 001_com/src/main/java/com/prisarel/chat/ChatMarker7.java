/*
 * Declares an empty interface with no methods, usable only as a type marker.
 */
package com.prisarel.chat;

public interface ChatMarker7 {
}
