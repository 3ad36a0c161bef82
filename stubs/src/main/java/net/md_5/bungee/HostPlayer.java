// Stand-in for a BungeeCord proxy on the real bungeecord-api: part of the minimal host that runs the plug-in jar.
package net.md_5.bungee;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.ServerConnectRequest;
import net.md_5.bungee.api.ServerLink;
import net.md_5.bungee.api.SkinConfiguration;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.dialog.Dialog;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.score.Scoreboard;

import stubhost.HostConsole;

/** A player joined from standard input; what it receives is printed as "[name] text". */
final class HostPlayer implements ProxiedPlayer {
    private final HostProxy proxy;
    private final String name;
    private final UUID uuid;
    private final InetSocketAddress address;
    private final Set<String> permissions = new HashSet<>();
    private final Set<String> groups = new HashSet<>(Collections.singleton("default"));
    private final Scoreboard scoreboard = new Scoreboard();
    private volatile String displayName;
    private volatile boolean op;
    private volatile boolean connected = true;
    private volatile HostServerInfo server;
    private volatile ServerInfo reconnectServer;

    HostPlayer(HostProxy proxy, String name) {
        this.proxy = proxy;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.displayName = name;
        this.address = InetSocketAddress.createUnresolved("127.0.0.1", 40000 + (name.hashCode() & 0x3fff));
    }

    void setOp(boolean op) {
        this.op = op;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }

    void setServerInfo(HostServerInfo server) {
        this.server = server;
    }

    HostServerInfo serverInfo() {
        return server;
    }

