// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.command;

/** Runs a command; false makes the server show the usage message. */
public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
