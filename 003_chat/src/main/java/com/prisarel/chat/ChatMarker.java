/*
 * Declares no members of its own; implementers take on only the ValueAccessor contract.
 */
package com.prisarel.chat;

public interface ChatMarker extends ValueAccessor {}
