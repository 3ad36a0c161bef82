/*
 * Probes the runtime for classes, declared methods and declared fields by name. It either reports
 * presence as a boolean or returns the first class that loads. The flag fields are set once at
 * class initialization and map each lookup outcome to its result.
 */
package com.prisarel.chat;

import javax.annotation.Nullable;

public class ReflectProbe {
    private static int trueFlag = Integer.reverse(Integer.MIN_VALUE);
    private static int fieldMissingFlag;
    private static int fieldFoundFlag;
    private static int falseFlag = Integer.reverse(0);
    /**
     * 2^21 rotated right by 21 is 1, and 2048 rotated right by 11 below is also 1. The missing
     * flags are 0, so hasMethod and hasField return true exactly when the member exists.
     */
    private static int methodFoundFlag = 2097152 >>> 85 | 2097152 << ~85 + 1;
    private static int fallbackStart;
    private static int methodMissingFlag = (0 >>> 96 | 0 << ~96 + 1) & ~0;

    static {
        fieldFoundFlag = (2048 >>> 107 | 2048 << ~107 + 1) & ~0;
        fieldMissingFlag = Integer.reverse(0);
        fallbackStart = (0 >>> 98 | 0 << ~98 + 1) & ~0;
    }

    public static boolean isClassPresent(String className, String... alternatives) {
        // trueFlag is 1 and falseFlag is 0, so this is true exactly when findClass returns a
        // class.
        return findClass(className, alternatives) != null ? (trueFlag & 1) != 0 : (falseFlag & 1) != 0;
    }

    @Nullable
    public static Class<?> findClass(String className, String... alternatives) {
        try {
            // The primary name is tried first, and Class.forName initializes the class it finds.
            return Class.forName(className);
        } catch (ClassNotFoundException | NoClassDefFoundError ex) {
            String[] names = alternatives;
            int length = names.length;
            // fallbackStart is 0, so the alternatives are tried in order and the first one that
            // loads wins. Empty alternatives or no match give null, and NoClassDefFoundError also
            // counts as absent.
            int i = ReflectProbe.fallbackStart;

            while (i < length) {
                String name = names[i];

                try {
                    return Class.forName(name);
                } catch (ClassNotFoundException | NoClassDefFoundError ex1) {
                    ++i;
                }
            }

            return null;
        }
    }

    public static boolean hasMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        try {
            // Only methods declared on cls itself are seen, not inherited ones, and the parameter
            // types must match exactly.
            cls.getDeclaredMethod(name, parameterTypes);
            return ReflectProbe.methodFoundFlag != 0;
        } catch (NoSuchMethodException ex) {
            return methodMissingFlag != 0;
        }
    }

    public static boolean hasField(Class<?> cls, String name) {
        try {
            // Only fields declared on cls itself are seen, not inherited ones.
            cls.getDeclaredField(name);
            return ReflectProbe.fieldFoundFlag != 0;
        } catch (NoSuchFieldException ex) {
            return fieldMissingFlag != 0;
        }
    }
}
