// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;

/** A player clicked in an inventory. */
public class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList handlers = new HandlerList();

    private final org.bukkit.entity.HumanEntity whoClicked;
    private final int slot;

    public InventoryClickEvent(Inventory inventory) {
        this(inventory, null, -1);
    }

    /** The player clicked the given slot of the inventory (-1: outside any slot). */
    public InventoryClickEvent(Inventory inventory, org.bukkit.entity.HumanEntity whoClicked, int slot) {
        super(inventory);
        this.whoClicked = whoClicked;
        this.slot = slot;
    }

    public org.bukkit.entity.HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public int getSlot() {
        return slot;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
