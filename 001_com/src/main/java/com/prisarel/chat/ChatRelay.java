package com.prisarel.chat;

import br.com.valnono.legendchat.api.Legendchat;
import br.com.valnono.legendchat.api.events.BungeecordChatMessageEvent;
import br.com.valnono.legendchat.api.events.ChatMessageEvent;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.LegacyPublicMessageEvent;
import com.prisarel.chat.channel.LegacyChannel;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ChatRelay implements LegacyMessageListener {

    static int[] constants;
    static String[] keyParts;
    static String[] decodedStrings;

    static {
        initConstants();
        initKeyParts();
        initStrings();
    }

    @Override
    public void handlePrivateMessage(LegacyPrivateMessageEvent event, LegacyChat LegacyChat) {
        br.com.valnono.legendchat.api.events.PrivateMessageEvent privateMessageEvent = new br.com.valnono.legendchat.api.events.PrivateMessageEvent(event.getSender(), event.getTarget(), event.getMessage());
        privateMessageEvent.callEvt();
        event.setCancelled(privateMessageEvent.isCancelled());
        event.setMessage(privateMessageEvent.getMessage());
    }

    static void initStrings() {
        ChatRelay.decodedStrings = new String[ChatRelay.constants[2]];
        ChatRelay.decodedStrings[ChatRelay.constants[0]] = ChatRelay.decryptString(ChatRelay.keyParts[ChatRelay.constants[0]], ChatRelay.keyParts[ChatRelay.constants[1]], 7613252324516911362L);
        ChatRelay.decodedStrings[ChatRelay.constants[1]] = ChatRelay.decryptString(ChatRelay.keyParts[ChatRelay.constants[2]], ChatRelay.keyParts[ChatRelay.constants[3]], 882901089926609426L);
        ChatRelay.keyParts = null;
    }

    @Override
    public String getName() {
        return ChatRelay.decodedStrings[ChatRelay.constants[1]];
    }

    static void initConstants() {
        ChatRelay.constants = new int[12];
        ChatRelay.constants[0] = (0x96 ^ 0xBD) & ~(0x78 ^ 0x53);
        ChatRelay.constants[1] = OldStringDecoder.decodeOffset949B("", (byte) 88, 65).length();
        ChatRelay.constants[2] = AltLowShiftDecoder.decodeLow("", (byte) 88, 68).length();
        ChatRelay.constants[3] = OldStringDecoder.decodeHighAlt("", (byte) 88, 71).length();
        ChatRelay.constants[4] = 0x14 ^ 0x11;
        ChatRelay.constants[5] = -StringDecoder17.decodeShift1212Alt("", (byte) 88, 71).length();
        ChatRelay.constants[6] = 0x4D ^ 0x9;
        ChatRelay.constants[7] = 0xAE ^ 0x9B;
        ChatRelay.constants[8] = 0xFB ^ 0xB6;
        ChatRelay.constants[9] = 0x52 ^ 0x7D ^ (0xDD ^ 0xA1);
        ChatRelay.constants[10] = 0xA1 ^ 0x91 ^ (0xC1 ^ 0xB4);
        ChatRelay.constants[11] = 11 + 11 - -4 + 159 ^ 121 + 55 - 85 + 86;
    }

    static void initKeyParts() {
        // the encrypted parts are carried in the source file name recorded for this class
        String fileName = new Exception().getStackTrace()[ChatRelay.constants[0]].getFileName();
        String interesting = fileName.substring(fileName.indexOf(StringDecoderA.decodeStartMarker("", (byte) 98, 65)) + ChatRelay.constants[1], fileName.lastIndexOf(PackedStringDecoder.decodeMidAlt("", (byte) 98, 68)));
        ChatRelay.keyParts = interesting.split(PackedStringDecoder.decodeHighAlt("", (byte) 98, 71));
    }

    @Override
    public void handlePublicMessage(LegacyPublicMessageEvent event, LegacyChat LegacyChat) {
        Map<String, String> componentsFromFragments = new HashMap<String, String>();
        for (Map.Entry<String, MessageFragment> entry : event.getFragments().entrySet()) {
            if (entry.getKey().endsWith(ChatRelay.decodedStrings[ChatRelay.constants[0]])) continue;
            componentsFromFragments.put(entry.getKey(), entry.getValue().getContent().toLegacyText());
        }
        LegacyChannel channel = event.getChannel();
        ChatMessageEvent chatMessageEvent = new ChatMessageEvent(Legendchat.searchLike(channel), event.getSender(), event.getMessage(), event.getFormat(), event.getRecipients(), componentsFromFragments);
        chatMessageEvent.callEvt();
        event.setCancelled(chatMessageEvent.isCancelled());
        event.setMessage(chatMessageEvent.getMessage());
        event.setRecipients(chatMessageEvent.getRecipients());
        event.setFormat(chatMessageEvent.getFormat());
        for (Map.Entry<String, String> tag : chatMessageEvent.getTags0().entrySet()) {
            event.setTag(tag.getKey(), tag.getValue());
        }
        if (channel.isBungeecord() && BungeeSupport.isBungeecord() && LegacyChat.getNplugin().getSettings().getModeId() == ChatRelay.constants[1]) {
            BungeecordChatMessageEvent bungeecordChatMessageEvent = new BungeecordChatMessageEvent(event.getMessage(), event.getFormat(), event.getRecipients(), componentsFromFragments);
            bungeecordChatMessageEvent.setCancelled(event.isCancelled());
            bungeecordChatMessageEvent.callEvt();
            event.setCancelled(bungeecordChatMessageEvent.isCancelled());
            event.setMessage(bungeecordChatMessageEvent.getMessage());
            event.setFormat(bungeecordChatMessageEvent.getFormat());
            for (Map.Entry<String, String> tag : bungeecordChatMessageEvent.getTags0().entrySet()) {
                event.setTag(tag.getKey(), tag.getValue());
            }
        }
        componentsFromFragments.clear();
    }

    public static String decryptString(String encrypted, String keyPart, long seed) {
        try {
            StackTraceElement element = Thread.currentThread().getStackTrace()[ChatRelay.constants[2]];
            // the seed is mixed with the calling class name before the text is XOR-decoded
            long interesting = seed ^ (encrypted.length() % ChatRelay.constants[4]) + (element.getClassName() != null ? element.getClassName() : "").hashCode();
            char[] chars = new char[encrypted.length()];
            int i = ChatRelay.constants[5];
            for (char c : encrypted.toCharArray()) chars[++i] = (char) (c ^ i ^ interesting);
            Charset utf8 = StandardCharsets.UTF_8;
            byte[] encodedB64 = new byte[ChatRelay.constants[3]];
            encodedB64[ChatRelay.constants[1]] = (byte) ChatRelay.constants[6];
            encodedB64[ChatRelay.constants[2]] = (byte) ChatRelay.constants[7];
            String b64 = new String(chars);
            encodedB64[ChatRelay.constants[0]] = (byte) ChatRelay.constants[8];
            String alg = new String(encodedB64, utf8);
            encodedB64[ChatRelay.constants[2]] = (byte) ChatRelay.constants[9];
            encodedB64[ChatRelay.constants[0]] = (byte) ChatRelay.constants[6];
            encodedB64[ChatRelay.constants[1]] = (byte) ChatRelay.constants[10];
            String cipherAlg = new String(encodedB64, utf8);
            byte[] keyBytes = MessageDigest.getInstance(alg).digest(String.valueOf(new StringBuilder().append(seed).append(keyPart)).getBytes(utf8));
            keyBytes = Arrays.copyOf(keyBytes, ChatRelay.constants[11]);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, cipherAlg);
            Cipher cipher = Cipher.getInstance(cipherAlg);
            cipher.init(ChatRelay.constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(b64.getBytes(utf8))), utf8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
