/*
 * Forwards a packet and then each dependency in order over the proxy connection's unsafe channel.
 * Nothing is sent while disconnected, and every object must be a DefinedPacket.
 */
package com.prisarel.chat;

import net.md_5.bungee.protocol.DefinedPacket;

class PacketSender implements PacketSender2 {

    final ProxyConnection connection;

    @Override
    public void sendPacket(Object packet, Object... dependencies) {
        // Connection state is checked once, so all packets go out together or none do.
        if (connection.proxy.isConnected()) {
            connection.proxy.unsafe().sendPacket((DefinedPacket) packet);
            for (Object dependency : dependencies) {
                connection.proxy.unsafe().sendPacket((DefinedPacket) dependency);
            }
        }
    }

    PacketSender(ProxyConnection connection) {
        this.connection = connection;
    }
}
