/*
 * Bridges this plugin's chat events to Legendchat events. A private message is re-fired as a
 * Legendchat PrivateMessageEvent. A public message is turned into a ChatMessageEvent, and in
 * proxied mode also into a BungeecordChatMessageEvent, with each result copied back onto the
 * original event. Static helpers fill the shared ListenerStrings tables and must run in order:
 * initIntConstants, then initFileNameParts, then initStrings. getName and the fragment filter read
 * from those tables.
 */
package com.prisarel.chat;

import br.com.valnono.legendchat.api.Legendchat;
import br.com.valnono.legendchat.api.events.BungeecordChatMessageEvent;
import br.com.valnono.legendchat.api.events.ChatMessageEvent;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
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

public class LegendchatListener implements LegacyMessageListener {

    private static String[] strings;
    private static int[] ints;
    private static String[] parts;

    @Override
    public void handlePrivateMessage(LegacyPrivateMessageEvent event, LegacyChat chat) {
        br.com.valnono.legendchat.api.events.PrivateMessageEvent legendEvent = new br.com.valnono.legendchat.api.events.PrivateMessageEvent(event.getSender(), event.getTarget(), event.getMessage());
        // Fires the event so Legendchat handlers can cancel it or rewrite the text; the next two
        // lines copy both results back onto the original event.
        legendEvent.callEvt();
        event.setCancelled(legendEvent.isCancelled());
        event.setMessage(legendEvent.getMessage());
    }

    private static void initFileNameParts() {
        // Reads the source file name of a stack frame chosen by constants[0], so initIntConstants
        // must already have run.
        String name = new Exception().getStackTrace()[ListenerStrings.constants[0]].getFileName();
        // Keeps the text after the first marker (skipping constants[1] more characters) up to the
        // last marker and splits it into the pieces initStrings reads; substring throws if the
        // markers are absent or out of order.
        ListenerStrings.fileNameParts = name.substring(name.indexOf(DividerText.stretch("", (byte) 102, 69)) + ListenerStrings.constants[1], name.lastIndexOf(TrailText.widen("", (byte) 102, 70))).split(BreakText.widen("", (byte) 102, 70));
    }
    
    private static void initIntConstants() {
        // Every later index into this table, from 0 to 11, depends on this allocation.
        ListenerStrings.constants = new int[12];
        ListenerStrings.constants[0] = (0x96 ^ 0xbd) & ~(0x78 ^ 0x53);
        // Some entries are lengths of strings returned by helper classes, so they are fixed only
        // once those helpers run.
        ListenerStrings.constants[1] = StringFiller.expand("", (byte) 1, 71).length();
        ListenerStrings.constants[2] = RowText.expand("", (byte) 1, 71).length();
        ListenerStrings.constants[3] = ColumnText.repeat("", (byte) 1, 68).length();
        ListenerStrings.constants[4] = 0x14 ^ 0x11;
        ListenerStrings.constants[5] = -IndentText.widen("", (byte) 1, 70).length();
        ListenerStrings.constants[6] = 0x4d ^ 9;
        ListenerStrings.constants[7] = 0xae ^ 0x9b;
        ListenerStrings.constants[8] = 0xfb ^ 0xb6;
        ListenerStrings.constants[9] = 0x52 ^ 0x7d ^ (0xdd ^ 0xa1);
        ListenerStrings.constants[10] = 0xa1 ^ 0x91 ^ (0xc1 ^ 0xb4);
        ListenerStrings.constants[11] = 11 + 11 - -4 + 159 ^ 121 + 55 - 85 + 86;
    }

    private static void initStrings() {
        // Sized by constants[2]; handlePublicMessage and getName read the two slots filled below.
        ListenerStrings.decrypted = new String[ListenerStrings.constants[2]];
        ListenerStrings.decrypted[ListenerStrings.constants[0]] = ListenerStrings.decrypt(ListenerStrings.fileNameParts[ListenerStrings.constants[0]], ListenerStrings.fileNameParts[ListenerStrings.constants[1]], 7613252324516911362L);
        ListenerStrings.decrypted[ListenerStrings.constants[1]] = ListenerStrings.decrypt(ListenerStrings.fileNameParts[ListenerStrings.constants[2]], ListenerStrings.fileNameParts[ListenerStrings.constants[3]], 882901089926609426L);
        // The pieces are dropped after use, so calling initStrings again without initFileNameParts
        // throws NullPointerException.
        ListenerStrings.fileNameParts = null;
    }

