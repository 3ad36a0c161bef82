/*
 * Logging contract with one method taking an object plus extra arguments.
 */
package com.prisarel.chat;

import lombok.NonNull;

public interface Logger2 {
    void log(@NonNull Object obj, @NonNull Object... str);
}
