// Stand-in for a BungeeCord proxy on the real bungeecord-api: part of the minimal host that runs the plug-in jar.
package net.md_5.bungee;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * A backend server behind the proxy. No game server runs behind it: what reaches it is noted on
 * the log, and chat that passes the proxy is broadcast as a plain backend would ("&lt;name&gt; text").
 */
final class HostServerInfo implements ServerInfo {
    private final HostProxy proxy;
    private final String name;
    private final InetSocketAddress address;

    HostServerInfo(HostProxy proxy, String name, InetSocketAddress address) {
        this.proxy = proxy;
        this.name = name;
        this.address = address;
    }

    /** What the backend does with a chat line the proxy let through. */
    void backendChat(HostPlayer sender, String message) {
        String line = "<" + sender.getDisplayName() + "> " + message;
        for (ProxiedPlayer p : getPlayers()) {
            p.sendMessage(line);
        }
    }

    /** What the backend does with a command the proxy did not handle: it knows none. */
    void backendCommand(HostPlayer sender, String commandLine) {
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public SocketAddress getSocketAddress() {
        return address;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        List<ProxiedPlayer> out = new ArrayList<>();
        for (ProxiedPlayer p : proxy.getPlayers()) {
            if (p.getServer() != null && p.getServer().getInfo() == this) {
                out.add(p);
            }
        }
        return out;
    }

    @Override
    public String getMotd() {
        return "A Minecraft Server";
    }

    @Override
    public boolean isRestricted() {
        return false;
    }

    @Override
    public String getPermission() {
        return "bungeecord.server." + name;
    }

    @Override
    public boolean canAccess(CommandSender sender) {
        return !isRestricted() || sender.hasPermission(getPermission());
    }

    @Override
    public void sendData(String channel, byte[] data) {
        sendData(channel, data, true);
    }

    @Override
    public boolean sendData(String channel, byte[] data, boolean queue) {
        if (getPlayers().isEmpty() && !queue) {
            return false;
        }
        proxy.getLogger().info("plugin message to backend " + name + " on " + channel + " (" + data.length + " bytes); no backend runs");
        return true;
    }

    @Override
    public void ping(Callback<ServerPing> callback) {
        callback.done(null, new java.io.IOException("no backend server runs behind this proxy"));
    }

    @Override
    public String toString() {
        return "ServerInfo(name=" + name + ", address=" + address + ")";
    }
}
