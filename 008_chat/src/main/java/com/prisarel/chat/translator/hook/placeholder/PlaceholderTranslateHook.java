/*
 * Hooks chat formatting so that placeholders in public, private and proxy private message formats
 * are rewritten into another form, and so that single messages with a given prefix can be expanded
 * through PlaceholderAPI. All the literal text it needs (the hook name, the pattern and the
 * wrappers) comes from Base64 strings decrypted with DES into a cache. Each literal is fetched
 * through a lazily linked call site that points at the static method a. The static block must size
 * the arrays and fill the source strings before any call site runs, because a reads both arrays.
 */
package com.prisarel.chat.translator.hook.placeholder;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.nChat;
import com.prisarel.chat.ProxyChannel;
import com.prisarel.chat.StringDecryptorM;
import com.prisarel.chat.StringDecoder15;
import com.prisarel.chat.TextFormatter;
import com.prisarel.chat.StringDecoder18;
import com.prisarel.chat.StringCipherC;
import com.prisarel.chat.StringDecryptor;
import com.prisarel.chat.StringDecoder19;
import com.prisarel.chat.StringPoolH;
import com.prisarel.chat.StringDecoder7;
import com.prisarel.chat.FormatStringDecoderF;
import com.prisarel.chat.ChatFormatter;
import com.prisarel.chat.StringDecoder20;
import com.prisarel.chat.ChannelStrings;
import com.prisarel.chat.CipherStringDecoder;
import com.prisarel.chat.StringDecoder12;
import com.prisarel.chat.StringCipherF;
import com.prisarel.chat.FormatStringDecoderB;
import com.prisarel.chat.StringDecryptorI;
import com.prisarel.chat.DescriptorStrings;
import com.prisarel.chat.StringDecoderD4;
import com.prisarel.chat.FormatStringDecoderE;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;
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

public class PlaceholderTranslateHook implements ProxyChannel, ChatFormatter {
    /**
     * Compiled at the end of the static block from the string returned by stringSite1.
     * translateFormat reads capture group groupIndex from each match, so the pattern needs at
     * least that many groups.
     */
    public static final Pattern PLACEHOLDER_PATTERN;
    private static final String unusedLabel;

    /**
     * The name is produced on each call through call site 3 with key nameKeyHigh ^ nameKeyLow;
     * after the first call, a serves it from decryptedCache.
     */
    @Override
    public String getName() {
        return stringSite2(nameMaskB, nameKeyHigh ^ nameKeyLow);
    }

