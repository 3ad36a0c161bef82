/*
 * Keeps channel membership in step with player sessions. A join loads the player's ChannelMembers
 * from the data store. A quit removes it and clears the player's filter state. If membership
 * existed, the quit also copies it into a ChatGroup and schedules a save keyed by the player's
 * UUID.
 */
package com.prisarel.chat;

import java.util.Set;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener2 implements ListenerHandle {

    private final nChat chat;

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        ChatPlayer chatPlayer = chat.getPlayerManager().getPlayer(event.getPlayer());

        ChannelMembers.load(chat.getDataStore(), chatPlayer);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        ChatPlayer chatPlayer = chat.getPlayerManager().getPlayer(player);
        // Null when nothing is held for the player, in which case nothing is saved.
        ChannelMembers members = ChannelMembers.remove(chatPlayer);

        ChatFilterManager.clearPlayer(chatPlayer);

        if (members != null) {
            ChatGroup group = new ChatGroup();
            // ChatGroup stores enabled flags, so the disabled states are inverted.
            group.primary = !members.isPrimaryDisabled();
            group.secondary = !members.isSecondaryDisabled();
            group.flag = members.getFlag();
            Set<UUID> memberIds = members.getMemberIds();
            if (!memberIds.isEmpty()) {
                for (UUID uuid : memberIds) {
                    // Requires chat to be a BukkitPluginHost; any other nChat implementation
                    // throws ClassCastException.
                    OfflinePlayer offlinePlayer = ((BukkitPluginHost) chat).getHandler().getOfflinePlayer(uuid);
                    group.labels.add(new SessionInfo(uuid, offlinePlayer.getName()));
                }
            }

            // The group is fully built before the task is scheduled, so the task sees every copied
            // field and label.
            chat.getTaskRunner().runTask(
                    Boolean.parseBoolean("true"),
                    () -> chat.getDataStore().save(chatPlayer.getUniqueId(), group)
            );
        }
    }

    public PlayerListener2(nChat chat) {
        this.chat = chat;
    }
}
