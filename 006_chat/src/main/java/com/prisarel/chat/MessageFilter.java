/*
 * Declares one boolean check over a message, its arguments and an optional prefix.
 */
package com.prisarel.chat;

import javax.annotation.Nullable;

public interface MessageFilter {
    boolean filter(@Nullable String prefix, String message, Object... arguments);
}
