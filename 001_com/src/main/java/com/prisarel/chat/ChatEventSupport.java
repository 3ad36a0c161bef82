/*
 * Declares one generic register method that platform listeners implement to attach themselves to a
 * host object.
 */
package com.prisarel.chat;

public interface ChatEventSupport {

    <T> void register(T t);

}
