/*
 * Splits a chat message's text into three tag values and stores them on a PublicMessageEvent,
 * reading each string it matches, splits on or writes through a cached method-handle call site.
 * applyTags calls splitTagValues, which gets its markers, separators, defaults and substitutions
 * from the stringSite methods. Each stringSite links its call site on first use through
 * CallSiteLinker, which keeps either the linked CallSite or the LinkageError in a shared
 * AtomicReferenceArray of 35 cells. The static block must run before any of this: it allocates
 * decryptCache and encryptedStrings, fills encryptedStrings through initEncryptedStrings, and then
 * calls sites 0 through 5. Method a maps an index and a long to a string by Base64-decoding a
 * stored entry, running it through a Cipher in decrypt mode with a key derived from the long, and
 * caching the result per index.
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
 * All members are static, so the class holds only shared state: the two string arrays, the numeric
 * operand fields and the call-site cells inside CallSiteLinker.
 */
public class ChatTagDecoder {

    /**
     * Has the (Lookup, String, MethodType) -> Object shape that bootstrapType describes, so it can
     * serve as the handle that CallSiteLinker.site invokes with the arguments lookup, name and
     * siteType().
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String methodName, MethodType methodType) {
        try {
            // Resolves a static method of this class, using a name built from a byte array and a
            // type parsed from a descriptor string returned by StringCipherM.decodeD. The
            // descriptor is parsed with this class's loader, so any class it names must be visible
            // to that loader.
            MethodHandle handle = lookup.findStatic(ChatTagDecoder.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringCipherM.decodeD("", (byte) 68, 68), ChatTagDecoder.class.getClassLoader()));
            // asType converts the found handle to the requested methodType, so the target's type
            // equals what the caller asked for. CallSiteLinker.site depends on that equality and
            // throws WrongMethodTypeException when it does not hold.
            return new MutableCallSite(handle.asType(methodType));

        } catch (Exception ex) {
            // Any lookup or conversion failure becomes a RuntimeException whose message includes
            // methodName and methodType. Traced outward: site wraps it in a BootstrapMethodError,
            // the calling stringSite catches that as a LinkageError and caches it, and every later
            // call to that site rethrows the same error.
            throw new RuntimeException(StringDecoderFive.decodeA("", (byte) 68, 65) + methodName + HexStringDecoder.decodeD("", (byte) 68, 68) + methodType.toString(), ex);
        }
    }

    /**
     * Returns three values, each a default or a piece cut from stringValue, after per-value
     * substitutions. It returns null in one case only: both entry markers are present but neither
     * suffix marker is. When either entry marker is missing, it returns the three defaults after
     * substitution rather than null. A null stringValue throws NullPointerException at the first
     * contains call.
     */
    @Nullable
    private static String[] splitTagValues(String stringValue) {
        // The three defaults from sites 6, 7 and 8. They stay in place whenever the parsing below
        // does not find its delimiter, so a result is never left without all three entries.
        String tag1 = stringSite6(intConst54, longConst45 ^ longConst27);
        String tag2 = stringSite7(intConst53 & intConst4, longConst29);
        String tag3 = stringSite8(intConst55, longConst13 ^ longConst19);
        // Parsing is tried only when the text holds both of the strings from sites 9 and 10. These
        // are plain substring tests, not regular expressions.
        if (stringValue.contains(stringSite9(intConst44, longConst6 ^ longConst39)) && stringValue.contains(stringSite10(intConst15, longConst38 ^ longConst2))) {
            String suffix;
            // The marker from site 11 takes priority. When it is present, the suffix comes from
            // site 12 even if the site 13 marker is also present.
            if (stringValue.contains(stringSite11(intConst21, longConst47))) {
                suffix = stringSite12(intConst57, longConst28 ^ longConst12);
            } else {
                // Reached only when neither suffix marker is found. The early null return tells
                // applyTags to leave the event untouched.
                if (!stringValue.contains(stringSite13(intConst38, longConst50))) {
                    return null;
                }

                // The suffix used for scanning, splitting and replacing can differ from the marker
                // that selected it, so it may be absent from the text even though the marker
                // matched.
                suffix = stringSite14(intConst43, longConst22);
            }

            // The scan starts at the first occurrence of the suffix and walks left toward index 0.
            // The loop stops at the nearest matching character before the suffix. If indexOf
            // returns -1, the loop body never runs and the defaults are kept.
            for(int i = stringValue.indexOf(suffix); i >= 0; --i) {
                // Compares one char with the int value of intConst27. The first match found while
                // walking left decides where tag1 ends.
                if (stringValue.charAt(i) == intConst27) {
                    // tag1 becomes the text from index intConst49 up to but not including the
                    // matched character.
                    tag1 = stringValue.substring(intConst49, i);
                    // tmp is everything after the matched character, offset by intConst19. That
                    // offset must stay within stringValue.length(), or substring throws
                    // StringIndexOutOfBoundsException.
                    String tmp = stringValue.substring(i + intConst19);
                    // String.split treats its argument as a regular expression and drops trailing
                    // empty strings. Changing site 15's string to one with regex metacharacters
                    // changes how tmp is cut.
                    String[] split = tmp.split(stringSite15(intConst61 & intConst33, longConst33));
                    // Here the suffix is also used as a regular expression. In the replace calls
                    // on the next lines it is matched literally, so the same string can behave
                    // differently in the two places.
                    String[] tagArgs = split[intConst7].split(suffix);
                    // split can return an empty array, for example when the input holds nothing
                    // but separators. This guard keeps indexing into tagArgs from throwing in that
                    // case.
                    if (tagArgs.length > 0) {
                        // tag2 has any literal occurrences of the suffix replaced by site 18's
                        // string. The result then has site 16's string replaced by site 17's. The
                        // two replacements run in this order, so output of the first can be
                        // matched by the second.
                        tag2 = tagArgs[intConst45].replace(suffix, stringSite18(intConst51 & intConst41, longConst11)).replace(stringSite16(intConst46 & intConst5, longConst35), stringSite17(intConst12, longConst1 ^ longConst3));
                        // tag3 is taken only when tagArgs has more than intConst18 elements.
                        // Otherwise tag3 keeps its default from site 8.
                        if (tagArgs.length > intConst18) {
                            tag3 = tagArgs[intConst26];
                        }
                    }
                    // Only the nearest delimiter to the left of the suffix is used. Without this
                    // break, the scan would keep going and overwrite tag1 and the others from
                    // earlier positions.
                    break;
                }
            }
        }

        // The array length comes from intConst9, and the three slots are chosen by intConst6,
        // intConst20 and intConst48. applyTags reads the result through a different set of index
        // fields, so both sets must name slots inside this array.
        String[] result = new String[intConst9];
        // If tag1 equals site 19's string exactly, it is swapped for site 20's string. Otherwise,
        // each literal occurrence of site 21's string is replaced with site 22's. The same pattern
        // repeats below with sites 23 to 26 for tag2 and 27 to 30 for tag3.
        result[intConst6] = tag1.equals(stringSite19(intConst56, longConst15 ^ longConst34)) ? stringSite20(intConst60, longConst5 ^ longConst16) : tag1.replace(stringSite21(intConst58, longConst40 ^ longConst31), stringSite22(intConst59, longConst32 ^ longConst9));
        result[intConst20] = tag2.equals(stringSite23(intConst42, longConst44)) ? stringSite24(intConst23 & intConst28, longConst37) : tag2.replace(stringSite25(intConst30 & intConst10, longConst49), stringSite26(intConst14 & intConst31, longConst30));
        result[intConst48] = tag3.equals(stringSite27(intConst40, longConst4)) ? stringSite28(intConst17, longConst42 ^ longConst8) : tag3.replace(stringSite29(intConst25 & intConst16, longConst14), stringSite30(intConst35, longConst24 ^ longConst51));
        return result;
    }

