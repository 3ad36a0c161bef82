/*
 * Draws candidate keys until one is not already used in a map.
 */
package com.prisarel.chat;

import java.util.Map;
import java.util.concurrent.Callable;

public class UniqueKeys {

    /**
     * Only checks the key; it does not insert it. The loop never ends if the callable keeps
     * returning existing keys, and any exception from the callable is passed on.
     */
    public static <T, V> T generateUniqueKey(Map<T, V> currentKeys, Callable<T> callable) throws Exception {
        T key;
        do {
            key = callable.call();
        } while (currentKeys.containsKey(key));
        return key;
    }
}
