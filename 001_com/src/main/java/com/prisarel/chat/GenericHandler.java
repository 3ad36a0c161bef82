/*
 * Receives an event of any type, with the type parameter inferred at each call.
 */
package com.prisarel.chat;

public interface GenericHandler {

    <E> void handle(E event);
}
