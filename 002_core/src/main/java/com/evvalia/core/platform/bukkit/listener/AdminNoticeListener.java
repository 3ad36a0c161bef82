package com.evvalia.core.platform.bukkit.listener;

import com.evvalia.core.platform.bukkit.commands.subcommands.UpdateCommand;
import com.evvalia.plugins.PluginLoader;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/** Tells an operator who joins which library plug-ins have a newer version out. */
public class AdminNoticeListener implements Listener {

    // 0: the notice's start; 1: the separator before the version; 2: the separator before the new version
    private static String[] strings;

    static {
        // this listener's own table, read as its sibling UpdateCommand reads its own: the data is a hidden string of the product
        strings = new String[3];
        char[] table = UpdateCommand.decrypt("", new byte[16]).toCharArray();
        for (int position = 0, count = 0; position < table.length; count++) {
            int length = (table[position++] << 16 & ~table[position]) + table[position++];
            strings[count] = new String(table, position, length);
            position += length;
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (!player.isOp()) {
            return;
        }
        for (PluginLoader plugin : PluginLoader.getPlugins().values()) {
            if (plugin.isEnabled() && plugin.getUpdateInfo().isOutdated()) {
                player.sendMessage(strings[0] + plugin.getName() + strings[1] + plugin.getVersion() + strings[2] + plugin.getNewVersion());
            }
        }
    }
}
