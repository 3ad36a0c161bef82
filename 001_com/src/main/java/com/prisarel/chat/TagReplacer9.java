package com.prisarel.chat;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public interface TagReplacer9 {

    @Nullable
    String replaceTag(Player player, String tag);

    @Nonnull
    Plugin getOwner();

}
