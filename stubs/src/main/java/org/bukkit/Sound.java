// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit;

/** Sounds a player can be played; only the ones the host knows. */
public enum Sound {
    BLOCK_NOTE_BLOCK_PLING,
    BLOCK_NOTE_BLOCK_BELL,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_PLAYER_LEVELUP,
    ENTITY_VILLAGER_NO,
    ENTITY_ITEM_PICKUP,
    UI_BUTTON_CLICK
}
