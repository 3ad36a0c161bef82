/*
 * Rewrites chat formats for PlaceholderAPI. Public, private and proxy private message events pass
 * their formats through replacePlaceholderTags, which turns each tag found by placeholderPattern
 * into the same text between other delimiters. The format method wraps a prefixed message, expands
 * it through PlaceholderAPI and colorizes the result. Every literal comes from a string site: each
 * site caches its linkage in its own CallSiteLinkage cell and calls its target with an int index
 * and a long mask, and a decrypts and caches entries of encryptedStrings. The static block must
 * fill encryptedStrings before its own site calls build tagText and placeholderPattern.
 */
package com.prisarel.chat.translator.hook.placeholder;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.nChat;
import com.prisarel.chat.PlaceholderReplacer;
import com.prisarel.chat.SoundStrings;
import com.prisarel.chat.ChatChannelStrings;
import com.prisarel.chat.PermissionStrings;
import com.prisarel.chat.ServerStrings;
import com.prisarel.chat.StringTable15;
import com.prisarel.chat.ErrorMessageDecoder;
import com.prisarel.chat.StringTable1;
import com.prisarel.chat.ChatStrings;
import com.prisarel.chat.StringDecoder;
import com.prisarel.chat.CommandStrings;
import com.prisarel.chat.MessageStrings;
import com.prisarel.chat.DescriptorDecoder2;
import com.prisarel.chat.Base64Util;
import com.prisarel.chat.StringDecoderM;
import com.prisarel.chat.ColorUtils;
import com.prisarel.chat.ErrorStrings;
import com.prisarel.chat.ConfigStrings;
import com.prisarel.chat.StringCipher;
import com.prisarel.chat.ReplacementEntry;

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

public class PlaceholderChatHook implements PlaceholderReplacer, ReplacementEntry {

    /**
     * Compiled once in the static block. replacePlaceholderTags reads capture group groupIndex
     * from each match.
     */
    public static final Pattern placeholderPattern;
    private static final String tagText;
    /**
     * Lazy cache of plaintexts, filled by a. Its length comes from lengthFlag, so any index passed
     * to a must be below that length.
     */
    private static String[] decryptedStrings;
    /**
     * Capture group number that replacePlaceholderTags reads from each match.
     */
    private static int groupIndex;
    /**
     * Base64 ciphertexts written by initEncryptedStrings. Slot i pairs with decryptedStrings[i].
     */
    private static String[] encryptedStrings;
    /**
     * Seed for the key in initEncryptedStrings, which assigns it rather than this declaration.
     */
    private static long desKeyBits;
    private static int openFlagB;
    private static int openFlagA;
    private static int prefixFlag;
    /**
     * XORed with openMaskC to form the mask for the opening delimiter that replacePlaceholderTags
     * searches for.
     */
    private static long openMaskB;
    private static long replaceMaskB;
    private static int separatorFlagA;
    private static long openTagMask;
    private static long tagMaskA;
    private static long prefixMask;
    private static int openMaskA;
    private static int closeMaskB;
    private static int closeFlag;
    private static long openMaskC;
    private static long tagMaskB;
    private static long closeMask;
    private static int prefixLength;
    private static int replaceFlag;
    private static long closeTagMaskA;
    private static int separatorFlagB;
    private static long nameMaskB;
    private static int replaceMaskA;
    private static long patternMaskB;
    private static int patternFlag;
    private static long closeCharMask;
    private static int nameMaskA;
    private static long patternMaskA;
    private static int minLength;
    private static long closeTagMaskB;
    private static int lengthFlag;
    private static int closeMaskA;

