/*
 * On player quit, removes the player's name from LegacyChannelCommand.toggledPlayers and the
 * lowercased name from ChannelInventory.openInventories.
 */
package com.prisarel.chat;

import com.prisarel.chat.channel.editor.ChannelInventory;
import com.prisarel.chat.ncore.bukkit.events.PluginEventRegistrar;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener2 implements PluginEventRegistrar {
    @EventHandler
    public void onPlayerQuit(final PlayerQuitEvent playerQuitEvent) {
        final String name = playerQuitEvent.getPlayer().getName();
        LegacyChannelCommand.toggledPlayers.remove(name);
        // The name is lowercased here, so keys in this map must be stored lowercase for the
        // removal to match.
        ChannelInventory.openInventories.remove(name.toLowerCase());
    }
}
