// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Server;

/** CommandMap over a label map; "prefix:label" always points at the command, the plain label when free. */
public class SimpleCommandMap implements CommandMap {
    protected final Map<String, Command> knownCommands = new HashMap<>();
    private final Server server;

    public SimpleCommandMap(Server server) {
        this.server = server;
    }

    @Override
    public void registerAll(String fallbackPrefix, List<Command> commands) {
        if (commands != null) {
            for (Command c : commands) {
                register(fallbackPrefix, c);
            }
        }
    }

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        return register(command.getName(), fallbackPrefix, command);
    }

    @Override
    public synchronized boolean register(String label, String fallbackPrefix, Command command) {
        label = label.toLowerCase(Locale.ROOT).trim();
        fallbackPrefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        boolean registered = register(label, command, false, fallbackPrefix);
        for (String alias : command.getAliases()) {
            register(alias.toLowerCase(Locale.ROOT).trim(), command, true, fallbackPrefix);
        }
        if (!registered) {
            command.setLabel(fallbackPrefix + ":" + label);
        }
        command.register(this);
        return registered;
    }

    private boolean register(String label, Command command, boolean isAlias, String fallbackPrefix) {
        knownCommands.put(fallbackPrefix + ":" + label, command);
        Command existing = knownCommands.get(label);
        if (isAlias && existing != null) {
            return false;
        }
        if (existing != null && existing.getLabel().equals(label)) {
            return false;
        }
        if (!isAlias) {
            command.setLabel(label);
        }
        knownCommands.put(label, command);
        return true;
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) throws CommandException {
        String[] args = commandLine.split(" ");
        if (args.length == 0) {
            return false;
        }
        String sentLabel = args[0].toLowerCase(Locale.ROOT);
        Command target = getCommand(sentLabel);
        if (target == null) {
            return false;
        }
        String[] rest = new String[args.length - 1];
        System.arraycopy(args, 1, rest, 0, rest.length);
        try {
            target.execute(sender, sentLabel, rest);
        } catch (CommandException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing '" + commandLine + "' in " + target, ex);
        }
        return true;
    }

    @Override
    public synchronized void clearCommands() {
        for (Command c : knownCommands.values()) {
            c.unregister(this);
        }
        knownCommands.clear();
    }

    @Override
    public synchronized Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String cmdLine) {
        int space = cmdLine.indexOf(' ');
        if (space == -1) {
            List<String> labels = new ArrayList<>();
            String prefix = cmdLine.toLowerCase(Locale.ROOT);
            synchronized (this) {
                for (Map.Entry<String, Command> e : knownCommands.entrySet()) {
                    if (e.getKey().startsWith(prefix) && e.getValue().testPermissionSilent(sender)) {
                        labels.add("/" + e.getKey());
                    }
                }
            }
            Collections.sort(labels);
            return labels;
        }
        String label = cmdLine.substring(0, space);
        Command target = getCommand(label);
        if (target == null || !target.testPermissionSilent(sender)) {
            return null;
        }
        return target.tabComplete(sender, label, cmdLine.substring(space + 1).split(" ", -1));
    }

    public synchronized Map<String, Command> getKnownCommands() {
        return knownCommands;
    }

    protected Server getServer() {
        return server;
    }
}
