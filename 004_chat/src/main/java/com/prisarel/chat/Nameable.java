/*
 * Declares one method through which an implementing object reports its name.
 */
package com.prisarel.chat;

public interface Nameable {

    String getName();
}
