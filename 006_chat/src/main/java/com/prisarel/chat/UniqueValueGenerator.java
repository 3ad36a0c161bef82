/*
 * Calls the supplier until it yields a value that is not a key in the map and returns that value;
 * it keeps looping while the supplier returns taken keys.
 */
package com.prisarel.chat;

import java.util.Map;
import java.util.concurrent.Callable;

public class UniqueValueGenerator {

    public static <T, V> T nextUnique(Map<T, V> registeredChunks, Callable<T> valueSupplier) throws Exception {
        T value;
        do {
            value = valueSupplier.call();
        } while (registeredChunks.containsKey(value));
        return value;
    }
}
