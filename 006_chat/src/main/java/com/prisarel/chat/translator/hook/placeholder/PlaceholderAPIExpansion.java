package com.prisarel.chat.translator.hook.placeholder;

import com.prisarel.chat.ChatFormatPlugin;
import com.prisarel.chat.ChannelManager;
import com.prisarel.chat.nChat;

import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * nChat's expansion for PlaceholderAPI, registered by {@link com.prisarel.chat.PluginHooks} when
 * that plug-in is present: %name_tag% gives the value of the tag the chat registered under that
 * name ({@link ChannelManager#getCommand}) for an online player. No folder held it; written from
 * its callers.
 */
public class PlaceholderAPIExpansion extends PlaceholderExpansion {

    private final nChat plugin;

    public PlaceholderAPIExpansion(nChat plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return plugin.getName2().toLowerCase();
    }

    @Override
    public String getAuthor() {
        List<String> authors = plugin.getBukkitLoader().getDescription().getAuthors();
        return String.join(", ", authors);
    }

    @Override
    public String getVersion() {
        return plugin.getVersion();
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        Player online = player == null ? null : player.getPlayer();
        ChannelManager manager = plugin.getPlayerListener();
        ChatFormatPlugin tag = manager.getCommand(params);
        if (online == null || tag == null) {
            return null;
        }
        return manager.resolvePlaceholder(tag, online, params);
    }
}
