/*
 * Probes the runtime for classes, fields and methods by reflection, returning null or false
 * instead of letting lookup failures propagate.
 */
package com.prisarel.chat;

import javax.annotation.Nullable;

public class ClassResolver {

    // Bit flags used as constant booleans
    private static int flagA = 8192 >>> 141 | 8192 << ~141 + 1;
    /**
     * Shift distances use their low five bits, so flagA is 8192 shifted right by 13, which is 1,
     * or'd with a left shift by 19 that overflows to 0; Integer.reverse moves MIN_VALUE's sign bit
     * to bit 0, making flagC and flagE 1, and reversing zero leaves the others at 0, so each check
     * returns true on success and false on failure.
     */
    private static int flagB = Integer.reverse(0b00000000000000000000000000000000);
    private static int flagC = Integer.reverse(Integer.MIN_VALUE);
    private static int flagD = Integer.reverse(0b00000000000000000000000000000000);
    private static int flagE = Integer.reverse(Integer.MIN_VALUE);
    private static int flagF = Integer.reverse(0);
    private static int flagG = Integer.reverse(0b000000000000000000000000000000000000000);

    public static boolean isClassAvailable(String primary, String... fallbacks) {
        Class<?> resolved = loadFirstClass(primary, fallbacks);
        return resolved != null ? ((flagA & 1) != 0) : ((flagB & 1) != 0);
    }

    public static boolean hasField(Class<?> clazz, String fieldName) {
        try {
            clazz.getDeclaredField(fieldName);
            return flagE != 0;
        } catch (NoSuchFieldException ex) {
            return flagF != 0;
        }
    }

    @Nullable
    public static Class<?> loadFirstClass(String primary, String... fallbacks) {
        try {
            // NoClassDefFoundError is caught too, so a class that fails to link counts as absent.
            return Class.forName(primary);
        } catch (ClassNotFoundException | NoClassDefFoundError ignored) {
            // just continue
        }

        int fb = flagG;
        // Fallbacks are tried in order from index flagG, which is 0; the first that loads wins.
        while (fb < fallbacks.length) {
            String other = fallbacks[fb];
            try {
                return Class.forName(other);
            } catch (ClassNotFoundException | NoClassDefFoundError ignored) {
                // continue loop if fallback not available
                fb++;
            }
        }

        return null;
    }

    public static boolean hasMethod(Class<?> clazz, String methodName, Class<?>... params) {
        try {
            clazz.getDeclaredMethod(methodName, params);
            return flagC != 0;
        } catch (NoSuchMethodException ex) {
            return flagD != 0;
        }
    }
}
