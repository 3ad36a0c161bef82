package com.prisarel.chat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.channel.PrivateChannel;
import com.prisarel.chat.channel.PublicChannel;

import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The proxy network as a Bukkit server sees it, and this server's link to it. nChat creates it in
 * proxy mode and binds it to the proxy's plug-in channels; the proxy hands each frame a server sends
 * on to every other server. A frame is JSON (PacketCodec) with its type and its values: a public
 * message of a proxy channel (the channel, its pieces, the sender), the players of a server, a
 * private message at its stage, or why a private message's target can't receive it. Incoming frames
 * fill the players on the other servers (name, id, server, whether they may be ignored), by name and
 * by id, and reach the dispatcher as proxied messages. No folder held it; written from its callers
 * (nChat, the public and private message handlers, the private message, reply and ignore commands,
 * the caps filter) and from the older form's proxy link, with 006's own serializers.
 */
public class ChatMessageListener implements PluginMessageListener {

    // The frames' types and keys and the proxy's plug-in channel are hidden strings of the proxy
    // link: 0 type; 1-4 the types (public, players, private, rejected); 5 channel; 6 pieces;
    // 7-10 sender id, name, display name, server; 11 players; 12-14 a player's name, id, unignorable;
    // 15-16 target id, name; 17 stage; 18 formats; 19 reason; 20 message; 21 the plug-in channel.
    private static final String[] strings = new String[22];

    static {
        for (int i = 0; i < strings.length; i++) {
            strings[i] = StringDecoderF.restore("", (byte) 69, 64 + i);
        }
    }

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

    private String serverName() {
        return plugin.getChatRefresher().getName2().getName();
    }

    private JSONObject frame(int type) {
        return new JSONObject().put(strings[0], strings[type]);
    }

    private void send(JSONObject frame) {
        plugin.getCoreSettings().dispatch(ChatMode.PRIMARY, strings[21], PacketCodec.encodeJson(frame, false));
    }

    /** Hands a message of a proxy channel, as this server formatted it, to the other servers. */
    public void sendPublic(PublicChannel channel, Player sender, MessagePiece[] pieces) {
        JSONObject frame = frame(1)
                .put(strings[5], new PublicChannelSerializer().toJsonArray(channel))
                .put(strings[6], new TagSerializer().serializePieces(pieces))
                .put(strings[7], sender.getUniqueId().toString())
                .put(strings[8], sender.getName())
                .put(strings[9], sender.getDisplayName())
                .put(strings[10], serverName());
        send(frame);
    }

