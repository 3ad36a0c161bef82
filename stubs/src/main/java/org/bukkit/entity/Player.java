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
