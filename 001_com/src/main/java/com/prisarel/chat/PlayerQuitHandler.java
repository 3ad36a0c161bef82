/*
 * Drops a quitting player's name from the channel toggle collection and from the channel editor
 * collection.
 */
package com.prisarel.chat;

import com.prisarel.chat.channel.editor.ChannelInventory;
import com.prisarel.chat.ncore.bukkit.events.PluginEventRegistrar;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitHandler implements PluginEventRegistrar {

  @EventHandler
  public void onPlayerQuit(PlayerQuitEvent event) {
    String playerName = event.getPlayer().getName();
    LegacyChannelCommand.toggledPlayers.remove(playerName);
    // Editor entries are keyed by the lowercased name, while toggles above use the name exactly as
    // given.
    ChannelInventory.editingPlayers.remove(playerName.toLowerCase());
  }
}
