/*
 * Single-method predicate that returns a yes/no answer for an input string.
 */
package com.prisarel.chat;

public interface ChatFilter5 {

    boolean filter(String input);
}
