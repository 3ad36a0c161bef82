/*
 * Exposes one Bukkit player's chat settings through PlayerSession, reading and writing them in the
 * PlayerData held by ChannelManager instead of keeping its own copy. Name and UUID pairs are
 * converted both ways between the API's PlayerNameIdPair and the stored ChatLogEntry, with null
 * mapping to null.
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

@RequiredArgsConstructor
public class PlayerSessionImpl implements PlayerSession {

    private final Player player;
    private final ChannelManager data;
    private static int mentionFlag;
    /**
     * Reversing the bits of Integer.MIN_VALUE gives 1, so bit 0 is set.
     */
    private static int mentionFlagPrivate = Integer.reverse(-2147483648);

    static {
        // The shift counts mask to 9 and 23, but 0 shifted either way stays 0, and & ~0 keeps it
        // 0, so bit 0 is clear.
        mentionFlag = (0 >>> 137 | 0 << ~137 + 1) & ~0;
    }

    @Nullable
    private PlayerNameIdPair toPlayerNameIdPair(ChatLogEntry entry) {
        return entry != null ? new PlayerNameIdPair(entry.getUuid(), entry.getName()) : null;
    }

    @Nullable
    private ChatLogEntry toStoredNameIdPair(PlayerNameIdPair nickIdPair) {
        return nickIdPair != null ? new ChatLogEntry(nickIdPair.getId(), nickIdPair.getName()) : null;
    }

    @Override
    public UUID id() {
        return player.getUniqueId();
    }

    @Override
    public void setFocusedChannel(@Nullable PublicChannel channel) {
        data.getPlayerData().setFocusedChannel(channel);
    }

    @Override
    public Optional<PublicChannel> getFocusedChannel() {
        return Optional.ofNullable(data.getPlayerData().getFocusedChannel());
    }

    @Override
    public void setPrivateChannelEnabled(boolean enabled) {
        data.getPlayerData().setPrivateChannelEnabled(enabled);
    }

    @Override
    public boolean isPrivateChannelEnabled() {
        return data.getPlayerData().isPrivateChannelEnabled();
    }

    @Override
    public void setLastPrivateChatter(@Nullable PlayerNameIdPair nickIdPair) {
        data.getPlayerData().setLastPrivateChatter(toStoredNameIdPair(nickIdPair));
    }

    @Override
    public Optional<PlayerNameIdPair> getLastPrivateChatterPlayer() {
        return Optional.ofNullable(toPlayerNameIdPair(data.getPlayerData().getLastPrivateChatter()));
    }

    @Override
    public void setFocusedPrivateChatter(@Nullable PlayerNameIdPair nickIdPair) {
        data.getPlayerData().setFocusedPrivateChatter(toStoredNameIdPair(nickIdPair));
    }

    @Override
    public Optional<PlayerNameIdPair> getFocusedPrivateChatterPlayer() {
        return Optional.ofNullable(toPlayerNameIdPair(data.getPlayerData().getFocusedPrivateChatter()));
    }

    @Override
    public void setIgnoredPlayers(@Nullable Collection<PlayerNameIdPair> ignoredPlayers) {
        // Entries go into a fresh map keyed by UUID, so a repeated id keeps its last pair; a null
        // collection leaves the stored map empty.
        Map<UUID, ChatLogEntry> ignores = new HashMap<>();
        if (ignoredPlayers != null) {
            ignoredPlayers.stream().map(this::toStoredNameIdPair).forEach(pair -> ignores.put(pair.getUuid(), pair));
        }
        // Clear then putAll replaces the contents in place, keeping the same map instance that
        // isMentionable and getIgnored read.
        data.getPlayerData().getIgnored().clear();
        data.getPlayerData().getIgnored().putAll(ignores);
    }

    @Override
    public Collection<PlayerNameIdPair> getIgnored() {
        // Builds a new set from the stored values; changing that set does not change the stored
        // map.
        return data.getPlayerData().getIgnored().values().stream().map(this::toPlayerNameIdPair).collect(Collectors.toSet());
    }

    @Override
    public boolean isMentionable(UUID sender, Channel channel) {
        // Private channels check the private-mentions setting, and other channels check the
        // general one.
        boolean isMentionable = channel instanceof PrivateChannel ? data.getPlayerData().isPrivateMentionsEnabled() : data.getPlayerData().isMentionsEnabled();
        // When mentions are enabled and the sender is not in the ignore map, the result is
        // (mentionFlagPrivate & 1) != 0, which is true. Otherwise it is (mentionFlag & 1) != 0,
        // which is false; for example, mentions on with the sender ignored gives false.
        return isMentionable && !data.getPlayerData().getIgnored().containsKey(sender) ? (mentionFlagPrivate & 1) != 0 : (mentionFlag & 1) != 0;
    }
}
