/*
 * Hides blocked commands from the command list the server sends to each player. Matching is
 * case-insensitive, so blockedCommands must hold lowercase names.
 */
package com.prisarel.chat;

import java.util.Collection;
import java.util.Locale;
import java.util.Set;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerCommandSendEvent;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class CommandFilterListener implements PluginRegistrar {

    private final Set<String> blockedCommands;

    @EventHandler(priority = EventPriority.LOW)
    public void onCommandSend(PlayerCommandSendEvent event) {
        Collection<String> commands = event.getCommands();
        // Lowercasing with Locale.ENGLISH keeps the match the same under any default locale;
        // entries not in the set stay in the list.
        commands.removeIf(command -> blockedCommands.contains(command.toLowerCase(Locale.ENGLISH)));
    }
}
