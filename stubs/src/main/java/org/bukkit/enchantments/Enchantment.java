// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.enchantments;

/** An enchantment type, known by its name. */
public class Enchantment {
    private final String name;

    protected Enchantment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
