// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageRecipient;
import org.bukkit.scheduler.BukkitScheduler;

/** The running game server. */
public interface Server extends PluginMessageRecipient {
    String getName();

    String getVersion();

    String getBukkitVersion();

    Collection<? extends Player> getOnlinePlayers();

    int getMaxPlayers();

    int getPort();

    boolean getOnlineMode();

    Player getPlayer(String name);

    Player getPlayerExact(String name);

    Player getPlayer(UUID id);

    OfflinePlayer getOfflinePlayer(String name);

    OfflinePlayer getOfflinePlayer(UUID id);

    int broadcastMessage(String message);

    int broadcast(String message, String permission);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ServicesManager getServicesManager();

    Messenger getMessenger();

    List<World> getWorlds();

    World getWorld(String name);

    World getWorld(UUID uid);

    PluginCommand getPluginCommand(String name);

    boolean dispatchCommand(CommandSender sender, String commandLine) throws CommandException;

    ConsoleCommandSender getConsoleSender();

    Logger getLogger();

    boolean isPrimaryThread();

    void shutdown();

    /** A new empty inventory of the type's size, owned by the holder, shown with the title. */
    org.bukkit.inventory.Inventory createInventory(org.bukkit.inventory.InventoryHolder owner,
            org.bukkit.event.inventory.InventoryType type, String title);
}