    // ---- CommandSender

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        if (connected && message != null) {
            HostConsole.received(name, message);
        }
    }

    @Override
    public void sendMessages(String... messages) {
        for (String m : messages) {
            sendMessage(m);
        }
    }

    @Override
    public void sendMessage(BaseComponent... message) {
        sendMessage(BaseComponent.toLegacyText(message));
    }

    @Override
    public void sendMessage(BaseComponent message) {
        sendMessage(message.toLegacyText());
    }

    @Override
    public void sendMessage(ChatMessageType position, BaseComponent... message) {
        sendMessage(message);
    }

    @Override
    public void sendMessage(ChatMessageType position, BaseComponent message) {
        sendMessage(message);
    }

    @Override
    public void sendMessage(UUID sender, BaseComponent... message) {
        sendMessage(message);
    }

    @Override
    public void sendMessage(UUID sender, BaseComponent message) {
        sendMessage(message);
    }

    @Override
    public Collection<String> getGroups() {
        return Collections.unmodifiableSet(groups);
    }

    @Override
    public void addGroups(String... add) {
        Collections.addAll(groups, add);
    }

    @Override
    public void removeGroups(String... remove) {
        for (String g : remove) {
            groups.remove(g);
        }
    }

    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission.toLowerCase(Locale.ROOT));
    }

    @Override
    public void setPermission(String permission, boolean value) {
        if (value) {
            permissions.add(permission.toLowerCase(Locale.ROOT));
        } else {
            permissions.remove(permission.toLowerCase(Locale.ROOT));
        }
    }

    @Override
    public Collection<String> getPermissions() {
        return Collections.unmodifiableSet(permissions);
    }

    // ---- Connection

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public SocketAddress getSocketAddress() {
        return address;
    }

    @Override
    public void disconnect(String reason) {
        sendMessage(reason);
        proxy.quit(this);
    }

    @Override
    public void disconnect(BaseComponent... reason) {
        disconnect(BaseComponent.toLegacyText(reason));
    }

    @Override
    public void disconnect(BaseComponent reason) {
        disconnect(reason.toLegacyText());
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public Unsafe unsafe() {
        return null;
    }

    // ---- ProxiedPlayer

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public void connect(ServerInfo target) {
        connect(target, null, ServerConnectEvent.Reason.PLUGIN);
    }

    @Override
    public void connect(ServerInfo target, ServerConnectEvent.Reason reason) {
        connect(target, null, reason);
    }

    @Override
    public void connect(ServerInfo target, Callback<Boolean> callback) {
        connect(target, callback, ServerConnectEvent.Reason.PLUGIN);
    }

    @Override
    public void connect(ServerInfo target, Callback<Boolean> callback, ServerConnectEvent.Reason reason) {
        boolean ok = target instanceof HostServerInfo;
        if (ok) {
            server = (HostServerInfo) target;
        }
        if (callback != null) {
            callback.done(ok, ok ? null : new IllegalArgumentException("unknown server " + target));
        }
    }

    @Override
    public void connect(ServerConnectRequest request) {
        connect(request.getTarget(), (ok, error) -> { }, request.getReason());
    }

    @Override
    public Server getServer() {
        HostServerInfo info = server;
        if (info == null) {
            return null;
        }
        return new Server() {
            @Override
            public ServerInfo getInfo() {
                return info;
            }

            @Override
            public void sendData(String channel, byte[] data) {
                info.sendData(channel, data);
            }

            @Override
            public InetSocketAddress getAddress() {
                return info.getAddress();
            }

            @Override
            public SocketAddress getSocketAddress() {
                return info.getSocketAddress();
            }

            @Override
            public void disconnect(String reason) {
                HostPlayer.this.disconnect(reason);
            }

            @Override
            public void disconnect(BaseComponent... reason) {
                HostPlayer.this.disconnect(reason);
            }

            @Override
            public void disconnect(BaseComponent reason) {
                HostPlayer.this.disconnect(reason);
            }

            @Override
            public boolean isConnected() {
                return connected;
            }

            @Override
            public Unsafe unsafe() {
                return null;
            }
        };
    }

    @Override
    public int getPing() {
        return 0;
    }

    @Override
    public void sendData(String channel, byte[] data) {
        proxy.getLogger().info("plugin message to " + name + "'s client on " + channel + " (" + data.length + " bytes)");
    }

    @Override
    public PendingConnection getPendingConnection() {
        return null;
    }

    @Override
    public void chat(String message) {
        HostServerInfo info = server;
        if (info != null) {
            if (message.startsWith("/")) {
                info.backendCommand(this, message.substring(1));
            } else {
                info.backendChat(this, message);
            }
        }
    }

    @Override
    public ServerInfo getReconnectServer() {
        return reconnectServer;
    }

    @Override
    public void setReconnectServer(ServerInfo server) {
        this.reconnectServer = server;
    }

    @Override
    public String getUUID() {
        return uuid.toString().replace("-", "");
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Locale getLocale() {
        return Locale.US;
    }

    @Override
    public byte getViewDistance() {
        return 10;
    }

    @Override
    public ChatMode getChatMode() {
        return ChatMode.SHOWN;
    }

    @Override
    public boolean hasChatColors() {
        return true;
    }

    @Override
    public SkinConfiguration getSkinParts() {
        return null;
    }

    @Override
    public MainHand getMainHand() {
        return MainHand.RIGHT;
    }

    @Override
    public void setTabHeader(BaseComponent header, BaseComponent footer) {
    }

    @Override
    public void setTabHeader(BaseComponent[] header, BaseComponent[] footer) {
    }

    @Override
    public void resetTabHeader() {
    }

    @Override
    public void sendTitle(Title title) {
    }

    @Override
    public boolean isForgeUser() {
        return false;
    }

    @Override
    public Map<String, String> getModList() {
        return Collections.emptyMap();
    }

    @Override
    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    @Override
    public CompletableFuture<byte[]> retrieveCookie(String cookie) {
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public void storeCookie(String cookie, byte[] data) {
    }

    @Override
    public void transfer(String host, int port) {
        disconnect("Transferred to " + host + ":" + port);
    }

    @Override
    public String getClientBrand() {
        return "vanilla";
    }

    @Override
    public void clearDialog() {
    }

    @Override
    public void showDialog(Dialog dialog) {
    }

    @Override
    public void sendServerLinks(List<ServerLink> links) {
    }

    @Override
    public String toString() {
        return name;
    }
}
