// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.inventory.ItemFlag;

/** The extra data of an item stack (name, lore...); the chat looks its other methods up by name. */
public interface ItemMeta {

    /** This data as an NBT string, as an item hover carries it. */
    String getAsString();

    void setDisplayName(String name);

    void setLore(List<String> lore);

    void addItemFlags(ItemFlag... flags);
}
