/*
 * Cancels a Discord chat event when its message's hashCode matches the hash the player has
 * pending, then clears that hash so it matches only once. LOWEST priority makes this handler run
 * before the others.
 */
package com.prisarel.chat;

import lombok.RequiredArgsConstructor;

import net.essentialsx.api.v2.events.discord.DiscordChatMessageEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;

@RequiredArgsConstructor
public class DiscordChatListener implements ListenerRegistrar2 {

    private final nChat chat;

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDiscordChat(DiscordChatMessageEvent event) {
        ChatPlayer cp = ChannelManager.of(this.chat.getChannelRegistry().findByObject(event.getPlayer()));
        Integer hash = cp.getPendingHash();
        if (hash != null && event.getMessage().hashCode() == hash) {
            event.setCancelled(true);
            cp.setPendingHash((Integer) null);
        }
    }
}
