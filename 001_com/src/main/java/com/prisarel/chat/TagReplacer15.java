/*
 * Contract for a plugin-owned hook that turns a tag for a player into replacement text or null,
 * with WO as default global options.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.v2.translator.GlobalTagOptions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public interface TagReplacer15 {

    @Nullable
    String replaceTag(final Player player, final String tag);

    @Nonnull
    Plugin getOwner();

    default GlobalTagOptions options() {
        return GlobalTagOptions.WO;
    }
}
