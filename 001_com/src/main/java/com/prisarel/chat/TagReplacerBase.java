/*
 * Interface whose only member, getName, returns a String supplied by implementations.
 */
package com.prisarel.chat;

public interface TagReplacerBase {

    String getName();

}
