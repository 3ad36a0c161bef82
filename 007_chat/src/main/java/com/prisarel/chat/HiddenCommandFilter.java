/*
 * Removes commands whose names appear in a blocked set from the command map that a player receiver
 * gets in ProxyDefineCommandsEvent.
 */
package com.prisarel.chat;

import io.github.waterfallmc.waterfall.event.ProxyDefineCommandsEvent;

import java.util.Locale;
import java.util.Set;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.event.EventHandler;

public class HiddenCommandFilter implements PluginListenerRegistrar {

    /**
     * Names are lower-cased before lookup, so entries must be lower case to match.
     */
    private final Set<String> blockedNames;

    HiddenCommandFilter(Set<String> blockedNames) {
        this.blockedNames = blockedNames;
    }

    @EventHandler(priority = -32)
    public void onDefineCommands(ProxyDefineCommandsEvent event) {
        // Receivers that are not players keep the full command map.
        if (!(event.getReceiver() instanceof ProxiedPlayer)) {
            return;
        }

        // Locale.ENGLISH keeps lower-casing independent of the default locale; removing through
        // the values view drops the matching entries from the event's command map.
        event.getCommands().values().removeIf(command -> blockedNames.contains(command.getName().toLowerCase(Locale.ENGLISH)));
    }
}
