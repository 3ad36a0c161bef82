// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.platform.bukkit.command;

import com.evvalia.plugins.cache.objects.User;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Whoever ran a command on a Bukkit server: a player or the console. */
public class BukkitSender {
    private final CommandSender sender;

    public BukkitSender(CommandSender sender) {
        this.sender = sender;
    }

    public CommandSender getCommandSender() { return sender; }

    public boolean isPlayer() { return sender instanceof Player; }

    public Player getPlayer() { return isPlayer() ? (Player) sender : null; }

    public boolean hasPermission(String permission) { return sender.hasPermission(permission); }

    public void sendMessage(String message) { sender.sendMessage(message); }

    /** The cached user of this sender, or null for the console and unknown players. */
    public User getCacheUser() { return User.findBy(sender.getName()); }
}
