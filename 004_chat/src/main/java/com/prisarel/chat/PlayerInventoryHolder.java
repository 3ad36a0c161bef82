/*
 * Shows one player's inventory to a viewer. Construction creates a player-type inventory owned by
 * this holder, titled with the player's name, and fills it with that player's contents read at
 * that moment. open runs on the sender's scheduler.
 */
package com.prisarel.chat;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

@Getter
public class PlayerInventoryHolder implements InventoryHolder {

    private final Inventory inventory;
    private final Player player;

    public PlayerInventoryHolder(nChat chat, Player player) {
        this.player = player;
        this.inventory = chat.server().createInventory(this, InventoryType.PLAYER, player.getName());
        ItemStack[] contents = player.getInventory().getContents();
        inventory.setContents(contents);
    }

    /**
     * The sender's handle is cast to Player unchecked; the viewer's open inventory is closed
     * before this one opens.
     */
    public void open(ChatPlayer2 sender) {
        sender.getScheduler().execute(() -> {
            Player viewer = (Player) sender.getHandle();
            viewer.closeInventory();
            viewer.openInventory(inventory);
        });
    }
}
