/*
 * Parses a chat message into three parts, a tag, a prefix and a suffix, and stores them as tags on
 * a PublicMessageEvent. Every text that the parser compares against or writes comes from a
 * numbered linkString method. Each such method builds a call site once through bootstrap and
 * invokes its target with an (int, long) pair. The method a takes that same pair: it decrypts one
 * Base64 entry of encryptedStrings_G with a key derived from the long and caches the text in
 * decryptedCache_G. The static initializer must run in a fixed order: set the index and key
 * fields, size both arrays, fill encryptedStrings_G, and only then resolve the six preloaded
 * strings. Linked call sites and linkage failures are kept per slot in CallSiteCell.cells and
 * reused on later calls.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PublicMessageEvent;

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

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * All members are static, and the static initializer below must complete before tagMessage can be
 * used. If that initializer throws, class initialization fails, and later uses of the class fail
 * as well.
 */
public class TagMessageDecoder {
    /**
     * Fields ending in Index pick a slot in encryptedStrings_G and decryptedCache_G. The matching
     * Key field, XORed with its KeyMask where one exists, is the long passed beside that index.
     * The two have to stay paired, because a mismatched pair hands a the wrong key for that entry.
     */
    private static int thirdTagNameIndex;
    /**
     * The Slot fields index arrays directly. firstTagSlot, secondTagSlot and thirdTagSlot read the
     * array that parseTags returns, so each has to be one of the three slots parseTags fills and
     * below resultSize.
     */
    private static int firstTagSlot;
    private static int secondPreloadedIndex;
    /**
     * Compared against split.length in parseTags; the suffix is read only when the split has more
     * pieces than this, which guards the read at suffixSlot.
     */
    private static int suffixLengthThreshold;
    private static long firstRequiredKey;
    private static int firstPreloadedIndex;
    private static long primaryDelimiterCheckKey;
    private static long secondaryDelimiterKey;
    private static long thirdTagNameKey;
    private static int prefixSearchIndex;
    private static int firstRequiredIndex;
    private static long tagReplacementKeyMask;
    /**
     * Both cache arrays must hold index 33, the highest slot initEncryptedStrings writes, and
     * every Index value a is called with. Otherwise a throws ArrayIndexOutOfBoundsException.
     */
    private static int decryptedCacheSize;
    private static int resultSuffixSlot;
    private static int suffixSlot;
    private static long defaultSuffixKey;
    private static long fourthPreloadedKey;
    /**
     * The six preloaded constants are blank finals, so Java requires the static initializer to
     * assign each exactly once; they are resolved eagerly there rather than on first use.
     */
    private static final String thirdPreloaded;
    /**
     * Integer.reverse(0) is 0, since reversing the bits of zero leaves zero.
     */
    private static int firstTagNameIndex = Integer.reverse(0);
    private static final String firstPreloaded;
    private static int primaryDelimiterIndex;
    private static long thirdTagNameKeyMask;
    private static int secondRequiredIndex;
    private static int sectionSeparatorIndex;
    private static long fifthPreloadedKeyMask;
    private static int secondaryDelimiterCheckIndex;
    private static long firstPreloadedKey;
    private static int suffixSearchIndex;
    private static int tagMatchIndex;
    private static int primaryDelimiterCheckIndex;
    /**
     * Plain text per slot, filled lazily by a; a null entry means that slot has not been decrypted
     * yet.
     */
    private static String[] decryptedCache_G;
    private static int suffixReplacementIndex;
    private static long prefixMatchResultKey;
    private static int defaultSuffixIndex;
    private static int secondTagSlot;
    private static int resultPrefixSlot;
    private static int prefixMatchResultIndex;
    private static int sixthPreloadedIndex;
    private static long defaultTagKeyMask;
    private static long primaryDelimiterKeyMask;
    private static long splitPrefixSearchKeyMask;
    private static int suffixMatchIndex;
    private static long thirdPreloadedKey;
    private static int delimiterReplacementIndex;
    private static long firstPreloadedKeyMask;
    /**
     * Held as an int and compared with charAt, which widens the char to int, so only a value
     * within the char range can ever match.
     */
    private static int tagStartChar;
    private static long delimiterReplacementKey;
    private static long secondTagNameKey;
    private static long sectionSeparatorKey;
    private static long suffixMatchKeyMask;
    private static long secondaryDelimiterCheckKey;
    private static long splitPrefixSearchKey;
    /**
     * Assigned only in initEncryptedStrings, which XORs it with the same final constant that a
     * applies to its key.
     */
    private static long decryptionSeed;
    private static int splitPrefixReplacementIndex;
    private static long sixthPreloadedKeyMask;
    private static long splitPrefixReplacementKeyMask;
    private static int sectionSlot;
    private static int prefixMatchIndex;
    private static long tagSearchKeyMask;
    private static long secondPreloadedKey;
    private static int secondTagNameIndex;
    private static int resultTagSlot;
    private static long suffixMatchResultKeyMask;
    private static int prefixReplacementIndex;
    private static int tagBeginIndex;
    private static int secondTagNameIndexMask;
    private static long tagSearchKey;
    private static int thirdTagSlot;
    private static int fifthPreloadedIndex;
    private static long defaultTagKey;
    private static int defaultTagIndex;
    private static long prefixReplacementKeyMask;
    private static int defaultPrefixIndexMask;
    private static long primaryDelimiterKey;
    private static long prefixMatchKey;
    private static long firstRequiredKeyMask;
    private static long secondRequiredKey;
    private static long defaultPrefixKey;
    private static long fifthPreloadedKey;
    private static long tagMatchResultKey;
    private static int secondaryDelimiterIndex;
    private static final String fifthPreloaded;
    private static int suffixSearchIndexMask;
    /**
     * Length of the array parseTags builds, with one entry each for the tag, prefix and suffix.
     */
    private static int resultSize;
    private static int tagReplacementIndex;
    private static long prefixSearchKeyMask;
    private static final String fourthPreloaded;
    private static int suffixMatchResultIndex;
    private static int splitPrefixSearchIndex;
    private static final String sixthPreloaded;
    private static final String secondPreloaded;
    private static long delimiterReplacementKeyMask;
    /**
     * Base64 text per slot, written once by initEncryptedStrings before any linkString call can
     * reach a.
     */
    private static String[] encryptedStrings_G;
    private static long prefixReplacementKey;
    private static int tagMatchIndexMask;
    private static long suffixMatchKey;
    private static int sectionSeparatorIndexMask;
    private static int thirdPreloadedIndex;
    private static long suffixSearchKey;
    private static int defaultPrefixIndex;
    private static int fourthPreloadedIndex;
    /**
     * Added to the matched position before parseTags takes the rest of the message.
     */
    private static int restOffset;
    private static long suffixReplacementKey;
    private static int tagSearchIndex;
    private static long tagMatchKey;
    private static int encryptedStringsSize;
    private static long firstTagNameKey;
    /**
     * Rotating -1 by any distance gives -1. This mask, like every IndexMask set in the static
     * block, is therefore -1 and leaves an index unchanged when ANDed with it.
     */
    private static int firstTagNameIndexMask = -1 >>> 234 | -1 << -234;
    private static long prefixSearchKey;
    private static long sixthPreloadedKey;
    private static long secondaryDelimiterKeyMask;
    private static int suffixReplacementIndexMask;
    private static long tagReplacementKey;
    private static int prefixSlot;
    private static int tagMatchResultIndex;
    private static long splitPrefixReplacementKey;
    private static long suffixMatchResultKey;

