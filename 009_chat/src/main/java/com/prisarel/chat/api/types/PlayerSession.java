package com.prisarel.chat.api.types;

import com.prisarel.chat.channel.Channel;
import com.prisarel.chat.channel.PublicChannel;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public interface PlayerSession {

    /**
     * Gets online player identification.
     */
    UUID id();

    /**
     * Gets player focused channel.
     */
    Optional<PublicChannel> getFocusedChannel();

    /**
     * Gets unique IDs of the players ignored by this player.
     */
    default Collection<UUID> getIgnoredPlayers() {
        // Collects into a set, so IDs are distinct and the order of getIgnored is not kept.
        return getIgnored().stream()
                .map(PlayerNameIdPair::getId)
                .collect(Collectors.toSet());
    }

    /**
     * Gets combined IDs and names of ignored players.
     */
    Collection<PlayerNameIdPair> getIgnored();

    /**
     * Gets ID of the last private chatter.
     */
    default Optional<UUID> getLastPrivateChatter() {
        // Empty whenever getLastPrivateChatterPlayer is empty.
        return getLastPrivateChatterPlayer().map(PlayerNameIdPair::getId);
    }

    /**
     * Gets ID and name of the last private chatter.
     */
    Optional<PlayerNameIdPair> getLastPrivateChatterPlayer();

    /**
     * Gets ID of the focused private chatter.
     */
    default Optional<UUID> getFocusedPrivateChatter() {
        // Empty whenever getFocusedPrivateChatterPlayer is empty.
        return getFocusedPrivateChatterPlayer().map(PlayerNameIdPair::getId);
    }

    /**
     * Gets ID and name of the focused private chatter.
     */
    Optional<PlayerNameIdPair> getFocusedPrivateChatterPlayer();

    /**
     * Returns whether the private channel is enabled for this player.
     */
    boolean isPrivateChannelEnabled();

    /**
     * Returns whether the private channel is disabled for this player.
     */
    default boolean isPrivateChannelDisabled() {
        return !isPrivateChannelEnabled();
    }

    /**
     * Sets player focused channel.
     */
    void setFocusedChannel(@Nullable PublicChannel focusedChannel);

    /**
     * Accepts null; getIgnoredPlayers then maps whatever getIgnored returns, so that must never be
     * null.
     */
    void setIgnoredPlayers(@Nullable Collection<PlayerNameIdPair> ignoredPlayers);

    /**
     * Passing null clears the last private chatter, after which both getters return empty.
     */
    void setLastPrivateChatter(@Nullable PlayerNameIdPair lastPrivateChatter);

    /**
     * Passing null clears the focused private chatter, after which both getters return empty.
     */
    void setFocusedPrivateChatter(@Nullable PlayerNameIdPair focusedPrivateChatter);

    void setPrivateChannelEnabled(boolean privateChannelEnabled);

    boolean isMentionable(UUID playerId, Channel channel);
}
