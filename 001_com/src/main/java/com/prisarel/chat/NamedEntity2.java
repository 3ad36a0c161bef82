/*
 * Declares one method by which a type reports its name.
 */
package com.prisarel.chat;

public interface NamedEntity2 {

    String getName();
}
