/*
 * Cancels a Discord chat message once when its text hash equals the level stored in the sender's
 * MoneyCharge state, then clears that level.
 */
package com.prisarel.chat;

import net.essentialsx.api.v2.events.discord.DiscordChatMessageEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;

public class DiscordChatListener implements PluginRegistrar {

    private static final boolean cancelFlag = true;
    private final nChat chat;

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDiscordChatMessage(DiscordChatMessageEvent event) {
        // cancel the message when its hash matches the one cached for the player, then clear it
        MoneyCharge state = MoneyCharge.requireInstance(chat.getEventBus().getPlayerByObject(event.getPlayer()));
        Integer priority = state.getLevel();
        // The null check must come first, since comparing with the int hash unboxes priority and
        // would throw on null.
        if (priority != null && event.getMessage().hashCode() == priority) {
            event.setCancelled(cancelFlag);
            // Clearing the level makes the match one-shot, so a repeat of the same text is not
            // cancelled.
            state.setLevel(null);
        }
    }

    public DiscordChatListener(nChat chat) {
        this.chat = chat;
    }
}
