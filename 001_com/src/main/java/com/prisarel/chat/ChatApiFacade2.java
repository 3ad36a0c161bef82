package com.prisarel.chat;

import com.prisarel.chat.api.v1.OpenChatAPI;
import com.prisarel.chat.api.v1.OpenChatAPI$Unsafe;
import com.prisarel.chat.channel.Channel;

import java.util.Optional;
import java.util.Set;

import org.bukkit.entity.Player;

public class ChatApiFacade2 {
    private static OpenChatAPI cachedApi;
    private OpenChatAPI$Unsafe unsafe;

    public Optional<Channel> getChannelByName(String channelName) {
        return nChat.getApi().getChannelByName(channelName);
    }

    public Optional<Channel> getChannelByNameAndCommand(String channelName) {
        return nChat.getApi().getChannelByCommand(channelName);
    }

    public Optional<Channel> getChannelByCommand(String channelCommand) {
        return nChat.getApi().getChannelByCommand(channelCommand);
    }

    public boolean existsChannelByName(String channelName) {
        return nChat.getApi().getChannelByName(channelName).isPresent();
    }

    public boolean existsChannelByNameAndCommand(String channelName) {
        return nChat.getApi().getChannelByNameAndCommand(channelName).isPresent();
    }

    public boolean existsChannelByCommand(String channelCommand) {
        return nChat.getApi().getChannelByCommand(channelCommand).isPresent();
    }

    /**
     * Reloads the channels.
     */
    public void reloadChannels() {
        nChat.getApi().reloadChannels();
    }

    public Set<Channel> getChannels() {
        return nChat.getApi().getChannels();
    }

    /**
     * Handles a player's message in the given channel.
     *
     * @param player player who sent the message.
     * @param message message to be handled.
     * @param channel Channel to which the message must be directed
     */
    public void handleMessage(Player player, String message, Channel channel) {
        nChat.getApi().handleMessage(player, message, channel, OpenChatAPI.FLAGS[0] != 0);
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
        return nChat.getApi().getVersion();
    }
}
