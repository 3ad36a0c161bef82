/*
 * Keeps a player's channel state in step with their presence on the server. Joining loads a
 * ChannelHolder for the player's ChatTarget from channel storage. Quitting removes that holder
 * and, only if one existed, hands its channels to the scheduler to be saved under the target's id.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerEventListener implements ListenerBase {

    /**
     * Reversing the sign bit gives 1, so runFlag != 0 passes true to runTask.
     */
    private static int runFlag = Integer.reverse(Integer.MIN_VALUE);
    private final nChat plugin;

    public PlayerEventListener(nChat plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        Player player = e.getPlayer();
        ChatTarget target = plugin.getTargetRegistry().getTarget(player);

        // The holder is removed before saving, and the task captures it, so the saved channels are
        // the ones held at quit time.
        ChannelHolder session = ChannelHolder.remove(target);
        ChannelSubscriptions.isChannelHidden(target);

        // Saving is skipped when no holder was registered for this target.
        if (session != null) {
            plugin.getScheduler()
                    .runTask(runFlag != 0, () -> plugin.getChannelStorage().save(target.getId(), session.getChannels()));
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        ChatTarget target = plugin.getTargetRegistry().getTarget(player);
        ChannelHolder.load(plugin.getChannelStorage(), target);
    }

}
