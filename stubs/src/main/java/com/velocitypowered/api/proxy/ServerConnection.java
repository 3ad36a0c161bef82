// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.proxy.messages.ChannelMessageSink;
import com.velocitypowered.api.proxy.messages.ChannelMessageSource;
import com.velocitypowered.api.proxy.server.RegisteredServer;

/** A player's connection to a backend server. */
public interface ServerConnection extends ChannelMessageSink, ChannelMessageSource {
    RegisteredServer getServer();

    Player getPlayer();
}
