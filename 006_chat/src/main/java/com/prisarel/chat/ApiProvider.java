package com.prisarel.chat;

import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.events.VirtualMessageEvent;
import com.prisarel.chat.api.nChatAPI;
import com.prisarel.chat.api.v2.translator.GlobalTag;
import com.prisarel.chat.channel.PublicChannel;

import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.bukkit.entity.Player;

/**
 * The public API other plug-ins reach through {@code nChatAPI.getApi()}: nChat hands it to
 * nChatAPIHolder.init on start. No folder held it; written from nChatAPI and the classes it
 * forwards to (the channel store ChannelSaver, the chat dispatcher ChatDispatcher, the internal
 * ChatInternalImpl).
 */
public class ApiProvider implements nChatAPI {

    private final nChat plugin;
    private final nChatInternal internal = new ChatInternalImpl();

    public ApiProvider(nChat plugin) {
        this.plugin = plugin;
    }

    @Override
    public nChatInternal internal() {
        return internal;
    }

    @Override
    public void reloadChannels() {
        plugin.getChannelRegistry().reloadChannels();
    }

    @Override
    public Optional<PublicChannel> getChannelByName(String name) {
        return plugin.getChannelRegistry().getChannelByName(name);
    }

    @Override
    public Optional<PublicChannel> getChannelByCommand(String command) {
        return plugin.getChannelRegistry().getChannelByCommand(command);
    }

    @Override
    public Optional<PublicChannel> getChannelByNameAndCommand(String nameOrCommand) {
        return plugin.getChannelRegistry().getChannelByNameAndCommand(nameOrCommand);
    }

    @Override
    public boolean hasChannelByName(String name) {
        return getChannelByName(name).isPresent();
    }

    @Override
    public boolean hasChannelByNameAndCommand(String nameOrCommand) {
        return getChannelByNameAndCommand(nameOrCommand).isPresent();
    }

    @Override
    public void createChannel(PublicChannel channel) {
        plugin.getChannelRegistry().addChannel(channel);
        plugin.getChannelRegistry().saveChannel(channel);
    }

    @Override
    public void saveChannel(PublicChannel channel) {
        plugin.getChannelRegistry().saveChannel(channel);
    }

    @Override
    public void deleteChannel(PublicChannel channel) {
        plugin.getChannelRegistry().deleteChannel(channel);
    }

    @Override
    public void handlePublicMessage(Player sender, String message, PublicChannel channel, @Nullable Consumer<PublicMessageEvent> callback) {
        ChatUser user = plugin.getDelegate().getPlayerRegistry().getPlayerByObject(sender);
        plugin.getChatListener().sendPublicChat(channel, sender, MoneyCharge.requireInstance(user), message, null, callback, true);
    }

    @Override
    public void handleVirtualMessage(String message, PublicChannel channel, @Nullable Consumer<VirtualMessageEvent> callback) {
        plugin.getChatListener().sendVirtualChat(channel, message, null, false, callback);
    }

    @Override
    public boolean setGlobalTag(String key, @Nullable GlobalTag tag, boolean force) {
        return plugin.getGlobalTags().setGlobalTag(key, tag, force);
    }

    @Override
    public @Nullable GlobalTag getGlobalTag(String key) {
        return plugin.getGlobalTags().getGlobalTag(key);
    }
}
