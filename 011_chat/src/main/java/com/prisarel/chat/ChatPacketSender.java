/*
 * Sends BungeeCord protocol packets over the connection held in a shared ConnectionHolder, and
 * sends nothing once that connection is closed.
 */
package com.prisarel.chat;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import net.md_5.bungee.protocol.DefinedPacket;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
class ChatPacketSender implements PacketSender {

    final ConnectionHolder holder;

    @Override
    public void sendPacket(Object object, Object... others) {
        // One check covers all packets, and an argument that is not a DefinedPacket throws
        // ClassCastException.
        if (holder.connection.isConnected()) {
            holder.connection.unsafe().sendPacket((DefinedPacket) object);
            for (Object other : others) {
                holder.connection.unsafe().sendPacket((DefinedPacket) other);
            }
        }
    }

}
