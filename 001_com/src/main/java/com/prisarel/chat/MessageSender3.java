/*
 * Declares a single send operation taking a player and any number of JSON arguments.
 */
package com.prisarel.chat;

import lombok.NonNull;

public interface MessageSender3 {

    void send(@NonNull Object player, @NonNull Object... jsonArguments);
}
