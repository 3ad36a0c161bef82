/*
 * Removes commands from the command list the proxy defines for players. A command is dropped when
 * its lowercased name starts with the configured prefix and a colon, or appears in hiddenCommands.
 */
package com.prisarel.chat;

import io.github.waterfallmc.waterfall.event.ProxyDefineCommandsEvent;

import java.util.Locale;
import java.util.Set;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class CommandFilterListener implements PluginListener {

    private final String prefix;
    private final Set<String> hiddenCommands;

    @EventHandler(priority = EventPriority.LOW)
    public void filterCommands(ProxyDefineCommandsEvent event) {
        // Receivers that are not players keep the full list.
        if (!(event.getReceiver() instanceof ProxiedPlayer)) return;
        // Hides the namespaced variants ("prefix:command") and the listed commands from players.
        event.getCommands().values().removeIf(command -> {
            // Only the command name is lowercased, so prefix and the hiddenCommands entries must
            // already be lowercase to match; for example, "Chat:Msg" matches prefix "chat" but not
            // "Chat".
            String name = command.getName().toLowerCase(Locale.ENGLISH);
            return name.startsWith(prefix + ':') || hiddenCommands.contains(name);
        });
    }
}
