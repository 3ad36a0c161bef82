/*
 * Calls the callable repeatedly until it returns a key the map lacks, then returns that key
 * without inserting it.
 */
package com.prisarel.chat;

import java.util.Map;
import java.util.concurrent.Callable;

public class UniqueKeyGenerator {
    public static <T, V> T callUntilUnique(Map<T, V> map, Callable<T> callable) throws Exception {
        T key;
        // Never ends if every returned key is already present; any exception from call()
        // propagates.
        while (map.containsKey(key = callable.call())) {
            // do nothing...
        }
        return key;
    }
}
