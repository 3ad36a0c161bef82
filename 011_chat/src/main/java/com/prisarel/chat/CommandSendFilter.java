/*
 * Strips commands from the list a Bukkit server sends a player, so the client does not offer them.
 */
package com.prisarel.chat;

import java.util.Locale;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerCommandSendEvent;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class CommandSendFilter implements ListenerRegistrar2 {

    private final String prefix;
    private final Set<String> allowedCommands;

    @EventHandler(priority = EventPriority.LOW)
    public void onCommandSend(final PlayerCommandSendEvent event) {
        // hides the prefixed (namespaced) commands and the listed ones from the client's command list
        event.getCommands().removeIf(cmd -> {
            // Locale.ENGLISH keeps the case mapping the same on every server locale.
            String cmdLowerCase = cmd.toLowerCase(Locale.ENGLISH);
            // With prefix "chat", "CHAT:msg" becomes "chat:msg" and is removed. Set entries only
            // match if they are lowercase.
            return cmdLowerCase.startsWith(prefix + ':') || allowedCommands.contains(cmdLowerCase);
        });
    }
}
