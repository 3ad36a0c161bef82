// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

/** A human in the world (players). */
public interface HumanEntity extends CommandSender, Entity, org.bukkit.inventory.InventoryHolder {
    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    /** The stack in the main hand (AIR-typed when empty). */
    ItemStack getItemInHand();

    org.bukkit.inventory.PlayerInventory getInventory();

    /** Shows the inventory to the player, in place of the one open. */
    void openInventory(org.bukkit.inventory.Inventory inventory);

    /** Closes the inventory the player has open, if any. */
    void closeInventory();
}
