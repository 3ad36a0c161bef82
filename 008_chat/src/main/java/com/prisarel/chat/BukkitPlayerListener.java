/*
 * Loads a player's chat state when they join and, when they quit, detaches that state, clears
 * their chat data and hands a save of it to the plugin scheduler.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class BukkitPlayerListener implements PluginRegistrar {

    private static int async = Integer.reverse(Integer.MIN_VALUE);
    private final nChat plugin;

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        ChatUser user = plugin.getChatUsers().getChatUser(event.getPlayer());
        UserChatState.register(plugin.getDatabase(), plugin.getChannelManager(), user);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        ChatUser user = plugin.getChatUsers().getChatUser(player);
        // The state is taken out before cleaning so that the save below still holds it; on a null
        // result no save is queued.
        UserChatState state = UserChatState.remove(user);
        ChatCleaner.clean(user);
        if (state != null) {
            // Integer.reverse(Integer.MIN_VALUE) is 1, so the first argument is true; the lambda
            // captures user and state, so the save still works after removal.
            plugin.getScheduler().run(async != 0,
                    () -> plugin.getDatabase().save(user.getUniqueId(), state.getData()));
        }
    }

    public BukkitPlayerListener(nChat plugin) {
        this.plugin = plugin;
    }
}
