package com.prisarel.chat;

public interface ObjectWrapper {

    <T> T original();

    default <T> T asType(Class<T> type) {
        return type.cast(original());
    }

}
