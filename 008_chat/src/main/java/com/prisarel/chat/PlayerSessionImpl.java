/*
 * Adapts a Bukkit Player and its UserChatState to the PlayerSession interface. The id comes from
 * the player, and every other read and write goes straight to chatUser.getData(), so changes made
 * here are seen by anything sharing that chat state. toEntry and toPair convert between
 * PlayerNameIdPair and ChannelMember in both directions, passing null through, which is how the
 * Optional getters come back empty and the nullable setters clear a value.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.types.PlayerNameIdPair;
import com.prisarel.chat.api.types.PlayerSession;
import com.prisarel.chat.channel.Channel;
import com.prisarel.chat.channel.PrivateChannel;
import com.prisarel.chat.channel.PublicChannel;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.bukkit.entity.Player;

public class PlayerSessionImpl implements PlayerSession {

    private final Player player;
    private final UserChatState chatUser;

    public PlayerSessionImpl(Player player, UserChatState chatUser) {
        this.player = player;
        this.chatUser = chatUser;
    }

    @Override
    public UUID id() {
        return player.getUniqueId();
    }

    @Override
    public Optional<PlayerNameIdPair> getFocusedPrivateChatterPlayer() {
        // The stored chatter may be null; toPair then returns null and the Optional is empty.
        return Optional.ofNullable(toPair(chatUser.getData().getFocusedPrivateChatter()));
    }

    @Override
    public Optional<PlayerNameIdPair> getLastPrivateChatterPlayer() {
        return Optional.ofNullable(toPair(chatUser.getData().getLastPrivateChatter()));
    }

    @Override
    public Collection<PlayerNameIdPair> getIgnored() {
        // Only the map's values are read; each member becomes a new pair built from its uuid and
        // name.
        return chatUser.getData().getIgnoredPlayers().values().stream().map(this::toPair).collect(Collectors.toSet());
    }

    @Override
    public Optional<PublicChannel> getFocusedChannel() {
        return Optional.ofNullable(chatUser.getData().getFocusedChannel());
    }

    @Override
    public boolean isPrivateChannelEnabled() {
        return chatUser.getData().isPrivateChannelEnabled();
    }

    @Override
    public void setPrivateChannelEnabled(boolean value) {
        chatUser.getData().setPrivateChannelEnabled(value);
    }

    @Override
    public void setFocusedChannel(@Nullable PublicChannel channel) {
        chatUser.getData().setFocusedChannel(channel);
    }

    @Override
    public void setIgnoredPlayers(@Nullable Collection<PlayerNameIdPair> pairs) {
        // The replacement map is built first; when two pairs share an id, the later one wins
        // because put overwrites. A null collection leaves it empty, which clears every ignored
        // player.
        Map<UUID, ChannelMember> ignoredPlayers = new HashMap<>();

        if (pairs != null) {
            pairs.stream().map(this::toEntry).forEach(member -> ignoredPlayers.put(member.getUuid(), member));
        }

        // The existing map is cleared and refilled rather than replaced, so the same map object
        // stays held by the data.
        chatUser.getData().getIgnoredPlayers().clear();
        chatUser.getData().getIgnoredPlayers().putAll(ignoredPlayers);
    }

    @Override
    public void setFocusedPrivateChatter(@Nullable PlayerNameIdPair pair) {
        // A null pair becomes a null member, which clears the focused chatter.
        chatUser.getData().setFocusedPrivateChatter(toEntry(pair));
    }

    @Override
    public void setLastPrivateChatter(@Nullable PlayerNameIdPair pair) {
        chatUser.getData().setLastPrivateChatter(toEntry(pair));
    }

    /**
     * The flag checked depends on the channel type: a PrivateChannel uses the private-mentions
     * setting and any other channel the public one. For example, with public mentions off, a
     * public channel returns false before the ignore list is looked at.
     */
    @Override
    public boolean isMentionable(UUID channelMemberId, Channel channel) {
        if (channel instanceof PrivateChannel
                ? !chatUser.getData().isPrivateMentionsEnabled() : !chatUser.getData().isPublicMentionsEnabled()) {
            return false;
        }
        // Even with mentions enabled, a member whose id is in the ignored map is not mentionable.
        return !chatUser.getData().getIgnoredPlayers().containsKey(channelMemberId);
    }

    @Nullable
    private ChannelMember toEntry(PlayerNameIdPair pair) {
        return pair != null ? new ChannelMember(pair.getId(), pair.getName()) : null;
    }

    @Nullable
    private PlayerNameIdPair toPair(ChannelMember member) {
        return member != null ? new PlayerNameIdPair(member.getUuid(), member.getName()) : null;
    }
}
