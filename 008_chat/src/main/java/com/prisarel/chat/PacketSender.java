/*
 * Sends one or more untyped packet objects to an untyped player object.
 */
package com.prisarel.chat;

public interface PacketSender {
    void sendPacket(Object player, Object... packets);
}
