package com.evvalia.core.platform.bukkit.listener;

import com.evvalia.plugins.PluginLoader;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/** Tells an operator who joins which library plug-ins have a newer version out. */
public class AdminNoticeListener implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (!player.isOp()) {
            return;
        }
        for (PluginLoader plugin : PluginLoader.getPlugins().values()) {
            if (plugin.isEnabled() && plugin.getUpdateInfo().isOutdated()) {
                player.sendMessage(plugin.getName() + " " + plugin.getVersion() + " -> " + plugin.getNewVersion());
            }
        }
    }
}
