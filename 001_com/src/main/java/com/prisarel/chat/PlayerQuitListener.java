package com.prisarel.chat;

import com.prisarel.chat.channel.editor.ChannelInventory;
import com.prisarel.chat.ncore.bukkit.events.PluginEventRegistrar;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements PluginEventRegistrar {

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        String name = event.getPlayer().getName();
        LegacyChannelCommand.toggledPlayers.remove(name);
        "".length();
        ChannelInventory.editors.remove(name.toLowerCase());
        "".length();
    }

}
