// Stand-in for a Velocity proxy: part of the minimal host that runs the plug-in jar.
package com.velocitypowered.proxy;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.player.PlayerSettings;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import stubhost.HostConsole;

/** A player joined from standard input; what it receives is printed as "[name] text". */
final class HostPlayer extends HostAudience implements Player {
    private final HostProxy proxy;
    private final String username;
    private final UUID uuid;
    private final InetSocketAddress address;
    volatile boolean op;
    volatile boolean active = true;

    HostPlayer(HostProxy proxy, String username) {
        this.proxy = proxy;
        this.username = username;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
        this.address = InetSocketAddress.createUnresolved("127.0.0.1", 40000 + (username.hashCode() & 0x3fff));
    }

    @Override
    void print(String text) {
        if (active) {
            HostConsole.received(username, text);
        }
    }

    @Override
    public Optional<ServerConnection> getCurrentServer() {
        return active ? Optional.of(proxy.backend().connectionOf(this)) : Optional.empty();
    }

    /** A plugin message reaches the client unseen: nothing is printed. */
    @Override
    public boolean sendPluginMessage(ChannelIdentifier identifier, byte[] data) {
        return active;
    }

    @Override
    public PlayerSettings getPlayerSettings() {
        return () -> Locale.US;
    }

    /** The players come from standard input on this machine: no round trip. */
    @Override
    public long getPing() {
        return 0;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public InetSocketAddress getRemoteAddress() {
        return address;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void disconnect(Component reason) {
        print(LegacyComponentSerializer.legacySection().serialize(reason));
        proxy.quit(this);
    }

    @Override
    public void spoofChatInput(String input) {
        proxy.backend(this, input);
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public String toString() {
        return "[connected player] " + username;
    }
}
