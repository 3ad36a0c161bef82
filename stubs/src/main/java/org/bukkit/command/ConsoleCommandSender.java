// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.command;

/** The server console as a command sender. */
public interface ConsoleCommandSender extends CommandSender {
}
