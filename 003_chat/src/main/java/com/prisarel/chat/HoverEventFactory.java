/*
 * Builds a chat hover event that shows an item by reaching the server's own item and tag classes
 * through reflection. The static initializer first fills the table of encrypted texts. It then
 * resolves, by candidate names, a converter class, an item class, a tag class, the converter's
 * static method taking an ItemStack, and the item's instance method that takes and returns a tag,
 * and stores them in static fields shared by every instance. createHoverEvent uses those fields on
 * each call and returns null whenever setup failed, the output is too long or a step throws. Every
 * log message is produced by a small method that lazily links a call site through the nested
 * Linkage cache and invokes it with an int key and a long seed.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

/**
 * All state lives in static fields set once during class initialization, so every instance behaves
 * the same and the only per-call input is the ItemStack passed to createHoverEvent.
 */
public class HoverEventFactory extends HoverTextBuilder {
    private static int decodedCount;
    private static int converterNameIndex;
    private static Class<?> tagClass;
    private static long convertMissingSeed;
    private static int tagSecondNameKey;
    private static long converterNameSeed;
    private static long tooLongTypeMask;
    private static int tagSecondNameKeyMask;
    private static int unsupportedDetailKey;
    private static int tagFirstNameKey;
    private static int converterNameKey;
    /**
     * Upper bound on the tag's string length; the static block sets it to 10000, and longer
     * results are rejected with a warning.
     */
    private static int maxHoverLength;
    /**
     * Base64 ciphertexts filled by initEncodedStrings, read by a() at the same index as
     * decodedStrings.
     */
    private static String[] encodedStrings;
    private static int setupFailedKey;
    private static long setupFailedSeed;
    private static long tooLongLimitMask;
    /**
     * Instance method of the item class with one tag parameter and a tag return type; stays null
     * when setup fails or no such method exists, which switches createHoverEvent to its warning
     * path.
     */
    private static Method writeMethod;
    private static int hoverSize;
    private static long tagSecondNameSeed;
    private static long itemMissingSeed;
    private static long versionSeed;
    private static int encodedCount;
    private static long tooLongEndSeed;
    private static int writeArgCount;
    private static int writeArgIndex;
    private static int tagFirstNameIndex;
    private static int tooLongKeyMask;
    private static long unsupportedHintSeed;
    private static int componentIndex;
    /**
     * Set after the unsupported warning is first logged so the four info lines appear once, not on
     * every hover request.
     */
    protected static boolean warned;
    /**
     * Cache of decrypted texts; a null slot means that index has not been decrypted yet.
     */
    private static String[] decodedStrings;
    private static long tagFirstNameSeed;
    private static long itemMissingMask;
    private static long hoverFailedSeed;
    private static long itemFirstNameSeed;
    private static int itemThirdNameKey;
    private static int itemFirstNameIndex;
    private static long tagMissingSeed;
    private static int writeParamIndex;
    private static int versionKey;
    private static long itemThirdNameSeed;
    private static long tagMissingMask;
    private static long tooLongEndMask;
    private static int tagNamesLength;
    /**
     * Reversing 0 gives 0, and it is combined with unsupportedKeyMask before use.
     */
    private static int unsupportedKey = Integer.reverse(0);
    private static long convertNameSeed;
    private static long itemSecondNameSeed;
    private static int unsupportedDetailKeyMask;
    private static int tooLongKey;
    private static int tagFirstNameKeyMask;
    private static long converterMissingSeed;
    private static int tagSecondNameIndex;
    private static int tooLongLimitKey;
    private static int converterMissingKey;
    private static int convertArgIndex;
    private static int itemThirdNameIndex;
    private static long unsupportedHintMask;
    private static long tooLongTypeSeed;
    private static int itemNamesLength;
    private static int itemSecondNameKey;
    private static int writeParamCount;
    private static int tagMissingKey;
    private static int convertParamIndex;
    private static int convertMissingKey;
    private static int convertNameKey;
    private static long unsupportedDetailSeed;
    private static int tooLongEndKey;
    private static long convertMissingSuffixSeed;
    private static int firstMethodIndex;
    private static int itemFirstNameKey;
    private static long unsupportedSeed;
    private static long itemThirdNameMask;
    private static int tooLongTypeKey;
    private static long keySeed;
    private static long convertNameMask;
    private static int convertArgCount;
    /**
     * Rotating -1 by any distance gives -1, and & ~0 keeps it, so the mask leaves any key
     * unchanged.
     */
    private static int unsupportedKeyMask = (-1 >>> 211 | -1 << -211) & ~0;
    private static long setupFailedMask;
    private static long convertMissingSuffixMask;
    private static int itemMissingKey;
    private static long tooLongLimitSeed;
    private static int itemSecondNameIndex;
    private static int hoverFailedKey;
    private static long tooLongSeed;
    private static int componentCount;
    private static int convertParamCount;
    private static int convertMissingSuffixKey;
    private static long convertMissingMask;
    private static int unsupportedHintKey;
    private static int converterNamesLength;
    private static int warnedFlag;
    /**
     * Static method of the converter class taking exactly one ItemStack; it is invoked with a null
     * receiver in createHoverEvent.
     */
    protected static Method convertMethod;
    /**
     * Number printed in the too-long warning; the static block sets it to 10000, the same value as
     * maxHoverLength.
     */
    private static int reportedLimit;

