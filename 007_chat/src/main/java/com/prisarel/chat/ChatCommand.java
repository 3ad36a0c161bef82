/*
 * Adapts an AbstractChatCommand spec to a BungeeCord command. Execution and tab completion are
 * forwarded to the spec along with the sender's name, whether the sender is a player, and this
 * command's name. clear and refresh add this command to, or remove it from, the proxy's plugin
 * manager.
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

public final class ChatCommand extends Command implements ChatLifecycle, TabExecutor {

    private final ProxyServer proxy;
    private final AbstractChatCommand<?> spec;

    /**
     * The spec's getPermission value fills the name slot of the BungeeCord constructor, the
     * permission slot gets null, and the spec's aliases are copied into the alias array.
     */
    public ChatCommand(ProxyServer proxy, AbstractChatCommand<?> spec) {
        super(
                spec.getPermission(),
                null,
                spec.getAliases().toArray(new String[0])
        );

        this.proxy = proxy;
        this.spec = spec;
    }

    @Override
    public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> complete = spec.tabComplete(sender, sender.getName(), sender instanceof ProxiedPlayer, getName(), args);
        // A null list from the spec becomes an empty list, so the proxy always gets an iterable to
        // walk.
        return complete != null ? complete : Collections.emptyList();
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        spec.execute(sender, sender.getName(), sender instanceof ProxiedPlayer, getName(), args);
    }

    @Override
    public void clear() {
        proxy.getPluginManager().registerCommand((Plugin) spec.getHandler().getPlugin(), this);
    }

    @Override
    public void refresh() {
        proxy.getPluginManager().unregisterCommand(this);
    }
}
