/*
 * Adapts a handler to the proxy's command system. The name and aliases come from the handler,
 * connect registers the command under the handler's plugin and disconnect unregisters it.
 * Execution and tab completion pass the sender, its name, whether it is a player and the command
 * name to the handler.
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

public final class ChatCommand3 extends Command implements Lifecycle, TabExecutor {

    private final ChatCommand4<?> handler;
    private final ProxyServer proxy;
@Override
    public void disconnect() {
        proxy.getPluginManager()
                .unregisterCommand(this);
    }

    public ChatCommand3(ProxyServer proxy, ChatCommand4<?> handler) {
        // The permission is null and the aliases are copied into an array here, so later changes
        // to the handler's alias list do not reach this command.
        super(handler.getName2(),
                null, handler
                        .getAliases()
                        .toArray(new String[0])
        );

        this.proxy = proxy;
        this.handler = handler;
    }
@Override
    public void execute(CommandSender sender, final String[] args) {
        handler.executeFor(
                sender,
                sender.getName(),
                sender instanceof ProxiedPlayer,
                getName(),
                args
        );
    }
@Override
    public Iterable<String> onTabComplete(CommandSender sender, final String[] args) {
        List<String> completions = handler.tabComplete(sender, sender.getName(), sender instanceof ProxiedPlayer, getName(), args);
        // A null result from the handler becomes an empty list, so the proxy always has something
        // to iterate.
        return completions != null ? completions : Collections.emptyList();
    }


    @Override
    public void connect() {
        proxy.getPluginManager().registerCommand((Plugin) handler.getPlugin().getPlugin(), this);
    }
}
