package com.prisarel.chat;

import com.prisarel.chat.channel.LegacyChannel;
import com.prisarel.chat.channel.editor.ChannelEditor;
import com.prisarel.chat.channel.editor.ChannelInventory;
import com.prisarel.chat.ncore.bukkit.events.AbstractPluginRegistrar;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * The channel editor's listener, registered by the Bukkit main with its {@link ChannelInventory}
 * (no folder held it; NChatPlugin2 calls it ChannelEventListener): clicks in an editor inventory go
 * to the inventory, and the next chat line of a player with an open {@link ChannelEditor} is the new
 * value of the setting (the chat listener leaves those lines alone). A number setting that gets no
 * number closes the editor without saving.
 */
public class ChatJoinListener extends AbstractPluginRegistrar<LegacyChat> {

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof ChannelInventory.View)) {
            return;
        }
        event.setCancelled(true);
        if (event.getWhoClicked() instanceof Player && plugin.getChannelInventory() != null) {
            plugin.getChannelInventory().click((Player) event.getWhoClicked(),
                    (ChannelInventory.View) event.getInventory().getHolder(), event.getSlot());
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        ChannelEditor editor = ChannelInventory.editors.get(event.getPlayer().getName().toLowerCase());
        if (editor == null) {
            return;
        }
        event.setCancelled(true);
        LegacyChannel channel = editor.getChannel();
        if (channel == null) {
            ChannelInventory.editors.remove(event.getPlayer().getName().toLowerCase());
            return;
        }
        boolean applied = editor.getState().apply(channel, event.getMessage());
        editor.closeEditor(channel, !applied);
    }
}
