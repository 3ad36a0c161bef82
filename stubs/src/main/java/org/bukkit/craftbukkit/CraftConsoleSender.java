// Stand-in for a Bukkit server (CraftBukkit), part of the minimal host that runs the plug-in jar.
package org.bukkit.craftbukkit;

import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

import stubhost.HostConsole;

/** The console: has every permission; what it receives is printed as "[console] text". */
final class CraftConsoleSender implements ConsoleCommandSender {
    private final Server server;

    CraftConsoleSender(Server server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        HostConsole.received("console", message);
    }

    @Override
    public void sendMessage(String... messages) {
        for (String m : messages) {
            sendMessage(m);
        }
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot change operator status of server console");
    }
}
