/*
 * Adapts a ChatBaseHelper definition into a BungeeCord proxy command. The constructor takes the
 * label and aliases from the definition, and start and stop register and unregister the command
 * with the proxy's plugin manager. Execution and tab completion both pass the sender's name,
 * whether the sender is a ProxiedPlayer, the command name and the raw arguments to the definition,
 * so the proxy only routes input here between start and stop.
 */
package com.prisarel.chat;

import java.util.Collections;
import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.TabExecutor;

public final class CommandWrapper extends Command implements Lifecycle, TabExecutor {

    private final ProxyServer proxy;
    private final ChatBaseHelper<?> definition;

    public CommandWrapper(ProxyServer proxy, ChatBaseHelper<?> definition) {
        // emptyArraySize is Integer.reverse(0), which is zero, so toArray allocates a new array
        // sized to the alias list; it is set during class initialization, before any constructor
        // runs.
        super(definition.getLabel(), null, definition.getAliases().toArray(new String[emptyArraySize]));
        this.proxy = proxy;
        this.definition = definition;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        definition.dispatchMessage(
                sender,
                sender.getName(), sender instanceof ProxiedPlayer,
                getName(),
                args
        );
    }

    @Override
    public void start() {
        // The owning plugin comes from the definition's scheduler, and the cast throws
        // ClassCastException if that owner is not a Plugin.
        proxy.getPluginManager().registerCommand(
                (Plugin) definition.getScheduler().getOwner(),
                this
        );
    }

    @Override
    public void stop() {
        proxy.getPluginManager().unregisterCommand(this);
    }

    @Override
    public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> result = definition.collectMessages(
                sender,
                sender.getName(), sender instanceof ProxiedPlayer,
                getName(),
                args
        );
        // A null result from the definition becomes an empty list, so the proxy never receives
        // null for completions.
        return result != null ? result : Collections.emptyList();
    }

    private static int emptyArraySize = Integer.reverse(0);
}
