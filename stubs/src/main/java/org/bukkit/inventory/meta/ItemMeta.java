// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.inventory.ItemFlag;

/** The extra data of an item stack (name, lore...); the chat only looks its methods up by name. */
public interface ItemMeta {

    void setDisplayName(String name);

    void setLore(List<String> lore);

    void addItemFlags(ItemFlag... flags);
}
