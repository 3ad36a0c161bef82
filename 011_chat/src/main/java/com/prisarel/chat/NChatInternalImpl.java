/*
 * Implements nChatInternal: copying a channel file into a prefixed path, wrapping objects as chat
 * components, converting components to Adventure or BungeeCord types, and filling a
 * MessagePieceMap with one entry per key found between markers in its format string. Each fixed
 * piece of text it uses (error messages, search tokens, the path prefix) is held as Base64
 * ciphertext in a table that initStrings fills at class load. A piece is decrypted on demand
 * through a call site that is linked once and kept in a Linkage cell. The static initializer must
 * allocate both string arrays before initStrings writes into them.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.map.MessagePieceMap;
import com.prisarel.chat.api.nChatAPI.nChatInternal;
import com.prisarel.chat.api.util.Component;
import com.prisarel.chat.api.util.MessagePiece;

import java.io.File;
import java.io.IOException;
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

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.chat.TextComponent;

public class NChatInternalImpl implements nChatInternal {

    /**
     * The static fields below mostly come as an int index with a long key, sometimes with a mask
     * or Xor partner, and are combined only where they are read (for example firstTargetIndex &
     * firstTargetMask, or secondTargetKey ^ secondTargetKeyXor); openMarker, openLength, keyStart,
     * closeLength, scanStart and warningArgCount instead steer the scan in populate.
     */
    private static long duplicateEndKey;
    private static int secondReplacementIndex;
    private static int duplicateMiddleIndex;
    private static int closeTokenIndex;
    private static int missingFileIndex;
    private static long channelPrefixKey;
    /**
     * Base64 ciphertext by slot; initStrings writes it and a reads it, so a slot left null makes
     * the Base64 decode in a fail.
     */
    private static String[] encodedStrings;
    private static long engineKey;
    private static int scanStart;
    private static long secondTargetKey;
    /**
     * Plaintext by slot, parallel to encodedStrings; null means the slot has not been decrypted
     * yet.
     */
    private static String[] decodedCache;
    private static int duplicateStartMask;
    private static int keyStart;
    private static long reservedErrorStartKey;
    private static int unsupportedTypeIndex;
    private static int firstReplacementMask;
    private static int encodedCount;
    private static long firstTargetKey;
    private static int firstTargetMask;
    /**
     * Both shifts of 0 give 0, so this is 0; the static block does not reassign it, unlike the
     * other fields.
     */
    private static int firstTargetIndex = 0 >>> 111 | 0 << -111;
    private static long reservedErrorEndKey;
    private static int reservedErrorStartIndex;
    private static long closeTokenKey;
    private static int reservedPrefixIndex;
    private static long missingFileKey;
    private static int channelPrefixIndex;
    private static int duplicateStartIndex;
    private static int openLength;
    private static int firstReplacementIndex;
    private static int decodedCount;
    private static int closeLength;
    private static long secondTargetKeyXor;
    private static int duplicateEndIndex;
    private static long secondReplacementKey;
    private static long closeTokenKeyXor;
    private static long firstReplacementKey;
    private static int openMarker;
    private static long duplicateMiddleKey;
    private static long reservedPrefixKey;
    private static int duplicateMiddleMask;
    private static int reservedErrorEndIndex;
    private static long unsupportedTypeKey;
    private static long duplicateEndKeyXor;
    private static int warningArgCount;
    private static int secondTargetIndex;
    private static long duplicateStartKey;

    /**
     * Runs once from the static block, after encodedStrings has been allocated; it writes the
     * table that a later decrypts.
     */
    private static void initStrings() {
        try {
            engineKey = 8340285484596166995L;
            // The same constant is XORed into the key in a, where the caller's long is first XORed
            // with 0x33.
            long decryptKey = engineKey ^ 0xb0ed8ce61827b363L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];
            // The key is split into bytes most significant first: byte 0 is the top eight bits of
            // decryptKey.
            keyBytes[0] = (byte) (decryptKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                // For i = 1, shifting left by 8 drops the top byte and >>> 56 keeps the next one,
                // so keyBytes holds decryptKey in big-endian order.
                keyBytes[i] = (byte) (decryptKey << i * 8 >>> 56);
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is a fresh eight-byte array.
            cipher.init(2, factory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));

            // With stages at 1 the loop body runs once, so case 0 writes table slots 0 through 13.
            int stages = 1;
            for (int o = 0; o < stages; o++) {
                switch (o) {
                    case 0:
                        encodedStrings[0] = TextDecoder.decrypt("", (byte) 4, 66);
                        encodedStrings[1] = StringDecoderC2.unscramble("", (byte) 4, 67);
                        encodedStrings[2] = StringDecoderC.reveal("", (byte) 4, 69);
                        encodedStrings[3] = StringDecoder7.restore("", (byte) 4, 70);
                        encodedStrings[4] = DescriptorDecoder.reveal("", (byte) 4, 69);
                        encodedStrings[5] = SymbolDecoder.restore("", (byte) 4, 70);
                        encodedStrings[6] = TokenDecoder.unscramble("", (byte) 4, 67);
                        encodedStrings[7] = StringDecoderC.decode("", (byte) 4, 65);
                        encodedStrings[8] = StringDecoderC.decode("", (byte) 4, 65);
                        encodedStrings[9] = SymbolDecoder.unscramble("", (byte) 4, 67);
                        encodedStrings[10] = StringDecoderE2.decode("", (byte) 4, 65);
                        encodedStrings[11] = PermissionStrings.unscramble("", (byte) 4, 67);
                        encodedStrings[12] = StringDecoderB.decrypt("", (byte) 4, 66);
                        encodedStrings[13] = ValueDecoder.reveal("", (byte) 4, 69);
                        break;
                    case 1:
                        encodedStrings[0] = MessageTextDecoder.restore("", (byte) 4, 70);
                        encodedStrings[1] = DescriptorDecoder.unscramble("", (byte) 4, 67);
                        encodedStrings[2] = Base64Util.unscramble("", (byte) 4, 67);
                        encodedStrings[3] = StringDecoder15.decrypt("", (byte) 4, 66);
                        encodedStrings[4] = StringDecoder14.unmask("", (byte) 4, 68);
                        encodedStrings[5] = StringDecoder06.unmask("", (byte) 4, 68);
                        encodedStrings[6] = StringDecoder22.decrypt("", (byte) 4, 66);
                        encodedStrings[7] = StringDecoder15.unmask("", (byte) 4, 68);
                        encodedStrings[8] = MessageDecoder.unmask("", (byte) 4, 68);
                        encodedStrings[9] = StringDecoderC2.reveal("", (byte) 4, 69);
                        encodedStrings[10] = StringDecoderC.reveal("", (byte) 4, 69);
                        encodedStrings[11] = StringDecoder22.restore("", (byte) 4, 70);
                        encodedStrings[12] = DescriptorDecoder.unmask("", (byte) 4, 68);
                        encodedStrings[13] = ItemStrings.reveal("", (byte) 4, 69);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoderB.decode("", (byte) 4, 65);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoder7.decode("", (byte) 4, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // rethrow lets a checked exception from the cipher setup leave the static initializer
            // without being wrapped.
            throw rethrow(throwable);
        }
    }

    /**
     * Bootstrap used by each string accessor: it returns a MutableCallSite whose target is a
     * static method of this class, looked up by a name built from bytes and by a descriptor that
     * PermissionStrings yields.
     */
    private static Object bootstrap(final MethodHandles.Lookup caller, final String invokedName, final MethodType invokedType) {
        try {
            // asType adapts the found handle to invokedType, which Linkage.site later checks
            // against the requested site type.
            return new MutableCallSite(caller.findStatic(NChatInternalImpl.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(PermissionStrings.unscramble("", (byte) 38, 67), NChatInternalImpl.class.getClassLoader())).asType(invokedType));
        } catch (Exception e) {
            // The message carries invokedName and invokedType, and the lookup failure becomes the
            // cause.
            throw new RuntimeException(StringDecoder7.unscramble("", (byte) 38, 67) + invokedName + StringDecoderI.reveal("", (byte) 38, 69) + invokedType.toString(), e);
        }
    }

    static {
        // Many values below use x >>> n | x << -n; Java masks an int shift count to its low five
        // bits, so this rotates x right by n mod 32, and ~n + 1 is just -n in two's complement.
        firstTargetMask = Integer.reverse(-1);
        firstTargetKey = Long.reverse(468881535389760974L);
        // & ~0 ANDs with all ones and leaves the value unchanged.
        firstReplacementIndex = (33554432 >>> 57 | 33554432 << -57) & ~0;
        firstReplacementMask = (-1 >>> 119 | -1 << ~119 + 1) & ~0;
        firstReplacementKey = Long.reverse(468881535389760974L);
        // Worked: 227 & 31 = 3 and -227 & 31 = 29, so 16 >>> 3 = 2 and 16 << 29 overflows to 0,
        // giving 2.
        secondTargetIndex = 16 >>> 227 | 16 << -227;
        secondTargetKey = Long.reverse(-3854574106885915186L);
        secondTargetKeyXor = Long.reverse(-3746994889972252672L);
        secondReplacementIndex = (384 >>> 199 | 384 << -199) & ~0;
        secondReplacementKey = Long.reverse(468881535389760974L);
        scanStart = 0 >>> 136 | 0 << -136;
        openMarker = Integer.reverse(-570425344);
        openLength = Integer.reverse(Integer.MIN_VALUE);
        closeTokenIndex = Integer.reverse(536870912);
        closeTokenKey = Long.reverse(-3854574106885915186L);
        closeTokenKeyXor = Long.reverse(-3746994889972252672L);
        keyStart = Integer.reverse(0);
        reservedPrefixIndex = Integer.reverse(-1610612736);
        reservedPrefixKey = Long.reverse(468881535389760974L);
        reservedErrorStartIndex = -1073741824 >>> 125 | -1073741824 << ~125 + 1;
        reservedErrorStartKey = Long.reverse(468881535389760974L);
        reservedErrorEndIndex = Integer.reverse(-536870912);
        reservedErrorEndKey = Long.reverse(468881535389760974L);
        closeLength = Integer.reverse(Integer.MIN_VALUE);
        duplicateStartIndex = (256 >>> 165 | 256 << ~165 + 1) & ~0;
        duplicateStartMask = (-1 >>> 182 | -1 << ~182 + 1) & ~0;
        duplicateStartKey = Long.reverse(468881535389760974L);
        duplicateMiddleIndex = 603979776 >>> 26 | 603979776 << -26;
        duplicateMiddleMask = Integer.reverse(-1);
        duplicateMiddleKey = Long.reverse(468881535389760974L);
        duplicateEndIndex = (1310720 >>> 209 | 1310720 << -209) & ~0;
        duplicateEndKey = Long.reverse(-3854574106885915186L);
        duplicateEndKeyXor = Long.reverse(-3746994889972252672L);
        warningArgCount = Integer.reverse(0);
        unsupportedTypeIndex = Integer.reverse(-805306368);
        unsupportedTypeKey = Long.reverse(468881535389760974L);
        missingFileIndex = 24 >>> 97 | 24 << ~97 + 1;
        missingFileKey = Long.reverse(468881535389760974L);
        channelPrefixIndex = 212992 >>> 206 | 212992 << ~206 + 1;
        channelPrefixKey = Long.reverse(468881535389760974L);
        decodedCount = 56 >>> 226 | 56 << -226;
        encodedCount = (14680064 >>> 180 | 14680064 << ~180 + 1) & ~0;
        // Both arrays must exist before initStrings runs, or its first table write would throw
        // NullPointerException.
        decodedCache = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        initStrings();
    }

    @Override
    public void copyChannel(File file) {
        if (file == null) {
            // A null file is refused with IllegalArgumentException before any path is built.
            throw new IllegalArgumentException(missingFileMessage(missingFileIndex, missingFileKey));
        } else {
            ChannelFile aFile = new ChannelFile(channelPathPrefix(channelPrefixIndex, channelPrefixKey) + file.getName());
            // An existing target is left alone, so a second call with the same name copies nothing
            // and never overwrites.
            if (!aFile.exists()) {
                try {
                    FileChecksum.copyFile(file, aFile.getFile());
                } catch (IOException e) {
                    // IOException from the copy is rethrown unchecked, as the interface method
                    // declares none.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    // Looked up by name from the call-site bootstrap; decrypts and caches one string of the table.
    private static String a(int p, long l) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long decryptKey = l ^ 0x33L ^ 0xb0ed8ce61827b363L;
        // Only the first call per slot decrypts; later calls return the cached string, so p must
        // be a valid index into both arrays.
        if (decodedCache[p] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // If the cipher or key factory cannot be created, the cause is dropped and only a
                // message from StringDecoderE2 is kept.
                throw new RuntimeException(StringDecoderE2.reveal("", (byte) 42, 69));
            }

            byte[] byArray = new byte[8];
            byArray[0] = (byte) (decryptKey >>> 56);

            for (int i = 1; i < 8; ++i) {
                byArray[i] = (byte) (decryptKey << i * 8 >>> 56);
            }

            DESKeySpec desKeySpec = new DESKeySpec(byArray);
            SecretKey secretKey = factory.generateSecret(desKeySpec);
            cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));
            // The slot's Base64 text is decoded to bytes, decrypted in one doFinal, and read back
            // as UTF-8.
            decodedCache[p] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[p])), StandardCharsets.UTF_8);
        }

        return decodedCache[p];
    }

    /**
     * Returns null for null input; anything else goes to ChatComponentConverter.fromObject.
     */
    public Component createComponent(Object fromSectionSign) {
        if (fromSectionSign == null) {
            return null;
        } else {
            return ChatComponentConverter.fromObject(fromSectionSign);
        }
    }

    /**
     * Rebuilds o from the keys found in its format, reusing pieces already in o where a key was
     * present before.
     */
    public void populate(MessagePieceMap o) {
        // The clone is taken before clear so that earlier pieces can still be looked up by key
        // below.
        MessagePieceMap clone = o.clone();
        o.clear();
        String format = o.getFormat();
        format = ColorUtils.translateColors(format);
        // Colours are translated first, and then two fixed replacements are applied in order, so
        // the second sees the output of the first.
        format = format.replace(firstTarget(firstTargetIndex & firstTargetMask, firstTargetKey), firstReplacement(firstReplacementIndex & firstReplacementMask, firstReplacementKey));
        format = format.replace(secondTarget(secondTargetIndex, secondTargetKey ^ secondTargetKeyXor), secondReplacement(secondReplacementIndex, secondReplacementKey));

        // The scan index starts at scanStart and is also moved forward inside the loop when a key
        // is consumed.
        for (int e = scanStart; e < format.length(); e++) {
            char currentColorCode = format.charAt(e);
            if (currentColorCode == openMarker) {
                // Everything after the open marker, offset by openLength, is searched for the
                // closing token.
                String nextCharacters = format.substring(e + openLength);
                int indexOfClose = nextCharacters.indexOf(closeToken(closeTokenIndex, closeTokenKey ^ closeTokenKeyXor));
                // indexOfClose > 0 demands at least one character before the close; an empty key
                // (0) or no close (-1) is skipped and the scan moves on by one.
                if (indexOfClose > 0) {
                    // Keys are lower-cased, so keys that differ only in case share one entry, and
                    // the later one counts as a duplicate.
                    String key = nextCharacters.substring(keyStart, indexOfClose).toLowerCase();
                    if (!key.startsWith(reservedPrefix(reservedPrefixIndex, reservedPrefixKey))) {
                        // Skips the key and closing token; with a 4-character key at e = 3, e
                        // becomes 7 + closeLength before the loop's own ++.
                        e += key.length() + closeLength;
                        // A key seen before clear keeps its old MessagePiece; a new key gets
                        // TagEntry.createEmpty. A non-null result means the key was already added
                        // during this scan.
                        if (o.putIfAbsent(key, clone.containsKey(key) ? (MessagePiece) clone.get(key) : TagEntry.createEmpty(key)) != null) {
                            // Duplicates are only logged, with the key and the format after
                            // CommandUtils.replaceSymbolsB; the first entry for the key stays.
                            ErrorLogger.warn(duplicateWarningStart(duplicateStartIndex & duplicateStartMask, duplicateStartKey) + key + duplicateWarningMiddle(duplicateMiddleIndex & duplicateMiddleMask, duplicateMiddleKey) + CommandUtils.replaceSymbolsB(format) + duplicateWarningEnd(duplicateEndIndex, duplicateEndKey ^ duplicateEndKeyXor), new Object[warningArgCount]);
                        }
                    } else {
                        // A key with the reserved prefix aborts the whole call, leaving o holding
                        // only the keys added so far.
                        throw new IllegalArgumentException(reservedErrorStart(reservedErrorStartIndex, reservedErrorStartKey) + key + reservedErrorEnd(reservedErrorEndIndex, reservedErrorEndKey));
                    }
                }
            }
        }
    }

    /**
     * Returns null if either argument is null; otherwise the target class picks the converter.
     */
    public <T> T convertComponent(Component component, Class<T> target) {
        if (component != null && target != null) {
            // Adventure is checked first and BungeeCord second, each only when ChatCompat reports
            // that library present.
            if (ChatCompat.isAdventureAvailable() && target == net.kyori.adventure.text.Component.class) {
                // The cast to T is unchecked; it holds because target was compared with the
                // Adventure Component class just above.
                return (T) ChatComponentConverter.convertComponent(component, CallSiteStrings.class).component();
            }
            if (ChatCompat.isBungeeChatAvailable() && target == TextComponent.class) {
                return (T) ChatComponentConverter.convertComponent(component, ChatBuilderImpl.class).component();
            }
            // Any other target class, or a matching one whose library is absent, ends in
            // IllegalArgumentException naming the class.
            throw new IllegalArgumentException(unsupportedTypeMessage(unsupportedTypeIndex, unsupportedTypeKey) + target.getCanonicalName());
        } else {
            return null;
        }
    }

    /**
     * Delegates to ChatCompat, which supplies the shared empty component.
     */
    public Component emptyReadOnlyComponent() {
        return ChatCompat.getEmptyComponent();
    }

    /**
     * The type parameter is erased, so the cast does no check and the original throwable, checked
     * or not, propagates; the RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw (T) ex;
    }

    // Each of the following resolves one encrypted string through its own lazily linked call site.
    private static String missingFileMessage(int p0, long p1) {
        // Cell 0; the result becomes the message of the null-file exception in copyChannel.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Links on first use: bootstrapHandle supplies the bootstrap, and siteType fixes
                // the site to (int, long) -> String.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                // A linkage failure is stored too, so every later call rethrows the same error
                // instead of retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to be exactly (int, long)String, which the
            // int and long parameters and the String cast give.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // Any throwable from the target passes through unwrapped.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle that all the string accessors share.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Finds a static method of this class of type bootstrapType, taking a Lookup, a
                // String and a MethodType and returning Object.
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(NChatInternalImpl.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is turned into the matching LinkageError so it can be kept
                // in the cell.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get rethrows the stored error when the lookup failed.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        // Matches the signature of bootstrap: (Lookup, String, MethodType) -> Object.
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        // Each call site must have this type, (int, long) -> String, which Linkage.site checks.
        return MethodType.methodType(String.class, parameters);
    }

    private static String channelPathPrefix(int p0, long p1) {
        // Cell 2; copyChannel puts this text in front of the file name.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String secondTarget(int p0, long p1) {
        // Cell 3; populate replaces this text with the one from secondReplacement.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String secondReplacement(int p0, long p1) {
        // Cell 4; used as the replacement for secondTarget in populate.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String firstTarget(int p0, long p1) {
        // Cell 5; the first text that populate replaces in the format.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String firstReplacement(int p0, long p1) {
        // Cell 6; used as the replacement for firstTarget in populate.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String closeToken(int p0, long p1) {
        // Cell 7; populate searches for this token to find the end of a key.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String reservedPrefix(int p0, long p1) {
        // Cell 8; a key starting with this text is refused in populate.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String reservedErrorStart(int p0, long p1) {
        // Cell 9; start of the reserved-key error message, placed before the key.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String reservedErrorEnd(int p0, long p1) {
        // Cell 10; end of the reserved-key error message, placed after the key.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String duplicateWarningStart(int p0, long p1) {
        // Cell 11; opens the duplicate-key warning, placed before the key.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String duplicateWarningMiddle(int p0, long p1) {
        // Cell 12; sits between the duplicate key and the format text.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String duplicateWarningEnd(int p0, long p1) {
        // Cell 13; closes the duplicate-key warning.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String unsupportedTypeMessage(int p0, long p1) {
        // Cell 14; message prefix for an unsupported target class in convertComponent.
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds the linked value of a call site, or the error that linking raised.
    private static final class Linkage {
        /**
         * Fifteen cells, one per accessor plus bootstrapHandle, indexed 0 through 14; each is
         * written at most once.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(15);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null keeps the first stored result; a thread that loses the race
            // gets the winner's value back from the get.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cell that failed to link throws its stored error on each read.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with the given arguments and returns its result only if it is a
         * CallSite of the requested type.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType, so a site whose target type differs is
                // refused.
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
         * Requires a bootstrap with at least two parameters whose first is a Lookup, then returns
         * its result passed through identity on the class in arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // invoke on the identity handle converts the bootstrap's Object result to that
                // class, failing if it is not an instance.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise the exception type picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, and
         * IncompatibleClassChangeError for any other type.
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
            // The cause is the exception's own cause when present, otherwise the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Works like rethrow: the erased cast lets any throwable escape, and the declared return
         * is never reached.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
