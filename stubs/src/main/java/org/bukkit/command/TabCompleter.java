// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.command;

import java.util.List;

/** Offers completions for a command's arguments; null means the default (player names). */
public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
