/*
 * Handles player quit and join events. On quit it clears the player's chat toggles and, if the
 * player has an active channel, schedules saving that channel to the database; on join it restores
 * the channel through the database and channel manager. Both handlers look the player up in the
 * plugin's peer registry.
 */
package com.prisarel.chat;

import lombok.AllArgsConstructor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

@AllArgsConstructor
public class PlayerListener implements ListenerRegistrar2 {

    private final nChat plugin;

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        RemoteChatPeer peer = plugin.getPeerRegistry().getPeer(player);
        // The active channel is read before the toggles are cleared, and the scheduled lambda
        // captures this reference along with the peer.
        IChannel activeChannel = IChannel.getActive(peer);

        ChatToggles.clearPlayer(peer);
        if (activeChannel != null) {
            // Persist the channel the player was in so it can be restored on the next join
            plugin.getScheduler(true).run(() ->
                    plugin.getDatabase().saveChannel(peer.getUniqueId(), activeChannel.getId())
            );
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        RemoteChatPeer peer = plugin.getPeerRegistry().getPeer(event.getPlayer());
        IChannel.restore(plugin.getDatabase(), plugin.getChannelManager(), peer);
    }
}
