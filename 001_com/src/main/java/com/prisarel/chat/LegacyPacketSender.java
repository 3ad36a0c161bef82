package com.prisarel.chat;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.protocol.DefinedPacket;

class LegacyPacketSender implements MessageSender3 {

    static int[] constants;

    static {
        initConstants();
    }

    final BungeePlayer bungeePlayer;

    LegacyPacketSender(BungeePlayer bungeePlayer) {
        this.bungeePlayer = bungeePlayer;
    }

    static void initConstants() {
        constants = new int[1];
        constants[0] = (0x60 ^ 0x47 ^ (0xdf ^ 0xb0)) & (203 + 10 - 112 + 108 ^ 59 + 19 - -10 + 65
                ^ -LegacyChatStringDecoder.decodeShift1212Alt("", (byte)118, 70).length());
    }

    @Override
    public void send(Object packet, Object... content) {
        bungeePlayer.findPlayer().ifPresent(player -> sendTo(packet, content, player));
    }

    private void sendTo(Object packet, Object[] content, ProxiedPlayer player) {
        player.unsafe().sendPacket((DefinedPacket) packet);
        for (Object object : content) {
            send(object, new Object[constants[0]]);
        }
    }
}