    static {
        // Integer.reverse and Long.reverse mirror the bit order. x >>> n | x << -n rotates x right
        // by n mod 32, because Java uses only the low five bits of an int shift count. ~n + 1 is
        // another way of writing -n, and & ~0 changes nothing. Example: 8 >>> 2 | 8 << -2 is 2 |
        // (8 << 30); 8 << 30 overflows to 0, giving 2.
        firstTagNameKey = Long.reverse(-22450855677328205L);
        // Reversing 0 gives 0, so firstTagSlot, tagBeginIndex, sectionSlot, prefixSlot and
        // resultTagSlot are all zero.
        firstTagSlot = Integer.reverse(0);
        // Integer.MIN_VALUE has only bit 31 set, so its reverse is 1. secondTagNameIndex,
        // restOffset, suffixLengthThreshold and suffixSlot all become 1.
        secondTagNameIndex = Integer.reverse(Integer.MIN_VALUE);
        secondTagNameIndexMask = -1 >>> 253 | -1 << -253;
        secondTagNameKey = Long.reverse(-22450855677328205L);
        secondTagSlot = (131072 >>> 49 | 131072 << ~49 + 1) & ~0;
        thirdTagNameIndex = (268435456 >>> 27 | 268435456 << -27) & ~0;
        thirdTagNameKey = Long.reverse(-5787058378711563085L);
        thirdTagNameKeyMask = Long.reverse(5764607523034234880L);
        thirdTagSlot = (536870912 >>> 92 | 536870912 << ~92 + 1) & ~0;
        defaultTagIndex = Integer.reverse(-1073741824);
        defaultTagKey = Long.reverse(-5787058378711563085L);
        defaultTagKeyMask = Long.reverse(5764607523034234880L);
        defaultPrefixIndex = (32768 >>> 13 | 32768 << -13) & ~0;
        defaultPrefixIndexMask = Integer.reverse(-1);
        defaultPrefixKey = Long.reverse(-22450855677328205L);
        defaultSuffixIndex = Integer.reverse(-1610612736);
        defaultSuffixKey = Long.reverse(-22450855677328205L);
        firstRequiredIndex = (196608 >>> 239 | 196608 << -239) & ~0;
        firstRequiredKey = Long.reverse(-5787058378711563085L);
        firstRequiredKeyMask = Long.reverse(5764607523034234880L);
        secondRequiredIndex = (7 >>> 96 | 7 << -96) & ~0;
        secondRequiredKey = Long.reverse(-22450855677328205L);
        primaryDelimiterCheckIndex = Integer.reverse(268435456);
        primaryDelimiterCheckKey = Long.reverse(-22450855677328205L);
        primaryDelimiterIndex = (301989888 >>> 57 | 301989888 << -57) & ~0;
        primaryDelimiterKey = Long.reverse(-5787058378711563085L);
        primaryDelimiterKeyMask = Long.reverse(5764607523034234880L);
        secondaryDelimiterCheckIndex = Integer.reverse(1342177280);
        secondaryDelimiterCheckKey = Long.reverse(-22450855677328205L);
        secondaryDelimiterIndex = Integer.reverse(-805306368);
        secondaryDelimiterKey = Long.reverse(-5787058378711563085L);
        secondaryDelimiterKeyMask = Long.reverse(5764607523034234880L);
        tagStartChar = 120 >>> 97 | 120 << -97;
        tagBeginIndex = Integer.reverse(0);
        restOffset = Integer.reverse(Integer.MIN_VALUE);
        sectionSeparatorIndex = Integer.reverse(805306368);
        sectionSeparatorIndexMask = Integer.reverse(-1);
        sectionSeparatorKey = Long.reverse(-22450855677328205L);
        sectionSlot = Integer.reverse(0);
        prefixSlot = Integer.reverse(0);
        delimiterReplacementIndex = (218103808 >>> 120 | 218103808 << -120) & ~0;
        delimiterReplacementKey = Long.reverse(-5787058378711563085L);
        delimiterReplacementKeyMask = Long.reverse(5764607523034234880L);
        splitPrefixSearchIndex = (896 >>> 70 | 896 << -70) & ~0;
        splitPrefixSearchKey = Long.reverse(-5787058378711563085L);
        splitPrefixSearchKeyMask = Long.reverse(5764607523034234880L);
        splitPrefixReplacementIndex = 15360 >>> 234 | 15360 << ~234 + 1;
        splitPrefixReplacementKey = Long.reverse(-5787058378711563085L);
        splitPrefixReplacementKeyMask = Long.reverse(5764607523034234880L);
        suffixLengthThreshold = Integer.reverse(Integer.MIN_VALUE);
        suffixSlot = Integer.reverse(Integer.MIN_VALUE);
        // -1073741824 is 0xC0000000, with bits 31 and 30 set. Those reverse to bits 0 and 1, so
        // resultSize is 3.
        resultSize = Integer.reverse(-1073741824);
        resultTagSlot = Integer.reverse(0);
        tagMatchIndex = Integer.reverse(134217728);
        tagMatchIndexMask = Integer.reverse(-1);
        tagMatchKey = Long.reverse(-22450855677328205L);
        tagMatchResultIndex = Integer.reverse(-2013265920);
        tagMatchResultKey = Long.reverse(-22450855677328205L);
        tagSearchIndex = Integer.reverse(1207959552);
        tagSearchKey = Long.reverse(-5787058378711563085L);
        tagSearchKeyMask = Long.reverse(5764607523034234880L);
        tagReplacementIndex = (4980736 >>> 82 | 4980736 << ~82 + 1) & ~0;
        tagReplacementKey = Long.reverse(-5787058378711563085L);
        tagReplacementKeyMask = Long.reverse(5764607523034234880L);
        resultPrefixSlot = 8388608 >>> 119 | 8388608 << -119;
        prefixMatchIndex = Integer.reverse(671088640);
        prefixMatchKey = Long.reverse(-22450855677328205L);
        prefixMatchResultIndex = Integer.reverse(-1476395008);
        prefixMatchResultKey = Long.reverse(-22450855677328205L);
        prefixSearchIndex = 5767168 >>> 50 | 5767168 << -50;
        prefixSearchKey = Long.reverse(-5787058378711563085L);
        prefixSearchKeyMask = Long.reverse(5764607523034234880L);
        prefixReplacementIndex = (-1073741819 >>> 254 | -1073741819 << -254) & ~0;
        prefixReplacementKey = Long.reverse(-5787058378711563085L);
        prefixReplacementKeyMask = Long.reverse(5764607523034234880L);
        resultSuffixSlot = Integer.reverse(1073741824);
        suffixMatchIndex = Integer.reverse(402653184);
        suffixMatchKey = Long.reverse(-5787058378711563085L);
        suffixMatchKeyMask = Long.reverse(5764607523034234880L);
        suffixMatchResultIndex = 25 >>> 224 | 25 << -224;
        suffixMatchResultKey = Long.reverse(-5787058378711563085L);
        suffixMatchResultKeyMask = Long.reverse(5764607523034234880L);
        suffixSearchIndex = 1703936 >>> 240 | 1703936 << -240;
        suffixSearchIndexMask = (-1 >>> 103 | -1 << -103) & ~0;
        suffixSearchKey = Long.reverse(-22450855677328205L);
        suffixReplacementIndex = Integer.reverse(-671088640);
        suffixReplacementIndexMask = (-1 >>> 231 | -1 << ~231 + 1) & ~0;
        suffixReplacementKey = Long.reverse(-22450855677328205L);
        // 1140850688 is 0x44000000, with bits 30 and 26 set. Those reverse to bits 1 and 5, so
        // both arrays get 34 entries, matching slots 0 to 33.
        decryptedCacheSize = Integer.reverse(1140850688);
        encryptedStringsSize = Integer.reverse(1140850688);
        firstPreloadedIndex = (7168 >>> 232 | 7168 << ~232 + 1) & ~0;
        firstPreloadedKey = Long.reverse(-5787058378711563085L);
        firstPreloadedKeyMask = Long.reverse(5764607523034234880L);
        secondPreloadedIndex = Integer.reverse(-1207959552);
        secondPreloadedKey = Long.reverse(-22450855677328205L);
        thirdPreloadedIndex = -1073741821 >>> 189 | -1073741821 << ~189 + 1;
        thirdPreloadedKey = Long.reverse(-22450855677328205L);
        fourthPreloadedIndex = (62 >>> 33 | 62 << -33) & ~0;
        fourthPreloadedKey = Long.reverse(-22450855677328205L);
        fifthPreloadedIndex = Integer.reverse(67108864);
        fifthPreloadedKey = Long.reverse(-5787058378711563085L);
        fifthPreloadedKeyMask = Long.reverse(5764607523034234880L);
        sixthPreloadedIndex = Integer.reverse(-2080374784);
        sixthPreloadedKey = Long.reverse(-5787058378711563085L);
        sixthPreloadedKeyMask = Long.reverse(5764607523034234880L);
        // Both arrays must exist before initEncryptedStrings writes into them and before any
        // linkString call reaches a.
        decryptedCache_G = new String[decryptedCacheSize];
        encryptedStrings_G = new String[encryptedStringsSize];
        // Must run before the six preloaded lookups that follow, because each of them goes through
        // a, which reads encryptedStrings_G.
        initEncryptedStrings();
        // Each preloaded value uses its own linkString method and so its own CallSiteCell slot.
        // Where a KeyMask exists, the key is XORed with it before the call, as at every other call
        // site.
        firstPreloaded = linkString0(firstPreloadedIndex, firstPreloadedKey ^ firstPreloadedKeyMask);
        secondPreloaded = linkString1(secondPreloadedIndex, secondPreloadedKey);
        thirdPreloaded = linkString2(thirdPreloadedIndex, thirdPreloadedKey);
        fourthPreloaded = linkString3(fourthPreloadedIndex, fourthPreloadedKey);
        fifthPreloaded = linkString4(fifthPreloadedIndex, fifthPreloadedKey ^ fifthPreloadedKeyMask);
        sixthPreloaded = linkString5(sixthPreloadedIndex, sixthPreloadedKey ^ sixthPreloadedKeyMask);
    }

