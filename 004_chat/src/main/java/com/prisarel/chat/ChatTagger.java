/*
 * Pulls up to three tag values out of a chat message and stores them on a PublicMessageEvent,
 * keeping every string literal it searches for, compares against or uses as a tag name in
 * encrypted, Base64-encoded form. The static block sets the numeric slot and keyPart fields, sizes
 * the two string arrays, fills encodedStrings and then resolves six final strings. Each
 * decodeSiteN call goes through a BootstrapLinker cell to a cached call site that createCallSite
 * aims at method a. Method a decrypts encodedStrings[slot] once and caches the text in
 * decryptCache. applyTags calls parseTags and copies its three results onto the event.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PublicMessageEvent;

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

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * All state is static and set while the class initializes, so applyTags can run as soon as the
 * class has loaded. If that initialization throws, the JVM marks the class as failed and every
 * later use of it fails as well.
 */
public class ChatTagger {

    /**
     * The keyPart fields are all assigned in the static block from Long.reverse of one of three
     * literals. Each decodeSite call passes one of them as its long argument, either alone or
     * XORed with a second field. Pairs built from the same two literals give the same XOR, so for
     * example keyPart9 ^ keyPart50 equals keyPart46 ^ keyPart36.
     */
    private static long keyPart1;
    private static long keyPart2;
    /**
     * The slot fields are ints computed in the static block by Integer.reverse or by a rotate
     * written as two shifts. They serve as array indexes and as the int argument of decodeSite
     * calls. An "& slotX" where slotX is Integer.reverse(-1), which is -1 with all bits set,
     * leaves the other operand unchanged.
     */
    private static int slot1;
    private static long keyPart3;
    private static int slot2;
    private static int slot3;
    private static int slot4;
    private static int slot5;
    private static int slot6;
    private static long keyPart4;
    private static long keyPart5;
    /**
     * tagNameA is one of six final strings, tagNameA to tagNameF. Each is assigned exactly once,
     * at the end of the static block, from decodeSite0 to decodeSite5, so that step can run only
     * after initEncodedStrings.
     */
    private static final String tagNameA;
    private static int slot7;
    private static int slot8;
    private static long keyPart6;
    private static long keyPart7;
    private static int slot9;
    private static int slot10;
    private static int slot11;
    private static long keyPart8;
    private static int slot12;
    private static long keyPart9;
    private static long keyPart10;
    private static long keyPart11;
    private static int slot13;
    private static long keyPart12;
    private static int slot14;
    private static int slot15;
    private static int slot16;
    private static int slot17;
    private static long keyPart13;
    private static int slot18;
    private static int slot19;
    private static int slot20;
    private static int slot21;
    /**
     * decryptCache holds the decrypted plaintext per slot and is indexed by the slot argument of
     * a. An entry is null until that slot is first decrypted. The static block sizes it from
     * slot56: 0x110000 >>> 15 is 34, and the left shift by 17 overflows to 0, so the length is 34.
     */
    private static String[] decryptCache;
    private static int slot22;
    private static int slot23;
    private static long keyPart14;
    private static int slot24;
    private static int slot25;
    private static long keyPart15;
    private static int slot26;
    private static long keyPart16;
    private static int slot27;
    private static int slot28;
    private static final String tagNameB;
    private static long keyPart17;
    private static int slot29;
    private static int slot30;
    private static int slot31;
    private static long keyPart18;
    private static int slot32;
    private static int slot33;
    private static long keyPart19;
    private static long keyPart20;
    private static long keyPart21;
    private static int slot34;
    private static int slot35;
    private static int slot36;
    private static final String tagNameC;
    private static long keyPart22;
    private static int slot37;
    private static int slot38;
    private static long keyPart23;
    private static int slot39;
    private static int slot40;
    private static long keyPart24;
    private static int slot41;
    private static int slot42;
    private static long keyPart25;
    private static final String tagNameD;
    private static long keyPart26;
    private static long keyPart27;
    private static int slot43;
    private static int slot44;
    private static long keyPart28;
    private static long keyPart29;
    /**
     * tagKeyBase is 0, because shifting zero by any distance yields zero. Its field initializer
     * runs before the static block, since it appears earlier in the text. applyTags passes it as
     * the slot argument to decodeSite6.
     */
    private static int tagKeyBase = 0 >>> 148 | 0 << -148;
    private static int slot45;
    private static long keyPart30;
    private static long keyPart31;
    private static long keyPart32;
    private static long keyPart33;
    private static int slot46;
    private static int slot47;
    private static long keyPart34;
    private static int slot48;
    private static long keyPart35;
    private static long keyPart36;
    private static int slot49;
    private static int slot50;
    private static long keyPart37;
    private static int slot51;
    private static long keyPart38;
    private static int slot52;
    private static long keyPart39;
    private static long keyPart40;
    private static long keyPart41;
    private static long keyPart42;
    private static int slot53;
    private static int slot54;
    private static long keyPart43;
    private static int slot55;
    private static int slot56;
    private static int slot57;
    private static long keyPart44;
    private static long keyPart45;
    private static long keyPart46;
    private static long keyPart47;
    private static final String tagNameE;
    private static final String tagNameF;
    /**
     * encodedStrings holds the Base64 ciphertext for each slot and has 34 entries, sized from
     * slot26, which is Integer.reverse(0x44000000) = 2 + 32. initEncodedStrings must fill an entry
     * before a reads it, because a null entry would fail inside the Base64 decoder.
     */
    private static String[] encodedStrings;
    private static int slot58;
    private static int slot59;
    private static int slot60;
    private static long keyPart48;
    private static long keyPart49;
    private static long keyPart50;

