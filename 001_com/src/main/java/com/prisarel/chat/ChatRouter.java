package com.prisarel.chat;

import java.util.Iterator;

import net.md_5.bungee.api.config.ServerInfo;

/**
 * Sends the plugin messages of a {@link LegacyChannelManager} (written from its caller; held in no folder): through
 * the given player, else, on a server, through any connected player (false when none is online), and on a proxy
 * to every server. The int the manager hands on (0 in every held call) has no visible meaning and is not used.
 */
public class ChatRouter {

    final LegacyChannelManager manager;

    public ChatRouter(LegacyChannelManager manager) {
        this.manager = manager;
    }

    public boolean route(LegacyChatPlayer player, int position, String channel, byte[] data) {
        PlatformPlugin<?> platform = manager.platform;
        if (player != null) {
            player.sendPluginData(platform, channel, data);
            return true;
        }
        if (platform.getSoftware() == Software.BUNGEECORD) {
            net.md_5.bungee.api.plugin.Plugin proxyPlugin = (net.md_5.bungee.api.plugin.Plugin) platform;
            for (ServerInfo server : proxyPlugin.getProxy().getServers().values()) {
                server.sendData(channel, data, false);
            }
            return true;
        }
        Iterator<LegacyChatPlayer> players = platform.getSharedServer().getConnectedPlayers().iterator();
        if (!players.hasNext()) {
            return false;
        }
        players.next().sendPluginData(platform, channel, data);
        return true;
    }
}
