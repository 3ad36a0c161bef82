package com.prisarel.chat;

import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.event.EventHandler;

/**
 * The BungeeCord side of cross-server chat: a frame a server sends on one of the plug-in's channels
 * goes on to every other server, with that server's name ahead of it ({@link PacketCodec#stamp}),
 * and goes no further than the proxy. Registered with its
 * channels by {@link ProxyChatRelay} through {@link ChannelRegistrar2#forward}.
 */
public class BungeeChatRelay implements PluginListenerRegistrar {

    private final ProxyServer proxy;
    private final List<String> channels;

    public BungeeChatRelay(ProxyServer proxy, String... channels) {
        this.proxy = proxy;
        this.channels = Arrays.asList(channels);
    }

    @EventHandler
    public void onPluginMessage(PluginMessageEvent event) {
        // the channels stay registered from enable to disable
        if (event.isCancelled() || !channels.contains(event.getTag()) || !proxy.getChannels().contains(event.getTag())) {
            return;
        }
        event.setCancelled(true);
        if (!(event.getSender() instanceof Server)) {
            return;
        }
        String origin = ((Server) event.getSender()).getInfo().getName();
        byte[] data = PacketCodec.stamp(origin, event.getData());
        for (ServerInfo server : proxy.getServers().values()) {
            if (!server.getName().equals(origin)) {
                server.sendData(event.getTag(), data, false);
            }
        }
    }
}
