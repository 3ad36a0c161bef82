package com.prisarel.chat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;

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

    /*
     * The proxy side of a private message across servers (PrivateMessageHandler, by stage): the
     * sender's server hands the message on to the proxy (stage 0), the target's server tells it why
     * the target can't receive it (0 offline, 1 messages off, 2 ignoring, 3 not logged in) or hands the
     * delivered message back (stage 2). The frames' keys and the proxy's plug-in channel are hidden
     * strings of the proxy classes, so no frame can be written here: each stops with an exception,
     * which ChatDispatcher logs.
     */

    /** Stage 0: hands the sender's message on to the proxy. */
    public void onBefore(ProxyPrivateMessageEvent event) {
        throw new UnsupportedOperationException("proxy frame keys are hidden strings: " + event);
    }

    /** Stage 1: tells the proxy that the target can't receive the message, and why (code). */
    public void reject(ProxyPrivateMessageEvent event, int reason) {
        throw new UnsupportedOperationException("proxy frame keys are hidden strings: " + reason + " " + event);
    }

    /** Stage 2: hands the delivered message back to the proxy for the sender's server. */
    public void onAfter(ProxyPrivateMessageEvent event) {
        throw new UnsupportedOperationException("proxy frame keys are hidden strings: " + event);
    }
}
