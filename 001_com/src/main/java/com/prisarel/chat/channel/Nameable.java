/*
 * Contract for types that report a name through getName.
 */
package com.prisarel.chat.channel;

public interface Nameable {

    String getName();

}
