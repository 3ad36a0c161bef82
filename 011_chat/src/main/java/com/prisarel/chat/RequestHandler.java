/*
 * Single-method callback, usable as a lambda, that builds a ChatPacket from an HttpConnection and
 * an input string.
 */
package com.prisarel.chat;

@FunctionalInterface
public interface RequestHandler {
    ChatPacket doRequest(HttpConnection builder, String input);
}
