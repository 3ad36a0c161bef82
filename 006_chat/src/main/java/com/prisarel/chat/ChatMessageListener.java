package com.prisarel.chat;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.SneakyThrows;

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
 * on to every other server, with the proxy's name of that server ahead of it
 * ({@link PacketCodec#stamp}). A frame is JSON (PacketCodec) with its type and its values: a public
 * message of a proxy channel (the channel, its pieces, the sender, the text), the players of a server, a
 * private message at its stage, or why a private message's target can't receive it. Incoming frames
 * fill the players on the other servers (name, id, server, whether they may be ignored), by name and
 * by id, and reach the dispatcher as proxied messages. No folder held it; written from its callers
 * (nChat, the public and private message handlers, the private message, reply and ignore commands,
 * the caps filter) and from the older form's proxy link, with 006's own serializers.
 */
public class ChatMessageListener implements PluginMessageListener {

    // The frames' types and keys are hidden strings of the proxy link: 0 type; 1-4 the types (public,
    // players, private, rejected); 5 channel; 6 pieces; 7-9 sender id, name, display name;
    // 10 players; 11-13 a player's name, id, unignorable; 14-15 target id, name; 16 stage;
    // 17 formats; 18 reason; 19 message.
    private static final String[] strings = new String[20];
    private static final String[] encryptedStrings = new String[20];
    private static long cipherKey;

    static {
        initStrings();
    }

    private final nChat plugin;
    /** The proxy's plug-in channel nChat binds this listener to. */
    private final String channel;
    private final Map<String, ChatChannel> playersByName = new ConcurrentHashMap<>();
    private final Map<UUID, ChatChannel> playersByUuid = new ConcurrentHashMap<>();

    public ChatMessageListener(nChat plugin, String channel) {
        this.plugin = plugin;
        this.channel = channel;
    }

    /** Players on the other servers, by lower-case name. */
    public Map<String, ChatChannel> getPlayersByName() {
        return playersByName;
    }

    /** Players on the other servers, by id. */
    public Map<UUID, ChatChannel> getPlayersByUuid() {
        return playersByUuid;
    }

    private JSONObject frame(int type) {
        return new JSONObject().put(strings[0], strings[type]);
    }

    private void send(JSONObject frame) {
        plugin.getCoreSettings().dispatch(ChatMode.PRIMARY, channel, PacketCodec.encodeJson(frame, false));
    }

    /** Hands a message of a proxy channel, as this server formatted it, to the other servers. */
    public void sendPublic(PublicChannel channel, Player sender, MessagePiece[] pieces, String message) {
        JSONObject frame = frame(1)
                .put(strings[5], new PublicChannelSerializer().toJsonArray(channel))
                .put(strings[6], new TagSerializer().serializePieces(pieces))
                .put(strings[7], sender.getUniqueId().toString())
                .put(strings[8], sender.getName())
                .put(strings[9], sender.getDisplayName())
                .put(strings[19], message);
        send(frame);
    }

    /** Tells the other servers who plays on this one; a player who is leaving is left out. */
    public void sendPlayers(Player leaving) {
        JSONArray players = new JSONArray();
        for (Player player : plugin.getScheduler().getOnlinePlayers()) {
            if (player != leaving) {
                players.put(new JSONObject().put(strings[11], player.getName()).put(strings[12], player.getUniqueId().toString())
                        .put(strings[13], IgnoreCommand.isUnignorable(player)));
            }
        }
        send(frame(2).put(strings[10], players));
    }

    @Override
    @SneakyThrows
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
        String server = in.readUTF();
        JSONObject frame = PacketCodec.decodeJson(in.readAllBytes());
        String type = frame.optString(strings[0]);
        if (type.equals(strings[1])) {
            receivePublic(frame);
        } else if (type.equals(strings[2])) {
            receivePlayers(frame, server);
        } else if (type.equals(strings[3])) {
            receivePrivate(frame, server);
        } else if (type.equals(strings[4])) {
            receiveRejected(frame);
        }
    }

    private void receivePublic(JSONObject frame) {
        PublicChannel channel = new PublicChannelSerializer().fromJsonArray(frame.getJSONArray(strings[5]));
        MessageTag[] tags = new TagSerializer().parseComponents(frame.getJSONArray(strings[6]));
        plugin.getChatListener().sendProxyPublic(channel, UUID.fromString(frame.getString(strings[7])), frame.getString(strings[8]),
                frame.optString(strings[9], null), frame.getString(strings[19]), channel.isHighlight(), event -> {
                    for (MessageTag tag : tags) {
                        event.setTag(tag.key(), tag.component());
                    }
                });
    }

    /** The players of the server the proxy names {@code server}, in place of those it had. */
    private void receivePlayers(JSONObject frame, String server) {
        playersByUuid.values().removeIf(entry -> server.equals(entry.getToken()));
        playersByName.values().removeIf(entry -> server.equals(entry.getToken()));
        JSONArray players = frame.getJSONArray(strings[10]);
        for (int i = 0; i < players.length(); i++) {
            JSONObject player = players.getJSONObject(i);
            ChatChannel entry = new ChatChannel(player.getString(strings[11]), UUID.fromString(player.getString(strings[12])), server,
                    player.getBoolean(strings[13]));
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
                .put(strings[14], event.getTargetId().toString())
                .put(strings[15], event.getTarget())
                .put(strings[19], event.getMessage())
                .put(strings[16], event.getStage() + 1)
                .put(strings[17], formats);
        send(frame);
    }

    /** Stage 0: hands the sender's message on to the target's server. */
    public void onBefore(ProxyPrivateMessageEvent event) {
        sendPrivate(event, true);
    }

    /** Stage 1: tells the sender's server that the target can't receive the message, and why (code). */
    public void reject(ProxyPrivateMessageEvent event, int reason) {
        send(frame(4).put(strings[8], event.getSender()).put(strings[15], event.getTarget()).put(strings[18], reason));
    }

    /** Stage 2: hands the delivered message back to the sender's server. */
    public void onAfter(ProxyPrivateMessageEvent event) {
        sendPrivate(event, false);
    }

    private void receivePrivate(JSONObject frame, String server) {
        int stage = frame.getInt(strings[16]);
        boolean toTarget = stage == ProxyPrivateMessageEvent.STAGE_SENDER_TO_TARGET;
        String sender = frame.getString(strings[8]);
        String target = frame.getString(strings[15]);
        // only the server of the player the frame is for takes it
        if (plugin.getEventBus().getPlayerByName(toTarget ? target : sender) == null) {
            return;
        }
        PrivateChannel channel = new PrivateChannelCodec().fromJson(frame.getJSONArray(strings[5]));
        MessageTag[] tags = new TagSerializer().parseComponents(frame.getJSONArray(strings[6]));
        JSONArray formats = frame.getJSONArray(strings[17]);
        ProxyPrivateMessageEvent.Type type = toTarget ? ProxyPrivateMessageEvent.Type.TARGET : ProxyPrivateMessageEvent.Type.SENDER;
        plugin.getChatListener().sendProxyTellWithFormats(channel, UUID.fromString(frame.getString(strings[7])),
                UUID.fromString(frame.getString(strings[14])), sender, target, frame.getString(strings[19]), server,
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
        ((Player) sender.provide()).sendMessage(reasons[frame.getInt(strings[18])].format(frame.getString(strings[15])));
    }

    @SneakyThrows
    private static void initStrings() {
        cipherKey = -6018251247373829170L;
        Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        long key = cipherKey ^ 0x3fa61c58d2e7094bL;
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (key >>> 56);
        for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
        }
        cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
        for (int i = 0; i < strings.length; i++) {
            encryptedStrings[i] = StringDecoderF.restore("", (byte) 69, 64 + i);
            strings[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[i])), StandardCharsets.UTF_8);
        }
    }
}
