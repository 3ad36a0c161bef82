/*
 * Clears a quitting player's name from LegacyChannelCommand's toggled players and from the channel
 * editor's editing players.
 */
package com.prisarel.chat;

import com.prisarel.chat.channel.editor.ChannelInventory;
import com.prisarel.chat.ncore.bukkit.events.PluginEventRegistrar;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener9 implements PluginEventRegistrar {

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        String playerName = player.getName();
        LegacyChannelCommand.toggledPlayers.remove(playerName);
        "".length();
        // Uses the lower-cased name, so this removes only entries stored in lower case.
        ChannelInventory.editingPlayers.remove(playerName.toLowerCase());
        "".length();
    }
}
