// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.platform.bungee.command;

import com.evvalia.plugins.PluginLoader;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

/**
 * A plug-in command on a BungeeCord proxy. Its config entry (by {@link #getId()}) may rename it, give it a usage
 * or replace it by a list of commands to run; the first argument may name a sub-command.
 */
public abstract class BungeeCommand extends Command implements TabExecutor {
    private final String id;
    private final Cache<String, BungeeSubCommand> subCommands = CacheBuilder.newBuilder().build();
    private String description = "";
    private String usage = "";
    private List<String> execute = new ArrayList<>();
    private PluginLoader pluginLoader;
    private String preset;
    private BungeeSender sender;
    private String[] args = new String[0];
    /** Whether the console may run it. */
    protected boolean console;

    public BungeeCommand(String name) {
        super(name);
        this.id = name;
    }

    public abstract boolean onExecute(Object sender, String label, String[] args);

    public List tabComplete() {
        return new ArrayList();
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {
        if (!console && !(commandSender instanceof ProxiedPlayer)) {
            return;
        }
        if (!execute.isEmpty()) {
            execute.forEach(line -> ProxyServer.getInstance().getPluginManager().dispatchCommand(commandSender, line));
            return;
        }
        this.sender = new BungeeSender(commandSender);
        this.args = args;
        if (args.length >= 1) {
            BungeeSubCommand subCommand = subCommands.getIfPresent(args[0].toLowerCase());
            if (subCommand != null && (subCommand.isConsole() || commandSender instanceof ProxiedPlayer)
                    && (subCommand.getPermission() == null || commandSender.hasPermission(subCommand.getPermission()))) {
                subCommand.onExecute(sender, subCommand.getName(), Arrays.copyOfRange(args, 1, args.length));
                return;
            }
        }
        preset = null;
        if (onExecute(sender, getName(), args) && preset != null) {
            sender.sendMessage(preset);
        }
    }

    @Override
    public Iterable<String> onTabComplete(CommandSender commandSender, String[] args) {
        this.sender = new BungeeSender(commandSender);
        this.args = args;
        List<String> list = new ArrayList<>();
        List options = tabComplete();
        if (options != null) for (Object option : options) list.add(String.valueOf(option));
        return list;
    }

    /** The message sent back when onExecute returns true (the command's usage, as a rule). */
    public void cmdPreset(String message) {
        this.preset = message;
    }

    public void setSubCommands(BungeeSubCommand... subCommands) {
        for (BungeeSubCommand subCommand : subCommands) {
            subCommand.setCommand(this);
            this.subCommands.put(subCommand.getName().toLowerCase(), subCommand);
        }
    }

    public Cache<String, BungeeSubCommand> getSubCommands() { return subCommands; }

    /** The command's name before any config renamed it. */
    public String getId() { return id; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description == null ? "" : description; }

    public String getUsage() { return usage; }

    public void setUsage(String usage) { this.usage = usage == null ? "" : usage; }

    /** Commands run in place of this one. */
    public void setExecute(List<String> execute) { this.execute = execute == null ? new ArrayList<>() : execute; }

    public void setPluginLoader(PluginLoader pluginLoader) { this.pluginLoader = pluginLoader; }

    public PluginLoader getPluginLoader() { return pluginLoader; }

    public BungeeSender getSender() { return sender; }

    public String[] getArgs() { return args; }
}