    /**
     * Returns the same event it was given, after setting three tags on it. When parseTags returns
     * null, the event comes back untouched. Each tag name is a decrypted constant, and each value
     * is read from one fixed slot of the parsed array.
     */
    public static PublicMessageEvent tagMessage(PublicMessageEvent event, String message) {
        // A null message throws NullPointerException inside parseTags at its first contains call,
        // after the default texts are fetched.
        String[] tags = parseTags(message);
        if (tags != null) {
            // The & with firstTagNameIndexMask is a no-op because that mask is -1. After the first
            // call, each tag name is served from decryptedCache_G.
            event.setTag(linkString6(firstTagNameIndex & firstTagNameIndexMask, firstTagNameKey), tags[firstTagSlot]);
            event.setTag(linkString7(secondTagNameIndex & secondTagNameIndexMask, secondTagNameKey), tags[secondTagSlot]);
            event.setTag(linkString8(thirdTagNameIndex, thirdTagNameKey ^ thirdTagNameKeyMask), tags[thirdTagSlot]);
        }
        return event;
    }

    // Splits the message into its tag, prefix and suffix parts; null if no known delimiter is present.
    private static @Nullable String[] parseTags(String message) {
        // The defaults are fetched first. A message lacking either required text therefore still
        // yields a full three-entry result built from these values; only the delimiter branch
        // below returns null.
        String tag = linkString9(defaultTagIndex, defaultTagKey ^ defaultTagKeyMask);
        String prefix = linkString10(defaultPrefixIndex & defaultPrefixIndexMask, defaultPrefixKey);
        String suffix = linkString11(defaultSuffixIndex, defaultSuffixKey);
        // Both required texts must appear somewhere in the message. Otherwise the search is
        // skipped and the defaults go straight to normalization.
        if (message.contains(linkString12(firstRequiredIndex, firstRequiredKey ^ firstRequiredKeyMask)) && message.contains(linkString13(secondRequiredIndex, secondRequiredKey))) {
            String delimiter;
            // The primary check wins when both checks match. The checked text and the delimiter it
            // selects are separate constants, so the delimiter need not equal the checked text.
            if (message.contains(linkString14(primaryDelimiterCheckIndex, primaryDelimiterCheckKey))) {
                delimiter = linkString15(primaryDelimiterIndex, primaryDelimiterKey ^ primaryDelimiterKeyMask);
            } else if (message.contains(linkString16(secondaryDelimiterCheckIndex, secondaryDelimiterCheckKey))) {
                delimiter = linkString17(secondaryDelimiterIndex, secondaryDelimiterKey ^ secondaryDelimiterKeyMask);
            } else {
                return null;
            }

            // indexOf finds the first occurrence of the delimiter, and the loop then steps
            // backwards from there until it meets tagStartChar. If the delimiter is absent, idx
            // starts at -1 and the loop body never runs. Example: with the delimiter at 7 and
            // tagStartChar at 3, idx goes 7, 6, 5, 4, 3 and stops there.
            int idx = message.indexOf(delimiter);
            while (idx >= 0) {
                if (message.charAt(idx) == tagStartChar) {
                    // tagBeginIndex is 0, so the tag is everything before the matched character;
                    // in the example above that is message.substring(0, 3).
                    tag = message.substring(tagBeginIndex, idx);

                    // restOffset is 1, so the rest starts just after the matched character. It is
                    // cut at the first section separator (sectionSlot is 0), and that piece is
                    // then split on the delimiter. Both split calls treat their argument as a
                    // regular expression, so regex metacharacters in either text are interpreted
                    // rather than matched literally.
                    String[] split = message.substring(idx + restOffset).split(linkString18(sectionSeparatorIndex & sectionSeparatorIndexMask, sectionSeparatorKey))[sectionSlot].split(delimiter);
                    // With prefixSlot 0, the prefix comes from the text before the first delimiter
                    // match in that section.
                    if (split.length > 0) {
                        // Two literal replacements run in this order: first the delimiter text,
                        // then the split-prefix search text. Swapping them could change the result
                        // when one replacement produces the other's search text.
                        prefix = split[prefixSlot].replace(delimiter, linkString21(delimiterReplacementIndex, delimiterReplacementKey ^ delimiterReplacementKeyMask)).replace(linkString19(splitPrefixSearchIndex, splitPrefixSearchKey ^ splitPrefixSearchKeyMask), linkString20(splitPrefixReplacementIndex, splitPrefixReplacementKey ^ splitPrefixReplacementKeyMask));
                        // suffixLengthThreshold and suffixSlot are both 1, so the suffix is
                        // split[1], read only when at least two pieces exist; otherwise the
                        // default suffix stays.
                        if (split.length > suffixLengthThreshold) {
                            suffix = split[suffixSlot];
                        }
                    }
                    // Only the first tagStartChar found by the backward walk is used.
                    break;
                }
                // Stepping back means the tag boundary is the nearest tagStartChar at or before
                // the first delimiter, not one after it.
                idx--;
            }
        }

        // The three result slot fields decide which entry holds the tag, prefix and suffix, and
        // tagMessage reads them back through its own slot fields.
        String[] parsed = new String[resultSize];
        // Each part is normalized the same way. An exact equals against a match constant swaps in
        // a fixed result; anything else goes through a literal replace of a search text. A tag
        // equal to the match text therefore never reaches replace.
        parsed[resultTagSlot] = tag.equals(linkString22(tagMatchIndex & tagMatchIndexMask, tagMatchKey)) ? linkString23(tagMatchResultIndex, tagMatchResultKey) : tag.replace(linkString24(tagSearchIndex, tagSearchKey ^ tagSearchKeyMask), linkString25(tagReplacementIndex, tagReplacementKey ^ tagReplacementKeyMask));
        parsed[resultPrefixSlot] = prefix.equals(linkString26(prefixMatchIndex, prefixMatchKey)) ? linkString27(prefixMatchResultIndex, prefixMatchResultKey) : prefix.replace(linkString28(prefixSearchIndex, prefixSearchKey ^ prefixSearchKeyMask), linkString29(prefixReplacementIndex, prefixReplacementKey ^ prefixReplacementKeyMask));
        // Here the match key and the result key are XORed with masks, while the search and
        // replacement indexes are ANDed with masks equal to -1.
        parsed[resultSuffixSlot] = suffix.equals(linkString30(suffixMatchIndex, suffixMatchKey ^ suffixMatchKeyMask)) ? linkString31(suffixMatchResultIndex, suffixMatchResultKey ^ suffixMatchResultKeyMask) : suffix.replace(linkString32(suffixSearchIndex & suffixSearchIndexMask, suffixSearchKey), linkString33(suffixReplacementIndex & suffixReplacementIndexMask, suffixReplacementKey));
        return parsed;
    }

