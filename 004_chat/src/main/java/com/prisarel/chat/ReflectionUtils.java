/*
 * Probes the runtime by reflection: whether a class declares a method or field, and which of
 * several class names loads first. The boolean answers read flags that the static block sets once
 * when the class loads.
 */
package com.prisarel.chat;

import javax.annotation.Nullable;

public class ReflectionUtils {
    private static int methodFound;
    private static int fieldFound;
    private static int methodMissing;
    private static int classMissing;
    private static int fallbackStartIndex;
    private static int fieldMissing;
    private static int classFound;

    public static boolean hasMethod(Class<?> clazz, String name, Class<?> ... parameters) {
        try {
            clazz.getDeclaredMethod(name, parameters);
            // methodFound is 1 and methodMissing is 0, so this is true only when the method is
            // declared on the class itself; inherited methods count as missing.
            return methodFound != 0;
        }
        catch (NoSuchMethodException e) {
            return methodMissing != 0;
        }
    }

    public static boolean hasField(Class<?> clazz, String name) {
        try {
            clazz.getDeclaredField(name);
            return fieldFound != 0;
        }
        catch (NoSuchFieldException e) {
            return fieldMissing != 0;
        }
    }

    public static boolean isClassPresent(String className, String ... fallbacks) {
        Class<?> cls = ReflectionUtils.findClass(className, fallbacks);
        // classFound works out to 1 and classMissing to 0, so a loaded class gives true and null
        // gives false.
        return cls != null ? (classFound & 1) != 0 : (classMissing & 1) != 0;
    }

    @Nullable
    public static Class<?> findClass(String className, String ... fallbacks) {
        block5: {
            try {
                return Class.forName(className);
            }
            catch (ClassNotFoundException | NoClassDefFoundError ex) {
                String[] candidates = fallbacks;
                int count = candidates.length;
                // Fallbacks are tried in order from index 0 only after the primary name fails, and
                // the first one that loads is returned.
                int i = fallbackStartIndex;
                do {
                    if (i >= count) break block5;
                    String candidate = candidates[i];
                    try {
                        return Class.forName(candidate);
                    }
                    catch (ClassNotFoundException | NoClassDefFoundError inner) {
                        ++i;
                    }
                } while (true);
            }
        }
        // Reached when the primary name and every fallback fail to load; an empty fallbacks array
        // comes here at once.
        return null;
    }

    static {
        // Shifting 8 right by 99, taken mod 32 as 3, gives 1, and the left shift by 29 overflows
        // to 0, so classFound is 1.
        classFound = 8 >>> 99 | 8 << -99;
        classMissing = Integer.reverse(0);
        methodFound = 512 >>> 73 | 512 << -73;
        methodMissing = 0 >>> 107 | 0 << -107;
        fieldFound = Integer.reverse(Integer.MIN_VALUE);
        fieldMissing = 0 >>> 150 | 0 << -150;
        fallbackStartIndex = Integer.reverse(0);
    }
}