    static {
        // Every int and long below is computed once here. Each string site call pairs an int,
        // sometimes two fields ANDed, with a long, sometimes two fields XORed. Every field used by
        // the calls at the end of this block must be set before those calls run.
        prefixFlag = (0 >>> 49 | 0 << ~49 + 1) & ~0;
        prefixMask = Long.reverse(3493511178908694460L);
        prefixLength = (1310720 >>> 178 | 1310720 << -178) & ~0;
        minLength = 41943040 >>> 151 | 41943040 << -151;
        openFlagA = (1024 >>> 202 | 1024 << -202) & ~0;
        openFlagB = -1 >>> 123 | -1 << ~123 + 1;
        openTagMask = Long.reverse(3493511178908694460L);
        closeFlag = 262144 >>> 49 | 262144 << -49;
        closeCharMask = Long.reverse(3493511178908694460L);
        groupIndex = Integer.reverse(Integer.MIN_VALUE);
        openMaskA = Integer.reverse(-1073741824);
        openMaskB = Long.reverse(8969888325791217596L);
        openMaskC = Long.reverse(5476377146882523136L);
        closeMaskA = Integer.reverse(536870912);
        closeMaskB = (-1 >>> 224 | -1 << -224) & ~0;
        closeMask = Long.reverse(3493511178908694460L);
        replaceMaskA = Integer.reverse(-1610612736);
        replaceFlag = -1 >>> 85 | -1 << -85;
        replaceMaskB = Long.reverse(3493511178908694460L);
        replaceIndex = Integer.reverse(1610612736);
        closeTagMaskA = Long.reverse(8969888325791217596L);
        closeTagMaskB = Long.reverse(5476377146882523136L);
        nameMaskA = Integer.reverse(-536870912);
        nameMaskB = Long.reverse(3493511178908694460L);
        lengthFlag = 1310720 >>> 81 | 1310720 << ~81 + 1;
        separatorFlagA = Integer.reverse(1342177280);
        separatorFlagB = Integer.reverse(268435456);
        tagMaskA = Long.reverse(8969888325791217596L);
        tagMaskB = Long.reverse(5476377146882523136L);
        patternFlag = Integer.reverse(-1879048192);
        patternMaskA = Long.reverse(8969888325791217596L);
        patternMaskB = Long.reverse(5476377146882523136L);
        // Both arrays are sized before initEncryptedStrings writes to them. encryptedStrings needs
        // at least 10 slots, or the write to index 9 throws ArrayIndexOutOfBoundsException during
        // class initialization.
        decryptedStrings = new String[lengthFlag];
        encryptedStrings = new String[separatorFlagA];
        // Must run before the site calls below, because resolving any string reads
        // encryptedStrings.
        initEncryptedStrings();
        // First string site call. It links cell 0, and later calls to stringSite0 reuse that
        // linkage.
        tagText = stringSite0(separatorFlagB, tagMaskA ^ tagMaskB);
        // A Pattern is immutable and thread-safe, so all replacePlaceholderTags calls share this
        // one and each creates its own Matcher.
        placeholderPattern = Pattern.compile(stringSite1(patternFlag, patternMaskA ^ patternMaskB));
    }

    /**
     * Assigned in the static block above. Java allows a plain assignment to a field declared
     * later, and with no initializer here the value set there is kept.
     */
    private static int replaceIndex;

