package com.prisarel.chat;

/**
 * Whether a command sender is a player or the console ({@link CommandSender2#getSenderType()},
 * whose file calls it ChatMode, which here is the plugin-message target).
 */
public enum SenderType {
    PLAYER,
    CONSOLE
}
