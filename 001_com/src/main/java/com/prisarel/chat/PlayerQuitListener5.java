/*
 * Cleans up per-player state when a player quits: the player's name is removed from
 * ToggleCommand.toggledPlayers as given, but from ChannelInventory.openEditors in lower case,
 * matching how each is keyed.
 */
package com.prisarel.chat;

import com.prisarel.chat.channel.editor.ChannelInventory;
import com.prisarel.chat.ncore.bukkit.events.PluginEventRegistrar;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener5 implements PluginEventRegistrar {

  @EventHandler
  public void onPlayerQuit(PlayerQuitEvent e) {
    String playerName = e.getPlayer().getName();
    ToggleCommand.toggledPlayers.remove(playerName);
    ChannelInventory.openEditors.remove(playerName.toLowerCase());
  }
}
