/*
 * Tests a message, with a player that may be null and extra arguments.
 */
package com.prisarel.chat;

import javax.annotation.Nullable;

public interface MessageFilter {

    boolean filter(@Nullable String player, String message, Object... args);
}
