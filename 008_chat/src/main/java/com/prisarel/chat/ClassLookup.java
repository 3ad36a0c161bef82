/*
 * Reflection helpers that check for classes, methods and fields and report absence as null or
 * false instead of throwing. findFirstClass tries candidate names in order, and isAnyClassPresent
 * reduces its result to a boolean.
 */
package com.prisarel.chat;

import javax.annotation.Nullable;

public class ClassLookup {

    /**
     * Tries first, then each alias in order, and returns the first class that loads.
     * NoClassDefFoundError is also caught, so a class whose dependencies fail to link counts as
     * absent. Returns null when no name loads.
     */
    @Nullable
    public static Class<?> findFirstClass(String first, String... aliases) {
        try {
            return Class.forName(first);
        } catch (ClassNotFoundException | NoClassDefFoundError ignored) {
            for (String next : aliases) {
                try {
                    return Class.forName(next);
                } catch (ClassNotFoundException | NoClassDefFoundError ignored1) {
                }
            }

            return null;
        }
    }

    /**
     * Uses getDeclaredMethod, so inherited methods report false, and parameter types must match
     * exactly.
     */
    public static boolean hasDeclaredMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            clazz.getDeclaredMethod(name, parameterTypes);
            return true;
        } catch (NoSuchMethodException ignored) {
            return false;
        }
    }

    public static boolean hasDeclaredField(Class<?> clazz, String name) {
        try {
            clazz.getDeclaredField(name);
            return true;
        } catch (NoSuchFieldException ignored) {
            return false;
        }
    }

    public static boolean isAnyClassPresent(String primary, String... fallbacks) {
        return findFirstClass(primary, fallbacks) != null;
    }
}
