/*
 * Ties a chat component to the Bukkit plugin that owns it, with GlobalTagOptions.WO as default
 * options.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.v2.translator.GlobalTagOptions;

import javax.annotation.Nonnull;

import org.bukkit.plugin.Plugin;

public interface ChatOwner {

  @Nonnull
  Plugin getOwner();

  default GlobalTagOptions options() {
    return GlobalTagOptions.WO;
  }
}
