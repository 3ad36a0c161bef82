/*
 * Holds one process-wide CommandDispatcher in a static field that stays null until setInstance
 * runs.
 */
package com.prisarel.chat;

import lombok.Getter;

public class PluginHolder {

    @Getter private static CommandDispatcher instance;

    public static void setInstance(CommandDispatcher instance) {
        PluginHolder.instance = instance;
    }
}
