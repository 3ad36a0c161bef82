/*
 * Bridges this plugin's chat events to the legacychat event API. Each public or private message is
 * mirrored into a matching legacy event, which is fired, and the results are copied back. For
 * public messages, a second proxy event is fired under the listed conditions. Two strings are
 * resolved at run time from a two-slot table. The static initializer sizes the arrays and fills
 * the table before any handler can run. resolveString later decrypts each entry once on first use
 * and caches it.
 */
package com.prisarel.chat;

import br.com.valnono.legendchat.api.events.BungeecordChatMessageEvent;
import br.com.valnono.legendchat.api.events.ChatMessageEvent;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.channel.PublicChannel;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatEventListener implements ChatActionHandler {

    /**
     * Key pairs are combined by XOR at the call sites; tagIndex is never assigned, so it stays 0.
     */
    private static long tagKey, tagKeyMask, nameKey, nameKeyMask, initKey;
    private static int nameIndex, encryptedCount, cacheSize, tagIndex;
    private static String[] decrypted;
    private static String[] encrypted;

    static {
        tagKey = Long.reverse(4609583091821798877L);
        tagKeyMask = Long.reverse(6052837899185946624L);
        // Reversing the bits of Integer.MIN_VALUE, which has only bit 31 set, gives 1, so the name
        // lookup reads slot 1.
        nameIndex = Integer.reverse(Integer.MIN_VALUE);
        nameKey = Long.reverse(4609583091821798877L);
        nameKeyMask = Long.reverse(6052837899185946624L);
        // Int shift distances use only their low five bits: 102 becomes 6 and -102 becomes 26. So
        // 128>>>6 is 2, 128<<26 overflows to 0, and the cache holds 2 entries.
        decrypted = new String[cacheSize = 128 >>> 102 | 128 << -102];
        // 223 masks to 31, so 1>>>31 is 0; ~223+1 is -223, which masks to 1, so 1<<1 is 2. This
        // gives two encrypted slots, indices 0 and 1.
        encrypted = new String[encryptedCount = 1 >>> 223 | 1 << ~223 + 1];
        // Must follow the array allocations above, since it writes into the encrypted table.
        initStrings();
    }

    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat nChat) {
        Map<String, String> tags = new HashMap<>();
        // Copies the text of each sender piece into a plain map, except keys ending with the
        // string resolved from slot 0.
        for (Map.Entry<String, ComponentConverter2> entry : event.getSenderPieces().entrySet()) {
            if (!entry.getKey().endsWith(resolveString(tagIndex, tagKey ^ tagKeyMask))) {
                tags.put(entry.getKey(), entry.getValue().component().text());
            }
        }

        Set recipients = new HashSet<>(event.getRecipients());
        PublicChannel channel = event.getChannel();
        ChatMessageEvent coreEvt = new ChatMessageEvent(
                ChannelBridge.getInstance().cachedChannel(channel),
                event.getSender(),
                event.getMessage(),
                event.getFormat(),
                recipients,
                tags
        );
        // After firing, the cancel flag, message and format chosen by legacy listeners replace the
        // event's own.
        coreEvt.callEvt();
        event.setCancelled(coreEvt.isCancelled());
        event.setMessage(coreEvt.getMessage());
        event.setFormat(coreEvt.getFormat());

        // The proxy event fires only for proxy channels, when proxying is enabled and the proxy
        // mode setting equals 9.
        if (channel.isProxyChannel() && ChannelManager2.isProxyEnabled() && nChat.getProxySettings().getMode() == 9) {
            BungeecordChatMessageEvent coreProxyEvt = new BungeecordChatMessageEvent(
                    event.getMessage(),
                    event.getFormat(),
                    recipients,
                    tags
            );
            // Seeded with the current cancel state, so proxy listeners see whether the first event
            // already cancelled it.
            coreProxyEvt.setCancelled(event.isCancelled());
            coreProxyEvt.callEvt();
            event.setCancelled(coreProxyEvt.isCancelled());
            event.setMessage(coreProxyEvt.getMessage());
            event.setFormat(coreProxyEvt.getFormat());
        }

        // Writes back every tag, including values listeners changed in the shared map.
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            event.setTag(entry.getKey(), entry.getValue());
        }

        event.setRecipients(recipients);
        tags.clear();
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat nChat) {

    }

    /**
     * Target is passed in but not copied back; only cancel state and message flow back from the
     * legacy event.
     */
    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat nChat) {
        br.com.valnono.legendchat.api.events.PrivateMessageEvent coreEvt =
                new br.com.valnono.legendchat.api.events.PrivateMessageEvent(
                        event.getSender(),
                        event.getTarget(),
                        event.getMessage()
                );
        coreEvt.callEvt();
        event.setCancelled(coreEvt.isCancelled());
        event.setMessage(coreEvt.getMessage());
    }

    @Override
    public String getName() {
        // Reads slot 1 of the string table, decrypted on first call and cached afterwards.
        return resolveString(nameIndex, nameKey ^ nameKeyMask);
    }

    // Loads the encrypted string table
    private static void initStrings() {
        initKey = -4924979227832279044L;
        try {
            // Derives the 64-bit value whose eight bytes, most significant first, form the DES key
            // below.
            long key = initKey ^ 0x24233ab10f8cad95L;
            Cipher cipher = Cipher.getInstance(new String(
                new byte[] {},
                StandardCharsets.UTF_8
            ));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(
                new byte[] {},
                StandardCharsets.UTF_8
            ));
            DESKeySpec keySpec = new DESKeySpec(new byte[] {
                (byte) (key >>> 56),
                (byte) (key << 8 >>> 56),
                (byte) (key << 16 >>> 56),
                (byte) (key << 24 >>> 56),
                (byte) (key << 32 >>> 56),
                (byte) (key << 40 >>> 56),
                (byte) (key << 48 >>> 56),
                (byte) (key << 56 >>> 56)
            });
            Key desKey = keyFactory.generateSecret(keySpec);
            // Uses an all-zero 8-byte IV, matching the one used in decryptString.
            cipher.init(Cipher.DECRYPT_MODE, desKey, new IvParameterSpec(new byte[8]));
            // With steps fixed at 1, the body runs only for step 0, which fills both table slots.
            for (int step = 0, steps = 1; step < steps; step++) {
                switch (step) {
                    case 0:
                        encrypted[0] = StringDecoder15.decode("", (byte) 124, 69);
                        encrypted[1] = StringDecoder18.decode("", (byte) 124, 68);
                        continue;
                    case 1:
                        encrypted[0] = StringDecoder2.decode("", (byte) 124, 67);
                        encrypted[1] = StringDecoderB.decode("", (byte) 124, 65);
                        continue;
                    case 2:
                        encrypted[0] = MessageStringDecrypter.decrypt("", (byte) 124, 66);
                        continue;
                    case 4:
                        encrypted[0] = StringDecoder18.decodeAlternate("", (byte) 124, 66);
                        continue;
                    default:
                        continue;
                }
            }
        } catch (Throwable throwable) {
            // Any failure escapes the static initializer, so class initialization fails.
            throw rethrow(throwable);
        }
    }

    // Decrypts the string at the given index once and caches it
    private static String decryptString(int index, long key) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The two XORs amount to one XOR with the combined constant; the result's bytes become the
        // DES key.
        key ^= 0x002A;
        key ^= 0x24233ab10f8cad95L;
        // Decrypts only on the first request for an index. Later calls return the cached string
        // even if a different key is passed. An index outside 0 to 1 throws
        // ArrayIndexOutOfBoundsException.
        if (decrypted[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(
                    new byte[] {},
                    StandardCharsets.UTF_8
                ));
                keyFactory = SecretKeyFactory.getInstance(new String(
                    new byte[] {},
                    StandardCharsets.UTF_8
                ));
            } catch (Exception exception) {
                // Lookup failures are rethrown unchecked, with a message produced by the decoder.
                throw new RuntimeException(StringDecoderM.decode("", (byte) 121, 69));
            }
            DESKeySpec keySpec = new DESKeySpec(new byte[] {
                (byte) (key >>> 56),
                (byte) (key << 8 >>> 56),
                (byte) (key << 16 >>> 56),
                (byte) (key << 24 >>> 56),
                (byte) (key << 32 >>> 56),
                (byte) (key << 40 >>> 56),
                (byte) (key << 48 >>> 56),
                (byte) (key << 56 >>> 56)
            });
            Key secretKey = keyFactory.generateSecret(keySpec);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // The table entry is Base64 text; it is decoded to bytes, decrypted, and read back as
            // UTF-8.
            decrypted[index] = new String(
                cipher.doFinal(Base64.getDecoder().decode(encrypted[index])),
                StandardCharsets.UTF_8
            );
        }
        return decrypted[index];
    }

    // Passes decryption failures on unchanged, without declaring them
    private static String resolveString(int index, long key) {
        try {
            return decryptString(index, key);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * T is inferred as RuntimeException at call sites and the cast is erased, so the original
     * throwable, checked or not, is thrown unwrapped. The return type only lets callers write
     * throw rethrow(...) so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