    static {
        // Each value below comes from Integer.reverse, Long.reverse or a rotation written as x >>>
        // n | x << -n, where Java uses only the low five bits of an int shift distance, so 160
        // acts as 0 and 98 acts as 2.
        unsupportedSeed = Long.reverse(-8387806327781842327L);
        unsupportedDetailKey = 1 >>> 160 | 1 << ~160 + 1;
        unsupportedDetailKeyMask = Integer.reverse(-1);
        unsupportedDetailSeed = Long.reverse(-8387806327781842327L);
        versionKey = Integer.reverse(1073741824);
        versionSeed = Long.reverse(-8387806327781842327L);
        unsupportedHintKey = 6144 >>> 11 | 6144 << ~11 + 1;
        unsupportedHintSeed = Long.reverse(-317355795533913495L);
        unsupportedHintMask = Long.reverse(8070450532247928832L);
        // Reversing Integer.MIN_VALUE moves its single bit to position 0, giving 1, so warned
        // becomes true once set.
        warnedFlag = Integer.reverse(Integer.MIN_VALUE);
        // 1 >>> 0 | 1 << 0 is 1: one argument for the convert call, stored at index 0 set just
        // below.
        convertArgCount = 1 >>> 128 | 1 << ~128 + 1;
        convertArgIndex = Integer.reverse(0);
        writeArgCount = Integer.reverse(Integer.MIN_VALUE);
        writeArgIndex = 0 >>> 34 | 0 << -34;
        hoverSize = Integer.reverse(149159936);
        // 1250 >>> 29 is 0 and 1250 << 3 (since -29 & 31 is 3) is 10000, so texts up to 10000
        // characters pass.
        maxHoverLength = 1250 >>> 29 | 1250 << -29;
        tooLongKey = (2 >>> 63 | 2 << -63) & ~0;
        tooLongKeyMask = -1 >>> 106 | -1 << -106;
        tooLongSeed = Long.reverse(-8387806327781842327L);
        tooLongLimitKey = Integer.reverse(-1610612736);
        tooLongLimitSeed = Long.reverse(-317355795533913495L);
        tooLongLimitMask = Long.reverse(8070450532247928832L);
        // A shift of 40 acts as 8: 2560000 >>> 8 is 10000, and 2560000 << 24 shifts every set bit
        // out of the int, leaving 10000.
        reportedLimit = 2560000 >>> 40 | 2560000 << ~40 + 1;
        tooLongTypeKey = (12582912 >>> 85 | 12582912 << ~85 + 1) & ~0;
        tooLongTypeSeed = Long.reverse(-317355795533913495L);
        tooLongTypeMask = Long.reverse(8070450532247928832L);
        tooLongEndKey = Integer.reverse(-536870912);
        tooLongEndSeed = Long.reverse(-317355795533913495L);
        tooLongEndMask = Long.reverse(8070450532247928832L);
        // 4 >>> 2 is 1 and 4 << 30 overflows to 0, so the hover event gets a one-element component
        // array.
        componentCount = 4 >>> 194 | 4 << -194;
        componentIndex = Integer.reverse(0);
        hoverFailedKey = (134217728 >>> 152 | 134217728 << -152) & ~0;
        hoverFailedSeed = Long.reverse(-8387806327781842327L);
        // Reversing 0x68000000 gives 22, matching encodedStrings slots 0 to 21 and the 22 text
        // methods.
        decodedCount = Integer.reverse(1744830464);
        encodedCount = Integer.reverse(1744830464);
        // 4 >>> 2 is 1 and 4 << 30 overflows to 0, so one candidate converter name is tried, at
        // index 0.
        converterNamesLength = 4 >>> 98 | 4 << ~98 + 1;
        converterNameIndex = (0 >>> 211 | 0 << -211) & ~0;
        converterNameKey = (9437184 >>> 244 | 9437184 << -244) & ~0;
        converterNameSeed = Long.reverse(-8387806327781842327L);
        converterMissingKey = 671088640 >>> 250 | 671088640 << ~250 + 1;
        converterMissingSeed = Long.reverse(-8387806327781842327L);
        // Reversing 0xC0000000 gives 3; the three item-name indices work out to 0, 65536 >>> 16 =
        // 1, and 64 >>> 5 = 2.
        itemNamesLength = Integer.reverse(-1073741824);
        itemFirstNameIndex = Integer.reverse(0);
        itemFirstNameKey = Integer.reverse(-805306368);
        itemFirstNameSeed = Long.reverse(-8387806327781842327L);
        itemSecondNameIndex = (65536 >>> 240 | 65536 << -240) & ~0;
        itemSecondNameKey = 25165824 >>> 117 | 25165824 << -117;
        itemSecondNameSeed = Long.reverse(-8387806327781842327L);
        itemThirdNameIndex = 64 >>> 197 | 64 << ~197 + 1;
        itemThirdNameKey = Integer.reverse(-1342177280);
        itemThirdNameSeed = Long.reverse(-317355795533913495L);
        itemThirdNameMask = Long.reverse(8070450532247928832L);
        itemMissingKey = -1073741823 >>> 125 | -1073741823 << -125;
        itemMissingSeed = Long.reverse(-317355795533913495L);
        itemMissingMask = Long.reverse(8070450532247928832L);
        convertNameKey = Integer.reverse(-268435456);
        convertNameSeed = Long.reverse(-317355795533913495L);
        convertNameMask = Long.reverse(8070450532247928832L);
        // 536870912 is 2 to the 29th; shifting right by 29 gives 1 and left by 3 overflows to 0,
        // so the convert method must take exactly one parameter.
        convertParamCount = 536870912 >>> 157 | 536870912 << ~157 + 1;
        convertParamIndex = Integer.reverse(0);
        convertMissingKey = (16 >>> 32 | 16 << -32) & ~0;
        convertMissingSeed = Long.reverse(-317355795533913495L);
        convertMissingMask = Long.reverse(8070450532247928832L);
        convertMissingSuffixKey = (2228224 >>> 17 | 2228224 << ~17 + 1) & ~0;
        convertMissingSuffixSeed = Long.reverse(-317355795533913495L);
        convertMissingSuffixMask = Long.reverse(8070450532247928832L);
        // Reversing 1 << 30 gives 2 candidate tag names; the second index is the reverse of
        // Integer.MIN_VALUE, which is 1.
        tagNamesLength = Integer.reverse(1073741824);
        tagFirstNameIndex = Integer.reverse(0);
        tagFirstNameKey = 294912 >>> 78 | 294912 << ~78 + 1;
        tagFirstNameKeyMask = Integer.reverse(-1);
        tagFirstNameSeed = Long.reverse(-8387806327781842327L);
        tagSecondNameIndex = Integer.reverse(Integer.MIN_VALUE);
        tagSecondNameKey = Integer.reverse(-939524096);
        tagSecondNameKeyMask = Integer.reverse(-1);
        tagSecondNameSeed = Long.reverse(-8387806327781842327L);
        tagMissingKey = Integer.reverse(671088640);
        tagMissingSeed = Long.reverse(-317355795533913495L);
        tagMissingMask = Long.reverse(8070450532247928832L);
        firstMethodIndex = Integer.reverse(0);
        // 65536 >>> 16 is 1 and 65536 << 16 overflows to 0, so the write method must have exactly
        // one parameter, checked at index 0.
        writeParamCount = (65536 >>> 80 | 65536 << ~80 + 1) & ~0;
        writeParamIndex = (0 >>> 250 | 0 << -250) & ~0;
        setupFailedKey = (42 >>> 161 | 42 << -161) & ~0;
        setupFailedSeed = Long.reverse(-317355795533913495L);
        setupFailedMask = Long.reverse(8070450532247928832L);
        // Both arrays are sized before initEncodedStrings writes into encodedStrings and before
        // any text lookup in the try block can reach a().
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        // Called outside the try, so anything it throws escapes class initialization instead of
        // being logged like the lookups below.
        initEncodedStrings();
        // Any exception from here on is logged, and the class still loads; fields not reached yet
        // keep their null defaults, so createHoverEvent falls back to its unsupported path.
        try {
            String[] converterNames = new String[converterNamesLength];
            converterNames[converterNameIndex] = converterNameText(converterNameKey, converterNameSeed);
            // A null result means none of the candidate names resolved; the RuntimeException
            // thrown next is caught by the handler at the end of this block.
            Class converterClass = ChatReflection.findClass(converterNames);
            if (converterClass == null) {
                throw new RuntimeException(converterMissingText(converterMissingKey, converterMissingSeed));
            }
            String[] itemNames = new String[itemNamesLength];
            itemNames[itemFirstNameIndex] = itemFirstNameText(itemFirstNameKey, itemFirstNameSeed);
            itemNames[itemSecondNameIndex] = itemSecondNameText(itemSecondNameKey, itemSecondNameSeed);
            // Only this seed and the ones for later texts are passed as seed ^ mask; the first two
            // item names use their seeds unchanged.
            itemNames[itemThirdNameIndex] = itemThirdNameText(itemThirdNameKey, itemThirdNameSeed ^ itemThirdNameMask);
            Class itemClass = ChatReflection.findClass(itemNames);
            if (itemClass == null) {
                throw new RuntimeException(itemMissingText(itemMissingKey, itemMissingSeed ^ itemMissingMask));
            }
            String convertName = convertNameText(convertNameKey, convertNameSeed ^ convertNameMask);
            Class[] convertParams = new Class[convertParamCount];
            convertParams[convertParamIndex] = ItemStack.class;
            // The assignment happens inside the test, so convertMethod holds the result even when
            // it is null; the lookup needs a method accepting exactly one ItemStack.
            if ((convertMethod = FieldAccessor.findMethod(converterClass, convertName, convertParams)) == null) {
                // The message places the converter's canonical name between two decoded texts.
                throw new RuntimeException(convertMissingText(convertMissingKey, convertMissingSeed ^ convertMissingMask)
                        + converterClass.getCanonicalName()
                        + convertMissingSuffixText(convertMissingSuffixKey, convertMissingSuffixSeed ^ convertMissingSuffixMask));
            }
            String[] tagNames = new String[tagNamesLength];
            tagNames[tagFirstNameIndex] = tagFirstNameText(tagFirstNameKey & tagFirstNameKeyMask, tagFirstNameSeed);
            tagNames[tagSecondNameIndex] = tagSecondNameText(tagSecondNameKey & tagSecondNameKeyMask, tagSecondNameSeed);
            // tagClass is assigned inside the test and is later used both as the return and
            // parameter type to match and as the class instantiated for every hover.
            if ((tagClass = ChatReflection.findClass(tagNames)) == null) {
                throw new RuntimeException(tagMissingText(tagMissingKey, tagMissingSeed ^ tagMissingMask));
            }
            // Pick the instance method of the item class that takes a tag and returns a tag.
            Method found = null;
            // getDeclaredMethods covers only methods declared on the item class itself, and its
            // order is not specified, so if several methods fit, whichever appears first is taken.
            Method[] declaredMethods = itemClass.getDeclaredMethods();
            int length = declaredMethods.length;
            for (int index = firstMethodIndex; index < length; index++) {
                Method candidate = declaredMethods[index];
                // Static methods are excluded because the method is later invoked with the
                // converted item as receiver.
                if (!Modifier.isStatic(candidate.getModifiers()) && candidate.getReturnType() == tagClass) {
                    Class[] parameterTypes = candidate.getParameterTypes();
                    if (parameterTypes.length == writeParamCount && parameterTypes[writeParamIndex] == tagClass) {
                        found = candidate;
                        break;
                    }
                }
            }
            // Stays null when no method matched, which createHoverEvent reports as unsupported
            // instead of throwing.
            writeMethod = found;
        } catch (Exception error) {
            // Appends the server version string so the logged failure shows which server build the
            // lookups ran against.
            DebugLog.error(setupFailedText(setupFailedKey, setupFailedSeed ^ setupFailedMask)
                    + Bukkit.getServer().getVersion(), error);
        }
    }

