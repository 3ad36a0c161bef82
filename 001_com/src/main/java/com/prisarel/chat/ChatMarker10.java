/*
 * An empty interface that declares no methods and serves only as a type.
 */
package com.prisarel.chat;

public interface ChatMarker10 {}
