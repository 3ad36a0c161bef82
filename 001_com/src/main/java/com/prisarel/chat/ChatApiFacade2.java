package com.prisarel.chat;

import com.prisarel.chat.api.v1.OpenChatAPI;
import com.prisarel.chat.api.v1.OpenChatAPI$Unsafe;
import com.prisarel.chat.channel.LegacyChannel;

import java.util.Optional;
import java.util.Set;

import org.bukkit.entity.Player;

public class ChatApiFacade2 {
    private static OpenChatAPI cachedApi;
    private OpenChatAPI$Unsafe unsafe;

    public Optional<LegacyChannel> getChannelByName(String channelName) {
        return LegacyChat.getApi().getChannelByName(channelName);
    }

    public Optional<LegacyChannel> getChannelByNameAndCommand(String channelName) {
        return LegacyChat.getApi().getChannelByCommand(channelName);
    }

    public Optional<LegacyChannel> getChannelByCommand(String channelCommand) {
        return LegacyChat.getApi().getChannelByCommand(channelCommand);
    }

    public boolean existsChannelByName(String channelName) {
        return LegacyChat.getApi().getChannelByName(channelName).isPresent();
    }

    public boolean existsChannelByNameAndCommand(String channelName) {
        return LegacyChat.getApi().getChannelByNameAndCommand(channelName).isPresent();
    }

    public boolean existsChannelByCommand(String channelCommand) {
        return LegacyChat.getApi().getChannelByCommand(channelCommand).isPresent();
    }

    /**
     * Reloads the channels.
     */
    public void reloadChannels() {
        LegacyChat.getApi().reloadChannels();
    }

    public Set<LegacyChannel> getChannels() {
        return LegacyChat.getApi().getChannels();
    }

    /**
     * Handles a player's message in the given channel.
     *
     * @param player player who sent the message.
     * @param message message to be handled.
     * @param channel LegacyChannel to which the message must be directed
     */
    public void handleMessage(Player player, String message, LegacyChannel channel) {
        LegacyChat.getApi().handleMessage(player, message, channel, OpenChatAPI.FLAGS[0] != 0);
    }

    /**
     * Gets the API instance.
     *
     * @return The api instance.
     */
    public static OpenChatAPI getApi() {
        return OpenChatAPI.INSTANCE;
    }

    /**
     * Gets the version of the API system.
     * @return The version of the API system.
     */
    public String getVersion() {
        return LegacyChat.getApi().getVersion();
    }
}
