/*
 * Adapts a Bukkit player and the chat state's per-player data to the PlayerSession API, converting
 * between PlayerNameIdPair and StoredChatter at the boundary. Every getter and setter goes through
 * chatState.getPlayerData() at call time, so the session keeps no copy of its own. The player is
 * used only for its UUID.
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

import lombok.RequiredArgsConstructor;

import org.bukkit.entity.Player;

/**
 * Lombok generates a constructor taking the player and then the chat state, in field order.
 */
@RequiredArgsConstructor
public class ChatPlayerSession implements PlayerSession {

    private final Player player;
    private final ChannelManager chatState;

    @Override
    public UUID id() {
        return this.player.getUniqueId();
    }

    @Override
    public boolean isPrivateChannelEnabled() {
        return this.chatState.getPlayerData().isPrivateChannelEnabled();
    }

    @Override
    public void setPrivateChannelEnabled(boolean enabled) {
        this.chatState.getPlayerData().setPrivateChannelEnabled(enabled);
    }

    @Override
    public Optional<PlayerNameIdPair> getFocusedPrivateChatterPlayer() {
        // A null stored chatter becomes Optional.empty() because toPlayerNameIdPair maps null to
        // null.
        return Optional.ofNullable(this.toPlayerNameIdPair(this.chatState.getPlayerData().getFocusedPrivateChatter()));
    }

    @Override
    public void setFocusedPrivateChatter(@Nullable PlayerNameIdPair privateChatter) {
        // Passing null clears the stored focus, since toStoredChatter maps null to null.
        this.chatState.getPlayerData().setFocusedPrivateChatter(this.toStoredChatter(privateChatter));
    }

    @Override
    public Optional<PlayerNameIdPair> getLastPrivateChatterPlayer() {
        return Optional.ofNullable(this.toPlayerNameIdPair(this.chatState.getPlayerData().getLastPrivateChatter()));
    }

    @Override
    public void setLastPrivateChatter(@Nullable PlayerNameIdPair lastPrivateChatter) {
        this.chatState.getPlayerData().setLastPrivateChatter(this.toStoredChatter(lastPrivateChatter));
    }

    @Override
    public Optional<PublicChannel> getFocusedChannel() {
        return Optional.ofNullable(this.chatState.getPlayerData().getFocusedChannel());
    }

    @Override
    public void setFocusedChannel(@Nullable PublicChannel focusedChannel) {
        this.chatState.getPlayerData().setFocusedChannel(focusedChannel);
    }

    @Override
    public Collection<PlayerNameIdPair> getIgnored() {
        // Builds a new set on each call, so changing the returned collection does not change the
        // stored ignore list.
        return this.chatState.getPlayerData().getIgnoredPlayers().values().stream()
                .map(this::toPlayerNameIdPair)
                .collect(Collectors.toSet());
    }

    @Override
    public void setIgnoredPlayers(@Nullable Collection<PlayerNameIdPair> ignoredPlayers) {
        // The full replacement is built first, keyed by UUID; if two entries share a UUID, the
        // later one wins.
        Map<UUID, StoredChatter> map = new HashMap<>();
        if (ignoredPlayers != null) {
            ignoredPlayers.stream()
                    .map(this::toStoredChatter)
                    .forEach(ignoredUser -> map.put(ignoredUser.getUuid(), ignoredUser));
        }
        // Clears and refills the existing map in place rather than swapping it, so anything else
        // holding that map sees the new contents; a null argument leaves it empty.
        this.chatState.getPlayerData().getIgnoredPlayers().clear();
        this.chatState.getPlayerData().getIgnoredPlayers().putAll(map);
    }

    /**
     * Integer.reverse moves bit 31 to bit 0, so MIN_VALUE (only bit 31 set) becomes 1, and
     * reverse(0) stays 0.
     */
    private static int mentionableFlag = Integer.reverse(Integer.MIN_VALUE);
    private static int unmentionableFlag = Integer.reverse(0);

    @Override
    public boolean isMentionable(UUID uuid, Channel channel) {
        // Private channels check the private-mention toggle; any other channel type checks the
        // public toggle.
        boolean isChannelAvailable = channel instanceof PrivateChannel ?
                this.chatState.getPlayerData().isPrivateMentionEnabled() : this.chatState.getPlayerData().isPublicMentionEnabled();
        // An ignored sender blocks the mention even when the toggle is on.
        boolean isMentionable = isChannelAvailable && !this.chatState.getPlayerData().getIgnoredPlayers().containsKey(uuid);
        // The low bits are 1 and 0, so true gives (1 & 1) != 0, which is true, and false gives (0
        // & 1) != 0, which is false; the result always equals isMentionable.
        return isMentionable ? (mentionableFlag & 1) != 0 : (unmentionableFlag & 1) != 0;
    }

    @Nullable
    private PlayerNameIdPair toPlayerNameIdPair(StoredChatter recordedVersion) {
        return recordedVersion != null ?
                new PlayerNameIdPair(recordedVersion.getUuid(), recordedVersion.getName()) : null;
    }

    @Nullable
    private StoredChatter toStoredChatter(PlayerNameIdPair playerNameIdPair) {
        return playerNameIdPair != null ?
                new StoredChatter(playerNameIdPair.getId(), playerNameIdPair.getName()) : null;
    }
}
