/*
 * When a player quits, removes the player's name from the channel toggle set and from the editor
 * set, so neither keeps entries for players who have left.
 */
package com.prisarel.chat;

import com.prisarel.chat.channel.editor.ChannelInventory;
import com.prisarel.chat.ncore.bukkit.events.PluginEventListener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener3
implements PluginEventListener {
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent playerQuitEvent) {
        String string = playerQuitEvent.getPlayer().getName();
        LegacyChannelCommand.toggledPlayers.remove(string);

        "".length();
        // This removal uses the lower-cased name, so names in this set are cleared only if they
        // were stored lower-cased.
        ChannelInventory.editingPlayers.remove(string.toLowerCase());

        "".length();
    }
}
