package com.prisarel.chat;

import br.com.valnono.legendchat.api.Legendchat;
import br.com.valnono.legendchat.api.events.BungeecordChatMessageEvent;
import br.com.valnono.legendchat.api.events.ChatMessageEvent;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.LegacyPublicMessageEvent;
import com.prisarel.chat.channel.LegacyChannel;

import java.util.HashMap;
import java.util.Map;

public class LegendchatBridge
implements LegacyMessageListener {

    private static String[] stringTable;
    private static String[] encodedStrings;
    private static int[] intTable;

    static {
        // Order matters: the integer table and key parts must exist before strings are decrypted
        // from them.
        ChatRelay.initConstants();
        ChatRelay.initKeyParts();
        ChatRelay.initStrings();
    }

    private static void initIntTable() {
        ChatRelay.constants = new int[12];
        ChatRelay.constants[0] = (0x96 ^ 0xBD) & ~(0x78 ^ 0x53);
        ChatRelay.constants[1] = StringCipher9.decodeOffset949Alt("\u03d5", (byte)102, 68).length();
        ChatRelay.constants[2] = AltStringDecoder.decodeAsciiAlt("\u009f\u00a0", (byte)102, 65).length();
        ChatRelay.constants[3] = StringShiftDecoder.decodeShiftMinus127("\u009f\u00a0\u00a1", (byte)102, 65).length();
        ChatRelay.constants[4] = 0x14 ^ 0x11;
        ChatRelay.constants[5] = -StringDecoder20.decodeOffset1212Alt("\u04dc", (byte)102, 70).length();
        ChatRelay.constants[6] = 0x4D ^ 9;
        ChatRelay.constants[7] = 0xAE ^ 0x9B;
        ChatRelay.constants[8] = 0xFB ^ 0xB6;
        ChatRelay.constants[9] = 0x52 ^ 0x7D ^ (0xDD ^ 0xA1);
        ChatRelay.constants[10] = 0xA1 ^ 0x91 ^ (0xC1 ^ 0xB4);
        ChatRelay.constants[11] = 11 + 11 - -4 + 159 ^ 121 + 55 - 85 + 86;
    }

    @Override
    public void handlePrivateMessage(LegacyPrivateMessageEvent privateMessageEvent, LegacyChat nChat2) {
        // Mirrors the private message into a Legendchat event so its listeners can cancel or
        // rewrite it.
        br.com.valnono.legendchat.api.events.PrivateMessageEvent privateMessageEvent2 = new br.com.valnono.legendchat.api.events.PrivateMessageEvent(privateMessageEvent.getSender(), privateMessageEvent.getTarget(), privateMessageEvent.getMessage());
        privateMessageEvent2.callEvt();
        // Results are copied back, so a Legendchat listener's cancel or edit applies to the
        // original message.
        privateMessageEvent.setCancelled(privateMessageEvent2.isCancelled());
        privateMessageEvent.setMessage(privateMessageEvent2.getMessage());
    }

    @Override
    public String getName() {
        return ChatRelay.decodedStrings[ChatRelay.constants[1]];
    }

    private static void initStringTable() {
        // The table size and both slot indexes come from the constants table, so it must be filled
        // first.
        ChatRelay.decodedStrings = new String[ChatRelay.constants[2]];
        ChatRelay.decodedStrings[ChatRelay.constants[0]] = ChatRelay.decryptString(ChatRelay.keyParts[ChatRelay.constants[0]], ChatRelay.keyParts[ChatRelay.constants[1]], 7613252324516911362L);
        ChatRelay.decodedStrings[ChatRelay.constants[1]] = ChatRelay.decryptString(ChatRelay.keyParts[ChatRelay.constants[2]], ChatRelay.keyParts[ChatRelay.constants[3]], 882901089926609426L);
        // Key parts are dropped after both strings are built, so this method can run only once.
        ChatRelay.keyParts = null;
    }

    @Override
    public void handlePublicMessage(LegacyPublicMessageEvent publicMessageEvent, LegacyChat nChat2) {
        // Holds the text of each fragment for Legendchat, keyed by fragment name.
        Map map = new HashMap<>();
        for (Map.Entry entry : publicMessageEvent.getFragments().entrySet()) {
            // Fragments whose key ends with this suffix are not passed to Legendchat.
            if (((String) entry.getKey()).endsWith(ChatRelay.decodedStrings[ChatRelay.constants[0]])) continue;
            map.put(entry.getKey(), ((MessageFragment) entry.getValue()).getContent().toLegacyText());
        }
        LegacyChannel channel = publicMessageEvent.getChannel();
        // The channel is looked up by Legendchat's own search, so it must have a matching channel
        // there.
        ChatMessageEvent chatMessageEvent = new ChatMessageEvent(Legendchat.searchLike(channel), publicMessageEvent.getSender(), publicMessageEvent.getMessage(), publicMessageEvent.getFormat(), publicMessageEvent.getRecipients(), map);
        chatMessageEvent.callEvt();
        publicMessageEvent.setCancelled(chatMessageEvent.isCancelled());
        publicMessageEvent.setMessage(chatMessageEvent.getMessage());
        publicMessageEvent.setRecipients(chatMessageEvent.getRecipients());
        publicMessageEvent.setFormat(chatMessageEvent.getFormat());
        // Tags set by Legendchat listeners are written back one by one and override existing tags
        // with the same key.
        for (Map.Entry entry : chatMessageEvent.getTags0().entrySet()) {
            publicMessageEvent.setTag((String) entry.getKey(), (String) entry.getValue());
        }
        // The cross-server event fires only when the channel, the censor settings and the bungee
        // mode setting all allow it.
        if (channel.isBungeecord() && BungeeSupport.isBungeecord() && nChat2.getNplugin().getSettings().getModeId() == ChatRelay.constants[1]) {
            BungeecordChatMessageEvent bungeecordChatMessageEvent = new BungeecordChatMessageEvent(publicMessageEvent.getMessage(), publicMessageEvent.getFormat(), publicMessageEvent.getRecipients(), map);
            bungeecordChatMessageEvent.setCancelled(publicMessageEvent.isCancelled());
            bungeecordChatMessageEvent.callEvt();
            // A cancel here overrides the earlier result, so the cross-server listeners get the
            // final say.
            publicMessageEvent.setCancelled(bungeecordChatMessageEvent.isCancelled());
            publicMessageEvent.setMessage(bungeecordChatMessageEvent.getMessage());
            publicMessageEvent.setFormat(bungeecordChatMessageEvent.getFormat());
            for (Map.Entry entry : bungeecordChatMessageEvent.getTags0().entrySet()) {
                publicMessageEvent.setTag((String) entry.getKey(), (String) entry.getValue());
            }
        }
        // The map is cleared after both events, so listeners must not keep a reference to it.
        map.clear();
    }
}