    @Override
    public void handlePublicMessage(PublicMessageEvent event, LegacyChat chat) {
        // Legendchat tags built from the message fragments
        Map<String, String> focus = new HashMap<>();
        // Maps each fragment key to its text, which becomes the Legendchat tag map.
        for (Map.Entry<String, MessageFragment> entry : event.getFragments().entrySet()) {
            // Fragments whose key ends with the first decrypted string get no tag.
            if (entry.getKey().endsWith(ListenerStrings.decrypted[ListenerStrings.constants[0]])) {
                continue;
            }
            focus.put(entry.getKey(), entry.getValue().getContent().getText());
        }
        LegacyChannel channel = event.getChannel();
        // Legendchat.searchLike finds the Legendchat channel matching this channel.
        ChatMessageEvent legendEvent = new ChatMessageEvent(Legendchat.searchLike(channel), event.getSender(), event.getMessage(), event.getFormat(), event.getRecipients(), focus);
        legendEvent.callEvt();
        event.setCancelled(legendEvent.isCancelled());
        event.setMessage(legendEvent.getMessage());
        event.setRecipients(legendEvent.getRecipients());
        event.setFormat(legendEvent.getFormat());
        // Tags set by Legendchat handlers overwrite same-named tags on the event.
        for (Map.Entry<String, String> tag : legendEvent.getTags0().entrySet()) {
            event.setTag(tag.getKey(), tag.getValue());
        }
        // The proxied event fires only when the channel and the server both use Bungeecord and the
        // mode id equals constants[1].
        if (channel.isBungeecord() && BungeeSupport.isBungeecord() && chat.getNplugin().getSettings().getModeId() == ListenerStrings.constants[1]) {
            BungeecordChatMessageEvent proxiedEvent = new BungeecordChatMessageEvent(event.getMessage(), event.getFormat(), event.getRecipients(), focus);
            // Carries the earlier cancellation forward so proxied handlers see it.
            proxiedEvent.setCancelled(event.isCancelled());
            proxiedEvent.callEvt();
            // Recipients are not copied back from the proxied event; only cancellation, message,
            // format and tags are.
            event.setCancelled(proxiedEvent.isCancelled());
            event.setMessage(proxiedEvent.getMessage());
            event.setFormat(proxiedEvent.getFormat());
            for (Map.Entry<String, String> tag : proxiedEvent.getTags0().entrySet()) {
                event.setTag(tag.getKey(), tag.getValue());
            }
        }
        focus.clear();
    }

    @Override
    public String getName() {
        // Null if initStrings has not run or decryption failed.
        return ListenerStrings.decrypted[ListenerStrings.constants[1]];
    }

    public static String decryptString(String encryptedText, String encryptionKey, long keyParam) {
        try {
            // The result depends on which class calls, because that class name feeds the key.
            String caller = Thread.currentThread().getStackTrace()[ListenerStrings.constants[2]].getClassName();
            // The character key also depends on the calling class name
            long dynamicKey = keyParam ^ (encryptedText.length() % ListenerStrings.constants[4] + (caller != null ? caller.hashCode() : 0));
            char[] decryptedChars = new char[encryptedText.length()];
            // The pre-increment puts the first character at index constants[5] + 1, and each
            // character is XORed with its index and the low 16 bits of dynamicKey.
            int idx = ListenerStrings.constants[5];
            for (char c : encryptedText.toCharArray()) {
                decryptedChars[++idx] = (char) (c ^ idx ^ dynamicKey);
            }

            Charset utf8 = StandardCharsets.UTF_8;
            // The digest and cipher names are built byte by byte from constants.
            byte[] aesMode = new byte[ListenerStrings.constants[3]];
            aesMode[ListenerStrings.constants[1]] = (byte) ListenerStrings.constants[6];
            aesMode[ListenerStrings.constants[2]] = (byte) ListenerStrings.constants[7];
            new String(aesMode, utf8);
            String decoded = new String(decryptedChars);
            aesMode[ListenerStrings.constants[0]] = (byte) ListenerStrings.constants[8];
            String hashAlg = new String(aesMode, utf8);
            byte[] cipherName = new byte[ListenerStrings.constants[3]];
            cipherName[ListenerStrings.constants[2]] = (byte) ListenerStrings.constants[9];
            cipherName[ListenerStrings.constants[0]] = (byte) ListenerStrings.constants[6];
            cipherName[ListenerStrings.constants[1]] = (byte) ListenerStrings.constants[10];
            String cipherAlg = new String(cipherName, utf8);
            // The key is the digest of the original keyParam in decimal followed by encryptionKey,
            // cut or zero-padded to constants[11] bytes.
            SecretKeySpec aesKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(hashAlg).digest(String.valueOf(keyParam + encryptionKey).getBytes(utf8)), ListenerStrings.constants[11]), cipherAlg);
            Cipher aesCipher = Cipher.getInstance(cipherAlg);
            aesCipher.init(ListenerStrings.constants[2], aesKey);
            // The XOR result is Base64 text; it is decoded, deciphered and read as UTF-8.
            return new String(aesCipher.doFinal(Base64.getDecoder().decode(decoded.getBytes(utf8))), utf8);
        } catch (Exception e) {
            // Any failure is printed and returns null.
            e.printStackTrace();
            return null;
        }
    }
}
