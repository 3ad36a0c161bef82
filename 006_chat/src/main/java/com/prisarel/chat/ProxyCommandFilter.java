/*
 * Hides blocked commands from the command list the proxy sends to players, leaving receivers that
 * are not players untouched.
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
public class ProxyCommandFilter implements PluginListenerRegistrar {

    private final Set<String> blockedNames;

    @EventHandler(priority = EventPriority.LOW)
    public void onDefineCommands(ProxyDefineCommandsEvent event) {
        if (!(event.getReceiver() instanceof ProxiedPlayer)) {
            return;
        }

        // Each name is lowercased before lookup, so blockedNames must hold lowercase entries, and
        // removing through the values view drops those entries from the event's map.
        event.getCommands().values().removeIf(command -> blockedNames.contains(command.getName().toLowerCase(Locale.ENGLISH)));
    }
}
