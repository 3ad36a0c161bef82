/*
 * Bukkit listener that trims the command list sent to a player. It drops every command under the
 * configured namespace prefix and every name held in allowedCommands, running at LOW priority,
 * before NORMAL handlers.
 */
package com.prisarel.chat;

import java.util.Locale;
import java.util.Set;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerCommandSendEvent;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class PermissionNotice implements ChatModule {
    String prefix;
    Set<String> allowedCommands;

    @EventHandler(priority = EventPriority.LOW)
    public void filterCommands(PlayerCommandSendEvent event) {
        // removes commands namespaced with the prefix and those in the set
        event.getCommands().removeIf(s -> {
            // Lower-casing with Locale.ENGLISH keeps matching independent of the server's default
            // locale. Set entries must already be lower-case to match.
            String s1 = s.toLowerCase(Locale.ENGLISH);
            return s1.startsWith(prefix + ':') || allowedCommands.contains(s1);
        });
    }

}
