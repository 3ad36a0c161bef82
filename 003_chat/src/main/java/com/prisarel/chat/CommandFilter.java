/*
 * Hides from each player's command list every proxy command whose name, lower-cased with English
 * rules, is in commandNames. The set is kept by reference, not copied, when the filter is built.
 */
package com.prisarel.chat;

import io.github.waterfallmc.waterfall.event.ProxyDefineCommandsEvent;

import java.util.Locale;
import java.util.Set;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.event.EventHandler;

public class CommandFilter implements BungeeEventListener {

    private final Set<String> commandNames;

    @EventHandler(priority = -32)
    public void onDefineCommands(ProxyDefineCommandsEvent event) {
        if (event.getReceiver() instanceof ProxiedPlayer) {
            // Receivers that are not ProxiedPlayer keep the full list. Set entries must be lower
            // case, since "Help" is checked as "help".
            event.getCommands().values().removeIf(command -> commandNames.contains(command.getName().toLowerCase(Locale.ENGLISH)));
        }
    }

    CommandFilter(Set<String> commandNames) {
        this.commandNames = commandNames;
    }
}
