// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.command;

import org.bukkit.Server;

/** Whoever runs a command: a player or the console. */
public interface CommandSender {
    void sendMessage(String message);

    void sendMessage(String... messages);

    Server getServer();

    String getName();

    boolean hasPermission(String name);

    boolean isOp();

    void setOp(boolean value);
}
