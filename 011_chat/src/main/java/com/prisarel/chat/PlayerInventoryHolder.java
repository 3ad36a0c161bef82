/*
 * Copies a player's inventory contents into a new PLAYER-type inventory whose holder is this
 * object, and opens that copy for a chat user. The copy is taken once in the constructor, so later
 * changes to the player's own inventory do not show in it.
 */
package com.prisarel.chat;

import lombok.Getter;

public class PlayerInventoryHolder implements org.bukkit.inventory.InventoryHolder {

    @Getter
    private final org.bukkit.inventory.Inventory inventory;
    @Getter
    private final org.bukkit.entity.Player player;

    public PlayerInventoryHolder(nChat chat, org.bukkit.entity.Player player) {
        this.player = player;
        this.inventory = ((BukkitChatBootstrap) chat).getBukkitLoader().getServer().createInventory(this, org.bukkit.event.inventory.InventoryType.PLAYER, player.getName());

        org.bukkit.inventory.ItemStack[] contents = player.getInventory().getContents();
        this.inventory.setContents(contents);
    }

    public void open(ChatUser chatPlayer) {
        ServerBridge.runSyncRunnable(() -> {
            org.bukkit.entity.Player player = chatPlayer.provide();
            player.closeInventory();
            player.openInventory(this.inventory);
        });
    }
}
