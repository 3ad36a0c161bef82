/*
 * Empty marker interface; implementing it adds no methods or behavior.
 */
package com.prisarel.chat;

public interface BasicMarker {
}
