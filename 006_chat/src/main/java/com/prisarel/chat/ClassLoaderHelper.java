/*
 * Answers reflective questions about what is present at runtime: whether a class loads under one
 * of several names, and whether a class declares a given field or method. Each answer comes from
 * catching the lookup failure, with the true and false results read from static int flags.
 */
package com.prisarel.chat;

import javax.annotation.Nullable;

public class ClassLoaderHelper {

    /**
     * The initializers give flagA, flagC and flagE the value 1 and the rest 0 (flagA rotates 2^28
     * right by 28 bits to get 1). The methods test these against zero, so changing one flips a
     * result.
     */
    private static int flagC;
    private static int flagF;
    private static int flagB;
    private static int flagE;
    private static int flagD;
    private static int flagA = (268435456 >>> 60 | 268435456 << -60) & ~0;
    private static int flagG;

    static {
        flagB = (0 >>> 237 | 0 << ~237 + 1) & ~0;
        flagC = Integer.reverse(Integer.MIN_VALUE);
        flagD = Integer.reverse(0);
        flagE = 8388608 >>> 87 | 8388608 << ~87 + 1;
        flagF = Integer.reverse(0);
        flagG = Integer.reverse(0);
    }

    /**
     * Tries the primary name, then each fallback in order from index flagG (0), returning the
     * first class found or null if all fail; NoClassDefFoundError is caught too, so a class with
     * missing dependencies counts as absent.
     */
    @Nullable
    public static Class<?> classForName(String primary, String... fallback) {
        try {
            return Class.forName(primary);
        } catch (ClassNotFoundException | NoClassDefFoundError ex) {
            for (int index = flagG; index < fallback.length; index++) {
                try {
                    return Class.forName(fallback[index]);
                } catch (ClassNotFoundException | NoClassDefFoundError ignored) {
                }
            }
            return null;
        }
    }

    /**
     * Only fields declared on clazz itself count; inherited ones raise NoSuchFieldException and
     * give false.
     */
    public static boolean hasField(Class<?> clazz, String fieldName) {
        try {
            clazz.getDeclaredField(fieldName);
            return flagE != 0;
        } catch (NoSuchFieldException e) {
            return flagF != 0;
        }
    }

    /**
     * flagA & 1 is 1 and flagB & 1 is 0, so this is true exactly when classForName finds a class.
     */
    public static boolean classExists(String primary, String... fallback) {
        return classForName(primary, fallback) != null ? (flagA & 1) != 0 : (flagB & 1) != 0;
    }

    public static boolean hasMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        try {
            clazz.getDeclaredMethod(methodName, parameterTypes);
            return flagC != 0;
        } catch (NoSuchMethodException e) {
            return flagD != 0;
        }
    }
}
