package com.prisarel.chat;

public class ValueHolder<T> {
    private final T value;

    public T value() {
        return this.value;
    }

    ValueHolder(T value) {
        this.value = value;
    }
}
