/*
 * Adapts a platform-neutral chat command to the BungeeCord proxy. The constructor copies the
 * command name and aliases from the wrapped ChatCommandBase. register and unregister add this
 * object to, or remove it from, the proxy's plugin manager. Execution and tab completion both
 * forward the sender, its name, whether it is a player, the command name and the arguments to the
 * host.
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

public final class BungeeCommand extends Command implements Lifecycle, TabExecutor {

	/**
	 * Integer.reverse(0) is zero, so toArray gets a zero-length array and allocates one of the
	 * right size.
	 */
	private static int emptyArraySize = Integer.reverse(0);

	private final ProxyServer proxy;
	private final ChatCommandBase<?> host;

	@Override
	public void register() {
		ChatBridge bridge = host.getBridge();
		// The bridge's plugin must be a Bungee Plugin, or the cast throws ClassCastException.
		proxy.getPluginManager().registerCommand((Plugin) bridge.getPlugin(), this);
	}

	@Override
	public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
		List<String> suggestions = host.complete(sender, sender.getName(), sender instanceof ProxiedPlayer, getName(), args);
		// A null result from the host becomes an empty list.
		return suggestions != null ? suggestions : Collections.emptyList();
	}

	@Override
	public void unregister() {
		proxy.getPluginManager().unregisterCommand(this);
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		host.run(sender, sender.getName(), sender instanceof ProxiedPlayer, getName(), args);
	}

	public BungeeCommand(ProxyServer proxy, ChatCommandBase<?> command) {
		// A null permission means Bungee applies no permission check to this command.
		super(command.getCommandName(), null, command.getAliases().toArray(new String[emptyArraySize]));
		this.proxy = proxy;
		this.host = command;
	}
}
