package com.prisarel.chat.api.v2.translator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * nChat global tag interface.
 */
public interface GlobalTag {

    /**
     * Gets the global tag owner.
     *
     * @return the global tag owner.
     */
    @Nonnull
    Plugin getOwner();

    /**
     * Gets the global tag options.
     *
     * @return the global tag options.
     */
    default GlobalTagOptions options() {
        // Shared static instance, so mutating it through its setters changes the options of every
        // tag that keeps this default.
        return GlobalTagOptions.DEFAULT;
    }

    /**
     * Replaces tags in a message.
     *
     * @param player the player.
     * @param message the message.
     * @return the message with replaced tags.
     */
    @Nullable
    String replaceTag(Player player, String message);

}
