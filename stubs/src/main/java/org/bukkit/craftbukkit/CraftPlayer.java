// Stand-in for a Bukkit server (CraftBukkit), part of the minimal host that runs the plug-in jar.
package org.bukkit.craftbukkit;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

import stubhost.HostConsole;

/** A player joined from standard input; what it receives is printed as "[name] text". */
final class CraftPlayer implements Player {
    private final CraftServer server;
    private final String name;
    private final UUID uuid;
    private final Location location;
    private final InetSocketAddress address;
    private volatile String displayName;
    private volatile boolean op;
    private volatile boolean online = true;

    CraftPlayer(CraftServer server, String name, World world) {
        this.server = server;
        this.name = name;
        // The id an offline-mode server gives this name.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.displayName = name;
        this.location = new Location(world, 0.5, 64, 0.5);
        this.address = InetSocketAddress.createUnresolved("127.0.0.1", 40000 + (name.hashCode() & 0x3fff));
    }

    void setOffline() {
        online = false;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name == null ? this.name : name;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public void sendMessage(String message) {
        if (online && message != null) {
            HostConsole.received(name, message);
        }
    }

    /** Metadata other plug-ins set on this player; none does in this host. */
    private final java.util.Map<String, Object> metadata = new java.util.concurrent.ConcurrentHashMap<>();

    @Override
    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    @Override
    public void sendMessage(net.kyori.adventure.text.Component message) {
        sendMessage(net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer.legacySection().serialize(message));
    }

    @Override
    public void sendMessage(String... messages) {
        for (String m : messages) {
            sendMessage(m);
        }
    }

    @Override
    public void chat(String message) {
        server.chat(this, message, !server.isPrimaryThread());
    }

    @Override
    public boolean canSee(Player player) {
        // The stand-in server hides no player from another (the project never calls hidePlayer).
        return true;
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Plugin " + source.getDescription().getFullName() + " tried to send a plugin message through channel '" + channel + "' which it has not registered");
        }
        server.getLogger().info("plugin message from " + source.getName() + " through " + name + " on " + channel + " (" + message.length + " bytes); no proxy is attached");
    }

    @Override
    public Set<String> getListeningPluginChannels() {
        return Collections.emptySet();
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.getLogger().fine(name + " hears " + sound);
    }

    @Override
    public void kickPlayer(String message) {
        server.kick(this, message);
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                CraftPlayer.this.sendMessage(BaseComponent.toLegacyText(components));
            }

            @Override
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                CraftPlayer.this.sendMessage(BaseComponent.toLegacyText(components));
            }
        };
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        this.op = value;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean hasPlayedBefore() {
        return true;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public ItemStack getItemInHand() {
        return new ItemStack(Material.AIR, 0);
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + name + "}";
    }

    @Override
    public org.bukkit.entity.EntityType getType() {
        return org.bukkit.entity.EntityType.PLAYER;
    }

    @Override
    public String getCustomName() {
        return null;
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        if (online) {
            HostConsole.received(name, "[title] " + title + " | " + subtitle);
        }
    }

    @Override
    public void resetTitle() {
        if (online) {
            HostConsole.received(name, "[title reset]");
        }
    }

    @Override
    public io.papermc.paper.threadedregions.scheduler.EntityScheduler getScheduler() {
        return io.papermc.paper.threadedregions.scheduler.FoliaSchedulers.entity(() -> online);
    }

    private final CraftInventory inventory = new CraftInventory(this, org.bukkit.event.inventory.InventoryType.PLAYER.getDefaultSize(), "");
    private volatile org.bukkit.inventory.Inventory openInventory;

    @Override
    public org.bukkit.inventory.PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public void openInventory(org.bukkit.inventory.Inventory other) {
        openInventory = other;
        if (online) {
            HostConsole.received(name, "[inventory opened] " + (other instanceof CraftInventory ? ((CraftInventory) other).getTitle() : ""));
        }
    }

    @Override
    public void closeInventory() {
        if (openInventory != null && online) {
            HostConsole.received(name, "[inventory closed]");
        }
        openInventory = null;
    }
}
