// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit;

/** Item and block types; only the ones the host knows. */
public enum Material {
    AIR,
    STONE,
    DIRT,
    PAPER,
    BOOK,
    DIAMOND,
    DIAMOND_SWORD,
    NAME_TAG,
    OAK_SIGN,
    PLAYER_HEAD,
    GLASS;

    public boolean isAir() {
        return this == AIR;
    }

    /** The type's id, e.g. {@code minecraft:diamond_sword}. */
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name());
    }
}
