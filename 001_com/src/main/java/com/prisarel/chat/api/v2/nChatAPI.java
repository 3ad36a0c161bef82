package com.prisarel.chat.api.v2;

import com.prisarel.chat.LegacyChat;
import com.prisarel.chat.channel.LegacyChannel;

import java.util.Optional;
import java.util.Set;

import org.bukkit.entity.Player;

/**
 * Version 2 of the older form's public API (written from its callers: the v1 facade
 * {@code api.v1.OpenChatAPI}, {@code nChatAPI$Unsafe} and the Bukkit main {@code LegacyChat}).
 * One instance; the Bukkit main hands itself over in {@link #setup$internal(LegacyChat)} at the end
 * of its start, and every call reads that plug-in's channel management.
 */
public class nChatAPI {

    private static final nChatAPI API = new nChatAPI();

    public LegacyChat internalApi;
    private nChatAPI$Unsafe unsafe;

    public static nChatAPI getApi() {
        return API;
    }

    public void setup$internal(LegacyChat plugin) {
        this.internalApi = plugin;
        this.unsafe = new nChatAPI$Unsafe(this);
    }

    public nChatAPI$Unsafe unsafe() {
        return unsafe;
    }

    public String getVersion() {
        return internalApi.getVersion();
    }

    public void reloadChannels() {
        internalApi.getChannelManagement().reloadChannels();
    }

    public void reloadConfig() {
        internalApi.reloadConfig();
    }

    public Set<LegacyChannel> getChannels() {
        return internalApi.getChannelManagement().getChannels();
    }

    public boolean addChannel(LegacyChannel channel) {
        return internalApi.getChannelManagement().addChannel(channel);
    }

    public boolean existsChannelByName(String name) {
        return internalApi.getChannelManagement().existsChannelByName(name);
    }

    public Optional<LegacyChannel> getChannelByName(String name) {
        return internalApi.getChannelManagement().getChannelByName(name);
    }

    public Optional<LegacyChannel> getChannelByCommand(String command) {
        return internalApi.getChannelManagement().getChannelByCommand(command);
    }

    public Optional<LegacyChannel> getChannelByNameAndCommand(String nameOrCommand) {
        return internalApi.getChannelManagement().getChannelByNameAndCommand(nameOrCommand);
    }

    /**
     * Sends a message of the player in the channel as if the player had typed it there;
     * {@code bypass} is handed on to the channel (the v1 facade sets it from its flags).
     */
    public void handleMessage(Player player, String message, LegacyChannel channel, boolean bypass) {
        channel.handleMessage(internalApi, player, message, bypass);
    }

    /** Sends a message of the player in the channel, under the channel's rules. */
    public void handleMessage(Player player, String message, LegacyChannel channel) {
        handleMessage(player, message, channel, false);
    }

    /** Puts a message with no player behind it into the channel (the LegendChat channel's sendMessage(text)). */
    public void handleVirtualMessage(String message, LegacyChannel channel) {
        channel.handleVirtualMessage(internalApi, null, message, false);
    }
}
