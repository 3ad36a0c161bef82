package com.prisarel.chat.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prisarel.chat.VelocityChatRelay;
import com.velocitypowered.api.event.connection.PluginMessageEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Cross-server chat on the proxy: a server's frame on the plug-in's channel reaches the other servers
 * only, with the proxy's name of its server ahead of it (a UTF string: length, then the name).
 */
class ProxyChatRelayTest {

    private final List<String> received = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private <T> T stub(Class<T> type, java.util.function.BiFunction<String, Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> answer.apply(method.getName(), args));
    }

    private RegisteredServer server(String name) {
        ServerInfo info = new ServerInfo(name, InetSocketAddress.createUnresolved("localhost", 25565));
        return stub(RegisteredServer.class, (method, args) -> {
            if (method.equals("sendPluginMessage")) {
                received.add(name + " " + ((ChannelIdentifier) args[0]).getId() + " " + new String((byte[]) args[1]));
                return true;
            }
            return method.equals("getServerInfo") ? info : null;
        });
    }

    @Test
    void framesFromAServerReachTheOtherServersAndStopAtTheProxy() {
        List<RegisteredServer> servers = List.of(server("lobby"), server("survival"), server("skyblock"));
        ProxyServer proxy = stub(ProxyServer.class, (method, args) -> method.equals("getAllServers") ? servers : null);
        ServerConnection fromLobby = stub(ServerConnection.class, (method, args) -> method.equals("getServer") ? servers.get(0) : null);
        ChannelIdentifier channel = stub(ChannelIdentifier.class, (method, args) -> method.equals("getId") ? "chat" : null);
        ChannelIdentifier other = stub(ChannelIdentifier.class, (method, args) -> method.equals("getId") ? "other" : null);
        VelocityChatRelay relay = new VelocityChatRelay(proxy, "chat", "legacy-chat");

        PluginMessageEvent frame = new PluginMessageEvent(fromLobby, null, channel, "frame".getBytes());
        relay.onPluginMessage(frame);
        assertEquals(List.of("survival chat \u0000\u0005lobbyframe", "skyblock chat \u0000\u0005lobbyframe"), received);
        assertFalse(frame.getResult().isAllowed());

        // a client cannot send frames to the servers through the proxy
        PluginMessageEvent fromClient = new PluginMessageEvent(stub(Player.class, (method, args) -> null), null, channel, "spoof".getBytes());
        relay.onPluginMessage(fromClient);
        assertEquals(2, received.size());
        assertFalse(fromClient.getResult().isAllowed());

        PluginMessageEvent foreign = new PluginMessageEvent(fromLobby, null, other, "x".getBytes());
        relay.onPluginMessage(foreign);
        assertEquals(2, received.size());
        assertTrue(foreign.getResult().isAllowed());
    }
}
