package com.prisarel.chat;

public interface DelegateUnwrapper {
    <T> T original();

    default <T> T unwrapAs(Class<T> type) {
        return type.cast(((ObjectWrapper)this).original());
    }
}