    @Override
    public String getName() {
        // Resolved through string site 2 on each call. After the first call the linkage and the
        // decrypted text are both cached, so later calls do no decryption.
        return stringSite2(nameMaskA, nameMaskB);
    }

    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat plugin) {
        // The sender and target formats get the same tag swap independently. The plugin argument
        // plays no part.
        event.setFormat(replacePlaceholderTags(event.getSenderFormat()), PrivateMessageEvent.Type.SENDER);
        event.setFormat(replacePlaceholderTags(event.getTargetFormat()), PrivateMessageEvent.Type.TARGET);
    }

    @Override
    public String format(Player player, String message) {
        // A message that is too short, or that lacks the prefix from string site 3, gets null,
        // meaning no replacement. A null message throws NullPointerException here.
        if (message.length() <= minLength || !message.startsWith(stringSite3(prefixFlag, prefixMask))) {
            return null;
        }

        // Drops prefixLength characters. This stays in range only while minLength is at least
        // prefixLength minus one, since the check above guarantees length > minLength.
        String withoutPrefix = message.substring(prefixLength);
        // Puts the remaining text between the delimiters from string sites 4 and 5, so
        // PlaceholderAPI sees it as a placeholder.
        String placeholder = stringSite4(openFlagA & openFlagB, openTagMask) + withoutPrefix + stringSite5(closeFlag, closeCharMask);
        String parsed = replacePlaceholders(player, placeholder);
        // Only a real expansion counts. If PlaceholderAPI returns the wrapped text unchanged,
        // replacePlaceholders hands back that same text, placeholder.equals(parsed) holds, and the
        // result is null. A result equal to the bare text is rejected the same way.
        return !withoutPrefix.equals(parsed) && !placeholder.equals(parsed) ? parsed : null;
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat plugin) {
        // Only stages 0 and 2 change a format: stage 0 rewrites the target format and stage 2 the
        // sender format. Any other stage leaves the event untouched.
        switch (event.getStage()) {
            case 0:
                event.setFormat(replacePlaceholderTags(event.getTargetFormat()), ProxyPrivateMessageEvent.Type.TARGET);
                break;
            case 2:
                event.setFormat(replacePlaceholderTags(event.getSenderFormat()), ProxyPrivateMessageEvent.Type.SENDER);
                break;
        }
    }

    // Links each string call site to the static method named "a".
    private static Object bootstrap(MethodHandles.Lookup l, String s, MethodType accessType) {
        // Finds the target on this class using a descriptor string from ChatChannelStrings, then
        // adapts it with asType to the site's type. If the types don't fit, asType throws, and the
        // catch below wraps that.
        try {
            return new MutableCallSite(l.findStatic(PlaceholderChatHook.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(ChatChannelStrings.fetchString("", (byte) 39, 68),
                            PlaceholderChatHook.class.getClassLoader())).asType(accessType));
        } catch (Exception e) {
            // Any failure in the lookup or the adaptation becomes a RuntimeException. Its message
            // carries the site name s and the requested type, and the original exception is the
            // cause.
            throw new RuntimeException(DescriptorDecoder2.resolveString("", (byte) 39, 69) + s + MessageStrings.getString("", (byte) 39, 67) + accessType.toString(), e);
        }
    }

    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat plugin) {
        // The spy format gets the same tag swap as the main format.
        event.setFormat(replacePlaceholderTags(event.getFormat()));
        event.setSpyFormat(replacePlaceholderTags(event.getSpyFormat()));
    }

    // Decrypts the string at the given index once and caches it.
    private static String a(int i, long mask) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's mask becomes the DES key through two XORs with fixed constants. The second
        // constant is the same one initEncryptedStrings applies to its own seed.
        long key = mask;
        key ^= 0x32L;
        key ^= 0xa543a315ef791d5fL;

        // Decrypts only the first time index i is asked for. Later calls return the cached text
        // without touching the cipher.
        if (decryptedStrings[i] == null) {
            Cipher cipher;
            SecretKeyFactory skFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                skFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // If the cipher or the key factory can't be obtained, the caller gets an unchecked
                // RuntimeException whose message comes from StringTable15.
                throw new RuntimeException(StringTable15.getString("",(byte) 116, 67));
            }
            // Splits the 64-bit key into 8 bytes, most significant first. Byte j comes from
            // shifting left by j*8 and then right by 56. For j = 1, 0x1122334455667788L << 8 >>>
            // 56 gives 0x22.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte)(key << (j*8) >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, skFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64-decoded before decryption, and the plaintext is read as
            // UTF-8.
            decryptedStrings[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[i])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[i];
    }

    /**
     * For each non-empty capture, swaps every copy of opening delimiter, text and closing
     * delimiter for the replacement delimiters around the same text. The matcher keeps scanning
     * the string it was created on, so the replacements do not move its match positions.
     */
    public String replacePlaceholderTags(String format) {
        // A null format throws NullPointerException here.
        Matcher matcher = placeholderPattern.matcher(format);

        while (matcher.find()) {
            String textMatch = matcher.group(groupIndex);
            // Empty captures are skipped, so a bare pair of delimiters is never rewritten.
            if (textMatch.isEmpty()) {
                continue;
            }

            // With site 6 giving O, site 7 C, site 8 R and site 9 S, the text O+x+C becomes R+x+S.
            // String.replace changes all copies at once, so when the same tag matches a second
            // time the replace finds nothing left to change.
            format = format.replace(stringSite6(openMaskA, openMaskB ^ openMaskC) + textMatch + stringSite7(closeMaskA & closeMaskB, closeMask), stringSite8(replaceMaskA & replaceFlag, replaceMaskB) + textMatch + stringSite9(replaceIndex, closeTagMaskA ^ closeTagMaskB));
        }

        return format;
    }

    // Fills the table of encrypted strings.
    private static void initEncryptedStrings() {
        // Any exception from the setup is rethrown unchanged through sneakyThrow. During class
        // initialization it surfaces as an ExceptionInInitializerError, or as itself if it is an
        // Error.
        try {
            desKeyBits = 4462695209642155582L;
            long key = desKeyBits;
            key ^= 0xa543a315ef791d5fL;
            // The decrypting cipher built here is not applied to the entries below. Decryption
            // happens later, per index, in a.
            Cipher cipher;
            SecretKeyFactory skFactory;
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            skFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte)(key << (j*8) >>> 56);
            }
            cipher.init(2, skFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // size is 1, so the body runs once with i = 0 and the case 0 branch fills slots 0 to
            // 9.
            for (int i=0,size=1; i<size; i++) {
                switch (i) {
                    case 0:
                        // Each slot is filled from a helper class's lookup. All of the lookups
                        // take the same byte argument.
                        encryptedStrings[0] = ServerStrings.getString("",(byte) 61, 67);
                        encryptedStrings[1] = Base64Util.getString("",(byte) 61, 67);
                        encryptedStrings[2] = CommandStrings.readString("",(byte) 61, 65);
                        encryptedStrings[3] = ChatChannelStrings.getString("",(byte) 61, 67);
                        encryptedStrings[4] = ErrorMessageDecoder.readString("",(byte) 61, 65);
                        encryptedStrings[5] = StringCipher.readString("",(byte) 61, 65);
                        encryptedStrings[6] = ServerStrings.readString("",(byte) 61, 65);
                        encryptedStrings[7] = SoundStrings.buildString("",(byte) 61, 70);
                        encryptedStrings[8] = StringTable15.getString("",(byte) 61, 67);
                        encryptedStrings[9] = StringTable1.loadString("",(byte) 61, 66);
                        break;
                    case 1:
                        encryptedStrings[0] = StringTable15.loadString("",(byte) 61, 66);
                        encryptedStrings[1] = StringTable1.loadString("",(byte) 61, 66);
                        encryptedStrings[2] = ErrorStrings.buildString("",(byte) 61, 70);
                        encryptedStrings[3] = PermissionStrings.getString("",(byte) 61, 67);
                        encryptedStrings[4] = StringDecoder.fetchString("",(byte) 61, 68);
                        encryptedStrings[5] = ChatChannelStrings.getString("",(byte) 61, 67);
                        encryptedStrings[6] = ErrorStrings.readString("",(byte) 61, 65);
                        encryptedStrings[7] = ConfigStrings.loadString("",(byte) 61, 66);
                        encryptedStrings[8] = StringDecoder.buildString("",(byte) 61, 70);
                        encryptedStrings[9] = StringDecoderM.getString("",(byte) 61, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = StringCipher.getString("",(byte) 61, 67);
                        break;
                    case 4:
                        encryptedStrings[0] = ChatStrings.loadString("",(byte) 61, 66);
                        break;
                }
            }
        } catch (Throwable t) { throw sneakyThrow(t); }
    }

    @Override
    public String replacePlaceholders(Player player, String format) {
        // Hands the whole format to PlaceholderAPI for the given player.
        String parsed = PlaceholderAPI.setPlaceholders(player, format);
        // Colorizes only when PlaceholderAPI changed something. An unchanged format comes back as
        // it was, so format's equality checks can tell that nothing was expanded.
        return !format.equals(parsed) ? ColorUtils.colorize(parsed) : format;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T { throw (T)throwable; }

    /**
     * Records the outcome of linking one site, either a value or a LinkageError to replay. cells
     * has 11 slots: slot 1 holds the bootstrap handle, and slots 0 and 2 to 10 hold the ten string
     * sites.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(11);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The first result stored in a cell wins. If another thread filled the cell first,
         * compareAndSet from null fails, and the read that follows returns the stored one, so all
         * threads share one linkage.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Replays a recorded failure on every use instead of trying to link again.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type). The result must be a CallSite whose
         * target type equals arguments[2], the requested type. Errors pass through, and any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * The bootstrap must have at least two parameters, the first a Lookup. Its result is cast
         * through an identity handle for the class in arguments[2], so a value of the wrong type
         * fails as a ClassCastException wrapped in BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflection failure to the matching LinkageError. IllegalAccessException becomes
         * IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError. A cause that is already a LinkageError is returned as it
         * is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The new error's cause is the underlying cause when there is one, otherwise the
            // reflection exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same erased-cast rethrow as sneakyThrow. The string sites use it so the Throwable
         * declared by invokeExact leaves them unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Resolves the handle once and caches it in cell 1. The string sites pass it to site as their
     * bootstrap. A lookup failure is stored as a LinkageError and thrown by every later call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(PlaceholderChatHook.class,
                        "",
                        bootstrapType()), null);
            } catch (ReflectiveOperationException thrown) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(thrown));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Matches the shape of bootstrap: (Lookup, String, MethodType) returning Object.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(
                Object.class,
                new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * The (int, long) returning String type that every string site needs. site rejects any call
     * site whose target has a different type.
     */
    private static MethodType siteType() {
        return MethodType.methodType(
                String.class,
                new Class<?>[] {int.class, long.class});
    }

    /**
     * Links cell 0 on first use and then calls the target with the index and mask.
     */
    private static String stringSite0(int flag, long mask) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        siteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the String cast and the int and long arguments to match siteType
            // exactly, otherwise it throws WrongMethodTypeException.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(flag, mask);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Works like stringSite0 but caches in cell 2. The static block uses it to build
     * placeholderPattern.
     */
    private static String stringSite1(int flag, long mask) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        siteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(flag, mask);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Works like stringSite0 with cell 3. getName calls it.
     */
    private static String stringSite2(int flag, long mask) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        siteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(flag, mask);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Works like stringSite0 with cell 4. It supplies the prefix that format checks for.
     */
    private static String stringSite3(int flag, long mask) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        siteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(flag, mask);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Works like stringSite0 with cell 5. It supplies the opening delimiter that format adds.
     */
    private static String stringSite4(int flag, long mask) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        siteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(flag, mask);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Works like stringSite0 with cell 6. It supplies the closing delimiter that format adds.
     */
    private static String stringSite5(int flag, long mask) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        siteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(flag, mask);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Works like stringSite0 with cell 7. It supplies the opening delimiter that
     * replacePlaceholderTags searches for.
     */
    private static String stringSite6(int flag, long mask) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        siteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(flag, mask);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Works like stringSite0 with cell 8. It supplies the closing delimiter that
     * replacePlaceholderTags searches for.
     */
    private static String stringSite7(int flag, long mask) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        siteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(flag, mask);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Works like stringSite0 with cell 9. It supplies the opening delimiter that
     * replacePlaceholderTags writes.
     */
    private static String stringSite8(int flag, long mask) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        siteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(flag, mask);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Works like stringSite0 with cell 10, the last slot of cells. It supplies the closing
     * delimiter that replacePlaceholderTags writes.
     */
    private static String stringSite9(int flag, long mask) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        siteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(flag, mask);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

}
