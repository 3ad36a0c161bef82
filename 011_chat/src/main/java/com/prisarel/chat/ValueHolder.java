/*
 * Read-only holder for one value, fixed when the object is built.
 */
package com.prisarel.chat;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ValueHolder<T> {

    private final T value;

    public T getValue() {
        return value;
    }
}
