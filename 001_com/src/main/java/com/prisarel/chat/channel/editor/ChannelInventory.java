package com.prisarel.chat.channel.editor;

import com.prisarel.chat.ItemBuilder;
import com.prisarel.chat.LegacyChannelCommand;
import com.prisarel.chat.LegacyChat;
import com.prisarel.chat.LegacyChatPlayer;
import com.prisarel.chat.SharedServerAccess;
import com.prisarel.chat.channel.LegacyChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * The channel editor inventory of the older Bukkit form (no folder held it; written from its
 * callers: the Bukkit main makes one when the editor's dependency loads, {@code /channel edit} keeps
 * the channel in the player's data and opens it, {@link ChannelEditor} registers itself in
 * {@link #editors}, and the quit and chat listeners read that map, which they call editors,
 * editingPlayers, openEditors, openInventories or AEN). One slot per {@link EditorState}: a click
 * on a switch flips it and saves the channel, a click on any other setting starts a
 * {@link ChannelEditor} that takes the new value from the chat ({@link ChatJoinListener}).
 */
public class ChannelInventory {

    /** The open editors by lower-case player name. */
    public static final Map<String, ChannelEditor> editors = new ConcurrentHashMap<>();

    public final LegacyChat plugin;

    public ChannelInventory(LegacyChat plugin) {
        this.plugin = plugin;
    }

    /** The channel {@code /channel edit} put in the player's data, or null. */
    @Nullable
    public LegacyChannel getChannel(Player player) {
        LegacyChatPlayer user = SharedServerAccess.getSender(player);
        if (user == null) {
            return null;
        }
        Object channel = user.getProfile().get(LegacyChannelCommand.editedChannelKey());
        return channel instanceof LegacyChannel ? (LegacyChannel) channel : null;
    }

    /** Shows the player the settings of the channel being edited. */
    public void openInventory(Player player) {
        LegacyChannel channel = getChannel(player);
        if (channel == null) {
            return;
        }
        View view = new View(channel);
        view.inventory = plugin.getServer().createInventory(view, InventoryType.CHEST, channel.getName());
        EditorState[] states = EditorState.values();
        ItemStack[] items = new ItemStack[states.length];
        for (int i = 0; i < states.length; i++) {
            items[i] = new ItemBuilder(states[i].icon)
                    .withDisplayName(states[i].name().toLowerCase().replace('_', ' '))
                    .withLore(new ArrayList<>(Collections.singletonList(String.valueOf(states[i].get(channel)))))
                    .build();
        }
        view.inventory.setContents(items);
        player.openInventory(view.inventory);
    }

    /**
     * A click in an editor inventory: a switch is flipped and saved (the inventory is shown again),
     * another setting opens a {@link ChannelEditor} for it.
     */
    public void click(Player player, View view, int slot) {
        EditorState[] states = EditorState.values();
        if (slot < 0 || slot >= states.length) {
            return;
        }
        EditorState state = states[slot];
        if (state.toggle) {
            state.toggle(view.channel);
            view.channel.save();
            plugin.getChannelManagement().reloadChannels();
            openInventory(player);
        } else {
            new ChannelEditor(this, player, state);
        }
    }

    /** The holder of one shown editor inventory: the channel it edits. */
    public static final class View implements InventoryHolder {
        public final LegacyChannel channel;
        Inventory inventory;

        View(LegacyChannel channel) {
            this.channel = channel;
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
