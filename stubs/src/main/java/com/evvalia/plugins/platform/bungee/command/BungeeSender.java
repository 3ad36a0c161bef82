// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.platform.bungee.command;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/** Whoever ran a command on the proxy: a player or the console. */
public class BungeeSender {
    private final CommandSender sender;

    public BungeeSender(CommandSender sender) {
        this.sender = sender;
    }

    public CommandSender getCommandSender() { return sender; }

    public boolean isPlayer() { return sender instanceof ProxiedPlayer; }

    public void sendMessage(String message) { sender.sendMessage(TextComponent.fromLegacyText(message)); }
}
