// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.ChannelMessageSource;
import com.velocitypowered.api.proxy.player.PlayerSettings;

import java.util.Optional;

import com.velocitypowered.api.command.CommandSource;

import java.net.InetSocketAddress;
import java.util.UUID;

import net.kyori.adventure.text.Component;

/** A player connected to the proxy; messages reach it through the Audience methods (sendMessage(Component)). */
public interface Player extends CommandSource, InboundConnection, ChannelMessageSource {
    String getUsername();

    UUID getUniqueId();

    InetSocketAddress getRemoteAddress();

    boolean isActive();

    void disconnect(Component reason);

    /** The backend connection; empty while the player is on no server. */
    Optional<ServerConnection> getCurrentServer();

    /** Sends a plugin message to the player's client. */
    boolean sendPluginMessage(ChannelIdentifier identifier, byte[] data);

    PlayerSettings getPlayerSettings();

    /** Round-trip time in milliseconds, -1 when unknown. */
    long getPing();

    /** Sends a chat line to the server the player is on, as if the player typed it. */
    void spoofChatInput(String input);
}
