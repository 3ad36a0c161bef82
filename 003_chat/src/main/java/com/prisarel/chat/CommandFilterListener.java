/*
 * Removes blocked names from the command list sent to a player, so the client is not offered those
 * commands.
 */
package com.prisarel.chat;

import java.util.Locale;
import java.util.Set;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerCommandSendEvent;

public class CommandFilterListener implements ListenerBase {

    private final Set<String> blockedCommands;

    @EventHandler(priority = EventPriority.LOW)
    public void onCommandSend(PlayerCommandSendEvent event) {
        // Each sent name is lowercased with an English locale before lookup, so the set must hold
        // lowercase entries; "Spawn" is removed when the set holds "spawn".
        event.getCommands().removeIf(s -> this.blockedCommands.contains(s.toLowerCase(Locale.ENGLISH)));
    }

    CommandFilterListener(Set<String> blockedCommands) {
        this.blockedCommands = blockedCommands;
    }
}
