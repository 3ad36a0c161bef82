package com.prisarel.chat;

import java.util.Collections;
import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.TabExecutor;

/**
 * Adapter that registers a platform independent chat command with the BungeeCord command registry.
 */
public final class BungeeProxyCommand extends Command implements Lifecycle, TabExecutor {

    private final ProxyServer proxy;
    private final AbstractChatCommand<?> handler;

    @Override
    public void execute(CommandSender sender, String[] args) {
        this.handler.execute(sender, sender.getName(), sender instanceof ProxiedPlayer, this.getName(), args);
    }

    @Override
    public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> suggestions = this.handler.tabComplete(sender, sender.getName(), sender instanceof ProxiedPlayer, this.getName(), args);
        return suggestions != null ? suggestions : Collections.emptyList();
    }

    @Override
    public void stop() {
        proxy.getPluginManager().registerCommand((Plugin)this.handler.getPlatform().getPlugin(), this);
    }

    @Override
    public void start() {
        proxy.getPluginManager().unregisterCommand(this);
    }

    public BungeeProxyCommand(ProxyServer proxy, AbstractChatCommand<?> handler) {
        super(handler.getName(), null, handler.getAliases().toArray(new String[0]));
        this.proxy = proxy;
        this.handler = handler;
    }
}
