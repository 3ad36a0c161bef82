/*
 * Wraps a chat command definition as a BungeeCord command, taking its label and aliases from the
 * definition and forwarding execution and tab completion with the sender's name and whether the
 * sender is a connected player.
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

public final class BungeeCommandAdapter extends Command implements PluginLifecycle, TabExecutor {

    private final ProxyServer proxy;
    private final ChatCommandBase<?> definition;

    /**
     * Evaluates to 0, because shifting 0 stays 0 and masking with ~0 keeps every bit, so toArray
     * gets an empty array and allocates one sized to the alias list.
     */
    private static int noAliasLength = (0 >>> 230 | 0 << -230) & ~0;

    @Override
    public void unregister() {
        this.proxy.getPluginManager().unregisterCommand(this);
    }

    public BungeeCommandAdapter(ProxyServer proxy, ChatCommandBase<?> definition) {
        super(definition.getLabel(), null, definition.getAliases().toArray(new String[noAliasLength]));
        this.proxy = proxy;
        this.definition = definition;
    }

    @Override
    public void register() {
        this.proxy.getPluginManager().registerCommand((Plugin) this.definition.getPlugin().getHandle(), this);
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // getName() returns the label given to the constructor, so the definition sees the primary
        // label even when an alias was typed.
        this.definition.execute(sender, sender.getName(), sender instanceof ProxiedPlayer, getName(), args);
    }

    @Override
    public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> list = this.definition.complete(sender, sender.getName(), sender instanceof ProxiedPlayer, getName(), args);
        // A null result from the definition becomes an empty list.
        return list != null ? list : Collections.emptyList();
    }
}
