// Stand-in for a Velocity proxy: part of the minimal host that runs the plug-in jar.
package com.velocitypowered.proxy;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The host's one backend server: every active player is on it. It runs no plug-ins, so a plugin
 * message sent to it is delivered (there is a player to carry it) and then dropped.
 */
final class HostBackend implements RegisteredServer {
    private final HostProxy proxy;
    private final ServerInfo info;

    HostBackend(HostProxy proxy, String name, InetSocketAddress address) {
        this.proxy = proxy;
        this.info = new ServerInfo(name, address);
    }

    @Override
    public ServerInfo getServerInfo() {
        return info;
    }

    @Override
    public Collection<Player> getPlayersConnected() {
        List<Player> on = new ArrayList<>();
        for (Player p : proxy.getAllPlayers()) {
            if (p.isActive()) {
                on.add(p);
            }
        }
        return on;
    }

    @Override
    public boolean sendPluginMessage(ChannelIdentifier identifier, byte[] data) {
        return !getPlayersConnected().isEmpty();
    }

    /** The connection of one player to this backend. */
    ServerConnection connectionOf(Player player) {
        return new ServerConnection() {
            @Override
            public RegisteredServer getServer() {
                return HostBackend.this;
            }

            @Override
            public Player getPlayer() {
                return player;
            }

            @Override
            public boolean sendPluginMessage(ChannelIdentifier identifier, byte[] data) {
                return player.isActive();
            }
        };
    }
}
