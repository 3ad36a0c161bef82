// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.plugin.messaging.PluginMessageRecipient;

/** An online player. */
public interface Player extends HumanEntity, OfflinePlayer, PluginMessageRecipient {
    String getDisplayName();

    void setDisplayName(String name);

    InetSocketAddress getAddress();

    /** Says the text as this player: a chat message, or a command when it starts with '/'. */
    void chat(String message);

    boolean performCommand(String command);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void kickPlayer(String message);

    /** Whether this player sees the other one (not hidden from this player). */
    boolean canSee(Player player);

    /** Shows a title and subtitle on the player's screen (times in ticks). */
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    /** Clears the title on the player's screen. */
    void resetTitle();

    /** Paper: sends an Adventure component (Paper's players are Adventure audiences). */
    void sendMessage(net.kyori.adventure.text.Component message);

    /** Paper/Folia: the scheduler that runs tasks on this player's thread. */
    io.papermc.paper.threadedregions.scheduler.EntityScheduler getScheduler();

    Spigot spigot();

    /** Spigot's component messaging. */
    class Spigot {
        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void sendMessage(BaseComponent component) {
            sendMessage(new BaseComponent[] {component});
        }

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
