/*
 * Declares a single getName accessor for anything that carries a name.
 */
package com.prisarel.chat;

public interface HasName {
	String getName();
}
