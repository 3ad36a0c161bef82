package com.prisarel.chat;

import net.md_5.bungee.protocol.DefinedPacket;

class PacketSender implements ConnectionHandle {
    final BungeePlayerSender target;
    /**
     * Shift counts are masked, so this is zero and every extra packet is sent.
     */
    private static int startIndex = 0>>>18|0<<-18;

    PacketSender(BungeePlayerSender target) {
        this.target = target;
    }

    @Override
    public void sendPacket(Object main, Object... another) {
        // Nothing is sent once the player has disconnected; all packets must be DefinedPacket or
        // the cast throws.
        if (target.player.isConnected()) {
            target.player.unsafe().sendPacket((DefinedPacket) main);
            for(int i = startIndex, length = another.length; i < length; i++) {
                Object o = another[i];
                target.player.unsafe().sendPacket((DefinedPacket) o);
            }
        }
    }
}