    /**
     * Mutates the given event in place and returns that same instance, whether or not any tag was
     * set. A null event is only dereferenced when splitTagValues returns non-null.
     */
    public static PublicMessageEvent applyTags(PublicMessageEvent event, String text) {
        // A null result comes only from the branch where both entry markers exist but no suffix
        // marker does.
        String[] splitTagValues = splitTagValues(text);
        if (splitTagValues != null) {
            // Each setTag call pairs a key from sites 31, 32 and 33 with one slot of the array.
            // The slot is selected by intConst29, intConst47 and intConst11.
            event.setTag(stringSite31(intConst13 & intConst37, longConst10), splitTagValues[intConst29]);
            event.setTag(stringSite32(intConst50, longConst7), splitTagValues[intConst47]);
            event.setTag(stringSite33(intConst3 & intConst39, longConst17), splitTagValues[intConst11]);
            return event;
        }
        // On a null result, no tag is set and the event is returned unchanged.
        return event;
    }

    // Resolved by name from bootstrapCallSite, so the name must stay "a".
    private static String a(int index, long mask) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key long is the mask XORed with 0x46 and with a fixed 64-bit constant.
        // initEncryptedStrings uses the same fixed constant but without the extra 0x46, so masks
        // given to a must account for that difference.
        long _longXor = mask ^ 0x46L ^ 0x23b184611e6fdf2cL;
        // A slot is filled only after doFinal succeeds. A call that throws leaves the slot null,
        // and the next call with that index tries again.
        if (ChatTagDecoder.decryptCache[index] == null) {
            Cipher desCipher;
            SecretKeyFactory secretKeyFactory;
            try {
                // The catch below covers only the two getInstance calls. Failures in init,
                // generateSecret or doFinal leave the method as the checked exceptions it
                // declares.
                desCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                // Turns a missing algorithm into an unchecked exception, with a message from
                // StringCipherF.decodeC, and drops the original exception.
                throw new RuntimeException(StringCipherF.decodeC("", (byte) 123, 67));
            }
            // The long is split into 8 bytes, most significant first. For 0x1122334455667788, byte
            // 0 is 0x11. For i = 1, shifting left by 8 gives 0x2233445566778800, and >>> 56 leaves
            // 0x22. Bytes 1 to 7 end up as 22 33 44 55 66 77 88.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(_longXor >>> 56);
            for (int i = 1; i < 8; ++i) {
                // Shifting left by i * 8 first drops the higher bytes, so the unsigned shift by 56
                // isolates byte i. For i = 0 the formula gives the same value as the separate line
                // above.
                keyBytes[i] = (byte)(_longXor << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. DESKeySpec reads the first 8 bytes of keyBytes, which
            // is exactly the array built above.
            desCipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The entry at index is Base64-decoded, run through the cipher, and read back as
            // UTF-8. A null entry or text that is not valid Base64 makes this line throw, and
            // nothing is cached.
            ChatTagDecoder.decryptCache[index] = new String(desCipher.doFinal(Base64.getDecoder().decode(ChatTagDecoder.encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        // Later calls with the same index return the cached string without touching the cipher.
        return ChatTagDecoder.decryptCache[index];
    }

    /**
     * Runs once from the static block, after both arrays are allocated. It fills encryptedStrings,
     * which a reads back by index. Any Throwable is rethrown unchanged through rethrow. Because
     * this runs during class initialization, an exception that is not an Error reaches callers
     * wrapped in ExceptionInInitializerError, and the class stays unusable afterwards.
     */
    private static void initEncryptedStrings() {
        try {
            // longConst46 has no initializer, so it holds 0 until this line runs. Anything reading
            // it before initEncryptedStrings would see that zero.
            longConst46 = 4137987822036518064L;
            // Same key construction as in a, minus the extra 0x46 term.
            long _longXor = longConst46 ^ 0x23b184611e6fdf2cL;
            Cipher desCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(_longXor >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(_longXor << i * 8 >>> 56);
            }
            desCipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int i = 0; i < count; ++i) {
                switch (i) {
                    case 0:
                        // Slot k must hold Base64 text, because a passes encryptedStrings[k]
                        // straight to Base64.getDecoder().decode. The writes go up to slot 33, so
                        // the array needs at least 34 entries.
                        ChatTagDecoder.encryptedStrings[0] = UtilStrings.decodeD("", (byte) 41, 68);
                        ChatTagDecoder.encryptedStrings[1] = SuffixDecoder.decodeB("", (byte) 41, 66);
                        ChatTagDecoder.encryptedStrings[2] = StringDecoderC.decodeE("", (byte) 41, 69);
                        ChatTagDecoder.encryptedStrings[3] = ErrorMessageDecoderOne.decodeC("", (byte) 41, 67);
                        ChatTagDecoder.encryptedStrings[4] = StringCipherN.decodeA("", (byte) 41, 65);
                        ChatTagDecoder.encryptedStrings[5] = MethodDescriptorDecoder.decodeE("", (byte) 41, 69);
                        ChatTagDecoder.encryptedStrings[6] = ErrorMessageDecoderTwo.decodeE("", (byte) 41, 69);
                        ChatTagDecoder.encryptedStrings[7] = StringCipherN.decodeD("", (byte) 41, 68);
                        ChatTagDecoder.encryptedStrings[8] = StringCipherE.decodeA("", (byte) 41, 65);
                        ChatTagDecoder.encryptedStrings[9] = StringCipherM.decodeC("", (byte) 41, 67);
                        ChatTagDecoder.encryptedStrings[10] = StringDecoderSix.decodeE("", (byte) 41, 69);
                        ChatTagDecoder.encryptedStrings[11] = StringDecoderG.decodeB("", (byte) 41, 66);
                        ChatTagDecoder.encryptedStrings[12] = StringCipherN.decodeF("", (byte) 41, 70);
                        ChatTagDecoder.encryptedStrings[13] = StringCipherB.decodeC("", (byte) 41, 67);
                        ChatTagDecoder.encryptedStrings[14] = ErrorMessageDecoderOne.decodeF("", (byte) 41, 70);
                        ChatTagDecoder.encryptedStrings[15] = StringCipherN.decodeB("", (byte) 41, 66);
                        ChatTagDecoder.encryptedStrings[16] = DescriptorDecoder.decodeB("", (byte) 41, 66);
                        ChatTagDecoder.encryptedStrings[17] = StringCipherL.decodeD("", (byte) 41, 68);
                        ChatTagDecoder.encryptedStrings[18] = PackedStringDecoder.decodeE("", (byte) 41, 69);
                        ChatTagDecoder.encryptedStrings[19] = PackedStringDecoder.decodeA("", (byte) 41, 65);
                        ChatTagDecoder.encryptedStrings[20] = StringDecoderSeven.decodeE("", (byte) 41, 69);
                        ChatTagDecoder.encryptedStrings[21] = SuffixDecoder.decodeF("", (byte) 41, 70);
                        ChatTagDecoder.encryptedStrings[22] = ErrorMessageDecoderTwo.decodeF("", (byte) 41, 70);
                        ChatTagDecoder.encryptedStrings[23] = ErrorMessageDecoderOne.decodeA("", (byte) 41, 65);
                        ChatTagDecoder.encryptedStrings[24] = MethodDescriptorDecoder.decodeF("", (byte) 41, 70);
                        ChatTagDecoder.encryptedStrings[25] = StringDecoderSeven.decodeC("", (byte) 41, 67);
                        ChatTagDecoder.encryptedStrings[26] = StringCipherM.decodeF("", (byte) 41, 70);
                        ChatTagDecoder.encryptedStrings[27] = MethodDescriptorDecoder.decodeD("", (byte) 41, 68);
                        ChatTagDecoder.encryptedStrings[28] = StringDecoderC.decodeC("", (byte) 41, 67);
                        ChatTagDecoder.encryptedStrings[29] = DesStringDecoder.decodeC("", (byte) 41, 67);
                        ChatTagDecoder.encryptedStrings[30] = ByteStringDecoder.decodeE("", (byte) 41, 69);
                        ChatTagDecoder.encryptedStrings[31] = StringDecryptorZ.decodeF("", (byte) 41, 70);
                        ChatTagDecoder.encryptedStrings[32] = SuffixDecoder.decodeD("", (byte) 41, 68);
                        ChatTagDecoder.encryptedStrings[33] = BootstrapErrorText.decodeD("", (byte) 41, 68);
                        break;
                    case 1:
                        ChatTagDecoder.encryptedStrings[0] = StringDecoderF.decodeD("", (byte) 41, 68);
                        ChatTagDecoder.encryptedStrings[1] = StringDecoderG.decodeA("", (byte) 41, 65);
                        ChatTagDecoder.encryptedStrings[2] = BootstrapErrorText.decodeF("", (byte) 41, 70);
                        ChatTagDecoder.encryptedStrings[3] = ErrorMessageDecoderOne.decodeB("", (byte) 41, 66);
                        ChatTagDecoder.encryptedStrings[4] = StringDecoderG.decodeC("", (byte) 41, 67);
                        ChatTagDecoder.encryptedStrings[5] = StringCipherI.decodeD("", (byte) 41, 68);
                        ChatTagDecoder.encryptedStrings[6] = StringDecoderSeven.decodeC("", (byte) 41, 67);
                        ChatTagDecoder.encryptedStrings[7] = MethodDescriptorDecoder.decodeF("", (byte) 41, 70);
                        ChatTagDecoder.encryptedStrings[8] = StringDecoderM.decodeB("", (byte) 41, 66);
                        ChatTagDecoder.encryptedStrings[9] = ErrorMessageDecoderOne.decodeA("", (byte) 41, 65);
                        ChatTagDecoder.encryptedStrings[10] = StringDecoderF.decodeE("", (byte) 41, 69);
                        ChatTagDecoder.encryptedStrings[11] = BootstrapErrorText.decodeD("", (byte) 41, 68);
                        ChatTagDecoder.encryptedStrings[12] = ErrorMessageDecoderTwo.decodeE("", (byte) 41, 69);
                        ChatTagDecoder.encryptedStrings[13] = StringDecoderSix.decodeB("", (byte) 41, 66);
                        ChatTagDecoder.encryptedStrings[14] = HexStringDecoder.decodeC("", (byte) 41, 67);
                        ChatTagDecoder.encryptedStrings[15] = StringDecryptorZ.decodeE("", (byte) 41, 69);
                        ChatTagDecoder.encryptedStrings[16] = StringCipherF.decodeB("", (byte) 41, 66);
                        ChatTagDecoder.encryptedStrings[17] = SuffixDecoder.decodeE("", (byte) 41, 69);
                        ChatTagDecoder.encryptedStrings[18] = DesStringDecoder.decodeE("", (byte) 41, 69);
                        ChatTagDecoder.encryptedStrings[19] = StringCipherC.decodeD("", (byte) 41, 68);
                        ChatTagDecoder.encryptedStrings[20] = StringCipherE.decodeC("", (byte) 41, 67);
                        ChatTagDecoder.encryptedStrings[21] = StringDecoderC.decodeB("", (byte) 41, 66);
                        ChatTagDecoder.encryptedStrings[22] = StringDecoderG.decodeD("", (byte) 41, 68);
                        ChatTagDecoder.encryptedStrings[23] = StringDecoderSeven.decodeA("", (byte) 41, 65);
                        ChatTagDecoder.encryptedStrings[24] = StringDecoderN.decodeF("", (byte) 41, 70);
                        ChatTagDecoder.encryptedStrings[25] = ChunkStringDecoder.decodeA("", (byte) 41, 65);
                        ChatTagDecoder.encryptedStrings[26] = UtilStrings.decodeE("", (byte) 41, 69);
                        ChatTagDecoder.encryptedStrings[27] = StringDecoderM.decodeE("", (byte) 41, 69);
                        ChatTagDecoder.encryptedStrings[28] = StringCipherM.decodeD("", (byte) 41, 68);
                        ChatTagDecoder.encryptedStrings[29] = StringDecoderG.decodeF("", (byte) 41, 70);
                        ChatTagDecoder.encryptedStrings[30] = HexStringDecoder.decodeF("", (byte) 41, 70);
                        ChatTagDecoder.encryptedStrings[31] = DescriptorDecoder.decodeF("", (byte) 41, 70);
                        ChatTagDecoder.encryptedStrings[32] = StringCipherL.decodeE("", (byte) 41, 69);
                        ChatTagDecoder.encryptedStrings[33] = StringDecoderF.decodeB("", (byte) 41, 66);
                        break;
                    case 2:
                        ChatTagDecoder.encryptedStrings[0] = StringCipherM.decodeE("", (byte) 41, 69);
                        break;
                    case 4:
                        ChatTagDecoder.encryptedStrings[0] = HexStringDecoder.decodeF("", (byte) 41, 70);
                        break;
                }
            }
        } catch (Throwable undeclared) {
            // The throw keyword satisfies the compiler's flow rules; rethrow itself never returns.
            throw rethrow(undeclared);
        }
    }

    /**
     * The cast to the inferred type T is unchecked and erased at run time, so any Throwable,
     * checked or not, leaves without being declared or wrapped. The RuntimeException return type
     * exists only so that callers can write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Opaque operands for the string call sites below.
    private static int intConst13 = (0 >>> 11 | 0 << ~11 + 1) & ~0;
    /**
     * These initializers run in textual order before the static block below, which reads them.
     * Moving that block above this list would make it see zero in every one of them.
     */
    private static int intConst37 = (-1 >>> 92 | -1 << -92) & ~0;
    /**
     * longConst10 is passed, together with intConst13 & intConst37, to the site that supplies the
     * first tag key in applyTags. Changing one member of such a group changes the value that site
     * receives.
     */
    private static long longConst10 = Long.reverse(8007548090505016988L);
    private static int intConst29 = (0 >>> 38 | 0 << -38) & ~0;
    private static int intConst50 = 4096 >>> 172 | 4096 << -172;
    private static long longConst7 = Long.reverse(8007548090505016988L);
    private static int intConst47 = (1073741824 >>> 62 | 1073741824 << -62) & ~0;
    private static int intConst3 = (16384 >>> 205 | 16384 << -205) & ~0;
    private static int intConst39 = (-1 >>> 44 | -1 << ~44 + 1) & ~0;
    private static long longConst17 = Long.reverse(8007548090505016988L);
    private static int intConst11 = (134217728 >>> 218 | 134217728 << -218) & ~0;
    private static int intConst54 = 1610612736 >>> 157 | 1610612736 << -157;
    /**
     * longConst45 and longConst27 reach stringSite6 only as their XOR, so the site sees just the
     * combined value, not either field alone.
     */
    private static long longConst45 = Long.reverse(945903874788079260L);
    private static long longConst27 = Long.reverse(7061644215716937728L);
    private static int intConst53 = 4096 >>> 10 | 4096 << -10;
    private static int intConst4 = -1 >>> 225 | -1 << -225;
    private static long longConst29 = Long.reverse(8007548090505016988L);
    private static int intConst55 = 1280 >>> 168 | 1280 << ~168 + 1;
    private static long longConst13 = Long.reverse(945903874788079260L);
    private static long longConst19 = Long.reverse(7061644215716937728L);
    private static int intConst44 = Integer.reverse(1610612736);
    private static long longConst6 = Long.reverse(945903874788079260L);
    private static long longConst39 = Long.reverse(7061644215716937728L);
    private static int intConst15 = Integer.reverse(-536870912);
    private static long longConst38 = Long.reverse(945903874788079260L);
    private static long longConst2 = Long.reverse(7061644215716937728L);
    private static int intConst21 = Integer.reverse(268435456);
    private static long longConst47 = Long.reverse(8007548090505016988L);
    private static int intConst57 = (144 >>> 4 | 144 << ~4 + 1) & ~0;
    private static long longConst28 = Long.reverse(945903874788079260L);
    private static long longConst12 = Long.reverse(7061644215716937728L);
    private static int intConst38 = 10485760 >>> 116 | 10485760 << ~116 + 1;
    private static long longConst50 = Long.reverse(8007548090505016988L);
    private static int intConst43 = (5767168 >>> 179 | 5767168 << ~179 + 1) & ~0;
    private static long longConst22 = Long.reverse(8007548090505016988L);
    /**
     * Read as a char code in the backward scan of splitTagValues. Changing it changes which
     * character ends tag1.
     */
    private static int intConst27 = Integer.reverse(1006632960);
    private static int intConst49 = Integer.reverse(0);
    private static int intConst19 = 1 >>> 224 | 1 << -224;
    private static int intConst61 = Integer.reverse(805306368);
    private static int intConst33 = (-1 >>> 12 | -1 << ~12 + 1) & ~0;
    private static long longConst33 = Long.reverse(8007548090505016988L);
    private static int intConst7 = Integer.reverse(0);
    private static int intConst45 = Integer.reverse(0);
    private static int intConst51 = 436207616 >>> 25 | 436207616 << ~25 + 1;
    private static int intConst41 = Integer.reverse(-1);
    private static long longConst11 = Long.reverse(8007548090505016988L);
    private static int intConst46 = Integer.reverse(1879048192);
    private static int intConst5 = -1 >>> 117 | -1 << -117;
    private static long longConst35 = Long.reverse(8007548090505016988L);
    private static int intConst12 = (1966080 >>> 177 | 1966080 << ~177 + 1) & ~0;
    private static long longConst1 = Long.reverse(945903874788079260L);
    private static long longConst3 = Long.reverse(7061644215716937728L);
    private static int intConst18 = 4096 >>> 44 | 4096 << ~44 + 1;
    private static int intConst26 = (524288 >>> 83 | 524288 << -83) & ~0;
    private static int intConst9 = (6291456 >>> 53 | 6291456 << ~53 + 1) & ~0;
    private static int intConst6 = (0 >>> 150 | 0 << -150) & ~0;
    private static int intConst56 = Integer.reverse(134217728);
    private static long longConst15 = Long.reverse(945903874788079260L);
    private static long longConst34 = Long.reverse(7061644215716937728L);
    private static int intConst60 = -2013265920 >>> 251 | -2013265920 << ~251 + 1;
    private static long longConst5 = Long.reverse(945903874788079260L);
    private static long longConst16 = Long.reverse(7061644215716937728L);
    private static int intConst58 = Integer.reverse(1207959552);
    private static long longConst40 = Long.reverse(945903874788079260L);
    private static long longConst31 = Long.reverse(7061644215716937728L);
    private static int intConst59 = Integer.reverse(-939524096);
    private static long longConst32 = Long.reverse(945903874788079260L);
    private static long longConst9 = Long.reverse(7061644215716937728L);
    private static int intConst20 = (2 >>> 193 | 2 << -193) & ~0;
    private static int intConst42 = (-1610612736 >>> 219 | -1610612736 << ~219 + 1) & ~0;
    private static long longConst44 = Long.reverse(8007548090505016988L);
    private static int intConst23 = 176160768 >>> 119 | 176160768 << ~119 + 1;
    private static int intConst28 = -1 >>> 53 | -1 << -53;
    private static long longConst37 = Long.reverse(8007548090505016988L);
    private static int intConst30 = 1476395008 >>> 186 | 1476395008 << ~186 + 1;
    private static int intConst10 = -1 >>> 23 | -1 << -23;
    private static long longConst49 = Long.reverse(8007548090505016988L);
    private static int intConst14 = (-1073741819 >>> 62 | -1073741819 << ~62 + 1) & ~0;
    private static int intConst31 = Integer.reverse(-1);
    private static long longConst30 = Long.reverse(8007548090505016988L);
    private static int intConst48 = 268435456 >>> 123 | 268435456 << ~123 + 1;
    private static int intConst40 = Integer.reverse(402653184);
    private static long longConst4 = Long.reverse(8007548090505016988L);
    private static int intConst17 = -1879048191 >>> 28 | -1879048191 << ~28 + 1;
    private static long longConst42 = Long.reverse(945903874788079260L);
    private static long longConst8 = Long.reverse(7061644215716937728L);
    private static int intConst25 = Integer.reverse(1476395008);
    private static int intConst16 = Integer.reverse(-1);
    private static long longConst14 = Long.reverse(8007548090505016988L);
    private static int intConst35 = Integer.reverse(-671088640);
    private static long longConst24 = Long.reverse(945903874788079260L);
    private static long longConst51 = Long.reverse(7061644215716937728L);
    private static int intConst52 = 4352 >>> 231 | 4352 << ~231 + 1;
    private static int intConst24 = (34 >>> 32 | 34 << ~32 + 1) & ~0;
    private static int intConst2 = Integer.reverse(939524096);
    private static long longConst36 = Long.reverse(8007548090505016988L);
    private static int intConst34 = Integer.reverse(-1207959552);
    private static long longConst26 = Long.reverse(945903874788079260L);
    private static long longConst25 = Long.reverse(7061644215716937728L);
    private static int intConst22 = (1966080 >>> 80 | 1966080 << ~80 + 1) & ~0;
    private static int intConst32 = Integer.reverse(-1);
    private static long longConst41 = Long.reverse(8007548090505016988L);
    private static int intConst8 = (507904 >>> 206 | 507904 << -206) & ~0;
    private static long longConst21 = Long.reverse(945903874788079260L);
    private static long longConst48 = Long.reverse(7061644215716937728L);
    private static int intConst1 = (512 >>> 68 | 512 << -68) & ~0;
    private static long longConst43 = Long.reverse(945903874788079260L);
    private static long longConst18 = Long.reverse(7061644215716937728L);
    private static int intConst36 = (270336 >>> 45 | 270336 << ~45 + 1) & ~0;
    private static long longConst20 = Long.reverse(945903874788079260L);
    private static long longConst23 = Long.reverse(7061644215716937728L);
    /**
     * Written in initEncryptedStrings, not here, so its value depends on that method having run.
     */
    private static long longConst46;
    private static final String stringConst1;
    private static final String stringConst2;
    private static final String stringConst3;
    private static final String stringConst4;
    private static final String stringConst5;
    private static final String stringConst6;
    /**
     * Per-index results of a. A null slot means the value has not been computed yet, or an earlier
     * attempt threw. Every index passed to a must be below the length set from intConst52.
     */
    private static String[] decryptCache;
    /**
     * Base64 text read by a. Its length, from intConst24, must cover slot 33, the highest slot
     * initEncryptedStrings writes, or class initialization fails with
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] encryptedStrings;

    static {
        // Both arrays must exist before initEncryptedStrings writes into encryptedStrings and
        // before any string site can lead to a call of a.
        ChatTagDecoder.decryptCache = new String[ChatTagDecoder.intConst52];
        ChatTagDecoder.encryptedStrings = new String[ChatTagDecoder.intConst24];
        // Filling encryptedStrings comes before the six site calls below, so anything those calls
        // read from the array is already in place.
        initEncryptedStrings();
        // Calls sites 0 to 5 during class initialization, which links their cells right away. A
        // linkage failure here propagates out of the static block.
        stringConst2 = stringSite0(ChatTagDecoder.intConst2, ChatTagDecoder.longConst36);
        stringConst1 = stringSite1(ChatTagDecoder.intConst34, ChatTagDecoder.longConst26 ^ ChatTagDecoder.longConst25);
        stringConst3 = stringSite2(ChatTagDecoder.intConst22 & ChatTagDecoder.intConst32, ChatTagDecoder.longConst41);
        stringConst4 = stringSite3(ChatTagDecoder.intConst8, ChatTagDecoder.longConst21 ^ ChatTagDecoder.longConst48);
        stringConst5 = stringSite4(ChatTagDecoder.intConst1, ChatTagDecoder.longConst43 ^ ChatTagDecoder.longConst18);
        stringConst6 = stringSite5(ChatTagDecoder.intConst36, ChatTagDecoder.longConst20 ^ ChatTagDecoder.longConst23);
    }

    /**
     * Uses cell 0. On first use it links a call site through bootstrapHandle and stores the
     * outcome, then invokes the site's current target with the two arguments.
     */
    private static String stringSite0(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(0);
        // Several threads can all find the cell empty and link at the same time. keep stores only
        // the first result, and every thread continues with whatever the cell holds.
        if (arr == null) {
            try {
                // The empty name is passed as the bootstrap name argument, and siteType() fixes
                // the (int, long) -> String type that the target must have.
                arr = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                // A linkage failure is cached, so later calls rethrow it without linking again.
                // Errors that are not LinkageErrors are not caught here and are not cached, so a
                // later call retries the linking.
                arr = CallSiteLinker.keep(0, null, fail);
            }
        }
        try {
            // invokeExact requires the target type to match (int, long) -> String exactly,
            // including the String cast. CallSiteLinker.site has already checked that type.
            // getTarget is read on every call, so a changed MutableCallSite target takes effect at
            // once.
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            // Passes everything through unchanged: a cached LinkageError from arr.get(), and any
            // exception the target throws, checked ones included.
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Lazily resolves, and caches in cell 1, a static method of this class whose type is
     * bootstrapType(). Every string site shares this one handle.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker arr = CallSiteLinker.cells.get(1);
        if (arr == null) {
            try {
                // Looks up by an empty name against bootstrapType(). The resulting handle is
                // invoked later by CallSiteLinker.site with a Lookup, a name and a MethodType.
                arr = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(ChatTagDecoder.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException re) {
                // Reflection failures are turned into the matching LinkageError subtype by
                // failure, so they can be cached in the same field as other linkage errors.
                arr = CallSiteLinker.keep(1, null, CallSiteLinker.failure(re));
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(1, null, fail);
            }
        }
        // Throws the cached error, if there is one, on every call. Each string site that is not
        // yet linked therefore fails the same way.
        return (MethodHandle) arr.get();
    }
    /**
     * (Lookup, String, MethodType) -> Object, matching the parameter list of bootstrapCallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] raw = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, raw);
    }
    /**
     * The type shared by every string site and by a's parameter list: an int and a long in, a
     * String out.
     */
    private static MethodType siteType() {
        Class<?>[] raw = { int.class, long.class };
        return MethodType.methodType(String.class, raw);
    }
    /**
     * Uses cell 2; cell 1 belongs to bootstrapHandle, so from here on stringSiteN uses cell N + 1.
     * Called once from the static block, and its result is stored in stringConst1.
     */
    private static String stringSite1(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(2);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(2, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 3. Called from the static block with intConst22 & intConst32 as its int argument.
     */
    private static String stringSite2(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(3);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(3, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 4. Called once from the static block with the XOR of longConst21 and longConst48.
     */
    private static String stringSite3(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(4);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(4, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 5. Called once from the static block with the XOR of longConst43 and longConst18.
     */
    private static String stringSite4(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(5);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(5, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 6, the last of the six sites run during class initialization.
     */
    private static String stringSite5(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(6);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(6, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 7. Supplies the default for the first value in splitTagValues.
     */
    private static String stringSite6(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(7);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(7, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 8. Supplies the default for the second value in splitTagValues.
     */
    private static String stringSite7(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(8);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(8, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 9. Supplies the default for the third value, which stays in place unless enough parts
     * follow the suffix split.
     */
    private static String stringSite8(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(9);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(9, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 10. Supplies the first of the two strings that must both appear in the text before any
     * parsing is tried.
     */
    private static String stringSite9(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(10);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(10, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 11. Supplies the second of the two required entry strings.
     */
    private static String stringSite10(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(11);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(11, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 12. Supplies the marker that is checked first when choosing the suffix.
     */
    private static String stringSite11(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(12);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(12, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 13. Supplies the suffix used when site 11's marker is present.
     */
    private static String stringSite12(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(13);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(13, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(13, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 14. Supplies the fallback marker; if it is missing too, splitTagValues returns null.
     */
    private static String stringSite13(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(14);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(14, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(14, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 15. Supplies the suffix used when only site 13's marker is present.
     */
    private static String stringSite14(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(15);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(15, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(15, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 16. Supplies the regular expression that splits the text after the delimiter character.
     */
    private static String stringSite15(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(16);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(16, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(16, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 17. Supplies the literal text searched for in the second replacement on tag2.
     */
    private static String stringSite16(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(17);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(17, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(17, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 18. Supplies the replacement for site 16's string in tag2.
     */
    private static String stringSite17(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(18);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(18, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(18, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 19. Supplies the replacement for the suffix inside tag2, applied before the site 16 to
     * 17 replacement.
     */
    private static String stringSite18(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(19);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(19, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(19, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 20. Supplies the exact value that makes tag1 be swapped wholesale.
     */
    private static String stringSite19(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(20);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(20, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(20, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 21. Supplies the value that replaces tag1 when it equals site 19's string.
     */
    private static String stringSite20(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(21);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(21, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(21, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 22. Supplies the literal searched for in tag1 when no wholesale swap applies.
     */
    private static String stringSite21(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(22);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(22, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(22, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 23. Supplies the replacement for site 21's string in tag1.
     */
    private static String stringSite22(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(23);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(23, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(23, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 24. Supplies the exact value that triggers the wholesale swap for tag2.
     */
    private static String stringSite23(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(24);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(24, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(24, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 25. Supplies the wholesale replacement for tag2.
     */
    private static String stringSite24(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(25);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(25, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(25, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 26. Supplies the literal searched for in tag2 during the final substitution.
     */
    private static String stringSite25(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(26);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(26, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(26, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 27. Supplies the replacement for site 25's string in tag2.
     */
    private static String stringSite26(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(27);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(27, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(27, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 28. Supplies the exact value that triggers the wholesale swap for tag3.
     */
    private static String stringSite27(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(28);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(28, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(28, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 29. Supplies the wholesale replacement for tag3.
     */
    private static String stringSite28(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(29);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(29, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(29, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 30. Supplies the literal searched for in tag3 during the final substitution.
     */
    private static String stringSite29(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(30);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(30, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(30, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 31. Supplies the replacement for site 29's string in tag3.
     */
    private static String stringSite30(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(31);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(31, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(31, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 32. Supplies the first tag key that applyTags passes to setTag.
     */
    private static String stringSite31(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(32);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(32, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(32, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 33. Supplies the second tag key that applyTags passes to setTag.
     */
    private static String stringSite32(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(33);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(33, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(33, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 34, the last of the 35 cells, which holds indices 0 to 34. Supplies the third tag key
     * in applyTags.
     */
    private static String stringSite33(int p, long p0) {
        CallSiteLinker arr = CallSiteLinker.cells.get(34);
        if (arr == null) {
            try {
                arr = CallSiteLinker.keep(34, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError fail) {
                arr = CallSiteLinker.keep(34, null, fail);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) arr.get()).getTarget().invokeExact(p, p0);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * An immutable record of one linking outcome: a value, or the LinkageError that replaced it.
     * Instances are published through cells, so every thread that reads a cell sees the same
     * outcome.
     */
    private static final class CallSiteLinker {
        /**
         * One slot per string site plus one for the bootstrap handle. An index past 34 throws
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(35);
        /**
         * The linked CallSite, or the bootstrap MethodHandle in cell 1; null when error is set.
         */
        final Object value;
        /**
         * Non-null when linking failed; get rethrows this same instance on every call.
         */
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty cell. When two threads race, the loser's object
         * is dropped, and both get the winner's entry back from cells.get.
         */
        static CallSiteLinker keep(int index, Object value, LinkageError error) {
            // A cell is never cleared or overwritten once set. Both a success and a cached failure
            // therefore last for the life of the class.
            cells.compareAndSet(index, null, new CallSiteLinker(value, error));
            return cells.get(index);
        }

        /**
         * The error check comes first, so a failed cell never hands out its null value.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap handle with (lookup, name, type) and accepts only a CallSite whose
         * target type equals args[2], the requested type.
         */
        static Object site(MethodHandle handle, Object... args) {
            try {
                // invokeWithArguments spreads the varargs array into the handle's three parameters
                // and adapts them as needed.
                Object value = handle.invokeWithArguments(args);
                if (value instanceof java.lang.invoke.CallSite) {
                    // Compares with args[2], the MethodType built by siteType(). A mismatch would
                    // otherwise show up later as a failure inside invokeExact.
                    if (!((java.lang.invoke.CallSite) value).getTarget().type().equals(args[2])) {
                        throw new WrongMethodTypeException();
                    }
                } else {
                    // A bootstrap result that is not a CallSite is rejected. Like the type
                    // mismatch above, this exception is not an Error, so the catch below turns it
                    // into a BootstrapMethodError.
                    throw new ClassCastException();
                }
                return value;
            } catch (Error e) {
                // Errors pass through unwrapped, so LinkageErrors keep their own type and other
                // Errors escape the caller's LinkageError catch.
                throw e;
            } catch (Throwable t) {
                // Every non-Error failure, including the RuntimeException from bootstrapCallSite,
                // becomes a BootstrapMethodError. Being a LinkageError, it can then be cached by
                // the calling site.
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2
                    || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError subtype. IllegalAccessException becomes
         * IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException re) {
            // When the cause is already a LinkageError, it is returned as is, and no new error is
            // built.
            if (re.getCause() instanceof LinkageError) {
                return (LinkageError) re.getCause();
            }
            // IncompatibleClassChangeError is the default; the checks below replace it for the
            // three specific exception types.
            LinkageError out = new IncompatibleClassChangeError(re.getMessage());
            if (re instanceof IllegalAccessException) {
                out = new IllegalAccessError(re.getMessage());
            }
            if (re instanceof NoSuchMethodException) {
                out = new NoSuchMethodError(re.getMessage());
            }
            if (re instanceof NoSuchFieldException) {
                out = new NoSuchFieldError(re.getMessage());
            }
            // The cause chain points to the underlying cause when there is one, and otherwise to
            // the reflective exception itself, so the original stack trace is kept.
            out.initCause(re.getCause() == null ? re : re.getCause());
            return out;
        }

        /**
         * Works like rethrow in the outer class: the erased cast lets any Throwable escape
         * unchanged, and the return type lets callers write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
