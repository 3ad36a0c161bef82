// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.proxy.server;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.messages.ChannelMessageSink;

import java.util.Collection;

/** A backend server the proxy knows. */
public interface RegisteredServer extends ChannelMessageSink {
    ServerInfo getServerInfo();

    Collection<Player> getPlayersConnected();
}
