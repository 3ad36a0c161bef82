/*
 * Declares a single operation: sending to an untyped target with any number of untyped arguments.
 */
package com.prisarel.chat;

public interface PacketSender2 {

    void sendPacket(Object target, Object... args);

}