    // Resolved by name through the bootstrap method, so the name has to stay.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Returns the plain text for slot index, decrypting and caching it on the first request.
        // The long is XORed with two constants to form the 64-bit key material. The cache check is
        // not locked, so two threads may both decrypt one slot; both compute the same text from
        // the same inputs. An index outside the arrays throws ArrayIndexOutOfBoundsException.
        long complete = key ^ 0xaL ^ 0x477fb45256fd11d8L;
        if (decryptedCache_G[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            // If the cipher or key factory cannot be obtained, the failure is rethrown as a
            // RuntimeException carrying only a message, without the original exception attached.
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(StringVault.reveal("", (byte) 87, 70));
            }
            // The eight key bytes are the long in big-endian order: shifting left by 8*i moves
            // byte i to the top, and >>> 56 brings it down. Example: 0x0102030405060708L gives the
            // bytes 01, 02, up to 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (complete >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ( complete << i*8  >>> 56);
            }
            // DESKeySpec reads the first eight bytes of the array, so all eight derived bytes take
            // part in the key.
            SecretKey secretKey = factory.generateSecret(new DESKeySpec(keyBytes));
            // A new cipher object and IV array are built on every cache miss, so no cipher state
            // is shared between calls or threads.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));

            // The stored text is Base64-decoded, decrypted in one doFinal call and read as UTF-8.
            // The declared checked exceptions escape to the call site, where linkString passes
            // them on unchanged through CallSiteCell.pass.
            decryptedCache_G[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings_G[index])), StandardCharsets.UTF_8);
        }
        return decryptedCache_G[index];
    }

    /**
     * Bootstrap for every linkString call site. It looks up a static method of this class by a
     * name built from a byte array and a type parsed from a descriptor string, then adapts it with
     * asType and wraps it in a MutableCallSite. The name parameter is used only in the error
     * message. asType fails when the found method cannot be converted to type, which linkString
     * always passes as siteType.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(TagMessageDecoder.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(TextStore.decrypt("", (byte) 24, 66),
                            TagMessageDecoder.class.getClassLoader())).asType(type));
        } catch (Exception ex) {
            // The message carries the requested name and type, and the original exception stays
            // attached as the cause. Because this is not an Error, CallSiteCell.site rewraps it as
            // BootstrapMethodError, which linkString stores and rethrows on every later call.
            throw new RuntimeException(PhraseStore.decode("", (byte) 24, 65) + name
                    + MessageParts.unscramble("", (byte) 24, 68) + type.toString(), ex);
        }
    }

    /**
     * Fills encryptedStrings_G with the Base64 texts that a later decrypts. It is called once,
     * from the static initializer, after both arrays are sized.
     */
    private static void initEncryptedStrings() {
        try {
            decryptionSeed = -3665703275015172619L;
            final long local_decryptionSeed = decryptionSeed ^ 0x477fb45256fd11d8L;
            Cipher local_cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory local_skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Same big-endian layout as in a: byte i holds bits 63-8i down to 56-8i of the seed.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (local_decryptionSeed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ( local_decryptionSeed << i*8  >>> 56);
            }
            SecretKey local_key = local_skf.generateSecret(new DESKeySpec(keyBytes));
            local_cipher.init(Cipher.DECRYPT_MODE, local_key, new IvParameterSpec(new byte[8]));
            // The loop runs once, with i equal to 0, so the first case fills slots 0 to 33. The
            // table has to be complete before any linkString call reaches a.
            for (int i = 0; i < 1; i++) {
                switch (i) {
                    case 0:
                        // Slot numbers here are the Index values that a reads, so moving a value
                        // to another slot would hand a the wrong entry for its key.
                        encryptedStrings_G[0] = TextStore.deobfuscate("", (byte) 78, 67);
                        encryptedStrings_G[1] = LiteralPool.decode("", (byte) 78, 65);
                        encryptedStrings_G[2] = TokenStore.reveal("", (byte) 78, 70);
                        encryptedStrings_G[3] = SymbolStore.decrypt("", (byte) 78, 66);
                        encryptedStrings_G[4] = WordBank.decrypt("", (byte) 78, 66);
                        encryptedStrings_G[5] = TextVault.decode("", (byte) 78, 65);
                        encryptedStrings_G[6] = ConstantStore.unscramble("", (byte) 78, 68);
                        encryptedStrings_G[7] = FragmentStore.unscramble("", (byte) 78, 68);
                        encryptedStrings_G[8] = PhraseStore.reveal("", (byte) 78, 70);
                        encryptedStrings_G[9] = StringArchive.unscramble("", (byte) 78, 68);
                        encryptedStrings_G[10] = PhraseBank.unmask("", (byte) 78, 69);
                        encryptedStrings_G[11] = LabelStore.decrypt("", (byte) 78, 66);
                        encryptedStrings_G[12] = StringArchive.reveal("", (byte) 78, 70);
                        encryptedStrings_G[13] = PhraseBank.decode("", (byte) 78, 65);
                        encryptedStrings_G[14] = WordBank.unmask("", (byte) 78, 69);
                        encryptedStrings_G[15] = PhraseStore.reveal("", (byte) 78, 70);
                        encryptedStrings_G[16] = StringArchive.decrypt("", (byte) 78, 66);
                        encryptedStrings_G[17] = StringArchive.reveal("", (byte) 78, 70);
                        encryptedStrings_G[18] = CaptionStore.reveal("", (byte) 78, 70);
                        encryptedStrings_G[19] = PhraseBank.decode("", (byte) 78, 65);
                        encryptedStrings_G[20] = TextArchive.unscramble("", (byte) 78, 68);
                        encryptedStrings_G[21] = TextArchive.decrypt("", (byte) 78, 66);
                        encryptedStrings_G[22] = MessageParts.unmask("", (byte) 78, 69);
                        encryptedStrings_G[23] = FragmentStore.reveal("", (byte) 78, 70);
                        encryptedStrings_G[24] = TextVault.deobfuscate("", (byte) 78, 67);
                        encryptedStrings_G[25] = WordBank.reveal("", (byte) 78, 70);
                        encryptedStrings_G[26] = LexiconStore.reveal("", (byte) 78, 70);
                        encryptedStrings_G[27] = TextVault.deobfuscate("", (byte) 78, 67);
                        encryptedStrings_G[28] = GlyphStore.reveal("", (byte) 78, 70);
                        encryptedStrings_G[29] = PhraseBank.unscramble("", (byte) 78, 68);
                        encryptedStrings_G[30] = ResourceText.reveal("", (byte) 78, 70);
                        encryptedStrings_G[31] = TextVault.deobfuscate("", (byte) 78, 67);
                        encryptedStrings_G[32] = EncodedText.decode("", (byte) 78, 65);
                        encryptedStrings_G[33] = TextVault.decode("", (byte) 78, 65);
                        break;
                    case 1:
                        encryptedStrings_G[0] = StringVault.unscramble("", (byte) 78, 68);
                        encryptedStrings_G[1] = CodedText.unscramble("", (byte) 78, 68);
                        encryptedStrings_G[2] = TextStore.unmask("", (byte) 78, 69);
                        encryptedStrings_G[3] = ScrambledText.unscramble("", (byte) 78, 68);
                        encryptedStrings_G[4] = WordBank.reveal("", (byte) 78, 70);
                        encryptedStrings_G[5] = FragmentStore.deobfuscate("", (byte) 78, 67);
                        encryptedStrings_G[6] = MaskedText.unmask("", (byte) 78, 69);
                        encryptedStrings_G[7] = LiteralPool.unmask("", (byte) 78, 69);
                        encryptedStrings_G[8] = PhraseBank.reveal("", (byte) 78, 70);
                        encryptedStrings_G[9] = CodedText.reveal("", (byte) 78, 70);
                        encryptedStrings_G[10] = StringArchive.deobfuscate("", (byte) 78, 67);
                        encryptedStrings_G[11] = MessageParts.unmask("", (byte) 78, 69);
                        encryptedStrings_G[12] = TextArchive.unmask("", (byte) 78, 69);
                        encryptedStrings_G[13] = GlyphStore.decrypt("", (byte) 78, 66);
                        encryptedStrings_G[14] = StringVault.decrypt("", (byte) 78, 66);
                        encryptedStrings_G[15] = HiddenText.unmask("", (byte) 78, 69);
                        encryptedStrings_G[16] = SealedText.unmask("", (byte) 78, 69);
                        encryptedStrings_G[17] = LiteralPool.deobfuscate("", (byte) 78, 67);
                        encryptedStrings_G[18] = LiteralPool.unscramble("", (byte) 78, 68);
                        encryptedStrings_G[19] = MessageParts.decode("", (byte) 78, 65);
                        encryptedStrings_G[20] = ResourceText.reveal("", (byte) 78, 70);
                        encryptedStrings_G[21] = ResourceText.decode("", (byte) 78, 65);
                        encryptedStrings_G[22] = WordBank.unscramble("", (byte) 78, 68);
                        encryptedStrings_G[23] = LiteralPool.decrypt("", (byte) 78, 66);
                        encryptedStrings_G[24] = TextArchive.reveal("", (byte) 78, 70);
                        encryptedStrings_G[25] = ResourceText.decode("", (byte) 78, 65);
                        encryptedStrings_G[26] = StringArchive.unmask("", (byte) 78, 69);
                        encryptedStrings_G[27] = PhraseBank.reveal("", (byte) 78, 70);
                        encryptedStrings_G[28] = StringArchive.deobfuscate("", (byte) 78, 67);
                        encryptedStrings_G[29] = CodedText.decode("", (byte) 78, 65);
                        encryptedStrings_G[30] = MaskedText.unmask("", (byte) 78, 69);
                        encryptedStrings_G[31] = FragmentStore.deobfuscate("", (byte) 78, 67);
                        encryptedStrings_G[32] = PackedText.deobfuscate("", (byte) 78, 67);
                        encryptedStrings_G[33] = PhraseStore.reveal("", (byte) 78, 70);
                        break;
                    case 2:
                        encryptedStrings_G[0] = MaskedText.deobfuscate("", (byte) 78, 67);
                        break;
                    case 4:
                        encryptedStrings_G[0] = TextVault.unmask("", (byte) 78, 69);
                        break;
                }
            }
        } catch (Throwable throwable) {
            // Any Throwable, checked or not, leaves through rethrow unchanged. Because this runs
            // inside the static initializer, the JVM reports a non-Error as
            // ExceptionInInitializerError and the class fails to initialize.
            throw rethrow(throwable);
        }
    }

    /**
     * Throws t as it is, including checked exceptions the method does not declare. T is inferred
     * as an unchecked type at the call, and the cast to T is erased, so no throws clause is
     * required. The method never returns; the RuntimeException return type only lets callers write
     * throw rethrow(t) so the compiler sees that path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Every linkString method works the same way on its own slot in CallSiteCell.cells:
     * linkString0 uses slot 0, slot 1 holds the bootstrap handle, and linkStringN for N from 1 to
     * 33 uses slot N + 1. The first call links a call site and stores it. A LinkageError raised
     * while linking is stored instead, and that call and every later one throw it.
     */
    private static String linkString0(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(0);
        // The null check and the store are not atomic, so two threads may both link. keep's
        // compareAndSet lets only the first result in, and both threads continue with the stored
        // cell.
        if (cell == null)
            try {
                // Only LinkageError is caught. CallSiteCell.site turns every non-Error failure
                // into BootstrapMethodError, which is a LinkageError, and a stored failure thrown
                // by bootstrapHandle is one too. Other Errors propagate without being stored.
                cell = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(0, null, error);
            }
        try {
            // cell.get() rethrows a stored error before any invocation. invokeExact needs the
            // call's own type to equal the target's type exactly: the (int, long) arguments and
            // the (String) cast give (int, long)String, the siteType checked in CallSiteCell.site.
            // Dropping the cast or changing an argument type would throw WrongMethodTypeException.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            // Exceptions from the target, including a's declared checked ones, pass through
            // unwrapped.
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Returns a handle to a static method of this class with bootstrapType's signature, found once
     * and kept in slot 1. A failed lookup is stored as a LinkageError and thrown by cell.get() on
     * this and every later call. Each linkString then stores that error in its own slot.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCell cell = CallSiteCell.cells.get(1);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(TagMessageDecoder.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                // ReflectiveOperationException is not a LinkageError, so failure converts it
                // first; for example, NoSuchMethodException becomes NoSuchMethodError.
                cell = CallSiteCell.keep(1, null, CallSiteCell.failure(ex));
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(1, null, error);
            }
        return (MethodHandle) cell.get();
    }

    /**
     * (Lookup, String, MethodType)Object, the types bootstrap declares. CallSiteCell.site passes
     * the lookup, name and type in that order.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    /**
     * (int, long)String, the type every linkString target must have. It matches a's parameter and
     * return types.
     */
    private static MethodType siteType() {
        return MethodType.methodType(String.class, new Class[] { int.class, long.class });
    }

    /**
     * Slot 2. This method and linkString2 to linkString5 are called only from the static
     * initializer, to set the preloaded constants.
     */
    private static String linkString1(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(2);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(2, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String linkString2(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(3);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(3, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String linkString3(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(4);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(4, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String linkString4(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(5);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(5, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String linkString5(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(6);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(6, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Slot 7. This method, linkString7 and linkString8 supply the three tag names that tagMessage
     * sets on the event.
     */
    private static String linkString6(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(7);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(7, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String linkString7(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(8);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(8, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(8, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String linkString8(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(9);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(9, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(9, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Slot 10. This method, linkString10 and linkString11 supply the default tag, prefix and
     * suffix that parseTags starts from.
     */
    private static String linkString9(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(10);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(10, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(10, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String linkString10(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(11);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(11, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(11, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String linkString11(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(12);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(12, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(12, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Slot 13. This method and linkString13 supply the two texts a message must contain before any
     * delimiter is looked for.
     */
    private static String linkString12(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(13);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(13, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(13, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String linkString13(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(14);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(14, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(14, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Slot 15. This method and linkString16 supply the texts checked to choose a delimiter, and
     * linkString15 and linkString17 supply the delimiters chosen.
     */
    private static String linkString14(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(15);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(15, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(15, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String linkString15(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(16);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(16, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(16, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String linkString16(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(17);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(17, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(17, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String linkString17(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(18);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(18, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(18, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Slot 19. Supplies the section separator, which split uses as a regular expression.
     */
    private static String linkString18(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(19);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(19, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(19, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Slot 20. This method supplies the search text of the prefix's second replace, and
     * linkString20 supplies its replacement.
     */
    private static String linkString19(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(20);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(20, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(20, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String linkString20(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(21);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(21, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(21, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String linkString21(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(22);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(22, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(22, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Slot 23. From here to linkString33, the methods supply, in groups of four, the match, fixed
     * result, search and replacement texts that normalize the tag, prefix and suffix in turn.
     */
    private static String linkString22(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(23);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(23, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(23, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String linkString23(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(24);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(24, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(24, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String linkString24(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(25);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(25, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(25, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String linkString25(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(26);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(26, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(26, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Slot 27. Supplies the prefix match text; linkString27 supplies the value used when the
     * prefix equals it.
     */
    private static String linkString26(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(27);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(27, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(27, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String linkString27(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(28);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(28, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(28, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String linkString28(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(29);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(29, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(29, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String linkString29(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(30);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(30, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(30, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Slot 31. Supplies the suffix match text, and linkString31 the value used on a match. The
     * next two supply the suffix's search and replacement texts.
     */
    private static String linkString30(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(31);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(31, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(31, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String linkString31(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(32);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(32, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(32, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String linkString32(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(33);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(33, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(33, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String linkString33(int keyIndex, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(34);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(34, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(34, null, error);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    // Lazily linked call site or handle, remembering a linkage failure so it is rethrown on every use.
    private static final class CallSiteCell {
        /**
         * There are 35 slots: one for each linkString method and slot 1 for the bootstrap handle;
         * an empty slot means not yet linked. AtomicReferenceArray gives volatile reads and
         * compare-and-set per slot, so a cell stored by one thread is seen fully built by others.
         */
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(35);
        /**
         * Holds the linked CallSite or MethodHandle; when linking failed, the value is null and
         * the error is set.
         */
        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores a new cell only if the slot is still empty, then returns whatever the slot holds.
         * A losing thread's value or error is discarded, and every caller shares the first one
         * stored.
         */
        static CallSiteCell keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCell(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the same stored error instance each time, so a failed link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap handle with the lookup, name and type, then checks the result: it must
         * be a CallSite whose target type equals arguments[2]. Errors pass through as they are.
         * Any other throwable, including the ClassCastException and WrongMethodTypeException
         * raised by these checks, becomes a BootstrapMethodError with it as the cause.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the MethodType that linkString passes, here siteType. A call
                // site of any other type is rejected at link time rather than failing later in
                // invokeExact.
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
         * Runs a bootstrap and converts its result to the Class in arguments[2] through an
         * identity handle. invoke, unlike invokeExact, applies asType conversions, so a result
         * that cannot be cast ends in ClassCastException, which is wrapped as
         * BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The shape check runs before the call, so a bootstrap with fewer than two
                // parameters or no leading Lookup fails with a bare BootstrapMethodError without
                // being invoked.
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
         * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned as
         * it is. Otherwise IllegalAccessException gives IllegalAccessError, NoSuchMethodException
         * gives NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else
         * gives IncompatibleClassChangeError, each with the same message.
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
            // The cause is the original exception's cause when it has one, else the exception
            // itself. Example: a NoSuchMethodException with no cause becomes a NoSuchMethodError
            // whose cause is that exception.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow. It never returns, and its return type only
         * lets linkString write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
