/*
 * Adapts a Bukkit player and its MoneyCharge holder to the PlayerSession API, keeping every chat
 * value in the object returned by chatUser.getSettings() rather than in fields of its own.
 * Incoming PlayerNameIdPair values become PlayerIdentity objects through toInternal, and outgoing
 * ones are rebuilt through toApi; null passes through both as null. Getters wrap settings that may
 * be null in Optional. Mention checks combine a toggle chosen by channel kind with the ignore map
 * keyed by UUID.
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

    // Lowest bit is set: evaluates to true
    private static int trueBits = (1 << 30 >>> 126 | 1 << 30 << ~126 + 1) & ~0;

    private final MoneyCharge chatUser;

    private final Player player;

    // Lowest bit is clear: evaluates to false
    private static int falseBits = (0 >>> 212 | 0 << ~212 + 1) & ~0;

    /**
     * Builds the replacement map completely before touching the settings, then clears and refills
     * the existing ignore map, so the same map instance is kept. A null collection leaves the
     * ignore list empty, and when two pairs share a UUID the later one wins.
     */
    public void setIgnoredPlayers(@Nullable Collection<PlayerNameIdPair> ignored) {
        Map<UUID, PlayerIdentity> map = new HashMap<>();
        if (ignored != null) {
            ignored.stream().map(this::toInternal).forEach(identity -> map.put(identity.getUuid(), identity));
        }
        chatUser.getSettings().getIgnoredPlayers().clear();
        chatUser.getSettings().getIgnoredPlayers().putAll(map);
    }

    public PlayerSessionImpl(Player target, MoneyCharge user) {
        this.player = target;
        this.chatUser = user;
    }

    public void setPrivateChannelEnabled(boolean allowPrivateChannel) {
        chatUser.getSettings().setPrivateMessagesEnabled(allowPrivateChannel);
    }

    public boolean isPrivateChannelEnabled() {
        return chatUser.getSettings().isPrivateMessagesEnabled();
    }

    /**
     * Passing null clears the stored last chatter, because toInternal maps null to null.
     */
    public void setLastPrivateChatter(@Nullable PlayerNameIdPair lastPrivateChatter) {
        chatUser.getSettings().setLastPrivateChatter(toInternal(lastPrivateChatter));
    }

    public Optional<PlayerNameIdPair> getLastPrivateChatterPlayer() {
        return Optional.ofNullable(toApi(chatUser.getSettings().getLastPrivateChatter()));
    }

    public Optional<PlayerNameIdPair> getFocusedPrivateChatterPlayer() {
        return Optional.ofNullable(toApi(chatUser.getSettings().getPrivateTarget()));
    }

    /**
     * Returns null for a null identity so that callers using Optional.ofNullable get an empty
     * Optional instead of a pair with missing fields.
     */
    @Nullable
    private PlayerNameIdPair toApi(PlayerIdentity identity) {
        return identity != null ? new PlayerNameIdPair(identity.getUuid(), identity.getName()) : null;
    }

    public void setFocusedPrivateChatter(@Nullable PlayerNameIdPair privateChatter) {
        chatUser.getSettings().setPrivateTarget(toInternal(privateChatter));
    }

    /**
     * Private channels use the private-mentions toggle and every other channel uses the general
     * one; an ignored UUID blocks mentions in both cases. For example, with mentions enabled and
     * the UUID in the ignore map, the result is false.
     */
    public boolean isMentionable(UUID uuid, Channel channel) {
        return ((channel instanceof PrivateChannel ? chatUser.getSettings().isPrivateMentionsEnabled() : chatUser.getSettings().isMentionsEnabled())
                && !chatUser.getSettings().getIgnoredPlayers().containsKey(uuid)) ? (trueBits & 1) != 0 : (falseBits & 1) != 0;
    }

    /**
     * The id comes from the Bukkit player, not from the stored settings.
     */
    public UUID id() {
        return player.getUniqueId();
    }

    @Nullable
    private PlayerIdentity toInternal(PlayerNameIdPair privateChatter) {
        return privateChatter != null ? new PlayerIdentity(privateChatter.getId(), privateChatter.getName()) : null;
    }

    public void setFocusedChannel(@Nullable PublicChannel channel) {
        chatUser.getSettings().setFocusedChannel(channel);
    }

    public Optional<PublicChannel> getFocusedChannel() {
        return Optional.ofNullable(chatUser.getSettings().getFocusedChannel());
    }

    /**
     * Returns a new set of freshly built pairs, so changing it does not affect the stored ignore
     * map; use setIgnoredPlayers for that.
     */
    public Collection<PlayerNameIdPair> getIgnored() {
        return chatUser.getSettings().getIgnoredPlayers().values().stream().map(this::toApi).collect(Collectors.toSet());
    }
}
