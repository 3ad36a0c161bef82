// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.platform.bukkit.command;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** One sub-command ("/main name args") of a {@link BukkitCommand}. */
public abstract class BukkitSubCommand {
    private final String name;
    private final String description;
    private final String[] aliases;
    private String permission;
    private String usage = "";
    /** Whether the console may run it. */
    protected boolean console;

    public BukkitSubCommand(String name, String description, String[] aliases) {
        this.name = name;
        this.description = description;
        this.aliases = aliases == null ? new String[0] : aliases;
    }

    public abstract boolean onExecute(Object sender, String label, String[] args);

    /** Runs it for this sender; a console sender is refused unless console use is allowed. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!console && !(sender instanceof Player)) {
            return false;
        }
        return onExecute(new BukkitSender(sender), label, args);
    }

    public boolean matches(String label) {
        if (name.equalsIgnoreCase(label)) return true;
        for (String alias : aliases) if (alias.equalsIgnoreCase(label)) return true;
        return false;
    }

    public String getName() { return name; }

    public String getDescription() { return description; }

    public String getPermission() { return permission; }

    public void setPermission(String permission) { this.permission = permission; }

    public String getUsage() { return usage; }

    public void setUsage(String usage) { this.usage = usage == null ? "" : usage; }
}