    /**
     * Only stage 0 rewrites the target's format and only stage 2 rewrites the sender's; any other
     * stage leaves the event unchanged, so each side is translated at most once per stage
     * sequence.
     */
    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat chat) {
        switch (event.getStage()) {
            case 0:
                event.setFormat(translateFormat(event.getTargetFormat()), ProxyPrivateMessageEvent.Type.TARGET);
                break;
            case 2:
                event.setFormat(translateFormat(event.getSenderFormat()), ProxyPrivateMessageEvent.Type.SENDER);
                break;
            default:
                break;
        }
    }

    /**
     * Rewrites the normal format and the spy format alike, so both views show placeholders in the
     * translated form.
     */
    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat chat) {
        event.setFormat(translateFormat(event.getFormat()));
        event.setSpyFormat(translateFormat(event.getSpyFormat()));
    }

    /**
     * The matcher keeps scanning the string it was created on, so reassigning format does not
     * disturb the loop. String.replace swaps every occurrence of the wrapped placeholder at once,
     * so a placeholder that appears twice is handled on its first match. A later match then finds
     * nothing left to replace. A null format fails in Pattern.matcher with a NullPointerException.
     */
    public String translateFormat(String format) {
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(format);
        while (matcher.find()) {
            // groupIndex is 32 rotated right by 5, which is 1, so this reads the first capture
            // group.
            String placeholder = matcher.group(groupIndex);
            // An empty capture is skipped; replacing an empty name would swap every bare pair of
            // wrappers in the format.
            if (!placeholder.isEmpty()) {
                format = format.replace(
                        stringSite3(replaceMaskA & replaceMaskB, replaceKeySeedA) + placeholder + stringSite4(replaceMaskC & replaceMaskD, replaceKeySeedB),
                        stringSite5(formatMask, formatKeyHigh ^ formatKeyLow) + placeholder + stringSite6(formatMaskB, formatKeySeed ^ formatKeyMask)
                );
            }
        }
        return format;
    }

    /**
     * Returns null when the message does not qualify or when expansion changes nothing, so callers
     * can treat null as leave the message alone.
     */
    @Override
    public String formatMessage(Player player, String message) {
        // minLength is 80 rotated right by 4, which is 5. A message of exactly five characters is
        // therefore rejected before the prefix is tested.
        if (message.length() > minLength && message.startsWith(stringSite7(prefixOffset, replaceKeyHigh2 ^ replaceKeyLow))) {
            // prefixLength is also 5: 10485760 shifted right by 21 bits gives 5, and the
            // left-shifted half overflows to 0. Exactly five characters are dropped, whatever the
            // length of the tested prefix string.
            String mail = message.substring(prefixLength);
            // The remainder is wrapped in the strings from call sites 9 and 10 before being handed
            // to PlaceholderAPI.
            String placeholder = stringSite8(nameMask & nameMaskKey, nameKeySeed) + mail + stringSite9(prefixSkip, prefixKeySeed ^ prefixKeyMask);
            String formatted = replacePlaceholders(player, placeholder);
            // The result counts only if it differs from the raw remainder and from the wrapped
            // input. An unknown placeholder left untouched therefore yields null.
            if (!mail.equals(formatted) && !placeholder.equals(formatted)) {
                return formatted;
            }
        }
        return null;
    }

    /**
     * Sender and target formats are each translated in turn and written back under their own type.
     */
    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat chat) {
        event.setFormat(translateFormat(event.getSenderFormat()), PrivateMessageEvent.Type.SENDER);
        event.setFormat(translateFormat(event.getTargetFormat()), PrivateMessageEvent.Type.TARGET);
    }

    /**
     * TextFormatter.format runs only when PlaceholderAPI changed something; an unchanged input is
     * returned as the very same string.
     */
    @Override
    public String replacePlaceholders(Player player, String format) {
        String formatted = PlaceholderAPI.setPlaceholders(player, format);
        return format.equals(formatted) ? format : TextFormatter.format(formatted);
    }

    private static long replaceKeyHigh2;
    private static long nameKeyHigh;
    private static long formatKeyHigh;
    private static long replaceKeyLow;
    private static long nameKeyLow;
    private static long formatKeyLow;
    private static long replaceKeySeedA;
    private static long replaceKeySeedB;
    private static long nameKeySeed;
    private static long formatKeySeed;
    private static long formatKeyMask;
    private static int replaceMaskA;
    private static int replaceMaskB;
    private static int replaceMaskC;
    private static int replaceMaskD;
    private static int nameMaskB;
    private static int nameMask;
    private static int nameMaskKey;
    private static int formatMask;
    private static int formatMaskB;
    /**
     * This initializer runs before the static block below, because static initializers execute in
     * textual order.
     */
    private static int minLength = (80 >>> 4 | 80 << -4) & ~0;
    private static int prefixOffset;
    private static int prefixLength;
    private static long prefixKeySeed;
    private static long prefixKeyLow;
    private static long prefixKeyHigh;
    private static long prefixKeyMask;
    private static int prefixMask;
    private static int prefixSkip;
    private static int maskKey;
    private static long maskSeed;
    private static int groupIndex;
    /**
     * Base64 sources for a, indexed by string slot; sized to prefixLengthKey and filled by
     * initEncryptedStrings.
     */
    private static String[] encryptedStrings;
    /**
     * Per-slot results of a; a null entry means that slot has not been decrypted yet.
     */
    private static String[] decryptedCache;
    private static int encryptedCount;
    private static int prefixLengthKey;
    private static long desKeySeed;

    static {
        // Each int here is rotated by a shift pair whose counts sum to a multiple of 32. For
        // example, prefixOffset rotates 0, so it stays 0. The longs are bit-reversed literals.
        prefixOffset = (0 >>> 131 | 0 << -131) & ~0;
        replaceKeyHigh2 = Long.reverse(-8346016061472173028L);
        replaceKeyLow = Long.reverse(-2449958197289549824L);
        prefixLength = 10485760 >>> 85 | 10485760 << ~85 + 1;
        nameMask = Integer.reverse(Integer.MIN_VALUE);
        nameMaskKey = (-1 >>> 250 | -1 << -250) & ~0;
        nameKeySeed = Long.reverse(5921387558037558300L);
        prefixSkip = (1024 >>> 41 | 1024 << -41) & ~0;
        prefixKeySeed = Long.reverse(-8346016061472173028L);
        prefixKeyMask = Long.reverse(-2449958197289549824L);
        groupIndex = (32 >>> 5 | 32 << ~5 + 1) & ~0;
        replaceMaskA = (402653184 >>> 59 | 402653184 << ~59 + 1) & ~0;
        replaceMaskB = Integer.reverse(-1);
        replaceKeySeedA = Long.reverse(5921387558037558300L);
        replaceMaskC = Integer.reverse(536870912);
        replaceMaskD = Integer.reverse(-1);
        replaceKeySeedB = Long.reverse(5921387558037558300L);
        formatMask = Integer.reverse(-1610612736);
        formatKeyHigh = Long.reverse(-8346016061472173028L);
        formatKeyLow = Long.reverse(-2449958197289549824L);
        formatMaskB = 805306368 >>> 59 | 805306368 << ~59 + 1;
        formatKeySeed = Long.reverse(-8346016061472173028L);
        formatKeyMask = Long.reverse(-2449958197289549824L);
        nameMaskB = (3670016 >>> 83 | 3670016 << ~83 + 1) & ~0;
        nameKeyHigh = Long.reverse(-8346016061472173028L);
        nameKeyLow = Long.reverse(-2449958197289549824L);
        // Integer.reverse of 0x50000000 moves bits 30 and 28 to bits 1 and 3, giving 10. Likewise,
        // prefixLengthKey is 160 rotated right by 4, also 10. Both arrays therefore hold slots 0
        // to 9.
        encryptedCount = Integer.reverse(1342177280);
        prefixLengthKey = 160 >>> 4 | 160 << ~4 + 1;
        maskKey = (262144 >>> 15 | 262144 << ~15 + 1) & ~0;
        maskSeed = Long.reverse(5921387558037558300L);
        prefixMask = (73728 >>> 237 | 73728 << -237) & ~0;
        prefixKeyHigh = Long.reverse(-8346016061472173028L);
        prefixKeyLow = Long.reverse(-2449958197289549824L);
        // Both arrays must exist before initEncryptedStrings writes into them and before the first
        // call site reaches a.
        decryptedCache = new String[encryptedCount];
        encryptedStrings = new String[prefixLengthKey];
        initEncryptedStrings();
        // The first two call-site uses come only after initEncryptedStrings, since a decodes
        // entries of encryptedStrings.
        unusedLabel = stringSite0(maskKey, maskSeed);
        PLACEHOLDER_PATTERN = Pattern.compile(stringSite1(prefixMask, prefixKeyHigh ^ prefixKeyLow));
    }

    /**
     * Builds a DES decrypting cipher and then fills the source slots. Any Throwable, checked or
     * not, is rethrown unchanged and so aborts class initialization.
     */
    private static void initEncryptedStrings() {
        try {
            desKeySeed = 4046761815533630513L;
            // The key long is the seed XORed with the same mixing constant that a applies to its
            // own argument.
            long long1 = desKeySeed ^ 0x899614728a9e5910L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] key = new byte[8];
            
            // The eight key bytes come from the long most significant byte first. Shifting left by
            // 8·i discards the higher bytes, and >>> 56 keeps the next byte, so i = 1 yields the
            // second-highest byte.
            key[0] = (byte) (long1 >>> 56);
            for (int i1 = 1; i1 < 8; i1++) {
                key[i1] = (byte) (long1 << i1 * 8 >>> 56);
            }
            
            // Decrypt mode with an IV of eight zero bytes; a uses the same setup for each slot.
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            int rounds = 1;
            for (int i1 = 0; i1 < rounds; i1++) {
                switch (i1) {
                case 0:
                    // Slots 0 to 9 are written here, matching the length 10 given to
                    // encryptedStrings.
                    encryptedStrings[0] = FormatStringDecoderB.decode("", (byte) 68, 65);
                    encryptedStrings[1] = CipherStringDecoder.decrypt("", (byte) 68, 66);
                    encryptedStrings[2] = StringDecoderD4.decode("", (byte) 68, 65);
                    encryptedStrings[3] = BirchStrings.restore("", (byte) 68, 70);
                    encryptedStrings[4] = FormatStringDecoderF.unmask("", (byte) 68, 68);
                    encryptedStrings[5] = DescriptorStrings.decrypt("", (byte) 68, 66);
                    encryptedStrings[6] = StringCipherF.unscramble("", (byte) 68, 67);
                    encryptedStrings[7] = BackupLabelStrings.unmask("", (byte) 68, 68);
                    encryptedStrings[8] = StringDecoder20.decode("", (byte) 68, 65);
                    encryptedStrings[9] = FormatStringDecoderE.decode("", (byte) 68, 65);
                    break;
                case 1:
                    encryptedStrings[0] = StringCipherC.decrypt("", (byte) 68, 66);
                    encryptedStrings[1] = StringCipherC.decrypt("", (byte) 68, 66);
                    encryptedStrings[2] = StringDecoder15.decode("", (byte) 68, 65);
                    encryptedStrings[3] = BlockSource.unscramble("", (byte) 68, 67);
                    encryptedStrings[4] = BlockSource.unscramble("", (byte) 68, 67);
                    encryptedStrings[5] = StringDecoderD4.unscramble("", (byte) 68, 67);
                    encryptedStrings[6] = StringPoolH.decrypt("", (byte) 68, 66);
                    encryptedStrings[7] = StringCipherF.restore("", (byte) 68, 70);
                    encryptedStrings[8] = StringDecoderD4.unmask("", (byte) 68, 68);
                    encryptedStrings[9] = FormatStringDecoderB.unscramble("", (byte) 68, 67);
                    break;
                case 2:
                    encryptedStrings[0] = StringDecryptorI.restore("", (byte) 68, 70);
                    break;
                case 4:
                    encryptedStrings[0] = FormatStringDecoderE.unwrap("", (byte) 68, 69);
                    break;
                default:
                    break;
                }
            }
        } catch (Throwable t) {
            // rethrow needs no throws clause, so checked exceptions from the cipher setup leave
            // this method as they are.
            throw rethrow(t);
        }
    }

    // Decrypts the string at the given index once and caches it.
    private static String a(int i, long l) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The argument is XORed with 123 and then with the shared mixing constant to form the DES
        // key for this slot.
        long l1 = l ^ 123L;
        l1 = l1 ^ 0x899614728A9E5910L;
        String result = decryptedCache[i];
        // A cached slot returns at once, so each slot is decrypted at most once unless two threads
        // race here. In that case both write the same computed text.
        if (result != null) return result;
        Cipher cipher;
        SecretKeyFactory secretKeyFactory;
        
        try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Failing to obtain the cipher or the key factory becomes an unchecked exception, so
            // callers see no checked type for it.
            throw new RuntimeException(ChannelStrings.unmask("", (byte) 112, 68));
        }

        byte[] key = new byte[8];
        
        key[0] = (byte) (l1 >>> 56);
        for (int i1 = 1; i1 < 8; i1++) {
            key[i1] = (byte) (l1 << i1 * 8 >>> 56);
        }
        
        cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
        // The slot's source is Base64-decoded, decrypted and read as UTF-8. An index outside 0 to
        // 9 fails on the array access before anything is decoded.
        decryptedCache[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[i])), StandardCharsets.UTF_8);
        return decryptedCache[i];
    }
    
    // Links each string call site to the static lookup method "a".
    @SuppressWarnings("unused")
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            Class<?> clazz = PlaceholderTranslateHook.class;
            String methodName = new String(new byte[]{97}, StandardCharsets.UTF_8);
            MethodHandle methodHandle = lookup.findStatic(clazz, methodName, MethodType.fromMethodDescriptorString(StringDecryptorM.unscramble("", (byte) 2, 67), PlaceholderTranslateHook.class.getClassLoader()));
            return new MutableCallSite(methodHandle.asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder15.unscramble("", (byte) 2, 67) + name + BirchStrings.restore("", (byte) 2, 70) + type.toString(), e);
        }
    }
    
    /**
     * The unchecked cast to T is erased, so any Throwable propagates without being wrapped. The
     * declared return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Cell 0 caches either the linked call site or the LinkageError from linking. Every later call
     * gets the same site back, or the same error rethrown. The site's target is invoked with the
     * exact (int, long) to String type from siteType. The other stringSite methods repeat this
     * pattern with their own cells.
     */
    private static String stringSite0(int a, long b) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                Object result = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
                linkage = CallSiteLinkage.keep(0, result, null);
            } catch (LinkageError err) {
                linkage = CallSiteLinkage.keep(0, null, err);
            }
        }
        try {
            CallSite site = ((CallSite) linkage.get());
            return (String) site.getTarget().invokeExact(a, b);
        } catch (Throwable throwable1) {
            // pass rethrows whatever the target threw without wrapping it, including the checked
            // exceptions declared by a.
            throw CallSiteLinkage.pass(throwable1);
        }
    }

    /**
     * Cell 1 holds the handle of the bootstrap method, shared by all the stringSite methods. A
     * reflective failure is turned into the matching LinkageError and stored, so a failed lookup
     * fails the same way on every later call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                Object result = MethodHandles.lookup().findStatic(PlaceholderTranslateHook.class, "", bootstrapType());
                linkage = CallSiteLinkage.keep(1, result, null);
            } catch (ReflectiveOperationException err) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(err));
            } catch (LinkageError err) {
                linkage = CallSiteLinkage.keep(1, null, err);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Matches the bootstrap signature (Lookup, String, MethodType) to Object that bootstrapHandle
     * searches for.
     */
    private static MethodType bootstrapType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters
        );
    }

    /**
     * The (int, long) to String shape shared by every call site. CallSiteLinkage.site requires the
     * linked target to have exactly this type.
     */
    private static MethodType siteType() {
        Class[] parameters = new Class[]{int.class, long.class};
        return MethodType.methodType(String.class, parameters
        );
    }

    /**
     * Cell 2 links the site whose result the static block compiles into PLACEHOLDER_PATTERN.
     */
    private static String stringSite1(int a, long b) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                Object result = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
                linkage = CallSiteLinkage.keep(2, result, null);
            } catch (LinkageError err) {
                linkage = CallSiteLinkage.keep(2, null, err);
            }
        }
        try {
            CallSite site = ((CallSite) linkage.get());
            return (String) site.getTarget().invokeExact(a, b);
        } catch (Throwable throwable1) {
            throw CallSiteLinkage.pass(throwable1);
        }
    }

    /**
     * Cell 3 serves getName.
     */
    private static String stringSite2(int a, long b) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                Object result = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
                linkage = CallSiteLinkage.keep(3, result, null);
            } catch (LinkageError err) {
                linkage = CallSiteLinkage.keep(3, null, err);
            }
        }
        try {
            CallSite site = ((CallSite) linkage.get());
            return (String) site.getTarget().invokeExact(a, b);
        } catch (Throwable throwable1) {
            throw CallSiteLinkage.pass(throwable1);
        }
    }

    /**
     * Cells 4 and 5 give the two wrappers placed around a placeholder to form the text that
     * translateFormat searches for.
     */
    private static String stringSite3(int a, long b) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                Object result = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
                linkage = CallSiteLinkage.keep(4, result, null);
            } catch (LinkageError err) {
                linkage = CallSiteLinkage.keep(4, null, err);
            }
        }
        try {
            CallSite site = ((CallSite) linkage.get());
            return (String) site.getTarget().invokeExact(a, b);
        } catch (Throwable throwable1) {
            throw CallSiteLinkage.pass(throwable1);
        }
    }

    private static String stringSite4(int a, long b) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                Object result = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
                linkage = CallSiteLinkage.keep(5, result, null);
            } catch (LinkageError err) {
                linkage = CallSiteLinkage.keep(5, null, err);
            }
        }
        try {
            CallSite site = ((CallSite) linkage.get());
            return (String) site.getTarget().invokeExact(a, b);
        } catch (Throwable throwable1) {
            throw CallSiteLinkage.pass(throwable1);
        }
    }

    /**
     * Cells 6 and 7 give the two wrappers that translateFormat puts around the placeholder in
     * place of the searched text.
     */
    private static String stringSite5(int a, long b) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                Object result = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
                linkage = CallSiteLinkage.keep(6, result, null);
            } catch (LinkageError err) {
                linkage = CallSiteLinkage.keep(6, null, err);
            }
        }
        try {
            CallSite site = ((CallSite) linkage.get());
            return (String) site.getTarget().invokeExact(a, b);
        } catch (Throwable throwable1) {
            throw CallSiteLinkage.pass(throwable1);
        }
    }

    private static String stringSite6(int a, long b) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                Object result = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
                linkage = CallSiteLinkage.keep(7, result, null);
            } catch (LinkageError err) {
                linkage = CallSiteLinkage.keep(7, null, err);
            }
        }
        try {
            CallSite site = ((CallSite) linkage.get());
            return (String) site.getTarget().invokeExact(a, b);
        } catch (Throwable throwable1) {
            throw CallSiteLinkage.pass(throwable1);
        }
    }

    /**
     * Cell 8 gives the prefix that formatMessage tests for with startsWith.
     */
    private static String stringSite7(int a, long b) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                Object result = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
                linkage = CallSiteLinkage.keep(8, result, null);
            } catch (LinkageError err) {
                linkage = CallSiteLinkage.keep(8, null, err);
            }
        }
        try {
            CallSite site = ((CallSite) linkage.get());
            return (String) site.getTarget().invokeExact(a, b);
        } catch (Throwable throwable1) {
            throw CallSiteLinkage.pass(throwable1);
        }
    }

    /**
     * Cells 9 and 10 wrap the message remainder in formatMessage before PlaceholderAPI expands it.
     */
    private static String stringSite8(int a, long b) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                Object result = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
                linkage = CallSiteLinkage.keep(9, result, null);
            } catch (LinkageError err) {
                linkage = CallSiteLinkage.keep(9, null, err);
            }
        }
        try {
            CallSite site = ((CallSite) linkage.get());
            return (String) site.getTarget().invokeExact(a, b);
        } catch (Throwable throwable1) {
            throw CallSiteLinkage.pass(throwable1);
        }
    }

    private static String stringSite9(int a, long b) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                Object result = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
                linkage = CallSiteLinkage.keep(10, result, null);
            } catch (LinkageError err) {
                linkage = CallSiteLinkage.keep(10, null, err);
            }
        }
        try {
            CallSite site = ((CallSite) linkage.get());
            return (String) site.getTarget().invokeExact(a, b);
        } catch (Throwable throwable1) {
            throw CallSiteLinkage.pass(throwable1);
        }
    }
	
	/**
	 * Holds one outcome per linkage slot, either a value or a LinkageError. Slots 0 and 2 to 10
	 * belong to the stringSite methods and slot 1 to the bootstrap handle.
	 */
	private static final class CallSiteLinkage {
		/**
		 * Eleven cells, indices 0 to 10, one for each lazily linked value used above.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(11);

		final Object value;
		final LinkageError error;

		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet lets only the first stored outcome win. Reading the cell back hands every
		 * racing thread that same winner, even if its own attempt had a different result.
		 */
		static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
			return cells.get(cell);
		}

		/**
		 * A stored error is thrown again on every access, so a failed link never retries.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}

			return this.value;
		}

		/**
		 * arguments[2] is the requested MethodType, because the callers pass lookup, name and type
		 * in that order. A result that is not a CallSite, or whose target has another type, is
		 * rejected. Errors pass through as they are, while any other Throwable becomes a
		 * BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object site = bootstrap.invokeWithArguments(arguments);
				if (!(site instanceof CallSite)) {
					throw new ClassCastException();
				}

				if (!((CallSite) site).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}

				return site;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Requires a bootstrap whose first parameter is a Lookup and which takes at least two
		 * parameters. The result is passed through an identity handle typed by arguments[2], which
		 * casts it to that class.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}

				Object value = bootstrap.invokeWithArguments(arguments);
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(value);
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * A LinkageError cause is returned directly. Otherwise the most specific error wins,
		 * because the later checks overwrite out: a NoSuchMethodException becomes
		 * NoSuchMethodError, and anything unmatched stays IncompatibleClassChangeError. The cause
		 * is the original cause, or the exception itself when it has none.
		 */
		static LinkageError failure(ReflectiveOperationException err) {
			if (err.getCause() instanceof LinkageError) {
				return (LinkageError) err.getCause();
			}

			LinkageError out = new IncompatibleClassChangeError(err.getMessage());
			if (err instanceof IllegalAccessException) {
				out = new IllegalAccessError(err.getMessage());
			}

			if (err instanceof NoSuchMethodException) {
				out = new NoSuchMethodError(err.getMessage());
			}

			if (err instanceof NoSuchFieldException) {
				out = new NoSuchFieldError(err.getMessage());
			}

			out.initCause(err.getCause() == null ? err : err.getCause());
			return out;
		}

        /**
         * Same erased-cast trick as rethrow: the throwable leaves unchanged, and the return type
         * only lets callers use throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
