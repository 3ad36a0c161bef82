/*
 * On player quit, removes the player's name from the channel toggle collection and the channel
 * editor collection; registration comes from PluginEventRegistrar.
 */
package com.prisarel.chat;

import com.prisarel.chat.channel.editor.ChannelInventory;
import com.prisarel.chat.ncore.bukkit.events.PluginEventRegistrar;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener7 implements PluginEventRegistrar {

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        String name = e.getPlayer().getName();
        LegacyChannelCommand.toggledPlayers.remove(name);
        // The editor collection is keyed by the lower-case name, while the toggle collection uses
        // the name as given.
        ChannelInventory.editingPlayers.remove(name.toLowerCase());
    }

}
