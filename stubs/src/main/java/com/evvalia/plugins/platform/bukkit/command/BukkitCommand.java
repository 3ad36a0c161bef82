// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.platform.bukkit.command;

import com.evvalia.plugins.cache.objects.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** A plug-in command on a Bukkit server, with optional sub-commands; the sender is kept while it runs. */
public abstract class BukkitCommand extends Command {
    private BukkitSubCommand[] subCommands = new BukkitSubCommand[0];
    private BukkitSender sender;
    private String[] args = new String[0];
    /** Whether the console may run it. */
    protected boolean console;

    public BukkitCommand(String name, String usage, List<String> aliases) {
        super(name, "", usage, aliases == null ? new ArrayList<>() : aliases);
    }

    public abstract boolean onExecute(Object sender, String label, String[] args);

    /** The tab completions for {@link #getSender()} and {@link #getArgs()}. */
    public List tabComplete() {
        return new ArrayList();
    }

    @Override
    public boolean execute(CommandSender commandSender, String label, String[] args) {
        if (!console && !(commandSender instanceof Player)) {
            return false;
        }
        this.sender = new BukkitSender(commandSender);
        this.args = args;
        return onExecute(sender, label, args);
    }

    @Override
    public List<String> tabComplete(CommandSender commandSender, String alias, String[] args) {
        this.sender = new BukkitSender(commandSender);
        this.args = args;
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        List<String> matches = new ArrayList<>();
        for (Object option : tabComplete()) {
            if (String.valueOf(option).toLowerCase().startsWith(last)) matches.add(String.valueOf(option));
        }
        return matches;
    }

    public void setSubCommands(BukkitSubCommand[] subCommands) {
        this.subCommands = subCommands;
    }

    /** The sub-command of this name or alias, or null. */
    public BukkitSubCommand getSubCommand(String name) {
        for (BukkitSubCommand subCommand : subCommands) if (subCommand.matches(name)) return subCommand;
        return null;
    }

    /** The arguments from index start on, joined by spaces. */
    public String getArgs(String[] args, int start) {
        return String.join(" ", Arrays.copyOfRange(args, Math.min(start, args.length), args.length));
    }

    public String[] getArgs() { return args; }

    public BukkitSender getSender() { return sender; }

    public User getCacheUser() { return sender == null ? null : sender.getCacheUser(); }
}
