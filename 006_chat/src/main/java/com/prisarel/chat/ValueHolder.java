package com.prisarel.chat;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class ValueHolder<T> {

    private final T value;

    public T getValue() {
        return value;
    }
}
