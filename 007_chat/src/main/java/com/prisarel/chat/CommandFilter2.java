/*
 * Removes blocked command names from the command list sent to a player's client, using the set
 * given at construction.
 */
package com.prisarel.chat;

import java.util.Locale;
import java.util.Set;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerCommandSendEvent;

public class CommandFilter2 implements ListenerHandle {

    private final Set<String> blockedCommands;

    CommandFilter2(Set<String> blockedCommands) {
        this.blockedCommands = blockedCommands;
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onCommandSend(PlayerCommandSendEvent event) {
        // Lowercases each name with a fixed English locale before lookup, so only lowercase
        // entries in the set can match.
        event.getCommands().removeIf(cmd -> blockedCommands.contains(cmd.toLowerCase(Locale.ENGLISH)));
    }
}
