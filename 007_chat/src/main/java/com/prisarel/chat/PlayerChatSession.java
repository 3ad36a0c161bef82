/*
 * Per-player session state behind the PlayerSession interface, all passed to the constructor. id
 * comes from the Bukkit player, and nullable focus and chatter fields are returned as Optionals.
 * isMentionable combines the mention setting for the channel type with the ignore list.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.types.PlayerSession;
import com.prisarel.chat.channel.Channel;
import com.prisarel.chat.channel.PrivateChannel;
import com.prisarel.chat.channel.PublicChannel;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.entity.Player;

public class PlayerChatSession implements PlayerSession {

    private final Player player;
    private final PublicChannel focusedChannel;
    private final Collection<UUID> ignoredPlayers;
    private final UUID lastPrivateChatter;
    private final UUID focusedPrivateChatter;
    private final boolean privateChannelDisabled;
    private static int mentionableFlag = (32768 >>> 79 | 32768 << -79) & ~0;
    private static int unmentionableFlag = Integer.reverse(0);
    private final boolean privateMentionable;
    private final boolean publicMentionable;

    public PlayerChatSession(Player player, PublicChannel focusedChannel, Collection<UUID> ignoredPlayers, UUID lastPrivateChatter, UUID focusedPrivateChatter, boolean privateChannelDisabled, boolean privateMentionable, boolean publicMentionable) {
        this.player = player;
        this.focusedChannel = focusedChannel;
        // The caller's collection is kept, not copied, so later changes to it show up in
        // isMentionable and getIgnoredPlayers.
        this.ignoredPlayers = ignoredPlayers;
        this.lastPrivateChatter = lastPrivateChatter;
        this.focusedPrivateChatter = focusedPrivateChatter;
        this.privateChannelDisabled = privateChannelDisabled;
        this.privateMentionable = privateMentionable;
        this.publicMentionable = publicMentionable;
    }

    @Override
    public UUID id() {
        // Reads the UUID from the player on each call, so a null player fails here.
        return player.getUniqueId();
    }

    @Override
    public Optional<PublicChannel> getFocusedChannel() {
        return Optional.ofNullable(focusedChannel);
    }

    @Override
    public Optional<UUID> getFocusedPrivateChatter() {
        return Optional.ofNullable(focusedPrivateChatter);
    }

    @Override
    public Optional<UUID> getLastPrivateChatter() {
        return Optional.ofNullable(lastPrivateChatter);
    }

    @Override
    public Collection<UUID> getIgnoredPlayers() {
        // Returns a new HashSet, so callers cannot change the stored collection, and any duplicate
        // UUIDs collapse into one.
        return new HashSet<>(ignoredPlayers);
    }

    @Override
    public boolean isPrivateChannelDisabled() {
        return privateChannelDisabled;
    }

    @Override
    public boolean isMentionable(UUID uuid, Channel channel) {
        // A PrivateChannel uses privateMentionable and every other channel uses publicMentionable.
        // If that setting is true and uuid is not ignored, the result is bit 0 of mentionableFlag;
        // otherwise it is bit 0 of unmentionableFlag. For example, a public channel with
        // publicMentionable false gives the unmentionableFlag bit whatever the ignore list holds.
        return (channel instanceof PrivateChannel ? privateMentionable : publicMentionable) && !ignoredPlayers.contains(uuid) ? (mentionableFlag & 1) != 0 : (unmentionableFlag & 1) != 0;
    }
}
