package com.prisarel.chat.api;

import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.events.VirtualMessageEvent;
import com.prisarel.chat.api.util.Component;
import com.prisarel.chat.api.util.map.MessagePieceMap;
import com.prisarel.chat.api.v2.translator.GlobalTag;
import com.prisarel.chat.channel.PublicChannel;

import java.io.File;
import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.bukkit.entity.Player;

/**
 * Public API of the chat plug-in, for other plug-ins; the running plug-in's provider is set
 * through {@link nChatAPIHolder#init}.
 */
public interface nChatAPI {

    static nChatAPI getApi() {
        return nChatAPIHolder.get();
    }

    nChatInternal internal();

    void reloadChannels();

    Optional<PublicChannel> getChannelByName(String name);

    Optional<PublicChannel> getChannelByCommand(String command);

    Optional<PublicChannel> getChannelByNameAndCommand(String nameOrCommand);

    boolean hasChannelByName(String name);

    boolean hasChannelByNameAndCommand(String nameOrCommand);

    void createChannel(PublicChannel channel);

    void saveChannel(PublicChannel channel);

    void deleteChannel(PublicChannel channel);

    /**
     * Sends a player's message to a public channel as if typed in chat.
     */
    void handlePublicMessage(Player sender, String message, PublicChannel channel, @Nullable Consumer<PublicMessageEvent> callback);

    /**
     * Sends a message with no player behind it to a public channel.
     */
    void handleVirtualMessage(String message, PublicChannel channel, @Nullable Consumer<VirtualMessageEvent> callback);

    /**
     * Sets the global tag of a key (case-insensitive), or removes it when {@code tag} is null. A tag
     * already set is replaced only with {@code force}.
     *
     * @return whether the key had a tag before
     */
    boolean setGlobalTag(String key, @Nullable GlobalTag tag, boolean force);

    @Nullable
    GlobalTag getGlobalTag(String key);

    /**
     * Internals the API classes call back into.
     */
    interface nChatInternal {

        void copyChannel(File file);

        /**
         * Splits a format into the pieces of slot {@code index}.
         */
        void processFormat(MessagePieceMap[] pieces, int index, String format);

        /**
         * Fills one map from its own format.
         */
        default void populate(MessagePieceMap pieces) {
            processFormat(new MessagePieceMap[]{pieces}, 0, pieces.getFormat());
        }

        Component createComponent(Object object);

        <T> T convertComponent(Component component, Class<T> target);

        Component emptyReadOnlyComponent();
    }
}
