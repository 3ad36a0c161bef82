package com.prisarel.chat;

import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.PluginMessageEvent;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.util.Arrays;
import java.util.List;

/**
 * The Velocity side of cross-server chat: a frame a server sends on one of the plug-in's channels
 * goes on to every other server, with that server's name ahead of it ({@link PacketCodec#stamp}),
 * and goes no further than the proxy. Registered with its
 * channels by {@link ProxyChatRelay} through {@link ChannelRegistrationHandler#forward}.
 */
public class VelocityChatRelay implements CommandFilterListener2 {

    private final ProxyServer proxy;
    private final List<String> channels;

    public VelocityChatRelay(ProxyServer proxy, String... channels) {
        this.proxy = proxy;
        this.channels = Arrays.asList(channels);
    }

    @Subscribe
    public void onPluginMessage(PluginMessageEvent event) {
        if (!event.getResult().isAllowed() || !channels.contains(event.getIdentifier().getId())) {
            return;
        }
        event.setResult(PluginMessageEvent.ForwardResult.handled());
        if (!(event.getSource() instanceof ServerConnection)) {
            return;
        }
        String origin = ((ServerConnection) event.getSource()).getServer().getServerInfo().getName();
        byte[] data = PacketCodec.stamp(origin, event.getData());
        for (RegisteredServer server : proxy.getAllServers()) {
            if (!server.getServerInfo().getName().equals(origin)) {
                server.sendPluginMessage(event.getIdentifier(), data);
            }
        }
    }
}