    // Bootstrap for the string call sites: links them to the static method "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Looks up a static method of this class whose name comes from a one-byte array and whose
        // type is parsed from the descriptor returned by DescriptorDecoder with this class's
        // loader. It adapts that handle to the requested call-site type with asType and wraps it
        // in a MutableCallSite. Any failure becomes a RuntimeException whose message includes the
        // site name and type.
        try {
            return new MutableCallSite(lookup.findStatic(HoverEventFactory.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("",
                    (byte) 54, 65), HoverEventFactory.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder11.extract("",
                    (byte) 54, 70) + name + StringDecoder02.extract("", (byte) 54, 70) + type.toString(),
                    e);
        }
    }

    // Decrypts the string at the given index once and caches it.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The seed passed by a caller is mixed with two fixed constants, so the same index
        // decrypts differently for different seeds.
        long key = seed ^ 0xeL ^ 0xb55961b2fea80986L;
        // Decryption runs only on a cache miss; later calls for the same index return the stored
        // String.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // A failure to obtain the cipher or key factory surfaces as a RuntimeException
                // with a decoded message, not as the checked exceptions this method declares.
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder26.decode("",
                        (byte) 6, 65));
            }
            // Splits the long into 8 big-endian key bytes: (key << 8i) >>> 56 isolates byte i from
            // the top, so key 0x0123456789ABCDEF gives 01 23 45 67 89 AB CD EF.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            // DESKeySpec takes the first 8 key bytes; the IV is eight zero bytes, so decrypting
            // the same ciphertext with the same key always yields the same text.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted and read as UTF-8 before it is cached.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * Fills encodedStrings from the decoder helpers; it must run before any text lookup, because
     * a() reads these slots by index.
     */
    private static void initEncodedStrings() {
        try {
            keySeed = -7618872466699380257L;
            // Derives the 64-bit key from keySeed with the same constant that a() also XORs in.
            long key = keySeed ^ 0xb55961b2fea80986L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            // Same big-endian byte split as in a(): byte i is (key << 8i) >>> 56.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With passes at 1, the loop runs once with pass 0, so case 0 supplies slots 0 to 21.
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        encodedStrings[0] = StringDecoder02.resolve("",
                                (byte) 2, 69);
                        encodedStrings[1] = StringDecoderA.resolve("",
                                (byte) 2, 69);
                        encodedStrings[2] = MessageDecoderHelper3.resolve("",
                                (byte) 2, 69);
                        encodedStrings[3] = StringDecoderK.load("",
                                (byte) 2, 67);
                        encodedStrings[4] = StringDecoder02.resolve("",
                                (byte) 2, 69);
                        encodedStrings[5] = MuteStringDecoder.extract("",
                                (byte) 2, 70);
                        encodedStrings[6] = StringDecoder10Helper3.resolve("",
                                (byte) 2, 69);
                        encodedStrings[7] = StringDecoder22.fetch("",
                                (byte) 2, 68);
                        encodedStrings[8] = StringDecoder11.extract("",
                                (byte) 2, 70);
                        encodedStrings[9] = StringDecoder17Helper3.read("",
                                (byte) 2, 66);
                        encodedStrings[10] = StringDecoder11.resolve("",
                                (byte) 2, 69);
                        encodedStrings[11] = ChatStringDecoderHelper.read("",
                                (byte) 2, 66);
                        encodedStrings[12] = StringDecoder09.extract("",
                                (byte) 2, 70);
                        encodedStrings[13] = StringDecoder26.extract("",
                                (byte) 2, 70);
                        encodedStrings[14] = StringDecoder15.resolve("",
                                (byte) 2, 69);
                        encodedStrings[15] = TextDecoderHelper3.resolve("",
                                (byte) 2, 69);
                        encodedStrings[16] = ChatStringDecoderHelper.read("",
                                (byte) 2, 66);
                        encodedStrings[17] = MessageDecoderHelper3.extract("",
                                (byte) 2, 70);
                        encodedStrings[18] = KeyDecoder.read("",
                                (byte) 2, 66);
                        encodedStrings[19] = StringDecoder10Helper3.fetch("",
                                (byte) 2, 68);
                        encodedStrings[20] = NameDecoder.load("",
                                (byte) 2, 67);
                        encodedStrings[21] = NameDecoder.decode("",
                                (byte) 2, 65);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoderK.resolve("",
                                (byte) 2, 69);
                        encodedStrings[1] = StringDecoder22.decode("",
                                (byte) 2, 65);
                        encodedStrings[2] = LabelDecoder.fetch("",
                                (byte) 2, 68);
                        encodedStrings[3] = StringDecoder02.fetch("",
                                (byte) 2, 68);
                        encodedStrings[4] = StringDecoder15.fetch("",
                                (byte) 2, 68);
                        encodedStrings[5] = NameDecoder.read("",
                                (byte) 2, 66);
                        encodedStrings[6] = StringDecoder10Helper3.load("",
                                (byte) 2, 67);
                        encodedStrings[7] = TextDecoderHelper3.read("",
                                (byte) 2, 66);
                        encodedStrings[8] = ValueDecoderHelper.fetch("",
                                (byte) 2, 68);
                        encodedStrings[9] = TokenDecoder.read("",
                                (byte) 2, 66);
                        encodedStrings[10] = TokenDecoder.fetch("",
                                (byte) 2, 68);
                        encodedStrings[11] = NameDecoder.decode("",
                                (byte) 2, 65);
                        encodedStrings[12] = SymbolDecoder.read("",
                                (byte) 2, 66);
                        encodedStrings[13] = NameDecoder.load("",
                                (byte) 2, 67);
                        encodedStrings[14] = StringDecoder02.read("",
                                (byte) 2, 66);
                        encodedStrings[15] = StringDecoder17Helper3.decode("",
                                (byte) 2, 65);
                        encodedStrings[16] = NameDecoder.decode("",
                                (byte) 2, 65);
                        encodedStrings[17] = StringDecoder15.resolve("",
                                (byte) 2, 69);
                        encodedStrings[18] = EntryDecoder.extract("",
                                (byte) 2, 70);
                        encodedStrings[19] = StringDecoder09.decode("",
                                (byte) 2, 65);
                        encodedStrings[20] = KeyDecoder.read("",
                                (byte) 2, 66);
                        encodedStrings[21] = LabelDecoder.fetch("",
                                (byte) 2, 68);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoder27.resolve("",
                                (byte) 2, 69);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoder24.decode("",
                                (byte) 2, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow throws the original Throwable unchanged, so a checked exception leaves this
            // method without being wrapped or declared.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns null when setup left writeMethod unset, when the write call returns null, when the
     * text exceeds maxHoverLength, or when any step throws; otherwise returns a SHOW_ITEM event
     * carrying the tag's string form.
     */
    @Override
    @Nullable
    public HoverEvent createHoverEvent(ItemStack stack) {
        if (writeMethod == null) {
            // Without this flag the four info lines would be logged on every hover request made
            // while unsupported.
            if (!warned) {
                // unsupportedKey & unsupportedKeyMask is 0 & -1, so the key passed here is 0.
                DebugLog.info(unsupportedText(unsupportedKey & unsupportedKeyMask, unsupportedSeed));
                DebugLog.info(unsupportedDetailText(unsupportedDetailKey
                        & unsupportedDetailKeyMask, unsupportedDetailSeed));
                DebugLog.info(versionText(versionKey, versionSeed)
                        + Bukkit.getServer().getVersion());
                DebugLog.info(unsupportedHintText(unsupportedHintKey, unsupportedHintSeed ^ unsupportedHintMask));
                // warnedFlag is 1, so this sets warned to true.
                warned = warnedFlag != 0;
            }
            return null;
        }
        try {
            // newInstance needs an accessible no-argument constructor on the tag class; any
            // failure here is caught below and logged.
            Object tag = tagClass.newInstance();
            Method convert = convertMethod;
            Object[] convertArgs = new Object[convertArgCount];
            convertArgs[convertArgIndex] = stack;
            // The null receiver works because convertMethod is static; the ItemStack goes in as
            // the single argument.
            Object item = convert.invoke(null, convertArgs);
            Method write = writeMethod;
            Object[] writeArgs = new Object[writeArgCount];
            writeArgs[writeArgIndex] = tag;
            // The fresh tag is the only argument, and the tag the method returns is what gets
            // converted to text.
            Object written = write.invoke(item, writeArgs);
            if (written == null) {
                return null;
            }
            String text = written.toString();
            int hoverSize = HoverEventFactory.hoverSize;
            // The test is strictly greater, so a 10000-character text is kept and a
            // 10001-character one is rejected. The warning shows the actual length, reportedLimit
            // and the stack's material type.
            if (text.length() > maxHoverLength) {
                DebugLog.warn(tooLongText(tooLongKey & tooLongKeyMask, tooLongSeed) + text.length()
                        + tooLongLimitText(tooLongLimitKey, tooLongLimitSeed ^ tooLongLimitMask) + reportedLimit
                        + tooLongTypeText(tooLongTypeKey, tooLongTypeSeed ^ tooLongTypeMask) + stack.getType()
                        + tooLongEndText(tooLongEndKey, tooLongEndSeed ^ tooLongEndMask));
                return null;
            }
            // One-element array holding a single TextComponent built from the tag's string form.
            BaseComponent[] components = new BaseComponent[componentCount];
            components[componentIndex] = new TextComponent(written.toString());
            return new HoverEvent(HoverEvent.Action.SHOW_ITEM, components);
        } catch (Throwable error) {
            DebugLog.error(hoverFailedText(hoverFailedKey, hoverFailedSeed), error);
            return null;
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, letting any Throwable be thrown without
     * a checked declaration. The RuntimeException return type exists only so callers can write
     * throw rethrow(x); the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 caches the linked call site: the first call builds it through bootstrapHandle, and
     * later calls reuse it. A LinkageError is stored too, so every later call rethrows the same
     * error instead of trying again.
     */
    private static String converterNameText(int key, long seed) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type, which the String cast and the
            // int and long arguments give; Linkage.site has already checked that the target has
            // this type.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds one handle shared by all text methods; a ReflectiveOperationException is turned
     * into the matching LinkageError by Linkage.failure, so it is cached like any other link
     * failure.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(HoverEventFactory.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Signature a call-site bootstrap must have: lookup, name and requested type in, call site out
     * as Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Type every text call site must report; Linkage.site compares the linked target against it.
     */
    private static MethodType textType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same lazy link on cell 2; its text starts the exception raised when no converter class
     * resolves.
     */
    private static String converterMissingText(int key, long seed) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3; produces the first of the three candidate item class names.
     */
    private static String itemFirstNameText(int key, long seed) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4; produces the second candidate item class name.
     */
    private static String itemSecondNameText(int key, long seed) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5; produces the third candidate item class name, called with seed ^ mask.
     */
    private static String itemThirdNameText(int key, long seed) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6; message for the exception raised when no item class resolves.
     */
    private static String itemMissingText(int key, long seed) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7; name of the converter method looked up with a single ItemStack parameter.
     */
    private static String convertNameText(int key, long seed) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8; text placed before the converter's canonical name when the convert method is
     * missing.
     */
    private static String convertMissingText(int key, long seed) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; text placed after the converter's canonical name in that same message.
     */
    private static String convertMissingSuffixText(int key, long seed) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; first candidate tag class name, its key masked with all bits set, which leaves it
     * unchanged.
     */
    private static String tagFirstNameText(int key, long seed) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11; second candidate tag class name.
     */
    private static String tagSecondNameText(int key, long seed) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12; message for the exception raised when no tag class resolves.
     */
    private static String tagMissingText(int key, long seed) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13; prefix of the setup-failure error, followed by the server version.
     */
    private static String setupFailedText(int key, long seed) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14; first of the four one-time unsupported messages.
     */
    private static String unsupportedText(int key, long seed) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15; second unsupported message.
     */
    private static String unsupportedDetailText(int key, long seed) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16; prefix for the server version line in the unsupported warning.
     */
    private static String versionText(int key, long seed) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17; last unsupported message.
     */
    private static String unsupportedHintText(int key, long seed) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18; text before the actual length in the too-long warning.
     */
    private static String tooLongText(int key, long seed) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19; text before reportedLimit in that warning.
     */
    private static String tooLongLimitText(int key, long seed) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20; text before the item's material type.
     */
    private static String tooLongTypeText(int key, long seed) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21; closing text of the too-long warning.
     */
    private static String tooLongEndText(int key, long seed) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22; message logged with the Throwable when building a hover event fails.
     */
    private static String hoverFailedText(int key, long seed) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites, one cell per site; a failed link is kept and rethrown on use.
    private static final class Linkage {
        /**
         * 23 slots: cell 1 holds the bootstrap handle and cells 0 and 2 to 22 hold the call sites
         * of the 22 text methods.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(23);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty cell, so when threads race, the first stored result
         * wins, and each caller gets back that stored entry, not necessarily the one it built.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cell that recorded a LinkageError rethrows it on every use, so a link failure is
         * reported the same way on every call.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the requested MethodType; the result must be a CallSite whose target has
         * exactly that type, otherwise ClassCastException or WrongMethodTypeException is raised
         * and wrapped below.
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
         * Maps a reflective failure to a LinkageError: an existing LinkageError cause is returned
         * as is. Otherwise the type checks run in order and the last match wins, so
         * NoSuchMethodException becomes NoSuchMethodError and unmatched types become
         * IncompatibleClassChangeError.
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
            // Keeps the deepest available cause: the original's cause if present, else the
            // original exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, so call-site failures leave the text
         * methods without wrapping.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
