/*
 * Adapts chat formats to PlaceholderAPI for a Bukkit chat plugin: message events have their format
 * strings rewritten by translatePlaceholders, and format() and replacePlaceholders expand
 * placeholders for a given player. Every literal the class needs, including the placeholder regex,
 * comes from lookupString. lookupString links one cached call site per index to the static method
 * a, which Base64-decodes and decrypts the entry in encrypted and caches the result in decoded.
 * The static initializer must fill encrypted before TEXT and PLACEHOLDER_PATTERN are resolved,
 * because a reads that array on first use of each index.
 */
package com.prisarel.chat.translator.hook.placeholder;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.nChat;
import com.prisarel.chat.StringDecoderC;
import com.prisarel.chat.StringDecoder10Helper6;
import com.prisarel.chat.StringDecoderK;
import com.prisarel.chat.PlaceholderReplacer;
import com.prisarel.chat.ChatFormatter;
import com.prisarel.chat.ByteStringCodecTwelve;
import com.prisarel.chat.StringDecoder14;
import com.prisarel.chat.ChatFormatter2;
import com.prisarel.chat.StringDecoderI;
import com.prisarel.chat.StringDecoder19Helper6;
import com.prisarel.chat.ChatTextDecoderTen;
import com.prisarel.chat.ChatTextDecoderOne;
import com.prisarel.chat.StringDecoder17Helper6;
import com.prisarel.chat.StringDecoder12Helper6;
import com.prisarel.chat.StringDecoderB;
import com.prisarel.chat.ModeStrings;
import com.prisarel.chat.ByteStringCodecSix;
import com.prisarel.chat.StringDecoder5;
import com.prisarel.chat.BroadcastLiterals;
import com.prisarel.chat.StringDecryptorE;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public class PlaceholderTranslator implements PlaceholderReplacer, ChatFormatter {

    // Keys passed to the string decoder
    private static final long COMBINED_KEY = Long.reverse(-5471392309327716401L) ^ Long.reverse(5188146770730811392L);
    private static final long DIRECT_KEY = Long.reverse(-283245538596905009L);

    // One linked call site per encrypted string index
    private static final CallSite[] callSites = new CallSite[10];

    /**
     * Decryption results, filled on the first request for each index and returned as they are
     * afterwards.
     */
    private static String[] decoded;
    private static String[] encrypted;
    private static long keySeed;
    private static final String TEXT;

    /**
     * translatePlaceholders reads matcher.group(1), so this expression needs at least one
     * capturing group.
     */
    public static final Pattern PLACEHOLDER_PATTERN;

    static {
        // Both arrays must exist before loadEncryptedStrings writes to encrypted and before the
        // two lookups below call a.
        decoded = new String[10];
        encrypted = new String[10];
        loadEncryptedStrings();
        TEXT = lookupString(8, COMBINED_KEY);
        PLACEHOLDER_PATTERN = Pattern.compile(lookupString(9, DIRECT_KEY));
    }

    private static void loadEncryptedStrings() {
        try {
            keySeed = -866399806205097939L;
            // The key is unpacked most significant byte first. For 0x0102030405060708 the loop
            // gives {1,2,3,4,5,6,7,8}, because shifting left by i*8 and then unsigned right by 56
            // isolates byte i.
            long key = keySeed ^ 0xb679e3b60c9e6112L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, used with an all-zero eight-byte IV.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int parts = 1;
            for (int part = 0; part < parts; part++) {
                switch (part) {
                    case 0:
                        encrypted[0] = ByteStringCodecTwelve.unmask("", (byte) 107, 69);
                        encrypted[1] = BroadcastLiterals.unscramble("", (byte) 107, 68);
                        encrypted[2] = StringDecryptorE.unscramble("", (byte) 107, 68);
                        encrypted[3] = ChatTextDecoderTen.decrypt("", (byte) 107, 66);
                        encrypted[4] = ChatTextDecoderOne.unscramble("", (byte) 107, 68);
                        encrypted[5] = ChatTextDecoderTen.unscramble("", (byte) 107, 68);
                        encrypted[6] = StringDecoderK.reveal("", (byte) 107, 70);
                        encrypted[7] = StringDecoderI.unmask("", (byte) 107, 69);
                        encrypted[8] = StringDecoder19Helper6.decode("", (byte) 107, 65);
                        encrypted[9] = ByteStringCodecTwelve.decrypt("", (byte) 107, 66);
                        break;
                    case 1:
                        encrypted[0] = StringDecoderB.decipher("", (byte) 107, 67);
                        encrypted[1] = StringDecoder10Helper6.unscramble("", (byte) 107, 68);
                        encrypted[2] = ModeStrings.decipher("", (byte) 107, 67);
                        encrypted[3] = ByteStringCodecSix.decrypt("", (byte) 107, 66);
                        encrypted[4] = StringDecoder19Helper6.decode("", (byte) 107, 65);
                        encrypted[5] = ByteStringCodecSix.decode("", (byte) 107, 65);
                        encrypted[6] = StringDecoder5.decrypt("", (byte) 107, 66);
                        encrypted[7] = ChatTextDecoderOne.reveal("", (byte) 107, 70);
                        encrypted[8] = StringDecoder10Helper6.reveal("", (byte) 107, 70);
                        encrypted[9] = ByteStringCodecSix.decrypt("", (byte) 107, 66);
                        break;
                    case 2:
                        encrypted[0] = StringDecoder12Helper6.decipher("", (byte) 107, 67);
                        break;
                    case 4:
                        encrypted[0] = StringDecoderB.reveal("", (byte) 107, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, checked or not, so a failure here aborts
            // class initialization.
            throw rethrow(thrown);
        }
    }

    @Override
    public String replacePlaceholders(Player player, String format) {
        // PlaceholderAPI returns the text with any recognized placeholders filled in for this
        // player.
        String replaced = PlaceholderAPI.setPlaceholders(player, format);
        // If nothing was substituted, the original text is returned without further processing.
        // Otherwise the expanded text goes through ChatFormatter2.decodeAndTranslate.
        if (!format.equals(replaced)) {
            return ChatFormatter2.decodeAndTranslate(replaced);
        }
        return format;
    }

    public String translatePlaceholders(String format) {
        // The matcher keeps scanning the original input even though format is reassigned below, so
        // every match comes from the text as passed in.
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(format);
        while (matcher.find()) {
            String group = matcher.group(1);
            // An empty group is skipped. For a non-empty group, every occurrence of that group in
            // the first wrapping is rewritten into the second wrapping, and repeats of the same
            // group are harmless because String.replace finds nothing the second time.
            if (!group.isEmpty()) {
                format = format.replace(lookupString(3, COMBINED_KEY) + group + lookupString(4, DIRECT_KEY),
                        lookupString(5, COMBINED_KEY) + group + lookupString(6, DIRECT_KEY));
            }
        }
        return format;
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent proxyPrivateMessageEvent, nChat nchat) {
        // Only stage 0 updates the target format and only stage 2 updates the sender format. Any
        // other stage leaves the event unchanged.
        switch (proxyPrivateMessageEvent.getStage()) {
            case 0:
                proxyPrivateMessageEvent.setFormat(translatePlaceholders(proxyPrivateMessageEvent.getTargetFormat()),
                        ProxyPrivateMessageEvent.Type.TARGET);
                break;
            case 2:
                proxyPrivateMessageEvent.setFormat(translatePlaceholders(proxyPrivateMessageEvent.getSenderFormat()),
                        ProxyPrivateMessageEvent.Type.SENDER);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPrivateMessage(PrivateMessageEvent privateMessageEvent, nChat nchat) {
        // Both sides of a local private message are rewritten in a single call, sender first and
        // then target.
        privateMessageEvent.setFormat(translatePlaceholders(privateMessageEvent.getSenderFormat()), PrivateMessageEvent.Type.SENDER);
        privateMessageEvent.setFormat(translatePlaceholders(privateMessageEvent.getTargetFormat()), PrivateMessageEvent.Type.TARGET);
    }

    @Override
    public void onPublicMessage(PublicMessageEvent publicMessageEvent, nChat nchat) {
        publicMessageEvent.setFormat(translatePlaceholders(publicMessageEvent.getFormat()));
        // The spy format is rewritten separately, since it is a separate string on the event.
        publicMessageEvent.setSpyFormat(translatePlaceholders(publicMessageEvent.getSpyFormat()));
    }

    @Override
    public String format(Player player, String str) {
        // The text needs the prefix plus at least one more character. Exactly five characters are
        // then dropped, so this relies on the prefix being five characters long.
        if (str.length() > 5 && str.startsWith(lookupString(0, DIRECT_KEY))) {
            String substring = str.substring(5);
            String placeholder = lookupString(1, COMBINED_KEY) + substring + lookupString(2, COMBINED_KEY);
            String replacePlaceholders = replacePlaceholders(player, placeholder);
            // A result counts only if it differs from both the bare text and its wrapped form. If
            // neither check passes, the method returns null, the same as when the prefix is
            // missing.
            if (!substring.equals(replacePlaceholders) && !placeholder.equals(replacePlaceholders)) {
                return replacePlaceholders;
            }
            return null;
        }
        return null;
    }

    // Links a call site to the string decoder method "a"
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(PlaceholderTranslator.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoder17Helper6.decipher("", (byte) 60, 67),
                            PlaceholderTranslator.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderB.reveal("", (byte) 60, 70) + name
                    + StringDecoderC.reveal("", (byte) 60, 70)
                    + type.toString(), e);
        }
    }

    @Override
    public String getName() {
        // The same value is returned on every call once index 7 has been cached.
        return lookupString(7, COMBINED_KEY);
    }

    // Resolves an encrypted string through its linked call site
    private static String lookupString(int index, long key) {
        try {
            CallSite site = callSites[index];
            if (site == null) {
                site = (CallSite) bootstrap(MethodHandles.lookup(), "",
                        MethodType.methodType(String.class, int.class, long.class));
                callSites[index] = site;
            }
            // invokeExact needs the call's static type, (int, long) returning String, to match the
            // target exactly. The String cast and the asType in bootstrap provide that match.
            return (String) site.getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decrypts and caches the string at the given index
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key is mixed with two fixed constants and unpacked into eight bytes in the same
        // order as in loadEncryptedStrings.
        long derivedKey = key ^ 0x12L ^ 0xb679e3b60c9e6112L;
        // Only the first request for an index decrypts. Later requests return the cached string
        // whatever key they pass.
        if (decoded[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failing to obtain the cipher or key factory is reported as an unchecked
                // RuntimeException.
                throw new RuntimeException(StringDecoder14.decrypt("", (byte) 22, 66));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (derivedKey << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted, and read as UTF-8 before it is cached.
            decoded[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[index])), StandardCharsets.UTF_8);
        }
        return decoded[index];
    }

    /**
     * The unchecked cast to T lets a checked throwable escape without being declared. The
     * RuntimeException return type lets callers write throw rethrow(...), so the compiler sees
     * that the path ends there.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
