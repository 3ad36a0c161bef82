package com.prisarel.chat;

import javax.annotation.Nullable;

import org.bukkit.Material;

/**
 * Finds an item type by name across server versions (written from its caller ItemBuilder, which
 * calls it {@code OnlinePlayers.findMaterial}; the built classes of that name are player sets): the
 * first of the names this server knows.
 */
public final class MaterialLookup {

    private MaterialLookup() {
    }

    @Nullable
    public static Material findMaterial(String name, String... alternatives) {
        Material material = byName(name);
        for (int i = 0; material == null && alternatives != null && i < alternatives.length; i++) {
            material = byName(alternatives[i]);
        }
        return material;
    }

    @Nullable
    private static Material byName(@Nullable String name) {
        if (name == null) {
            return null;
        }
        try {
            return Material.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
