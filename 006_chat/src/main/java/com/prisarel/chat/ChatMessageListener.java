package com.prisarel.chat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

/**
 * The proxy network as a Bukkit server sees it: the players on the other servers behind the proxy
 * (name, id, server, whether they may be ignored), by name and by id. nChat creates it in proxy
 * mode and binds it to the proxy's plug-in channels. No folder held it; written from its callers
 * (nChat, the private message, reply and ignore commands, the caps filter), with their members only.
 */
public class ChatMessageListener implements PluginMessageListener {

    private final nChat plugin;
    private final Map<String, ChatChannel> playersByName = new ConcurrentHashMap<>();
    private final Map<UUID, ChatChannel> playersByUuid = new ConcurrentHashMap<>();

    public ChatMessageListener(nChat plugin) {
        this.plugin = plugin;
    }

    /** Players on the other servers, by lower-case name. */
    public Map<String, ChatChannel> getPlayersByName() {
        return playersByName;
    }

    /** Players on the other servers, by id. */
    public Map<UUID, ChatChannel> getPlayersByUuid() {
        return playersByUuid;
    }

    /**
     * A frame from the proxy. The keys of the proxy's messages are among the hidden strings of the
     * proxy classes, so their values (the player list, proxied chat) can't be read here: the frame is
     * decoded and left unread.
     */
    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        PacketCodec.decodeJson(message);
    }
}
