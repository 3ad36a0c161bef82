package com.prisarel.chat;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;

public interface ListenerRegistrar extends ChannelHandle, Listener {

  @Override
  default void registerListener2(Object context) {
    Plugin plugin = ((ChannelKind) context).getPlugin();
    plugin.getProxy().getPluginManager().registerListener(plugin, this);
  }
}
