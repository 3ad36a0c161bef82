// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.platform.bukkit.resources.nms.entity.utils.reflect;

import com.evvalia.plugins.platform.bukkit.resources.BukkitVersion;

/** Finds server classes: net.minecraft (1.17+), net.minecraft.server.<version> and org.bukkit.craftbukkit. */
public final class ReflectionUtil {
    private ReflectionUtil() {
    }

    /** A class under net.minecraft (name relative to it, as in "server.level.EntityPlayer"). */
    public static Class<?> getNMClass(String name) {
        return find("net.minecraft." + name);
    }

    /** A class under net.minecraft.server.<version> (servers before 1.17). */
    public static Class<?> getNMSClass(String name) {
        return find("net.minecraft.server." + BukkitVersion.getNMSVersion() + "." + name);
    }

    /** A class under org.bukkit.craftbukkit, versioned where the server has a version package. */
    public static Class<?> getObcClass(String name) {
        String version = BukkitVersion.getNMSVersion();
        return find("org.bukkit.craftbukkit." + (version.isEmpty() ? "" : version + ".") + name);
    }

    private static Class<?> find(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Server class not found: " + name, e);
        }
    }
}
