/*
 * Sends BungeeCord DefinedPackets through a PlayerLookup's connection, and sends nothing while it
 * is disconnected.
 */
package com.prisarel.chat;

import net.md_5.bungee.protocol.DefinedPacket;

class PacketSender implements PacketSender2 {

    final PlayerLookup session;

    @Override
    public void sendPacket(Object o, Object... os) {
        if (session.connectionState.isConnected()) {
            session.connectionState.unsafe().sendPacket((DefinedPacket) o);
            Object[] packets = os;
            int length = os.length;

            for (int index = PacketSender.startIndex; index < length; ++index) {
                Object value = packets[index];
                session.connectionState.unsafe().sendPacket((DefinedPacket) value);
            }
        }

    }

    PacketSender(PlayerLookup session) {
        this.session = session;
    }

    /**
     * ~31+1 is -31, both shifts of 0 give 0, and 0 & ~0 is 0, so every extra packet is sent.
     */
    private static int startIndex = (0 >>> 31 | 0 << ~31 + 1) & ~0;
}
