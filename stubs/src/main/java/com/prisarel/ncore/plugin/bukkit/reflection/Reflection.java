// Stand-in for the maker's core library (com.prisarel.ncore): NMS/CraftBukkit reflection, called members only.
package com.prisarel.ncore.plugin.bukkit.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Reflection over the server implementation. On a server without CraftBukkit classes the lookups
 * leave the fields null and sendPacket fails with the reflection error.
 */
public final class Reflection {

    /** CraftPlayer#getHandle, once found. */
    public static ReflectMethod getHandleMethod;
    /** The NMS player class, once found. */
    public static Class<?> entityPlayerClass;

    private Reflection() {
    }

    /** The CraftBukkit package of the running server, e.g. "org.bukkit.craftbukkit.v1_16_R3". */
    public static String getOBCPackage() {
        return Bukkit.getServer() == null ? "org.bukkit.craftbukkit" : Bukkit.getServer().getClass().getPackage().getName();
    }

    /** Loads a CraftBukkit class by its name below the CraftBukkit package. */
    public static Class<?> getOBC(String name) throws ClassNotFoundException {
        return Class.forName(getOBCPackage() + "." + name);
    }

    /** Finds getHandle on the player's class and the NMS class it returns. */
    public static void load(Player player) throws NoSuchMethodException {
        Method handle = player.getClass().getMethod("getHandle");
        getHandleMethod = new ReflectMethod(handle);
        entityPlayerClass = handle.getReturnType();
    }

    /** Sends an NMS packet through the player's connection. */
    public static void sendPacket(Player player, Object packet) {
        try {
            if (getHandleMethod == null) {
                load(player);
            }
            Object handle = getHandleMethod.invoke(player);
            Field connectionField = handle.getClass().getField("playerConnection");
            Object connection = connectionField.get(handle);
            for (Method method : connection.getClass().getMethods()) {
                if (method.getName().equals("sendPacket") && method.getParameterCount() == 1) {
                    method.invoke(connection, packet);
                    return;
                }
            }
            throw new NoSuchMethodException("sendPacket");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
