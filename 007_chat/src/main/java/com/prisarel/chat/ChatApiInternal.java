/*
 * Bridges the public chat API to internal types: it converts Components into Adventure or Bungee
 * text objects, wraps arbitrary objects as Components, copies a channel file into a database path
 * when none exists, and rebuilds a per-type map of message pieces from a format string split at
 * brace-delimited feature names. Every literal message, separator, token and path prefix it uses
 * is fetched at runtime from a static table of Base64 ciphertexts, which the static initializer
 * fills before any method of the class can run. Each linkedStringN helper links a CallSite on
 * first use, caches that link or its LinkageError in its own CallSiteLinkage cell, and calls the
 * site's target with a slot index and key. Decrypted text is kept per slot in decryptedStrings, so
 * later lookups of the same slot skip the cipher.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.nChatAPI;
import com.prisarel.chat.api.util.Component;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.api.util.map.MessagePieceMap;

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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.chat.TextComponent;

/**
 * Implements the internal hooks of nChatAPI; it keeps no instance state, so one instance can serve
 * every caller and all shared state lives in static fields.
 */
public class ChatApiInternal implements nChatAPI.nChatInternal {

    /**
     * Hands back whatever ComponentUtil.getDefault() returns; no new Component is built here.
     */
    public Component emptyReadOnlyComponent() {
        return ComponentUtil.getDefault();
    }

    /**
     * Chooses the output type by exact Class equality, so a subclass or interface of a supported
     * type is rejected rather than matched.
     */
    public <T> T convertComponent(Component component, Class<T> target) {
        // A null component or a null target yields null instead of an exception.
        if (component != null && target != null) {
            // The availability check runs first, so the Adventure class literal on the right of &&
            // is only evaluated when ComponentUtil reports that library as present.
            if (ComponentUtil.isAdventureAvailable() && target == net.kyori.adventure.text.Component.class) {
                // The new component is seeded with the plain text, and
                // ChatComponentConverter.writeComponent is then left to copy the rest of the
                // source component into it.
                ChatMessageComponent result = new ChatMessageComponent(component.text());
                return (T) ChatComponentConverter.writeComponent(component, result);
            }
            // Same pattern for Bungee: reached only if the Adventure branch did not return, and
            // only when ComponentUtil.isBungee() is true.
            if (ComponentUtil.isBungee() && target == TextComponent.class) {
                ChatMessage result = new ChatMessage(component.text());
                return (T) ChatComponentConverter.writeComponent(component, result);
            }
            // Any other target, or a supported target whose platform check failed, ends here; the
            // message is a table string followed by the target's canonical name.
            throw new IllegalArgumentException(linkedString0(unsupportedTypeIndex, unsupportedTypeKey ^ unsupportedTypeMask) + target.getCanonicalName());
        }
        return null;
    }

    /**
     * Null passes through as null; every other object goes to ChatComponentConverter.convertObject
     * unchanged.
     */
    public Component createComponent(Object object) {
        if (object == null) {
            return null;
        }
        return ChatComponentConverter.convertObject(object);
    }

