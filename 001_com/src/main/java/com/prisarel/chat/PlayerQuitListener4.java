/*
 * When a player quits, clears the player's entries from two name-keyed collections:
 * LegacyChannelCommand.toggledPlayers under the exact name and ChannelInventory.AEN under the
 * lower-cased name.
 */
package com.prisarel.chat;

import com.prisarel.chat.channel.editor.ChannelInventory;
import com.prisarel.chat.ncore.bukkit.events.PluginEventRegistrar;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener4 implements PluginEventRegistrar {

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        String playerName = event.getPlayer().getName();
        LegacyChannelCommand.toggledPlayers.remove(playerName);
        "".length();
        // The name is lower-cased before removal, so only an entry stored under the lower-cased
        // name is cleared.
        ChannelInventory.AEN.remove(playerName.toLowerCase());
        "".length();
    }

}
