/*
 * Exposes one online player's chat session state through the PlayerSession interface, storing it
 * in the data object that ChannelHolder returns. Every method calls getData() again instead of
 * keeping it, so each call acts on whatever object the holder currently provides. Player
 * identities arrive and leave as PlayerNameIdPair and are stored as CachedPage records. toPair and
 * toRecord convert between the two and pass null through as null, which gives an empty Optional or
 * a cleared field.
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

public class BukkitPlayerSession implements PlayerSession {

    /**
     * The player is used only for its unique id.
     */
    private final Player player;
    private final ChannelHolder chatData;

    @Override
    public void setFocusedChannel(@Nullable PublicChannel channel) {
        this.chatData.getData().setFocusedChannel(channel);
    }

    @Override
    public Optional<PlayerNameIdPair> getFocusedPrivateChatterPlayer() {
        return Optional.ofNullable(this.toPair(this.chatData.getData().getFocusedPrivateChatter()));
    }

    @Override
    public boolean isPrivateChannelEnabled() {
        return this.chatData.getData().isPrivateEnabled();
    }

    @Override
    public void setPrivateChannelEnabled(boolean enabled) {
        this.chatData.getData().setPrivateChannelEnabled(enabled);
    }

    @Override
    public Optional<PublicChannel> getFocusedChannel() {
        return Optional.ofNullable(this.chatData.getData().getFocusedChannel());
    }

    @Override
    public Optional<PlayerNameIdPair> getLastPrivateChatterPlayer() {
        return Optional.ofNullable(this.toPair(this.chatData.getData().getLastPrivateChatter()));
    }

    @Override
    public void setFocusedPrivateChatter(@Nullable PlayerNameIdPair chatter) {
        this.chatData.getData().setFocusedPrivateChatter(this.toRecord(chatter));
    }

    @Nullable
    private PlayerNameIdPair toPair(CachedPage cachedPage) {
        // Copies uuid and name into a new pair, so callers never receive the stored record itself.
        return cachedPage != null ? new PlayerNameIdPair(cachedPage.getUuid(), cachedPage.getName()) : null;
    }

    @Nullable
    private CachedPage toRecord(PlayerNameIdPair pair) {
        return pair != null ? new CachedPage(pair.getId(), pair.getName()) : null;
    }

    @Override
    public void setLastPrivateChatter(@Nullable PlayerNameIdPair chatter) {
        this.chatData.getData().setLastPrivateChatter(this.toRecord(chatter));
    }

    @Override
    public void setIgnoredPlayers(@Nullable Collection<PlayerNameIdPair> ignored) {
        // The replacement map is built in full before the stored one is cleared, so a failure
        // during conversion leaves the previous ignore list as it was. Null or an empty collection
        // clears the list, and for two pairs with the same id the later one wins.
        Map<UUID, CachedPage> map = new HashMap<>();
        if (ignored != null) {
            ignored.stream()
                    .map(this::toRecord)
                    .forEach(cachedPage -> map.put(cachedPage.getUuid(), cachedPage));
        }
        this.chatData.getData().getIgnoredMap().clear();
        this.chatData.getData().getIgnoredMap().putAll(map);
    }

    @Override
    public boolean isMentionable(UUID exclude, Channel sendType) {
        // Picks the private or public mention flag by channel type, then overrides it if the given
        // id is on the ignore list; for example, a private channel with mentions enabled still
        // gives false when exclude is ignored.
        return (sendType instanceof PrivateChannel ? this.chatData.getData().isPrivateMentionable() : this.chatData.getData().isPublicMentionable()) && !this.chatData.getData().getIgnoredMap().containsKey(exclude);
    }

    @Override
    public UUID id() {
        return this.player.getUniqueId();
    }

    @Override
    public Collection<PlayerNameIdPair> getIgnored() {
        // Builds a new set, so changing it does not alter the stored ignore map.
        return this.chatData.getData().getIgnoredMap().values().stream().map(this::toPair).collect(Collectors.toSet());
    }

    public BukkitPlayerSession(Player player, ChannelHolder chatData) {
        this.player = player;
        this.chatData = chatData;
    }
}