    /** Tells the other servers who plays on this one; a player who is leaving is left out. */
    public void sendPlayers(Player leaving) {
        JSONArray players = new JSONArray();
        for (Player player : plugin.getScheduler().getOnlinePlayers()) {
            if (player != leaving) {
                players.put(new JSONObject().put(strings[12], player.getName()).put(strings[13], player.getUniqueId().toString())
                        .put(strings[14], IgnoreCommand.isUnignorable(player)));
            }
        }
        send(frame(2).put(strings[10], serverName()).put(strings[11], players));
    }

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        JSONObject frame = PacketCodec.decodeJson(message);
        String type = frame.optString(strings[0]);
        if (type.equals(strings[1])) {
            receivePublic(frame);
        } else if (type.equals(strings[2])) {
            receivePlayers(frame);
        } else if (type.equals(strings[3])) {
            receivePrivate(frame);
        } else if (type.equals(strings[4])) {
            receiveRejected(frame);
        }
    }

    private void receivePublic(JSONObject frame) {
        PublicChannel channel = new PublicChannelSerializer().fromJsonArray(frame.getJSONArray(strings[5]));
        MessageTag[] tags = new TagSerializer().parseComponents(frame.getJSONArray(strings[6]));
        plugin.getChatListener().sendProxyPublic(channel, UUID.fromString(frame.getString(strings[7])), frame.getString(strings[8]),
                frame.optString(strings[9], null), frame.optString(strings[10], null), channel.isHighlight(), event -> {
                    for (MessageTag tag : tags) {
                        event.setTag(tag.key(), tag.component());
                    }
                });
    }

    private void receivePlayers(JSONObject frame) {
        String server = frame.getString(strings[10]);
        playersByUuid.values().removeIf(entry -> server.equals(entry.getToken()));
        playersByName.values().removeIf(entry -> server.equals(entry.getToken()));
        JSONArray players = frame.getJSONArray(strings[11]);
        for (int i = 0; i < players.length(); i++) {
            JSONObject player = players.getJSONObject(i);
            ChatChannel entry = new ChatChannel(player.getString(strings[12]), UUID.fromString(player.getString(strings[13])), server,
                    player.getBoolean(strings[14]));
            playersByUuid.put(entry.getUuid(), entry);
            playersByName.put(entry.getName().toLowerCase(), entry);
        }
    }

    /*
     * A private message across servers (PrivateMessageHandler, by stage): the sender's server hands
     * the message on (stage 0), the target's server delivers it (stage 1) and hands it back (stage 2)
     * for the sender's server (stage 3); or the target's server tells why the target can't receive it
     * (0 offline, 1 messages off, 2 ignoring, 3 not logged in).
     */

    private void sendPrivate(ProxyPrivateMessageEvent event, boolean toTarget) {
        ProxyPrivateMessageEvent.Type type = toTarget ? ProxyPrivateMessageEvent.Type.TARGET : ProxyPrivateMessageEvent.Type.SENDER;
        JSONArray formats = new JSONArray().put(toTarget ? "" : event.getFormat(type)).put(toTarget ? event.getFormat(type) : "").put(event.getSpyFormat());
        JSONObject frame = frame(3)
                .put(strings[5], new PrivateChannelCodec().toJson(event.getChannel()))
                .put(strings[6], new TagSerializer().serializePieces(event.getPieces(type).toMessagePiece()))
                .put(strings[7], event.getSenderId().toString())
                .put(strings[8], event.getSender())
                .put(strings[15], event.getTargetId().toString())
                .put(strings[16], event.getTarget())
                .put(strings[20], event.getMessage())
                .put(strings[10], event.getServerName())
                .put(strings[17], event.getStage() + 1)
                .put(strings[18], formats);
        send(frame);
    }

    /** Stage 0: hands the sender's message on to the target's server. */
    public void onBefore(ProxyPrivateMessageEvent event) {
        sendPrivate(event, true);
    }

    /** Stage 1: tells the sender's server that the target can't receive the message, and why (code). */
    public void reject(ProxyPrivateMessageEvent event, int reason) {
        send(frame(4).put(strings[8], event.getSender()).put(strings[16], event.getTarget()).put(strings[19], reason));
    }

    /** Stage 2: hands the delivered message back to the sender's server. */
    public void onAfter(ProxyPrivateMessageEvent event) {
        sendPrivate(event, false);
    }

    private void receivePrivate(JSONObject frame) {
        int stage = frame.getInt(strings[17]);
        boolean toTarget = stage == ProxyPrivateMessageEvent.STAGE_SENDER_TO_TARGET;
        String sender = frame.getString(strings[8]);
        String target = frame.getString(strings[16]);
        // only the server of the player the frame is for takes it
        if (plugin.getEventBus().getPlayerByName(toTarget ? target : sender) == null) {
            return;
        }
        PrivateChannel channel = new PrivateChannelCodec().fromJson(frame.getJSONArray(strings[5]));
        MessageTag[] tags = new TagSerializer().parseComponents(frame.getJSONArray(strings[6]));
        JSONArray formats = frame.getJSONArray(strings[18]);
        ProxyPrivateMessageEvent.Type type = toTarget ? ProxyPrivateMessageEvent.Type.TARGET : ProxyPrivateMessageEvent.Type.SENDER;
        plugin.getChatListener().sendProxyTellWithFormats(channel, UUID.fromString(frame.getString(strings[7])),
                UUID.fromString(frame.getString(strings[15])), sender, target, frame.getString(strings[20]), frame.optString(strings[10], null),
                stage, formats.getString(0), formats.getString(1), formats.getString(2), event -> {
                    for (MessageTag tag : tags) {
                        event.setTag(tag.key(), tag.component(), type);
                        event.setTag(tag.key(), tag.component(), ProxyPrivateMessageEvent.Type.SPY);
                    }
                });
    }

    private void receiveRejected(JSONObject frame) {
        ChatUser sender = plugin.getEventBus().getPlayerByName(frame.getString(strings[8]));
        if (sender == null) {
            return;
        }
        Messages[] reasons = {Messages.PLAYER_OFFLINE, Messages.TARGET_MESSAGES_DISABLED, Messages.TARGET_IGNORING, Messages.TARGET_NOT_LOGGED_IN};
        ((Player) sender.provide()).sendMessage(reasons[frame.getInt(strings[19])].format(frame.getString(strings[16])));
    }
}