    /**
     * Places a copy of the source file into the channel database location, keyed only by the
     * source file's name, so two sources with the same name map to the same target.
     */
    @Override
    public void copyChannel(File source) {
        // A null source is rejected before any path is built, because source.getName() below would
        // otherwise fail.
        if (source == null) {
            throw new IllegalArgumentException(linkedString1(missingFileIndex, missingFileKey));
        }
        // The target path is a table string prefix joined directly with the file name, with no
        // separator added here.
        ChatDatabase chatDatabase = new ChatDatabase(linkedString2(channelPathIndex, channelPathKey ^ channelPathMask) + source.getName());
        // Copying happens only when the target is absent, so an existing channel database is never
        // overwritten by a later call.
        if (!chatDatabase.exists()) {
            try {
                FileUtils.copyFile(source, chatDatabase.getFile());
            } catch (IOException e) {
                // The IOException is rethrown unchecked because the overridden method declares no
                // checked exceptions.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Rebuilds featureStorage[type] from the format string: text before each brace-delimited
     * feature name becomes a piece under the name plus a key suffix, an empty piece is stored
     * under the bare name, and text after the last feature is stored under a trailing key. Pieces
     * from the previous map are reused through editText when the same key reappears; keys that do
     * not reappear are dropped. Requires type to be a valid index with a non-null map in that
     * slot.
     */
    public void processFormat(MessagePieceMap[] featureStorage, int type, String charSequence) {
        // featureMap is the same object as featureStorage[type], so the clear below empties
        // featureMap too and every put later in this method refills that stored map in place.
        MessagePieceMap featureMap = featureStorage[type];
        MessagePieceMap oldFeatureMap = null;
        // The old entries are cloned before clearing so pieces with matching keys can be reused
        // with new text instead of being recreated.
        if (!featureStorage[type].isEmpty()) {
            oldFeatureMap = featureStorage[type].clone();
            featureStorage[type].clear();
        }

        // The raw string is decoded by ChatTextCodec first and then two fixed table-string
        // substitutions are applied, in that order, before any feature scanning.
        charSequence = ChatTextCodec.decodeAndTransform(charSequence)
                .replace(linkedString5(firstTargetIndex, firstTargetKey ^ firstTargetMask), linkedString6(firstReplacementIndex, firstReplacementKey))
                .replace(linkedString3(secondTargetIndex, secondTargetKey), linkedString4(secondReplacementIndex, secondReplacementKey ^ secondReplacementMask));
        // Accumulates literal text since the last feature; it is flushed into a piece each time a
        // feature is found and once more at the end.
        StringBuilder parsedString = new StringBuilder();
        for (int i = 0; i < charSequence.length(); i++) {
            char c = charSequence.charAt(i);
            // 123 is the code of '{', the opening of a feature reference.
            if (c == 123) {
                // Everything after the brace is searched for the closing token; when no closing
                // token follows, indexOf gives -1 and the brace is kept as ordinary text.
                String rawFeatureData = charSequence.substring(i + 1);
                int featureEnd = rawFeatureData.indexOf(linkedString7(closeTokenIndex, closeTokenKey));
                // featureEnd must be positive, so an empty name (the closing token right after the
                // brace) is also treated as literal text and appended below.
                if (featureEnd > 0) {
                    String featureName = rawFeatureData.substring(0, featureEnd).toLowerCase();
                    // Names ending in the reserved suffix are refused with an exception, which
                    // stops the whole parse and leaves the map already cleared and partly
                    // refilled.
                    if (featureName.endsWith(linkedString8(reservedSuffixIndex, reservedSuffixKey))) {
                        throw new IllegalArgumentException(linkedString9(reservedPrefixIndex & reservedPrefixMask, reservedPrefixKey) + featureName + linkedString10(reservedEndIndex, reservedEndKey));
                    }

                    // Appending the suffix keeps the key for the preceding text apart from the
                    // bare name that gets the empty placeholder piece.
                    String featureKey = featureName + linkedString11(keySuffixIndex & keySuffixMask, keySuffixKey);

                    MessagePiece oldFeature;
                    // Reusing the old piece keeps it as the same object while giving it the newly
                    // collected text.
                    if (oldFeatureMap != null && oldFeatureMap.containsKey(featureKey)) {
                        oldFeature = ((MessagePiece) oldFeatureMap.get(featureKey)).editText(parsedString.toString());
                    } else {
                        oldFeature = EditableMessagePiece.create(featureKey, parsedString.toString());
                    }

                    // The buffer is cleared right after use so the next piece only holds text from
                    // after this feature.
                    parsedString.delete(0, parsedString.length());
                    // Moves i past the name and one more character; with the loop's i++ that skips
                    // exactly one character of the closing token. For "ab{name" plus a
                    // one-character close at index 7: i is 2, becomes 2 + 4 + 1 = 7, then 8 after
                    // i++. Any further characters of a longer token would be appended as text.
                    i += featureName.length() + 1;

                    // A second use of the same name in one string keeps the first piece; the text
                    // collected before the repeat has already been cleared from the buffer, so it
                    // is lost and only a warning is logged.
                    if (featureMap.putIfAbsent(featureKey, oldFeature) != null) {
                        ChatLogger.warn(linkedString12(duplicatePrefixIndex, duplicatePrefixKey) + featureName + linkedString13(duplicateMiddleIndex, duplicateMiddleKey ^ duplicateMiddleMask)
                                + ChatTextFilter.convertSymbols(charSequence) + linkedString14(duplicateEndIndex, duplicateEndKey));
                    } else {
                        // Only the first occurrence also stores an empty piece under the bare
                        // name, so a repeat does not replace that placeholder.
                        featureMap.put(featureName, EditableMessagePiece.createEmpty(featureName));
                    }
                    // Skips the append below so neither the brace nor the name ends up in the
                    // literal text.
                    continue;
                }
            }
            // Ordinary characters, and a brace without a valid name after it, are collected into
            // the current text run.
            parsedString.append(c);
        }

        MessagePiece result;
        // After the loop the remaining text becomes the trailing piece, reusing the old trailing
        // piece when the previous map had one; an empty remainder still produces a piece with
        // empty text.
        if (oldFeatureMap != null && oldFeatureMap.containsKey(linkedString15(trailingLookupIndex, trailingLookupKey ^ trailingLookupMask))) {
            result = ((MessagePiece) oldFeatureMap.get(linkedString16(trailingGetIndex, trailingGetKey))).editText(parsedString.toString());
        } else {
            result = EditableMessagePiece.create(linkedString17(trailingCreateIndex, trailingCreateKey ^ trailingCreateMask), parsedString.toString());
        }
        // The trailing piece is always put, even if the string contained no features at all.
        featureMap.put(linkedString18(trailingPutIndex & trailingPutMask, trailingPutKey), result);
    }

    // Indices and keys passed to the encrypted string table lookups
    private static int firstTargetIndex = 0 >>> 141 | 0 << -141;
    /**
     * Each key is the bit-reversed form of a long constant; fields with a matching Mask are XORed
     * with it at the call site before the key reaches the table lookup.
     */
    private static long firstTargetKey = Long.reverse(-4310653329966187812L);
    private static long firstTargetMask = Long.reverse(6485183463413514240L);
    /**
     * Integer.reverse flips the bit order, moving bit 31 to bit 0, so a small slot index can be
     * written as a large or negative constant.
     */
    private static int firstReplacementIndex = Integer.reverse(Integer.MIN_VALUE);
    private static long firstReplacementKey = Long.reverse(-7048841903407449380L);
    /**
     * x >>> n | x << -n is a rotate right by n modulo 32, since Java masks int shift counts to
     * five bits; for example 8 rotated right by 3 gives 1. & ~0 changes nothing.
     */
    private static int secondTargetIndex = (1024 >>> 9 | 1024 << -9) & ~0;
    private static long secondTargetKey = Long.reverse(-7048841903407449380L);
    private static int secondReplacementIndex = Integer.reverse(-1073741824);
    private static long secondReplacementKey = Long.reverse(-4310653329966187812L);
    private static long secondReplacementMask = Long.reverse(6485183463413514240L);
    private static int closeTokenIndex = Integer.reverse(536870912);
    private static long closeTokenKey = Long.reverse(-7048841903407449380L);
    private static int reservedSuffixIndex = Integer.reverse(-1610612736);
    private static long reservedSuffixKey = Long.reverse(-7048841903407449380L);
    private static int reservedPrefixIndex = Integer.reverse(1610612736);
    /**
     * Rotating all-ones leaves all-ones, so ANDing an index with this mask leaves it unchanged.
     */
    private static int reservedPrefixMask = -1 >>> 90 | -1 << -90;
    private static long reservedPrefixKey = Long.reverse(-7048841903407449380L);
    /**
     * ~n + 1 equals -n in two's complement, so this is the same rotate-right idiom as the other
     * index fields.
     */
    private static int reservedEndIndex = (458752 >>> 208 | 458752 << ~208 + 1) & ~0;
    private static long reservedEndKey = Long.reverse(-7048841903407449380L);
    private static int keySuffixIndex = 524288 >>> 112 | 524288 << -112;
    /**
     * Bit-reversing all-ones gives all-ones again, so this mask also leaves the index as it is.
     */
    private static int keySuffixMask = Integer.reverse(-1);
    private static long keySuffixKey = Long.reverse(-7048841903407449380L);
    private static int duplicatePrefixIndex = 294912 >>> 207 | 294912 << -207;
    private static long duplicatePrefixKey = Long.reverse(-7048841903407449380L);
    private static int duplicateMiddleIndex = (5242880 >>> 83 | 5242880 << -83) & ~0;
    private static long duplicateMiddleKey = Long.reverse(-4310653329966187812L);
    private static long duplicateMiddleMask = Long.reverse(6485183463413514240L);
    private static int duplicateEndIndex = Integer.reverse(-805306368);
    private static long duplicateEndKey = Long.reverse(-7048841903407449380L);
    private static int trailingLookupIndex = 805306368 >>> 58 | 805306368 << -58;
    private static long trailingLookupKey = Long.reverse(-4310653329966187812L);
    private static long trailingLookupMask = Long.reverse(6485183463413514240L);
    private static int trailingGetIndex = Integer.reverse(-1342177280);
    private static long trailingGetKey = Long.reverse(-7048841903407449380L);
    private static int trailingCreateIndex = Integer.reverse(1879048192);
    private static long trailingCreateKey = Long.reverse(-4310653329966187812L);
    private static long trailingCreateMask = Long.reverse(6485183463413514240L);
    private static int trailingPutIndex = (2013265920 >>> 187 | 2013265920 << -187) & ~0;
    /**
     * Another all-ones value written as a rotation; the AND with trailingPutIndex keeps the index
     * intact.
     */
    private static int trailingPutMask = (-1 >>> 2 | -1 << ~2 + 1) & ~0;
    private static long trailingPutKey = Long.reverse(-7048841903407449380L);
    private static int unsupportedTypeIndex = (65536 >>> 76 | 65536 << ~76 + 1) & ~0;
    private static long unsupportedTypeKey = Long.reverse(-4310653329966187812L);
    private static long unsupportedTypeMask = Long.reverse(6485183463413514240L);
    private static int missingFileIndex = (2228224 >>> 49 | 2228224 << ~49 + 1) & ~0;
    private static long missingFileKey = Long.reverse(-7048841903407449380L);
    private static int channelPathIndex = 1207959552 >>> 58 | 1207959552 << -58;
    private static long channelPathKey = Long.reverse(-4310653329966187812L);
    private static long channelPathMask = Long.reverse(6485183463413514240L);
    /**
     * The static initializer writes slots 0 through 18, so both counts must be at least 19 or that
     * write throws ArrayIndexOutOfBoundsException during class initialization.
     */
    private static int decryptedCount = Integer.reverse(-939524096);
    private static int encryptedCount = Integer.reverse(-939524096);

    /**
     * Lazily filled cache parallel to encryptedStrings; a null slot means that entry has not been
     * decrypted yet.
     */
    private static String[] decryptedStrings = new String[decryptedCount];
    private static String[] encryptedStrings = new String[encryptedCount];
    /**
     * Set by the static initializer and combined with a fixed constant to form the key used there.
     */
    private static long keySeed;

    /**
     * Fills encryptedStrings with Base64 ciphertext from helper calls and prepares a DES cipher;
     * any failure is rethrown unchecked, which makes class initialization fail.
     */
    private static void initEncryptedStrings() {
        try {
            keySeed = 4277647485068817443L;
            // The key is derived from the stored seed by XOR with a fixed constant.
            long key = keySeed ^ 0xb3cfad579aa37bd1L;
            String cipher, secretKeyFactory;
            cipher = new String(new byte[]{}, StandardCharsets.UTF_8);
            secretKeyFactory = new String(new byte[]{}, StandardCharsets.UTF_8);
            Cipher c = Cipher.getInstance(cipher);
            SecretKeyFactory skf = SecretKeyFactory.getInstance(secretKeyFactory);
            // Splits the long into eight big-endian bytes: 0x0102030405060708L gives bytes 1, 2,
            // 3, 4, 5, 6, 7, 8.
            byte[] keyByte = new byte[8];
            keyByte[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyByte[i] = (byte) (key << (i * 8) >>> 56);
            }
            // Decryption mode with an all-zero eight-byte IV; DESKeySpec reads the first eight
            // bytes of keyByte.
            c.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyByte)),
                    new IvParameterSpec(new byte[8]));
            // With rounds at 1 the loop runs once with round 0, so the case 0 block is the one
            // that fills the table.
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        // Each slot gets the text returned by a helper call; a later decrypts it
                        // with Base64 first, so each value must be valid Base64.
                        encryptedStrings[0] = MessageDecryptor.unscramble("", (byte) 24, 68);
                        encryptedStrings[1] = StringDecoderQ.decode("", (byte) 24, 65);
                        encryptedStrings[2] = StringDecoderQ.decode("", (byte) 24, 65);
                        encryptedStrings[3] = DescriptorDecoder.deobfuscate("", (byte) 24, 69);
                        encryptedStrings[4] = StringDecoderG.deobfuscate("", (byte) 24, 69);
                        encryptedStrings[5] = FormatStringDecryptor.decipher("", (byte) 24, 67);
                        encryptedStrings[6] = DescriptorDecoder.deobfuscate("", (byte) 24, 69);
                        encryptedStrings[7] = DescriptorDecoder.unscramble("", (byte) 24, 68);
                        encryptedStrings[8] = StringDecoder18.unscramble("", (byte) 24, 68);
                        encryptedStrings[9] = DefaultKeys.deobfuscate("", (byte) 24, 69);
                        encryptedStrings[10] = StringDecoder07.decrypt("", (byte) 24, 66);
                        encryptedStrings[11] = ClickStringDecryptor.unscramble("", (byte) 24, 68);
                        encryptedStrings[12] = StringDecoderG.decipher("", (byte) 24, 67);
                        encryptedStrings[13] = StringDecoderG.decode("", (byte) 24, 65);
                        encryptedStrings[14] = StringDecoder.unscramble("", (byte) 24, 68);
                        encryptedStrings[15] = CipherInitErrors.decrypt("", (byte) 24, 66);
                        encryptedStrings[16] = MessageDecryptor.decode("", (byte) 24, 65);
                        encryptedStrings[17] = StringDecoder19.reveal("", (byte) 24, 70);
                        encryptedStrings[18] = StringDecoder12.reveal("", (byte) 24, 70);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoderD.deobfuscate("", (byte) 24, 69);
                        encryptedStrings[1] = StringDecoder26.unscramble("", (byte) 24, 68);
                        encryptedStrings[2] = ClickStringDecryptor.unscramble("", (byte) 24, 68);
                        encryptedStrings[3] = StringDecoder26.decipher("", (byte) 24, 67);
                        encryptedStrings[4] = StringDecoder28.deobfuscate("", (byte) 24, 69);
                        encryptedStrings[5] = StringDecoder07.decrypt("", (byte) 24, 66);
                        encryptedStrings[6] = StringDecoder23.unscramble("", (byte) 24, 68);
                        encryptedStrings[7] = FormatStringDecryptor.decipher("", (byte) 24, 67);
                        encryptedStrings[8] = ConfigCipher.deobfuscate("", (byte) 24, 69);
                        encryptedStrings[9] = LabelStringDecryptor.decrypt("", (byte) 24, 66);
                        encryptedStrings[10] = MethodTypeDecoder.decode("", (byte) 24, 65);
                        encryptedStrings[11] = StringDecoder.reveal("", (byte) 24, 70);
                        encryptedStrings[12] = FormatStringDecryptor.decipher("", (byte) 24, 67);
                        encryptedStrings[13] = CipherInitErrors.unscramble("", (byte) 24, 68);
                        encryptedStrings[14] = CipherInitErrors.decrypt("", (byte) 24, 66);
                        encryptedStrings[15] = StringDecoder29.decrypt("", (byte) 24, 66);
                        encryptedStrings[16] = StringDecoder14.decipher("", (byte) 24, 67);
                        encryptedStrings[17] = MethodTypeDecoder.decrypt("", (byte) 24, 66);
                        encryptedStrings[18] = MethodTypeDecoder.decrypt("", (byte) 24, 66);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoder07.unscramble("", (byte) 24, 68);
                        break;
                    case 4:
                        encryptedStrings[0] = DefaultKeys.decipher("", (byte) 24, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable err) {
            // sneakyThrow lets checked exceptions leave the static initializer without a throws
            // clause; the JVM then reports non-Error causes as ExceptionInInitializerError.
            throw sneakyThrow(err);
        }

    }

    static {
        // Runs once when the class is initialized, so the table is filled before any linkedStringN
        // or a call can happen.
        initEncryptedStrings();
    }

    /**
     * Bootstrap method for the string call sites: finds a static method of this class by name and
     * by a descriptor decoded at runtime, adapts it to the requested call-site type and wraps it
     * in a MutableCallSite.
     */
    private static Object bootstrap(MethodHandles.Lookup caller, String methodHandle, MethodType type) {
        try {
            // The descriptor string is resolved with this class's loader so any class names in it
            // are looked up from the same loader.
            MethodHandle handle = caller.findStatic(ChatApiInternal.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(LabelStringDecryptor.reveal("", (byte) 110, 70), ChatApiInternal.class.getClassLoader()));
            // asType converts the found handle to the exact (int, long) to String type that
            // CallSiteLinkage.site checks and invokeExact requires.
            return new MutableCallSite(handle.asType(type));
        } catch (Exception e) {
            // Any lookup or conversion failure is wrapped with the requested name and type in the
            // message, keeping the original exception as the cause.
            throw new RuntimeException(DefaultKeys.decode("", (byte) 110, 65) + methodHandle + StringDecoder14.unscramble("", (byte) 110, 68) + type.toString(), e);
        }
    }

    /**
     * Generic erasure lets this throw any Throwable, checked or not, without declaring it; the
     * RuntimeException return type only lets callers write throw sneakyThrow(err).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable err) throws T {
        throw (T) err;
    }

    /**
     * Decrypts slot count with a key derived from the given long and caches the result, so each
     * slot goes through the cipher only while its cache entry is still null.
     */
    private static String a(int count, long key) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two fixed constants before it becomes DES key bytes, so
        // the same caller key always yields the same DES key.
        key ^= 0x5aL ^ 0xb3cfad579aa37bd1L;
        // A cached slot returns at once; there is no locking, so two threads reaching an empty
        // slot together both decrypt it and both write the result.
        if (decryptedStrings[count] == null) {
            SecretKeyFactory secretKeyFactory;
            Cipher cipher;
            try {
                // Cipher and key-factory lookups are done on every cache miss, not kept between
                // calls.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Lookup failures become a RuntimeException with a table message, and the original
                // exception is not attached as cause.
                throw new RuntimeException(StringDecoder07.deobfuscate("", (byte) 98, 69));
            }

            // Same big-endian byte split as in initEncryptedStrings, applied to the XORed key.
            byte[] keyByte = new byte[8];
            keyByte[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyByte[i] = (byte) (key << (i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyByte)),
                    new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored ciphertext, decrypts it and reads the bytes as UTF-8; a
            // padding or key mismatch raises the declared cipher exceptions instead of caching
            // anything.
            decryptedStrings[count] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[count])),
                    StandardCharsets.UTF_8);
        }
        // Returns the cached string, whether it was just decrypted or stored earlier.
        return decryptedStrings[count];
    }

    /**
     * Fetches a table string through the call site kept in cell 0, linking it on first use.
     */
    private static String linkedString0(int count, long key) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(0);
        // An empty cell means no link has been tried yet; both success and LinkageError are stored
        // so linking is attempted only until one result is kept.
        if (callSiteLinker == null) {
            try {
                // The bootstrap receives this class's lookup, a name and the (int, long) to String
                // type, mirroring the arguments of an invokedynamic link.
                callSiteLinker = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                // A failed link is cached as well, so every later call rethrows the same
                // LinkageError rather than retrying.
                callSiteLinker = CallSiteLinkage.keep(0, null, error);
            }
        }
        // get() throws the cached error if linking failed; the (String) cast and the int and long
        // arguments must match the site type exactly for invokeExact to accept the call.
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(count, key);
        } catch (Throwable accessError) {
            // Rethrows whatever the target threw, checked or not, without wrapping it.
            throw CallSiteLinkage.pass(accessError);
        }
    }

    /**
     * Same linking and call as linkedString0, but cached in cell 2; cell 1 holds the bootstrap
     * handle.
     */
    private static String linkedString1(int count, long key) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(2);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteLinker = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(count, key);
        } catch (Throwable accessError) {
            throw CallSiteLinkage.pass(accessError);
        }
    }

    /**
     * Same pattern using cell 3.
     */
    private static String linkedString2(int count, long key) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(3);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteLinker = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(count, key);
        } catch (Throwable accessError) {
            throw CallSiteLinkage.pass(accessError);
        }
    }

    /**
     * Same pattern using cell 4.
     */
    private static String linkedString3(int count, long key) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(4);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteLinker = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(count, key);
        } catch (Throwable accessError) {
            throw CallSiteLinkage.pass(accessError);
        }
    }

    private static String linkedString4(int count, long key) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(5);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteLinker = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(count, key);
        } catch (Throwable accessError) {
            throw CallSiteLinkage.pass(accessError);
        }
    }

    /**
     * Same pattern using cell 6; each helper owns one cell, so each keeps its own link or cached
     * failure.
     */
    private static String linkedString5(int count, long key) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(6);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteLinker = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(count, key);
        } catch (Throwable accessError) {
            throw CallSiteLinkage.pass(accessError);
        }
    }

    private static String linkedString6(int count, long key) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(7);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteLinker = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(count, key);
        } catch (Throwable accessError) {
            throw CallSiteLinkage.pass(accessError);
        }
    }

    private static String linkedString7(int count, long key) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(8);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteLinker = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(count, key);
        } catch (Throwable accessError) {
            throw CallSiteLinkage.pass(accessError);
        }
    }

    private static String linkedString8(int count, long key) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(9);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteLinker = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(count, key);
        } catch (Throwable accessError) {
            throw CallSiteLinkage.pass(accessError);
        }
    }

    /**
     * Same pattern using cell 10.
     */
    private static String linkedString9(int count, long key) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(10);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteLinker = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(count, key);
        } catch (Throwable accessError) {
            throw CallSiteLinkage.pass(accessError);
        }
    }

    private static String linkedString10(int count, long key) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(11);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteLinker = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(count, key);
        } catch (Throwable accessError) {
            throw CallSiteLinkage.pass(accessError);
        }
    }

    private static String linkedString11(int count, long key) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(12);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteLinker = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(count, key);
        } catch (Throwable accessError) {
            throw CallSiteLinkage.pass(accessError);
        }
    }

    /**
     * Same pattern using cell 13.
     */
    private static String linkedString12(int count, long key) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(13);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteLinker = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(count, key);
        } catch (Throwable accessError) {
            throw CallSiteLinkage.pass(accessError);
        }
    }

    private static String linkedString13(int count, long key) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(14);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteLinker = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(count, key);
        } catch (Throwable accessError) {
            throw CallSiteLinkage.pass(accessError);
        }
    }

    private static String linkedString14(int count, long key) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(15);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteLinker = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(count, key);
        } catch (Throwable accessError) {
            throw CallSiteLinkage.pass(accessError);
        }
    }

    /**
     * Same pattern using cell 16.
     */
    private static String linkedString15(int count, long key) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(16);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteLinker = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(count, key);
        } catch (Throwable accessError) {
            throw CallSiteLinkage.pass(accessError);
        }
    }

    private static String linkedString16(int count, long key) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(17);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteLinker = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(count, key);
        } catch (Throwable accessError) {
            throw CallSiteLinkage.pass(accessError);
        }
    }

    private static String linkedString17(int count, long key) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(18);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteLinker = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(count, key);
        } catch (Throwable accessError) {
            throw CallSiteLinkage.pass(accessError);
        }
    }

    /**
     * Same pattern using cell 19, the last of the twenty cells.
     */
    private static String linkedString18(int count, long key) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(19);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteLinker = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(count, key);
        } catch (Throwable accessError) {
            throw CallSiteLinkage.pass(accessError);
        }
    }

    /**
     * Resolves the bootstrap method handle once and keeps it, or the failure, in cell 1, which
     * every linkedStringN shares.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage binding = CallSiteLinkage.cells.get(1);
        if (binding == null) {
            try {
                // Looks up a static method of this class with the (Lookup, String, MethodType) to
                // Object bootstrap type.
                binding = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatApiInternal.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException miss) {
                // Reflective failures are turned into the matching LinkageError so they can be
                // cached and rethrown like JVM link errors.
                binding = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(miss));
            } catch (LinkageError miss) {
                binding = CallSiteLinkage.keep(1, null, miss);
            }
        }
        // Throws the cached LinkageError if the lookup failed; otherwise returns the same handle
        // to every caller.
        return (MethodHandle) binding.get();
    }

    /**
     * The type a bootstrap method must have: lookup, name and call-site type in, Object out.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The call-site type for table lookups: a slot index and key in, the decrypted String out.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Holds one linkage outcome, either a value or a LinkageError, kept in a fixed array of twenty
     * cells that all threads share.
     */
    private static final class CallSiteLinkage {
        /**
         * Twenty cells: cell 1 holds the bootstrap handle and cells 0 and 2 through 19 hold one
         * call site per linkedStringN helper.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(20);
        final Object value;
        final LinkageError error;

        /**
         * Exactly one of value and error is expected to be set.
         */
        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first result stored for an index; a thread that loses the
         * race returns the winner's entry instead of its own.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        /**
         * A stored LinkageError is rethrown on every access, so a failed link stays failed for the
         * life of the class.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with lookup, name and type, then requires the result to be a CallSite
         * whose target type equals the requested type in objects[2].
         */
        static Object site(MethodHandle bootstrap, Object ... objects) {
            try {
                Object object = bootstrap.invokeWithArguments(objects);
                // A non-CallSite result is rejected; the ClassCastException is then wrapped as a
                // BootstrapMethodError by the catch below.
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The type must match exactly because callers use invokeExact with that type.
                if (!((CallSite) object).getTarget().type().equals(objects[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Runs a bootstrap that produces a constant value and checks the value against the class
         * given as objects[2].
         */
        static Object constant(MethodHandle bootstrap, Object ... objects) {
            try {
                // The bootstrap must take at least two parameters and a Lookup first; otherwise it
                // is refused before being invoked.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passing the result through identity of the expected class makes invoke cast it,
                // so a value of the wrong type fails as ClassCastException.
                return MethodHandles.identity((Class<?>) objects[2]).invoke(bootstrap.invokeWithArguments(objects));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Maps a reflective failure to the LinkageError a JVM link would raise, preferring an
         * existing LinkageError cause when there is one.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            LinkageError cause;
            // A LinkageError cause is returned as is, without adding another cause to it.
            if (error.getCause() instanceof LinkageError) {
                cause = (LinkageError) error.getCause();
            } else {
                cause = new IncompatibleClassChangeError(error.getMessage());
                // Later checks override earlier ones; IncompatibleClassChangeError remains only
                // when none of the three specific types match.
                if (error instanceof IllegalAccessException) {
                    cause = new IllegalAccessError(error.getMessage());
                }
                if (error instanceof NoSuchMethodException) {
                    cause = new NoSuchMethodError(error.getMessage());
                }
                if (error instanceof NoSuchFieldException) {
                    cause = new NoSuchFieldError(error.getMessage());
                }
                // The cause is the reflective exception's own cause when it has one, otherwise the
                // exception itself.
                cause.initCause(error.getCause() == null ? error : error.getCause());
            }
            return cause;
        }

        /**
         * Unchecked rethrow by generic erasure, used by the linkedStringN helpers to propagate any
         * Throwable from invokeExact.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