    // Resolved by name ("a") from createCallSite, so the name must stay.
    private static String a(int slot, long keyPart) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The 64-bit DES key material is the caller's keyPart XORed with two fixed constants.
        // Changing either constant changes the key derived for every slot.
        final long key = keyPart ^ 0x52L ^ 0xBFA20FEDF72C1BA7L;
        // The first request for a slot decrypts its ciphertext. Later requests skip the cipher
        // setup and return the cached string.
        if (decryptCache[slot] == null) {
            final Cipher cipher;
            final SecretKeyFactory skf;
            try {
                // A new Cipher and SecretKeyFactory are created for each slot's first decryption,
                // from algorithm names held as UTF-8 byte arrays.
                cipher = Cipher.getInstance(new String(new byte[]{
                }, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[]{
                }, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A lookup failure for either algorithm is rethrown as an unchecked
                // RuntimeException, so only init and doFinal problems surface as the declared
                // checked exceptions.
                throw new RuntimeException(StringDecoderE.A("", (byte) 10, 65));
            }
            // The long is split big-endian into the eight bytes DESKeySpec expects. For example, a
            // key of 0x0102030405060708 yields the bytes 1 through 8.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int j = 1; j < 8; j++) {
                // Shifting left by j*8 moves byte j to the top and >>> 56 brings it down. For j =
                // 1 and the key above, 0x0203040506070800 >>> 56 gives 0x02.
                keyBytes[j] = (byte) ((key << (j * 8)) >>> 56);
            }
            // The key and the eight-byte IV are built the same way for every slot, so the slot's
            // keyPart is the only input that differs between slots.
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The Base64 text is decoded, then decrypted, and the plaintext bytes are read as
            // UTF-8. Base64 that is not well formed makes the decoder throw
            // IllegalArgumentException, and nothing is cached in that case.
            decryptCache[slot] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[slot])), StandardCharsets.UTF_8);
        }
        // On a cache hit neither keyPart nor the cipher is used, so a second call for a slot with
        // a different keyPart still returns the first result.
        return decryptCache[slot];
    }

    /**
     * createCallSite has the Lookup, String, MethodType to Object shape that lookupType describes.
     * It returns a MutableCallSite whose target is method a. The name parameter is used only in
     * the error message.
     */
    private static Object createCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // findStatic resolves a with a descriptor produced by StringDecoder1.B. asType adapts
            // that handle to the requested type, which decodeSite callers set to (int, long)
            // returning String.
            return new MutableCallSite(lookup.findStatic(ChatTagger.class, new String(new byte[]{
                    97
            }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder1.B("", (byte) 14, 66), ChatTagger.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes a RuntimeException whose message includes
            // the requested name and type, with the original exception as its cause.
            throw new RuntimeException(MessageStringDecrypter.E("", (byte) 14, 69) + name + DescriptorCodec.C("", (byte) 14, 67) + type.toString(), e);
        }
    }

    /**
     * applyTags returns the same event it was given. It sets three tags only when parseTags
     * returns a non-null array, and it never clears existing tags.
     */
    public static PublicMessageEvent applyTags(PublicMessageEvent event, String message) {
        // parseTags returns null only when both required markers are present but neither
        // placeholder marker is found. A message without the required markers still yields the
        // three default values.
        String[] tags = parseTags(message);
        if (tags != null) {
            // The indexes slot41, slot20 and slot5 evaluate to 0, 1 and 2. The three calls
            // therefore store the tag name, prefix and postfix from parseTags, under names
            // produced by decodeSite6, decodeSite7 and decodeSite8.
            event.setTag(decodeSite6(tagKeyBase, keyPart9 ^ keyPart50), tags[slot41]);
            event.setTag(decodeSite7(slot36, keyPart22), tags[slot20]);
            event.setTag(decodeSite8(slot3, keyPart46 ^ keyPart36), tags[slot5]);
        }
        return event;
    }

    /**
     * parseTags returns a three-element array of tag name, prefix and postfix. Each starts as a
     * default from decodeSite9 to decodeSite11, may be overridden by text parsed from the message,
     * and is finally mapped through an equals check and a literal replace.
     */
    @Nullable
    private static String[] parseTags(String message) {
        // These defaults are used unchanged when the message lacks either required marker, or when
        // the backward scan below finds no match.
        String tagName = decodeSite9(slot19, keyPart42);
        String tagPrefix = decodeSite10(slot18 & slot53, keyPart1);
        String tagPostfix = decodeSite11(slot12, ChatTagger.keyPart14 ^ keyPart5);
        // Parsing starts only if the message contains both strings from decodeSite12 and
        // decodeSite13. Otherwise control falls through to building the result from the defaults,
        // and the method does not return null.
        if (message.contains(decodeSite12(slot31 & slot44, keyPart24)) && message.contains(decodeSite13(slot57, keyPart35 ^ keyPart43))) {
            String placeholder;
            // The decodeSite14 marker is checked before the decodeSite16 marker, so a message
            // containing both uses the placeholder from decodeSite15.
            if (message.contains(decodeSite14(slot11 & slot32, keyPart41))) {
                placeholder = decodeSite15(slot23, keyPart47 ^ keyPart32);
            } else if (message.contains(decodeSite16(slot9, keyPart3 ^ keyPart26))) {
                placeholder = decodeSite17(slot34, keyPart20);
            } else {
                // This is the only null return: both required markers were found, but neither
                // placeholder marker was.
                return null;
            }
            // indexOf finds the first occurrence of the placeholder. Because a contains check on a
            // marker precedes this, i is usually non-negative, but only the marker, not the
            // placeholder itself, was checked.
            int i = message.indexOf(placeholder);
            // The loop walks backwards from the placeholder's position looking for the character
            // whose code is slot43. If it reaches index -1 without a match, the loop ends and all
            // three defaults are kept.
            while (i >= 0) {
                // The char is widened to int and compared with slot43, which is
                // Integer.reverse(0x3C000000).
                if (message.charAt(i) == slot43) {
                    // slot39 is 0, so the tag name becomes everything before the matched
                    // character.
                    tagName = message.substring(slot39, i);
                    // slot28 is 1, so parsing starts just after the matched character.
                    // String.split treats both its decodeSite18 argument and the placeholder as
                    // regular expressions. slot55 is 0, so only the text before the first
                    // decodeSite18 match is split further.
                    String[] data = message.substring(i + slot28).split(decodeSite18(slot59, keyPart17 ^ keyPart8))[slot55].split(placeholder);
                    // Java's split drops trailing empty strings, and for an empty input it returns
                    // one empty element, so data is usually non-empty here.
                    if (data.length > 0) {
                        // slot13 is 0, so the prefix is the first piece. Any literal placeholder
                        // text left in it is replaced by the decodeSite21 string, and then the
                        // decodeSite19 string is replaced by the decodeSite20 string.
                        tagPrefix = data[slot13].replace(placeholder, decodeSite21(slot52 & slot21, keyPart37)).replace(decodeSite19(slot54, keyPart29), decodeSite20(slot47, keyPart27 ^ keyPart6));
                        // slot7 and slot46 are both 1, so a second piece, when present, becomes
                        // the postfix. Otherwise the decodeSite11 default stays.
                        if (data.length > slot7) {
                            tagPostfix = data[slot46];
                        }
                    }
                    break;
                } else {
                    // Walking backwards moves toward the start of the message, so the match used
                    // is the nearest such character before the placeholder.
                    i--;
                }
            }
        }
        // slot49 evaluates to 3: 12 >>> 2 is 3, and 12 << 30 overflows to 0. The indexes slot4,
        // slot15 and slot27 are 0, 1 and 2.
        final String[] result = new String[slot49];
        // A tag name exactly equal to the decodeSite22 string is swapped for the decodeSite23
        // string. Any other name has every literal occurrence of the decodeSite24 string replaced,
        // because String.replace with CharSequence arguments does not use regular expressions.
        result[slot4] = tagName.equals(decodeSite22(slot37, keyPart30 ^ keyPart15)) ? decodeSite23(slot8 & slot22, keyPart49) : tagName.replace(decodeSite24(slot10, keyPart13 ^ keyPart44), decodeSite25(slot58 & slot35, keyPart12));
        // The prefix follows the same rule: an exact match on decodeSite26 maps to decodeSite27,
        // otherwise decodeSite28 occurrences become decodeSite29.
        result[slot15] = tagPrefix.equals(decodeSite26(slot1, keyPart39 ^ keyPart28)) ? decodeSite27(slot6, keyPart18) : tagPrefix.replace(decodeSite28(slot45, keyPart34 ^ keyPart23), decodeSite29(slot48 & slot14, keyPart40));
        // The postfix follows the same rule: an exact match on decodeSite30 maps to decodeSite31,
        // otherwise decodeSite32 occurrences become decodeSite33.
        result[slot27] = tagPostfix.equals(decodeSite30(slot24, keyPart2)) ? decodeSite31(slot16, keyPart31 ^ keyPart33) : tagPostfix.replace(decodeSite32(slot30 & slot25, keyPart21), decodeSite33(slot51, keyPart7 ^ keyPart38));
        return result;
    }

    /**
     * initEncodedStrings fills encodedStrings with the Base64 ciphertexts for slots 0 to 33. The
     * static block calls it after sizing the array and before the first decodeSite call.
     */
    private static void initEncodedStrings() {
        try {
            // keyPart11 is assigned here and not in the static block, so it holds this value only
            // once this method has run.
            keyPart11 = -6963963463978910180L;
            final long key = keyPart11 ^ 0xBFA20FEDF72C1BA7L;
            final Cipher cipher = Cipher.getInstance(new String(new byte[]{
            }, StandardCharsets.UTF_8));
            final SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{
            }, StandardCharsets.UTF_8));
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte) ((key << (j * 8)) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With len fixed at 1, the body runs once with i equal to 0, and that pass executes
            // case 0.
            for (int i = 0, len = 1; i < len; i++) {
                switch (i) {
                    case 0:
                        // Case 0 assigns indexes 0 through 33, which matches the 34-entry length
                        // set from slot26. A longer array would leave trailing entries null.
                        encodedStrings[0] = StringDecoder13.B("", (byte) 120, 66);
                        encodedStrings[1] = StringDecoderB.E("", (byte) 120, 69);
                        encodedStrings[2] = ByteStringDecoder.D("", (byte) 120, 68);
                        encodedStrings[3] = PhraseCodec.C("", (byte) 120, 67);
                        encodedStrings[4] = StringDecoder2.B("", (byte) 120, 66);
                        encodedStrings[5] = StringDecoder12.C("", (byte) 120, 67);
                        encodedStrings[6] = StringDecoderD.C("", (byte) 120, 67);
                        encodedStrings[7] = StringDecoder13.B("", (byte) 120, 66);
                        encodedStrings[8] = StringDecoder1.F("", (byte) 120, 70);
                        encodedStrings[9] = PhraseCodec.F("", (byte) 120, 70);
                        encodedStrings[10] = StringDecoder9.E("", (byte) 120, 69);
                        encodedStrings[11] = MessageCodec.E("", (byte) 120, 69);
                        encodedStrings[12] = StringDecoder15.E("", (byte) 120, 69);
                        encodedStrings[13] = MessageCodec.A("", (byte) 120, 65);
                        encodedStrings[14] = StringDecoder13.D("", (byte) 120, 68);
                        encodedStrings[15] = StringDecoder2.A("", (byte) 120, 65);
                        encodedStrings[16] = StringDecoder15.C("", (byte) 120, 67);
                        encodedStrings[17] = StringDecoder8.F("", (byte) 120, 70);
                        encodedStrings[18] = StringDecoder5.F("", (byte) 120, 70);
                        encodedStrings[19] = StringDecoder9.E("", (byte) 120, 69);
                        encodedStrings[20] = StringDecoder2.E("", (byte) 120, 69);
                        encodedStrings[21] = StringDecoder4.A("", (byte) 120, 65);
                        encodedStrings[22] = DescriptorCodec.F("", (byte) 120, 70);
                        encodedStrings[23] = StringDecoderC.B("", (byte) 120, 66);
                        encodedStrings[24] = ByteStringDecoder.D("", (byte) 120, 68);
                        encodedStrings[25] = StringDecoderM.B("", (byte) 120, 66);
                        encodedStrings[26] = MessageFormatter.E("", (byte) 120, 69);
                        encodedStrings[27] = MessageCodec.D("", (byte) 120, 68);
                        encodedStrings[28] = ErrorCodec.D("", (byte) 120, 68);
                        encodedStrings[29] = StringDecoder8.E("", (byte) 120, 69);
                        encodedStrings[30] = StringDecoder8.C("", (byte) 120, 67);
                        encodedStrings[31] = StringDecoderB.C("", (byte) 120, 67);
                        encodedStrings[32] = ByteStringDecoder.B("", (byte) 120, 66);
                        encodedStrings[33] = StringDecoderC.F("", (byte) 120, 70);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder2.B("", (byte) 120, 66);
                        encodedStrings[1] = StringDecoderC.C("", (byte) 120, 67);
                        encodedStrings[2] = StringDecoder17.E("", (byte) 120, 69);
                        encodedStrings[3] = StringDecoder8.D("", (byte) 120, 68);
                        encodedStrings[4] = StringDecoderF.F("", (byte) 120, 70);
                        encodedStrings[5] = StringDecoderO.C("", (byte) 120, 67);
                        encodedStrings[6] = StringDecoder18.F("", (byte) 120, 70);
                        encodedStrings[7] = StringDecoder18.E("", (byte) 120, 69);
                        encodedStrings[8] = MessageStringDecrypter.F("", (byte) 120, 70);
                        encodedStrings[9] = ErrorCodec.F("", (byte) 120, 70);
                        encodedStrings[10] = StringDecoderThree.A("", (byte) 120, 65);
                        encodedStrings[11] = StringDecoderM.B("", (byte) 120, 66);
                        encodedStrings[12] = StringDecoder2.E("", (byte) 120, 69);
                        encodedStrings[13] = DescriptorDecoder.D("", (byte) 120, 68);
                        encodedStrings[14] = ErrorCodec.F("", (byte) 120, 70);
                        encodedStrings[15] = PhraseCodec.D("", (byte) 120, 68);
                        encodedStrings[16] = MessageCodec.B("", (byte) 120, 66);
                        encodedStrings[17] = DescriptorDecoder.F("", (byte) 120, 70);
                        encodedStrings[18] = StringDecoder13.E("", (byte) 120, 69);
                        encodedStrings[19] = StringDecoder18.E("", (byte) 120, 69);
                        encodedStrings[20] = MessageCodec.C("", (byte) 120, 67);
                        encodedStrings[21] = StringDecoderB.D("", (byte) 120, 68);
                        encodedStrings[22] = StringDecoderThree.C("", (byte) 120, 67);
                        encodedStrings[23] = StringDecoderO.D("", (byte) 120, 68);
                        encodedStrings[24] = StringDecoder1.F("", (byte) 120, 70);
                        encodedStrings[25] = MessageStringDecrypter.B("", (byte) 120, 66);
                        encodedStrings[26] = StringDecoderB.A("", (byte) 120, 65);
                        encodedStrings[27] = StringDecoderF.C("", (byte) 120, 67);
                        encodedStrings[28] = StringDecoder10.B("", (byte) 120, 66);
                        encodedStrings[29] = StringDecoderF.D("", (byte) 120, 68);
                        encodedStrings[30] = DescriptorCodec.E("", (byte) 120, 69);
                        encodedStrings[31] = StringDecoder15.D("", (byte) 120, 68);
                        encodedStrings[32] = StringDecoder15.F("", (byte) 120, 70);
                        encodedStrings[33] = LabelCodec.F("", (byte) 120, 70);
                        break;
                    case 2:
                        encodedStrings[0] = ByteStringDecoder.A("", (byte) 120, 65);
                        break;
                    case 4:
                        encodedStrings[0] = MessageFormatter.E("", (byte) 120, 69);
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, is rethrown unchanged through sneakyThrow. Because the
            // caller is the static block, the JVM wraps a non-Error in
            // ExceptionInInitializerError.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * decodeSite0 returns the decrypted string for the given slot and keyPart through the call
     * site kept in BootstrapLinker cell 0. The static block uses it for tagNameF.
     */
    private static String decodeSite0(int key, long keyPart) {
        BootstrapLinker site;
        // A lookup without a lock keeps the common path cheap. Creating the call site is done only
        // while the cell is still empty.
        site = BootstrapLinker.cells.get(0);
        if (site == null) {
            try {
                // The bootstrap method is invoked with a lookup for this class, the name "" and
                // the type (int, long) returning String. keep stores the first result published,
                // so racing threads end up sharing one call site.
                site = BootstrapLinker.keep(0, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                // A linkage failure is stored in the cell instead of the site, so every later call
                // rethrows that same error without linking again.
                site = BootstrapLinker.keep(0, null, failure);
            }
        }
        try {
            // site.get() throws any stored LinkageError. invokeExact needs the exact symbolic
            // type, so the (String) cast and the int and long arguments must match stringSiteType.
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            // pass rethrows the target's exception as it is, including the checked exceptions from
            // a, without wrapping it.
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * bootstrapHandle returns a handle to a static method of this class with createCallSite's
     * signature. It caches the handle, or the failure, in cell 1, which all 34 decodeSite methods
     * share.
     */
    private static MethodHandle bootstrapHandle() {
        BootstrapLinker linked;
        linked = BootstrapLinker.cells.get(1);
        if (linked == null) {
            try {
                // The method name passed to findStatic and the type from lookupType must together
                // match a static method of ChatTagger. Otherwise the lookup throws.
                linked = BootstrapLinker.keep(1, MethodHandles.lookup().findStatic(ChatTagger.class, "", lookupType()), null);
            } catch (ReflectiveOperationException failure) {
                // A reflective failure is turned into the matching LinkageError by
                // BootstrapLinker.failure, so the catch in each decodeSite method sees it as a
                // LinkageError.
                linked = BootstrapLinker.keep(1, null, BootstrapLinker.failure(failure));
            } catch (LinkageError failure) {
                // A LinkageError from the lookup is cached as it is, so later calls fail the same
                // way.
                linked = BootstrapLinker.keep(1, null, failure);
            }
        }
        // get() either throws the cached error or returns the handle, which the caller then
        // invokes as the bootstrap.
        return (MethodHandle) linked.get();
    }

    /**
     * lookupType describes (Lookup, String, MethodType) returning Object, the parameter and return
     * types of createCallSite.
     */
    private static MethodType lookupType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * stringSiteType describes (int, long) returning String. BootstrapLinker.site checks each call
     * site's target against this type, and invokeExact in the decodeSite methods relies on it.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * decodeSite1 uses cell 2 and gives the static block the value for tagNameC. From here on,
     * decodeSiteN uses cell N+1, because cell 1 holds the bootstrap handle.
     */
    private static String decodeSite1(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(2);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(2, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(2, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite2 uses cell 3 and supplies tagNameE in the static block.
     */
    private static String decodeSite2(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(3);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(3, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(3, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite3 uses cell 4 and supplies tagNameB in the static block.
     */
    private static String decodeSite3(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(4);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(4, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(4, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite4 uses cell 5 and supplies tagNameA in the static block.
     */
    private static String decodeSite4(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(5);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(5, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(5, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite5 uses cell 6 and supplies tagNameD. It is the last of the six calls made during
     * class initialization.
     */
    private static String decodeSite5(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(6);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(6, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(6, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite6 uses cell 7 and gives applyTags the name for the first tag, which carries the
     * parsed tag name.
     */
    private static String decodeSite6(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(7);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(7, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(7, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite7 uses cell 8 and gives applyTags the name for the second tag, which carries the
     * prefix.
     */
    private static String decodeSite7(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(8);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(8, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(8, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite8 uses cell 9 and gives applyTags the name for the third tag, which carries the
     * postfix.
     */
    private static String decodeSite8(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(9);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(9, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(9, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite9 uses cell 10 and gives parseTags the default tag name.
     */
    private static String decodeSite9(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(10);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(10, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(10, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite10 uses cell 11 and gives parseTags the default prefix.
     */
    private static String decodeSite10(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(11);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(11, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(11, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite11 uses cell 12 and gives parseTags the default postfix.
     */
    private static String decodeSite11(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(12);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(12, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(12, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite12 uses cell 13 and gives parseTags the first of the two strings a message must
     * contain before it is parsed.
     */
    private static String decodeSite12(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(13);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(13, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(13, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite13 uses cell 14 and gives parseTags the second required string.
     */
    private static String decodeSite13(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(14);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(14, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(14, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite14 uses cell 15 and gives parseTags the marker tested first when choosing the
     * placeholder.
     */
    private static String decodeSite14(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(15);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(15, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(15, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite15 uses cell 16 and gives parseTags the placeholder used when the decodeSite14
     * marker is present.
     */
    private static String decodeSite15(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(16);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(16, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(16, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite16 uses cell 17 and gives parseTags the fallback marker, tested only when the
     * first marker is absent.
     */
    private static String decodeSite16(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(17);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(17, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(17, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite17 uses cell 18 and gives parseTags the placeholder used with the fallback marker.
     */
    private static String decodeSite17(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(18);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(18, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(18, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite18 uses cell 19 and gives parseTags the regular expression that cuts off the tail
     * of the text after the matched character.
     */
    private static String decodeSite18(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(19);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(19, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(19, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite19 uses cell 20 and gives parseTags the string that is replaced in the parsed
     * prefix.
     */
    private static String decodeSite19(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(20);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(20, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(20, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite20 uses cell 21 and gives parseTags the replacement for the decodeSite19 string in
     * the prefix.
     */
    private static String decodeSite20(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(21);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(21, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(21, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite21 uses cell 22 and gives parseTags the text that replaces placeholder occurrences
     * in the prefix. That replace runs before the decodeSite19 one.
     */
    private static String decodeSite21(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(22);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(22, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(22, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite22 uses cell 23 and gives parseTags the tag name value that triggers a whole-value
     * substitution.
     */
    private static String decodeSite22(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(23);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(23, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(23, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite23 uses cell 24 and gives parseTags the tag name returned when the name equals the
     * decodeSite22 string.
     */
    private static String decodeSite23(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(24);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(24, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(24, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite24 uses cell 25 and gives parseTags the text replaced inside any other tag name.
     */
    private static String decodeSite24(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(25);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(25, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(25, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite25 uses cell 26 and gives parseTags the replacement for the decodeSite24 text.
     */
    private static String decodeSite25(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(26);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(26, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(26, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite26 uses cell 27 and gives parseTags the prefix value that triggers a whole-value
     * substitution.
     */
    private static String decodeSite26(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(27);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(27, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(27, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite27 uses cell 28 and gives parseTags the prefix returned on that exact match.
     */
    private static String decodeSite27(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(28);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(28, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(28, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite28 uses cell 29 and gives parseTags the text replaced inside any other prefix.
     */
    private static String decodeSite28(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(29);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(29, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(29, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite29 uses cell 30 and gives parseTags the replacement for the decodeSite28 text.
     */
    private static String decodeSite29(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(30);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(30, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(30, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite30 uses cell 31 and gives parseTags the postfix value that triggers a whole-value
     * substitution.
     */
    private static String decodeSite30(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(31);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(31, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(31, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite31 uses cell 32 and gives parseTags the postfix returned on that exact match.
     */
    private static String decodeSite31(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(32);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(32, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(32, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite32 uses cell 33 and gives parseTags the text replaced inside any other postfix.
     */
    private static String decodeSite32(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(33);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(33, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(33, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * decodeSite33 uses cell 34, the highest index of the 35-cell array, and gives parseTags the
     * replacement for the decodeSite32 text.
     */
    private static String decodeSite33(int key, long keyPart) {
        BootstrapLinker site;
        site = BootstrapLinker.cells.get(34);
        if (site == null) {
            try {
                site = BootstrapLinker.keep(34, BootstrapLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                site = BootstrapLinker.keep(34, null, failure);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(key, keyPart);
        } catch (Throwable thrown) {
            throw BootstrapLinker.pass(thrown);
        }
    }

    /**
     * BootstrapLinker caches, in its cells, either a linked value or the LinkageError raised while
     * linking it. A cell, once filled, never changes, so a failed link keeps failing with the same
     * error object, much as a failed invokedynamic link does.
     */
    private static final class BootstrapLinker {
        /**
         * Cell 0 and cells 2 to 34 hold the call sites of decodeSite0 to decodeSite33, and cell 1
         * holds the bootstrap handle. Adding a decodeSite method needs a larger array.
         */
        static final AtomicReferenceArray<BootstrapLinker> cells = new AtomicReferenceArray<>(35);
        /**
         * Exactly one of value and error is meant to be set in a stored cell. get() checks error
         * first.
         */
        final Object value;
        final LinkageError error;

        BootstrapLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet publishes only the first entry offered for a cell. Reading the cell back
         * afterwards makes a thread that lost the race use the winner's entry, not its own.
         */
        static BootstrapLinker keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new BootstrapLinker(value, error));
            return cells.get(cell);
        }

        /**
         * get() throws the stored LinkageError as it is, without wrapping it, so callers see the
         * original error type and message.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * site invokes the bootstrap handle with the lookup, name and type and returns the call
         * site it produces. It requires a CallSite whose target type equals args[2], the requested
         * type.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            Object site;
            try {
                site = bootstrap.invokeWithArguments(args);
                // A result that is not a CallSite raises ClassCastException. The catch below turns
                // that into a BootstrapMethodError.
                if (!(site instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                // A target type other than the requested one raises WrongMethodTypeException, also
                // wrapped below. Without this check, invokeExact would fail later with a less
                // direct error.
                if (!((java.lang.invoke.CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                // Errors pass through unchanged, while any other throwable from the bootstrap or
                // from the checks is wrapped in BootstrapMethodError, which is a LinkageError and
                // so can be cached.
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * constant invokes a bootstrap that takes a Lookup first and at least one more argument,
         * and converts the result to the class given in args[2] through an identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            Object constant;
            try {
                // A bootstrap with fewer than two parameters, or without a Lookup first, is
                // rejected before it is invoked.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                constant = bootstrap.invokeWithArguments(args);
                // identity(...).invoke applies the usual invoke conversions, so a result that
                // cannot convert to the class in args[2] fails here and is wrapped as a
                // BootstrapMethodError.
                return MethodHandles.identity((Class<?>) args[2]).invoke(constant);
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * failure converts a reflective lookup exception into a LinkageError subtype, so it can be
         * cached and thrown the way a failed link would be.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            LinkageError error;
            // A LinkageError cause is returned as it is, so the original linking error is not
            // hidden behind a new one.
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }
            // IncompatibleClassChangeError is the fallback. The checks below override it for
            // access, method and field lookup failures.
            error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
                error = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(failure.getMessage());
            }
            // The new error's cause is the underlying cause if there is one, otherwise the
            // reflective exception itself.
            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }

        /**
         * pass rethrows any throwable without a checked declaration. Its RuntimeException return
         * type lets callers write throw pass(...), so the compiler sees the path end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static {
        // The keyPart values are set from Long.reverse of three repeated literals. They must all
        // be in place before initEncodedStrings and the decodeSite calls at the end of this block.
        keyPart9 = Long.reverse(4071039873192090361L);
        keyPart50 = Long.reverse(5332261958806667264L);
        // Rotating zero gives zero whatever the distance, and & ~0 masks with all bits set, so
        // slot41 is 0.
        slot41 = (0 >>> 3 | 0 << ~3 + 1) & ~0;
        // Integer.reverse moves bit 31 to bit 0, so slot36 is 1.
        slot36 = Integer.reverse(Integer.MIN_VALUE);
        keyPart22 = Long.reverse(8250380327391910649L);
        // Shift distances are taken mod 32, so 173 acts as 13 and -173 as 19. Since 8192 is 2^13,
        // the right shift gives 1 and the left shift overflows to 0, so slot20 is 1.
        slot20 = 8192 >>> 173 | 8192 << -173;
        // Reversing 2^30 sets bit 1, so slot3 is 2.
        slot3 = Integer.reverse(1073741824);
        keyPart46 = Long.reverse(4071039873192090361L);
        keyPart36 = Long.reverse(5332261958806667264L);
        // The distances act as 29 and 3, so 2^30 >>> 29 gives 2 and the left shift overflows to 0.
        // slot5 is 2.
        slot5 = (1073741824 >>> 61 | 1073741824 << ~61 + 1) & ~0;
        slot19 = (768 >>> 136 | 768 << ~136 + 1) & ~0;
        keyPart42 = Long.reverse(8250380327391910649L);
        slot18 = (16 >>> 226 | 16 << -226) & ~0;
        // Reversing -1 gives -1, so slot18 & slot53 equals slot18.
        slot53 = Integer.reverse(-1);
        keyPart1 = Long.reverse(8250380327391910649L);
        slot12 = 160 >>> 101 | 160 << ~101 + 1;
        keyPart14 = Long.reverse(4071039873192090361L);
        keyPart5 = Long.reverse(5332261958806667264L);
        slot31 = Integer.reverse(1610612736);
        slot44 = (-1 >>> 189 | -1 << ~189 + 1) & ~0;
        keyPart24 = Long.reverse(8250380327391910649L);
        slot57 = Integer.reverse(-536870912);
        keyPart35 = Long.reverse(4071039873192090361L);
        keyPart43 = Long.reverse(5332261958806667264L);
        slot11 = 2048 >>> 104 | 2048 << -104;
        slot32 = Integer.reverse(-1);
        keyPart41 = Long.reverse(8250380327391910649L);
        slot23 = 294912 >>> 239 | 294912 << -239;
        keyPart47 = Long.reverse(4071039873192090361L);
        keyPart32 = Long.reverse(5332261958806667264L);
        slot9 = Integer.reverse(1342177280);
        keyPart3 = Long.reverse(4071039873192090361L);
        keyPart26 = Long.reverse(5332261958806667264L);
        slot34 = 1408 >>> 135 | 1408 << ~135 + 1;
        keyPart20 = Long.reverse(8250380327391910649L);
        slot43 = Integer.reverse(1006632960);
        // slot39 is 0, so parseTags takes the tag name from the start of the message.
        slot39 = Integer.reverse(0);
        // With the distances acting as 15 and 17, 2^15 rotates to 1, so parseTags resumes one
        // character after the match.
        slot28 = 32768 >>> 175 | 32768 << ~175 + 1;
        slot59 = (24 >>> 65 | 24 << ~65 + 1) & ~0;
        keyPart17 = Long.reverse(4071039873192090361L);
        keyPart8 = Long.reverse(5332261958806667264L);
        slot55 = (0 >>> 244 | 0 << ~244 + 1) & ~0;
        slot13 = Integer.reverse(0);
        slot52 = (1703936 >>> 177 | 1703936 << -177) & ~0;
        slot21 = (-1 >>> 191 | -1 << ~191 + 1) & ~0;
        keyPart37 = Long.reverse(8250380327391910649L);
        slot54 = Integer.reverse(1879048192);
        keyPart29 = Long.reverse(8250380327391910649L);
        slot47 = Integer.reverse(-268435456);
        keyPart27 = Long.reverse(4071039873192090361L);
        keyPart6 = Long.reverse(5332261958806667264L);
        // slot7 is 1, and slot46 below also works out to 1, since 128 >>> 7 is 1. The postfix is
        // therefore read from the second split piece.
        slot7 = Integer.reverse(Integer.MIN_VALUE);
        slot46 = (128 >>> 135 | 128 << ~135 + 1) & ~0;
        // slot49 is 3, so parseTags builds a three-element result.
        slot49 = (12 >>> 66 | 12 << -66) & ~0;
        // slot4 is 0, slot15 is 1 and slot27 is 2: the result indexes for tag name, prefix and
        // postfix.
        slot4 = Integer.reverse(0);
        slot37 = (65536 >>> 172 | 65536 << ~172 + 1) & ~0;
        keyPart30 = Long.reverse(4071039873192090361L);
        keyPart15 = Long.reverse(5332261958806667264L);
        slot8 = Integer.reverse(-2013265920);
        slot22 = Integer.reverse(-1);
        keyPart49 = Long.reverse(8250380327391910649L);
        slot10 = Integer.reverse(1207959552);
        keyPart13 = Long.reverse(4071039873192090361L);
        keyPart44 = Long.reverse(5332261958806667264L);
        slot58 = (19 >>> 192 | 19 << ~192 + 1);
        slot35 = Integer.reverse(-1);
        keyPart12 = Long.reverse(8250380327391910649L);
        slot15 = Integer.reverse(Integer.MIN_VALUE);
        slot1 = (1342177280 >>> 90 | 1342177280 << ~90 + 1) & ~0;
        keyPart39 = Long.reverse(4071039873192090361L);
        keyPart28 = Long.reverse(5332261958806667264L);
        slot6 = Integer.reverse(-1476395008);
        keyPart18 = Long.reverse(8250380327391910649L);
        slot45 = Integer.reverse(1744830464);
        keyPart34 = Long.reverse(4071039873192090361L);
        keyPart23 = Long.reverse(5332261958806667264L);
        slot48 = Integer.reverse(-402653184);
        slot14 = (-1 >>> 82 | -1 << -82) & ~0;
        keyPart40 = Long.reverse(8250380327391910649L);
        slot27 = 8 >>> 194 | 8 << ~194 + 1;
        slot24 = (48 >>> 225 | 48 << ~225 + 1) & ~0;
        keyPart2 = Long.reverse(8250380327391910649L);
        slot16 = 1073741830 >>> 222 | 1073741830 << -222;
        keyPart31 = Long.reverse(4071039873192090361L);
        keyPart33 = Long.reverse(5332261958806667264L);
        slot30 = 106496 >>> 140 | 106496 << ~140 + 1;
        slot25 = Integer.reverse(-1);
        keyPart21 = Long.reverse(8250380327391910649L);
        slot51 = Integer.reverse(-671088640);
        keyPart7 = Long.reverse(4071039873192090361L);
        keyPart38 = Long.reverse(5332261958806667264L);
        slot56 = 1114112 >>> 79 | 1114112 << ~79 + 1;
        slot26 = Integer.reverse(1140850688);
        slot33 = Integer.reverse(939524096);
        slot60 = Integer.reverse(-1);
        keyPart45 = Long.reverse(8250380327391910649L);
        slot50 = Integer.reverse(-1207959552);
        keyPart10 = Long.reverse(8250380327391910649L);
        slot40 = 120 >>> 226 | 120 << ~226 + 1;
        slot38 = Integer.reverse(-1);
        keyPart48 = Long.reverse(8250380327391910649L);
        slot2 = 520093696 >>> 184 | 520093696 << -184;
        keyPart4 = Long.reverse(8250380327391910649L);
        slot42 = Integer.reverse(67108864);
        keyPart19 = Long.reverse(4071039873192090361L);
        keyPart16 = Long.reverse(5332261958806667264L);
        slot17 = Integer.reverse(-2080374784);
        slot29 = -1 >>> 202 | -1 << ~202 + 1;
        keyPart25 = Long.reverse(8250380327391910649L);
        // Both arrays are sized from computed slots, which must be assigned first. Each works out
        // to 34, matching indexes 0 to 33.
        decryptCache = new String[slot56];
        encodedStrings = new String[slot26];
        // The encoded strings must be loaded before the six decodeSite calls below, because a
        // decrypts encodedStrings[slot] on each cache miss.
        initEncodedStrings();
        // slot33 is Integer.reverse(0x38000000) = 28, and slot60 is -1, so this requests slot 28.
        tagNameF = decodeSite0(slot33 & slot60, keyPart45);
        tagNameC = decodeSite1(slot50, keyPart10);
        tagNameE = decodeSite2(slot40 & slot38, keyPart48);
        tagNameB = decodeSite3(slot2, keyPart4);
        tagNameA = decodeSite4(slot42, keyPart19 ^ keyPart16);
        // This is the last assignment of the six final strings. A decryption failure here ends
        // class initialization with an error.
        tagNameD = decodeSite5(slot17 & slot29, keyPart25);
    }
}
