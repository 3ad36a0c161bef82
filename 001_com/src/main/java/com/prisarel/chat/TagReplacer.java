package com.prisarel.chat;

import com.prisarel.chat.api.v2.translator.GlobalTagOptions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * The tag replacer for global tags.
 */
public interface TagReplacer {

    /**
     * Get the main plugin of this handler.
     *
     * @return owner plugin.
     */
    @Nonnull
    Plugin getOwner();

    /**
     * The action of replacing a message
     *
     * @param player player of the message
     * @param tag tag
     * @return replaced message, or {@code null}
     */
    @Nullable
    String replaceTag(Player player, String tag);

    /**
     * Replacers that do not override this all share GlobalTagOptions.DEFAULT.
     */
    default GlobalTagOptions options() {
        return GlobalTagOptions.DEFAULT;
    }
}
