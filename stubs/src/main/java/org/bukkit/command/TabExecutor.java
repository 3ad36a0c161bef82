// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.command;

/** Both a CommandExecutor and a TabCompleter. */
public interface TabExecutor extends TabCompleter, CommandExecutor {
}
