/*
 * Contract for invoking a handler object with any number of arguments.
 */
package com.prisarel.chat;

import lombok.NonNull;

public interface Dispatcher {
    void call(@NonNull Object handler, @NonNull Object... args);
}
