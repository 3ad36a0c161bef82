/*
 * Turns a placeholder pattern into a piece of faction text for a Bukkit player, using the Factions
 * plugin's MPlayer, Faction and Rel types, and also serves a list of eight strings and a display
 * name through the StringSource interface. Every literal string the class needs is stored
 * Base64-encoded and DES-encrypted in a 32-slot table, which the static initializer fills. A
 * string is decrypted only the first time it is asked for, by the method a, and is then cached in
 * a parallel array. Each lookup helper calls through its own MutableCallSite, built once by the
 * bootstrap c and kept, together with any linking error, in a slot of CallSiteCell's shared array.
 * The static initializer must allocate both arrays and fill the table before the first lookup, and
 * it does so before resolving preloadedString.
 */
package com.prisarel.chat;

import com.massivecraft.factions.Rel;
import com.massivecraft.factions.entity.Faction;
import com.massivecraft.factions.entity.MPlayer;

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

import org.bukkit.entity.Player;

/**
 * Table entries are addressed by index 0 to 31, and each index is read by exactly one lookup
 * helper. The index and key for every read come from the static fields below, not from literals at
 * the call site, so moving an entry means changing its index field, its key field and any matching
 * mask together.
 */
public class FactionTagFormatter implements StringSource {
    /**
     * Set to -1 in the static block, so the AND at its use leaves fifthEntryIndex unchanged.
     */
    private static int fifthEntryIndexMask;
    /**
     * Evaluates to 1, because Integer.reverse moves the sign bit of Integer.MIN_VALUE to bit 0. It
     * is passed unchanged to StringCipher.formatDecimal along with the faction's power.
     */
    private static int powerDecimals;
    private static int powerSelector;
    private static int fourthEntrySlot;
    private static int tagPatternIndex;
    private static int sixthEntrySlot;
    /**
     * Read only in initDecryptTables, where it is XORed with the same 64-bit constant that a mixes
     * into every entry key.
     */
    private static long tableKeySeed;
    private static int thirdEntrySlot;
    private static long prefixedNamePatternKey;
    private static int tagSelector;
    private static int eighthEntrySlot;
    /**
     * Base64 ciphertexts at indices 0 to 31. initDecryptTables fills this array once, and
     * afterwards a only reads it.
     */
    private static String[] encodedTable;
    private static int seventhEntrySlot;
    private static int displayNameIndex;
    private static int roleSelector;
    private static int prefixedTagIndexMask;
    private static int firstRelPrefixIndexMask;
    private static long nullRelationMessageKeyMask;
    private static long prefixedTagPrefixKeyMask;
    private static int sixthEntryIndex;
    private static int prefixedNameSelector;
    private static int prefixedNameSuffixIndex;
    private static long rolePrefixPatternKey;
    private static int firstRelPrefixIndex;
    private static int defaultRelPrefixIndex;
    private static long factionNamePatternKeyMask;
    private static int secondEntryIndex;
    private static int fourthEntryIndex;
    private static int prefixedNamePatternIndex;
    private static long prefixedNamePrefixKeyMask;
    private static long seventhEntryKey;
    private static int rolePatternIndex;
    private static int factionNameSelector;
    private static long firstEntryKey;
    private static long powerPatternKey;
    private static int thirdEntryIndex;
    private static int powerPatternIndex;
    private static long rolePatternKeyMask;
    private static int fifthEntrySlot;
    private static int altTagPatternIndex;
    private static int secondEntrySlot;
    private static long secondRelPrefixKeyMask;
    private static long preloadedStringKey;
    private static long secondEntryKey;
    /**
     * Integer.reverse(-1) is -1. No case of the second switch in formatFactionTag handles -1, so
     * an unrecognised pattern falls to default and the method returns null.
     */
    private static int noMatch = Integer.reverse(-1);
    private static int firstEntryIndex;
    private static int tagPrefixIndex;
    private static long thirdRelPrefixKey;
    private static int eighthEntryIndex;
    private static long displayNameKeyMask;
    private static long seventhEntryKeyMask;
    /**
     * Evaluates to 32: 67108864 is 2^26, and reversing its bits gives 2^5. It sizes decodedContent
     * so that the cache lines up slot for slot with encodedTable.
     */
    private static int decodedStringCount;
    private static int prefixedTagPatternIndex;
    private static int fifthEntryIndex;
    private static long fourthRelPrefixKey;
    private static int rolePrefixPatternIndex;
    private static long altTagPatternKeyMask;
    private static long altTagSuffixKeyMask;
    private static long defaultRelPrefixKey;
    private static int prefixedTagPrefixIndex;
    private static long prefixedNameSuffixKeyMask;
    private static long secondRelPrefixKey;
    private static int seventhEntryIndex;
    private static int prefixedTagSuffixIndex;
    private static int firstEntrySlot;
    private static long thirdRelPrefixKeyMask;
    private static long thirdEntryKey;
    private static int preloadedStringIndexMask;
    private static long tagSuffixKey;
    private static long prefixedNameSuffixKey;
    private static int tagPrefixIndexMask;
    private static long firstRelPrefixKey;
    private static int rolePrefixSelector;
    private static long secondEntryKeyMask;
    private static int altTagPrefixIndex;
    private static long prefixedTagPrefixKey;
    private static int nullRelationMessageIndex;
    private static long tagPatternKey;
    private static int factionNamePatternIndex;
    private static long prefixedNamePrefixKey;
    private static long prefixedTagSuffixKey;
    private static int fourthRelPrefixIndex;
    private static long factionNamePatternKey;
    private static int prefixedTagSelector;
    private static long tagPrefixKey;
    private static long tagSuffixKeyMask;
    private static int preloadedStringIndex;
    /**
     * Evaluates to 8. 65536 is 2^16, and rotating it right by 45, which Java reduces to 13, gives
     * 2^3. It sizes the array that getStrings returns.
     */
    private static int entryCount;
    private static int rolePrefixIndexMask;
    private static int altTagSuffixIndex;
    private static int prefixedNamePrefixIndex;
    private static long altTagPrefixKey;
    private static int defaultRelPrefixIndexMask;
    private static long rolePatternKey;
    private static long sixthEntryKey;
    private static int altTagSelector;
    /**
     * Resolved at the very end of class initialization from table entry 31. Any failure to link or
     * decrypt this entry therefore surfaces while the class is being initialized, not on a later
     * call.
     */
    private static final String preloadedString;
    private static long altTagPatternKey;
    private static long displayNameKey;
    private static int sixthEntryIndexMask;
    private static int thirdRelPrefixIndex;
    private static int tagSuffixIndex;
    private static long fifthEntryKey;
    private static int secondRelPrefixIndex;
    /**
     * Cache of plaintexts parallel to encodedTable. A null slot means the entry has not been
     * decrypted yet; a decrypts a slot only while it is null and afterwards returns the cached
     * string.
     */
    private static String[] decodedContent;
    private static long altTagSuffixKey;
    private static long altTagPrefixKeyMask;
    private static int powerIndexMask;
    private static long fourthEntryKey;
    private static int thirdEntryIndexMask;
    /**
     * Evaluates to 32. Rotating 4 right by 125, which Java reduces to 29, is the same as rotating
     * left by 3, giving 32. initDecryptTables writes indices 0 to 31.
     */
    private static int encodedTableSize;
    private static long prefixedTagPatternKey;
    private static long eighthEntryKey;
    private static long nullRelationMessageKey;

    static {
        // The int fields below are built with Integer.reverse or with a rotation written as (x >>>
        // n | x << -n). Java masks int shift distances to five bits, so n counts modulo 32. For
        // example, altTagPatternIndex is 512 (2^9) rotated right by 201, and 201 mod 32 is 9,
        // which gives 1.
        tagPatternIndex = Integer.reverse(0);
        // Long keys come from Long.reverse of a literal, and some are XORed with a matching
        // KeyMask field at the call. A key and its mask must change together, or a builds the
        // wrong decryption key for that entry.
        tagPatternKey = Long.reverse(-2956588727189866922L);
        // The eight pattern kinds get selector values 0 to 7, and these must match the case labels
        // of the second switch in formatFactionTag. tagSelector is 0, because a rotated zero stays
        // zero.
        tagSelector = (0 >>> 25 | 0 << -25) & ~0;
        altTagPatternIndex = 512 >>> 201 | 512 << -201;
        altTagPatternKey = Long.reverse(502175786630674006L);
        altTagPatternKeyMask = Long.reverse(-3458764513820540928L);
        // Integer.reverse of Integer.MIN_VALUE is 1, which selects the second tag form.
        altTagSelector = Integer.reverse(Integer.MIN_VALUE);
        factionNamePatternIndex = Integer.reverse(1073741824);
        factionNamePatternKey = Long.reverse(502175786630674006L);
        factionNamePatternKeyMask = Long.reverse(-3458764513820540928L);
        // Integer.reverse of 2^30 is 2^1, or 2, the case that returns the faction name.
        factionNameSelector = Integer.reverse(1073741824);
        // Evaluates to 3. 50331648 sets bits 24 and 25, and rotating right by 88 mod 32 = 24 moves
        // them to bits 0 and 1.
        powerPatternIndex = (50331648 >>> 88 | 50331648 << -88) & ~0;
        // Equals -1, so powerPatternIndex & powerIndexMask is just powerPatternIndex. Every other
        // IndexMask field in this block is -1 as well.
        powerIndexMask = Integer.reverse(-1);
        powerPatternKey = Long.reverse(-2956588727189866922L);
        // -1073741824 sets bits 31 and 30. Reversing puts them at bits 0 and 1, giving 3, the case
        // that formats faction power.
        powerSelector = Integer.reverse(-1073741824);
        rolePatternIndex = 128 >>> 69 | 128 << ~69 + 1;
        rolePatternKey = Long.reverse(502175786630674006L);
        rolePatternKeyMask = Long.reverse(-3458764513820540928L);
        // 131072 is 2^17. Rotating it right by 239 mod 32 = 15 gives 2^2 = 4, the case that
        // returns the role name.
        roleSelector = 131072 >>> 239 | 131072 << -239;
        rolePrefixPatternIndex = 2621440 >>> 179 | 2621440 << ~179 + 1;
        rolePrefixIndexMask = -1 >>> 240 | -1 << ~240 + 1;
        rolePrefixPatternKey = Long.reverse(-2956588727189866922L);
        // -1610612736 sets bits 31 and 29. Rotating right by 125 mod 32 = 29 is a left rotation by
        // 3, which moves them to bits 2 and 0, giving 5.
        rolePrefixSelector = (-1610612736 >>> 125 | -1610612736 << -125) & ~0;
        prefixedTagPatternIndex = (6291456 >>> 20 | 6291456 << ~20 + 1) & ~0;
        prefixedTagIndexMask = (-1 >>> 60 | -1 << ~60 + 1) & ~0;
        prefixedTagPatternKey = Long.reverse(-2956588727189866922L);
        // 1610612736 sets bits 30 and 29. Reversing moves them to bits 1 and 2, giving 6.
        prefixedTagSelector = Integer.reverse(1610612736);
        prefixedNamePatternIndex = -536870912 >>> 253 | -536870912 << -253;
        prefixedNamePatternKey = Long.reverse(-2956588727189866922L);
        // -1073741823 sets bits 31, 30 and 0. Rotating right by 30 is a left rotation by 2, which
        // lands them on bits 1, 0 and 2, giving 7.
        prefixedNameSelector = (-1073741823 >>> 30 | -1073741823 << ~30 + 1) & ~0;
        // The tag prefix and suffix use entries 8 and 9. 65536 rotated right by 13 gives 2^3 = 8,
        // and reversing -1879048192 (bits 31 and 28) gives bits 0 and 3, which is 9.
        tagPrefixIndex = (65536 >>> 13 | 65536 << -13) & ~0;
        tagPrefixIndexMask = Integer.reverse(-1);
        tagPrefixKey = Long.reverse(-2956588727189866922L);
        tagSuffixIndex = Integer.reverse(-1879048192);
        tagSuffixKey = Long.reverse(502175786630674006L);
        tagSuffixKeyMask = Long.reverse(-3458764513820540928L);
        // The alternate tag prefix and suffix use entries 10 and 11. Reversing bits 30 and 28
        // gives bits 1 and 3, which is 10.
        altTagPrefixIndex = Integer.reverse(1342177280);
        altTagPrefixKey = Long.reverse(502175786630674006L);
        altTagPrefixKeyMask = Long.reverse(-3458764513820540928L);
        altTagSuffixIndex = Integer.reverse(-805306368);
        altTagSuffixKey = Long.reverse(502175786630674006L);
        altTagSuffixKeyMask = Long.reverse(-3458764513820540928L);
        powerDecimals = Integer.reverse(Integer.MIN_VALUE);
        // The prefixed-tag pieces use entries 12 and 13. 100663296 sets bits 26 and 25, and
        // rotating right by 55 mod 32 = 23 gives bits 3 and 2, which is 12.
        prefixedTagPrefixIndex = (100663296 >>> 55 | 100663296 << -55) & ~0;
        prefixedTagPrefixKey = Long.reverse(502175786630674006L);
        prefixedTagPrefixKeyMask = Long.reverse(-3458764513820540928L);
        prefixedTagSuffixIndex = (53248 >>> 108 | 53248 << -108) & ~0;
        prefixedTagSuffixKey = Long.reverse(-2956588727189866922L);
        // The prefixed-name pieces use entries 14 and 15. Reversing 1879048192 (bits 30 to 28)
        // gives bits 1 to 3, which is 14.
        prefixedNamePrefixIndex = Integer.reverse(1879048192);
        prefixedNamePrefixKey = Long.reverse(502175786630674006L);
        prefixedNamePrefixKeyMask = Long.reverse(-3458764513820540928L);
        prefixedNameSuffixIndex = Integer.reverse(-268435456);
        prefixedNameSuffixKey = Long.reverse(502175786630674006L);
        prefixedNameSuffixKeyMask = Long.reverse(-3458764513820540928L);
        entryCount = (65536 >>> 45 | 65536 << ~45 + 1) & ~0;
        // These are slots 0 to 7 of the getStrings result. secondEntrySlot is 128 rotated right by
        // 71 mod 32 = 7, giving 1, and the rest run up to eighthEntrySlot = 7, so the eight writes
        // fill the array without overlap.
        firstEntrySlot = Integer.reverse(0);
        // Entry indices run from 16 to 23. 1024 (2^10) rotated right by 102 mod 32 = 6 gives 2^4 =
        // 16, and the following entries count up one at a time.
        firstEntryIndex = 1024 >>> 102 | 1024 << -102;
        firstEntryKey = Long.reverse(-2956588727189866922L);
        secondEntrySlot = (128 >>> 71 | 128 << -71) & ~0;
        secondEntryIndex = (278528 >>> 206 | 278528 << ~206 + 1) & ~0;
        secondEntryKey = Long.reverse(502175786630674006L);
        secondEntryKeyMask = Long.reverse(-3458764513820540928L);
        thirdEntrySlot = Integer.reverse(1073741824);
        thirdEntryIndex = (301989888 >>> 184 | 301989888 << -184) & ~0;
        thirdEntryIndexMask = (-1 >>> 144 | -1 << -144) & ~0;
        thirdEntryKey = Long.reverse(-2956588727189866922L);
        fourthEntrySlot = Integer.reverse(-1073741824);
        fourthEntryIndex = Integer.reverse(-939524096);
        fourthEntryKey = Long.reverse(-2956588727189866922L);
        fifthEntrySlot = Integer.reverse(536870912);
        fifthEntryIndex = 1310720 >>> 144 | 1310720 << -144;
        fifthEntryIndexMask = Integer.reverse(-1);
        fifthEntryKey = Long.reverse(-2956588727189866922L);
        sixthEntrySlot = 1280 >>> 136 | 1280 << -136;
        sixthEntryIndex = (336 >>> 4 | 336 << -4) & ~0;
        sixthEntryIndexMask = (-1 >>> 144 | -1 << -144) & ~0;
        sixthEntryKey = Long.reverse(-2956588727189866922L);
        seventhEntrySlot = Integer.reverse(1610612736);
        seventhEntryIndex = Integer.reverse(1744830464);
        seventhEntryKey = Long.reverse(502175786630674006L);
        seventhEntryKeyMask = Long.reverse(-3458764513820540928L);
        eighthEntrySlot = (939524096 >>> 251 | 939524096 << -251) & ~0;
        eighthEntryIndex = 771751936 >>> 249 | 771751936 << ~249 + 1;
        eighthEntryKey = Long.reverse(-2956588727189866922L);
        // Table entries 24 to 29 hold the null-relation message and the five relation prefixes.
        // Reversing 402653184 moves bits 28 and 27 to bits 3 and 4, giving 24.
        nullRelationMessageIndex = Integer.reverse(402653184);
        nullRelationMessageKey = Long.reverse(502175786630674006L);
        nullRelationMessageKeyMask = Long.reverse(-3458764513820540928L);
        firstRelPrefixIndex = Integer.reverse(-1744830464);
        firstRelPrefixIndexMask = -1 >>> 189 | -1 << ~189 + 1;
        firstRelPrefixKey = Long.reverse(-2956588727189866922L);
        secondRelPrefixIndex = Integer.reverse(1476395008);
        secondRelPrefixKey = Long.reverse(502175786630674006L);
        secondRelPrefixKeyMask = Long.reverse(-3458764513820540928L);
        thirdRelPrefixIndex = 864 >>> 37 | 864 << ~37 + 1;
        thirdRelPrefixKey = Long.reverse(502175786630674006L);
        thirdRelPrefixKeyMask = Long.reverse(-3458764513820540928L);
        fourthRelPrefixIndex = Integer.reverse(939524096);
        fourthRelPrefixKey = Long.reverse(-2956588727189866922L);
        // -1610612733 sets bits 31, 29, 1 and 0. Rotating right by 221 mod 32 = 29 is a left
        // rotation by 3, which gives bits 2, 0, 4 and 3, that is 29.
        defaultRelPrefixIndex = -1610612733 >>> 221 | -1610612733 << -221;
        defaultRelPrefixIndexMask = Integer.reverse(-1);
        defaultRelPrefixKey = Long.reverse(-2956588727189866922L);
        // Reversing 2013265920 (bits 30 to 27) gives bits 1 to 4, which is 30, the entry that
        // getName reads.
        displayNameIndex = Integer.reverse(2013265920);
        displayNameKey = Long.reverse(502175786630674006L);
        displayNameKeyMask = Long.reverse(-3458764513820540928L);
        decodedStringCount = Integer.reverse(67108864);
        encodedTableSize = (4 >>> 125 | 4 << ~125 + 1) & ~0;
        // 126976 sets bits 12 to 16. Rotating right by 204 mod 32 = 12 moves them to bits 0 to 4,
        // giving 31, the last table slot.
        preloadedStringIndex = (126976 >>> 204 | 126976 << ~204 + 1) & ~0;
        preloadedStringIndexMask = Integer.reverse(-1);
        preloadedStringKey = Long.reverse(-2956588727189866922L);
        // Both arrays are allocated before initDecryptTables runs. That method writes
        // encodedTable, and every later lookup reads decodedContent.
        decodedContent = new String[decodedStringCount];
        encodedTable = new String[encodedTableSize];
        // Must run before the first lookup. a Base64-decodes encodedTable[idx], and a slot still
        // holding null would make that decode throw.
        initDecryptTables();
        // Runs last so that the table and the cache both exist. This is the first decryption, and
        // it also links call-site cell 0 and the bootstrap handle in cell 1.
        preloadedString = lookupPreloadedString(preloadedStringIndex & preloadedStringIndexMask, preloadedStringKey);
    }

    // Fills the encrypted string table; the loop only ever reaches its first branch.
    private static void initDecryptTables() {
        // Any failure in here, checked or unchecked, is rethrown unchanged through
        // rethrowUnchecked, so it escapes the static initializer as the original throwable.
        try {
            tableKeySeed = 7669127714039144288L;
            long key = tableKeySeed ^ 0xC5B753AD68C1247BL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{68, (byte) (21 + 48), (byte) (11 + 72),
                    (byte) (8 + 39), (byte) (27 + 40), (byte) (14 + 52), (byte) (17 + 50), (byte) (46 + 1),
                    (byte) (56 + 24), (byte) (33 + 42), (byte) (61 + 6), (byte) (23 + 60), (byte) (50 + 3),
                    (byte) (28 + 52), (byte) (43 + 54), (byte) (62 + 38), (byte) (96 + 4), 105, (byte) (54 + 56),
                    (byte) (4 + 99)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (23 + 45),
                    (byte) (41 + 28), 83}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            int i = 1;

            for (int i1 = 0; i1 < i; ++i1) {
                switch (i1) {
                    case 0:
                        // Each slot stores whatever its helper returns for a char string, a byte
                        // and an int. Later, a must be able to Base64-decode and decrypt that
                        // result under the key its lookup supplies. Slot 0 is the one
                        // tagPatternIndex reads.
                        encodedTable[0] = AlphaDecoder.unfold("\u0537\u0517\u0530\u0542\u0549\u053c\u052e\u0553\u0547\u0537\u051c\u0549\u052f\u0563\u0555\u054f\u052e\u053c\u0554\u0568\u0559\u0547\u0548\u0565\u055e\u055b\u052d\u053b\u054c\u0544\u0568\u0543", (byte) 33, 70);
                        encodedTable[1] = BetaDecoder.unpack("\u0537\u0517\u0530\u0542\u0549\u053c\u052e\u0553\u0547\u0537\u051c\u052d\u051f\u054d\u055a\u0551\u053c\u055b\u0521\u053f\u055f\u0569\u0530\u0531", (byte) 33, 69);
                        encodedTable[2] = GammaDecoder.unfold("\u0537\u0517\u0530\u0542\u0549\u053c\u052e\u0553\u0547\u0537\u051e\u051f\u052b\u0541\u053d\u0542\u0540\u0519\u0556\u0556\u055d\u0533\u0530\u0531", (byte) 33, 70);
                        encodedTable[3] = DeltaDecoder.decode("\u011b\u00fb\u0114\u0126\u012d\u0120\u0112\u0137\u012b\u011b\u00ff\u012e\u011b\u0143\u0148\u0107\u0125\u0129\u0125\u0139\u011d\u014d\u0114\u0115", (byte) 33, 65);
                        encodedTable[4] = EpsilonDecoder.unwrap("\u0472\u0452\u046b\u047d\u0484\u0477\u0469\u048e\u0482\u0472\u0459\u048b\u0491\u0474\u0471\u0496\u048f\u0493\u0473\u0498\u0486\u047e\u046b\u046c", (byte) 33, 68);
                        encodedTable[5] = ZetaDecoder.unwrap("\u0472\u0452\u046b\u047d\u0484\u0477\u0469\u048e\u0482\u0472\u0457\u0454\u0453\u0486\u049f\u0476\u0497\u046a\u045f\u049b\u049b\u047c\u0499\u049e\u0479\u0474\u04a0\u04a9\u047c\u0482\u04ae\u0498", (byte) 33, 68);
                        encodedTable[6] = EtaDecoder.unwrap("\u0472\u0452\u046b\u047d\u0484\u0477\u0469\u048e\u0482\u0472\u0457\u047d\u0466\u048f\u0479\u0476\u0479\u047d\u0471\u0485\u0484\u0494\u046b\u046c", (byte) 33, 68);
                        encodedTable[7] = ThetaDecoder.unpack("\u0537\u0517\u0530\u0542\u0549\u053c\u052e\u0553\u0547\u0537\u051d\u055d\u055a\u0555\u055c\u053a\u0533\u053d\u0538\u0544\u0527\u0567\u0539\u0528\u056f\u054e\u053f\u0542\u052e\u0564\u0548\u0567", (byte) 33, 69);
                        encodedTable[8] = ThetaDecoder.unscramble("\u013a\u0108\u00f2\u00fd\u0139\u0138\u012d\u0116\u011a\u0144\u0120\u0109", (byte) 33, 66);
                        encodedTable[9] = EtaDecoder.decode("\u0124\u0104\u0131\u011e\u0109\u0117\u0118\u010a\u0135\u011e\u0124\u0109", (byte) 33, 65);
                        encodedTable[10] = DeltaDecoder.unscramble("\u0128\u0118\u0130\u0112\u00fa\u00f1\u011e\u012a\u0131\u0113\u0103\u0109", (byte) 33, 66);
                        encodedTable[11] = IotaDecoder.unwrap("\u047b\u045b\u0488\u0475\u0460\u046e\u046f\u0461\u048c\u0475\u047b\u0460", (byte) 33, 68);
                        encodedTable[12] = KappaDecoder.unscramble("\u0128\u0118\u0130\u0112\u00fa\u00f1\u011e\u012a\u0131\u0113\u0103\u0109", (byte) 33, 66);
                        encodedTable[13] = LambdaDecoder.unfold("\u0540\u0520\u054d\u053a\u0525\u0533\u0534\u0526\u0551\u053a\u0540\u0525", (byte) 33, 70);
                        encodedTable[14] = BetaDecoder.unmask("\u047f\u046f\u0487\u0469\u0451\u0448\u0475\u0481\u0488\u046a\u045a\u0460", (byte) 33, 67);
                        encodedTable[15] = BetaDecoder.unwrap("\u047b\u045b\u0488\u0475\u0460\u046e\u046f\u0461\u048c\u0475\u047b\u0460", (byte) 33, 68);
                        encodedTable[16] = DeltaDecoder.decode("\u011b\u00fb\u0114\u0126\u012d\u0120\u0112\u0137\u012b\u011b\u0100\u012d\u0113\u0147\u0139\u0133\u0112\u0120\u0138\u014c\u013d\u012b\u012c\u0149\u0142\u013f\u0111\u011f\u0130\u0128\u014c\u0127", (byte) 33, 65);
                        encodedTable[17] = AlphaDecoder.unpack("\u0537\u0517\u0530\u0542\u0549\u053c\u052e\u0553\u0547\u0537\u051c\u052d\u051f\u054d\u055a\u0551\u053c\u055b\u0521\u053f\u055f\u0569\u0530\u0531", (byte) 33, 69);
                        encodedTable[18] = MuDecoder.unpack("\u0537\u0517\u0530\u0542\u0549\u053c\u052e\u0553\u0547\u0537\u051e\u051f\u052b\u0541\u053d\u0542\u0540\u0519\u0556\u0556\u055d\u0533\u0530\u0531", (byte) 33, 69);
                        encodedTable[19] = NuDecoder.unscramble("\u011b\u00fb\u0114\u0126\u012d\u0120\u0112\u0137\u012b\u011b\u00ff\u012e\u011b\u0143\u0148\u0107\u0125\u0129\u0125\u0139\u011d\u014d\u0114\u0115", (byte) 33, 66);
                        encodedTable[20] = DeltaDecoder.unpack("\u0537\u0517\u0530\u0542\u0549\u053c\u052e\u0553\u0547\u0537\u051e\u0550\u0556\u0539\u0536\u055b\u0554\u0558\u0538\u055d\u054b\u0543\u0530\u0531", (byte) 33, 69);
                        encodedTable[21] = XiDecoder.decode("\u011b\u00fb\u0114\u0126\u012d\u0120\u0112\u0137\u012b\u011b\u0100\u00fd\u00fc\u012f\u0148\u011f\u0140\u0113\u0108\u0144\u0144\u0125\u0142\u0147\u0122\u011d\u0149\u0152\u0125\u012b\u0157\u0141", (byte) 33, 65);
                        encodedTable[22] = OmicronDecoder.unfold("\u0537\u0517\u0530\u0542\u0549\u053c\u052e\u0553\u0547\u0537\u051c\u0542\u052b\u0554\u053e\u053b\u053e\u0542\u0536\u054a\u0549\u0559\u0530\u0531", (byte) 33, 70);
                        encodedTable[23] = PiDecoder.unmask("\u0472\u0452\u046b\u047d\u0484\u0477\u0469\u048e\u0482\u0472\u0458\u0498\u0495\u0490\u0497\u0475\u046e\u0478\u0473\u047f\u0462\u04a2\u0474\u0463\u04aa\u0489\u047a\u047d\u0469\u049f\u0483\u04a2", (byte) 33, 67);
                        encodedTable[24] = OmicronDecoder.unmask("\u045a\u045f\u0483\u048c\u0486\u0476\u048e\u0474\u0493\u0468\u0457\u046a\u046b\u0468\u0473\u0498\u049d\u0482\u04a0\u045f\u0481\u0497\u0477\u04a8\u0482\u04a0\u04a1\u046b\u047f\u0483\u048f\u048c", (byte) 33, 67);
                        encodedTable[25] = ThetaDecoder.unpack("\u0556\u0529\u0537\u0527\u0539\u0523\u0514\u055c\u053a\u054d\u054a\u0525", (byte) 33, 69);
                        encodedTable[26] = RhoDecoder.unwrap("\u0492\u0487\u0465\u045f\u0492\u046c\u0449\u0461\u0491\u0489\u046f\u0460", (byte) 33, 68);
                        encodedTable[27] = SigmaDecoder.unwrap("\u0482\u045e\u048b\u0482\u0469\u0495\u048e\u0457\u0497\u0474\u0489\u0460", (byte) 33, 68);
                        encodedTable[28] = TauDecoder.unscramble("\u0103\u010b\u0134\u00f6\u013d\u0111\u0116\u011a\u0142\u00f9\u0136\u0109", (byte) 33, 66);
                        encodedTable[29] = UpsilonDecoder.unpack("\u0546\u0547\u0526\u0524\u0530\u054b\u0531\u0548\u0515\u052f\u0556\u0525", (byte) 33, 69);
                        encodedTable[30] = PhiDecoder.unpack("\u0552\u050f\u0550\u0529\u0512\u0556\u0517\u052c\u0519\u0558\u052f\u053f\u0560\u0531\u0559\u0558\u0537\u0555\u0555\u0563\u0543\u0543\u0530\u0531", (byte) 33, 69);
                        encodedTable[31] = PiDecoder.unmask("\u048d\u044a\u048b\u0464\u044d\u0491\u0452\u0467\u0454\u0493\u046a\u047a\u049b\u046c\u0494\u0493\u0472\u0490\u0490\u049e\u047e\u047e\u046b\u046c", (byte) 33, 67);
                        break;
                    case 1:
                        encodedTable[0] = DeltaDecoder.unwrap("\u0472\u0452\u046b\u047d\u0484\u0477\u0469\u048e\u0482\u0472\u0457\u0484\u046a\u049e\u0490\u048a\u0469\u0477\u048f\u04a3\u0494\u0485\u0473\u0475\u0472\u047a\u0481\u0482\u0488\u046d\u048c\u04b0", (byte) 33, 68);
                        encodedTable[1] = ThetaDecoder.unscramble("\u011b\u00fb\u0114\u0126\u012d\u0120\u0112\u0137\u012b\u011b\u0100\u0111\u012f\u0105\u0105\u0125\u013d\u0143\u014d\u011c\u0108\u014d\u0114\u0115", (byte) 33, 66);
                        encodedTable[2] = ChiDecoder.unfold("\u0537\u0517\u0530\u0542\u0549\u053c\u052e\u0553\u0547\u0537\u051d\u0556\u0541\u053a\u0537\u051c\u0552\u0542\u0520\u0534\u0526\u0562\u0555\u056c\u052e\u0526\u056e\u056e\u0530\u0525\u0532\u0566", (byte) 33, 70);
                        encodedTable[3] = AlphaDecoder.unfold("\u0537\u0517\u0530\u0542\u0549\u053c\u052e\u0553\u0547\u0537\u051c\u055b\u0559\u051e\u0550\u052f\u053d\u053b\u0568\u055f\u0529\u055b\u053b\u0549\u052c\u0538\u0568\u055d\u0546\u052b\u054e\u0561", (byte) 33, 70);
                        encodedTable[4] = BetaDecoder.unmask("\u0472\u0452\u046b\u047d\u0484\u0477\u0469\u048e\u0482\u0472\u0459\u0489\u045a\u0458\u0477\u0452\u046b\u046e\u0491\u047a\u045e\u047e\u046b\u046c", (byte) 33, 67);
                        encodedTable[5] = PsiDecoder.unscramble("\u011b\u00fb\u0114\u0126\u012d\u0120\u0112\u0137\u012b\u011b\u0100\u00fd\u00fc\u012f\u0148\u011f\u0140\u0113\u0108\u0144\u0144\u011a\u0147\u0152\u0145\u0123\u010f\u0145\u012a\u0148\u0157\u010b", (byte) 33, 66);
                        encodedTable[6] = XiDecoder.unfold("\u0537\u0517\u0530\u0542\u0549\u053c\u052e\u0553\u0547\u0537\u051c\u0517\u0521\u0537\u0553\u055d\u0523\u055c\u051e\u0548\u0528\u0564\u0527\u052c\u0565\u056f\u054c\u056e\u055d\u053f\u054c\u0575", (byte) 33, 70);
                        encodedTable[7] = OmegaDecoder.unfold("\u0537\u0517\u0530\u0542\u0549\u053c\u052e\u0553\u0547\u0537\u051d\u055d\u055a\u0555\u055c\u053a\u0533\u053d\u0538\u0544\u0527\u0568\u0557\u054e\u0545\u0542\u053e\u0563\u0553\u0567\u0555\u0545", (byte) 33, 70);
                        encodedTable[8] = XiDecoder.unpack("\u050d\u0513\u0547\u0556\u0510\u0528\u0555\u0519\u0532\u0557\u053c\u0525", (byte) 33, 69);
                        encodedTable[9] = EtaDecoder.decode("\u0129\u010d\u012e\u00f5\u012a\u0111\u0136\u0133\u012b\u0110\u0118\u0109", (byte) 33, 65);
                        encodedTable[10] = DigammaDecoder.unwrap("\u0466\u045e\u045c\u048b\u0489\u0451\u0478\u0489\u0492\u0489\u0486\u048a\u047b\u0450\u045d\u0497\u0489\u0476\u0455\u049d\u049b\u0494\u046b\u046c", (byte) 33, 68);
                        encodedTable[11] = DigammaDecoder.unscramble("\u0123\u00f3\u0113\u011e\u010c\u012f\u00f7\u013e\u0102\u012e\u00ff\u0109", (byte) 33, 66);
                        encodedTable[12] = IotaDecoder.unfold("\u0533\u0546\u0538\u0521\u0517\u0525\u0517\u054d\u0539\u051c\u0536\u052f\u053d\u0535\u0531\u0559\u053a\u055b\u055a\u0536\u0554\u0559\u0530\u0531", (byte) 33, 70);
                        encodedTable[13] = XiDecoder.unmask("\u0486\u0449\u048b\u0487\u0484\u0491\u044d\u0497\u0497\u0451\u0473\u0460", (byte) 33, 67);
                        encodedTable[14] = KoppaDecoder.unmask("\u046d\u0449\u0487\u047e\u0493\u0471\u0454\u0461\u0450\u0475\u0499\u049b\u0467\u049e\u045c\u0478\u0498\u0470\u047b\u0480\u045d\u047e\u046b\u046c", (byte) 33, 67);
                        encodedTable[15] = GammaDecoder.unscramble("\u012d\u0130\u0131\u0116\u00f6\u010c\u0135\u00fe\u0135\u0111\u00ff\u0109", (byte) 33, 66);
                        encodedTable[16] = MuDecoder.decode("\u011b\u00fb\u0114\u0126\u012d\u0120\u0112\u0137\u012b\u011b\u0100\u012d\u0113\u0147\u0139\u0133\u0112\u0120\u0138\u014c\u013d\u0138\u0110\u012f\u013f\u0128\u0125\u010e\u0133\u014c\u014a\u0128", (byte) 33, 65);
                        encodedTable[17] = DeltaDecoder.unfold("\u0537\u0517\u0530\u0542\u0549\u053c\u052e\u0553\u0547\u0537\u051b\u0536\u055b\u053b\u0542\u0530\u0545\u0541\u0562\u054a\u0542\u0569\u0530\u0531", (byte) 33, 70);
                        encodedTable[18] = KoppaDecoder.unscramble("\u011b\u00fb\u0114\u0126\u012d\u0120\u0112\u0137\u012b\u011b\u0102\u0102\u0100\u012f\u0107\u0126\u0101\u011e\u0121\u012a\u0104\u013d\u0114\u0115", (byte) 33, 66);
                        encodedTable[19] = KappaDecoder.unmask("\u0472\u0452\u046b\u047d\u0484\u0477\u0469\u048e\u0482\u0472\u0459\u0470\u045d\u0458\u048c\u049b\u047b\u0460\u049c\u0456\u047d\u046e\u046b\u046c", (byte) 33, 67);
                        encodedTable[20] = OmegaDecoder.unpack("\u0537\u0517\u0530\u0542\u0549\u053c\u052e\u0553\u0547\u0537\u051d\u0552\u0532\u054f\u0516\u0534\u0536\u055e\u0532\u0549\u0558\u055f\u056d\u0549\u053a\u0529\u0562\u0523\u0548\u052c\u053f\u0541", (byte) 33, 69);
                        encodedTable[21] = ZetaDecoder.unpack("\u0537\u0517\u0530\u0542\u0549\u053c\u052e\u0553\u0547\u0537\u051c\u0519\u0518\u054b\u0564\u053b\u055c\u052f\u0524\u0560\u0560\u0539\u055c\u054e\u0539\u0543\u052a\u055b\u055b\u052b\u052d\u0546", (byte) 33, 69);
                        encodedTable[22] = SampiDecoder.unscramble("\u011b\u00fb\u0114\u0126\u012d\u0120\u0112\u0137\u012b\u011b\u0102\u0140\u0121\u0111\u00ff\u0112\u0126\u0118\u0120\u0120\u0126\u012b\u014a\u011f\u014d\u010a\u0113\u0155\u0132\u012c\u0145\u0133", (byte) 33, 66);
                        encodedTable[23] = IotaDecoder.unscramble("\u011b\u00fb\u0114\u0126\u012d\u0120\u0112\u0137\u012b\u011b\u0101\u0141\u013e\u0139\u0140\u011e\u0117\u0121\u011c\u0128\u010b\u014b\u012b\u011b\u010e\u010f\u011f\u0110\u0153\u0145\u0116\u0144", (byte) 33, 66);
                        encodedTable[24] = MuDecoder.unfold("\u051f\u0524\u0548\u0551\u054b\u053b\u0553\u0539\u0558\u052d\u051c\u052f\u0530\u052d\u0538\u055d\u0562\u0547\u0565\u0524\u0546\u0565\u0561\u0559\u052d\u053e\u055e\u0570\u0560\u0563\u0554\u0574\u0532\u0540\u054e\u054b\u0553\u055c\u057c\u0573\u054a\u056f\u053b\u0545", (byte) 33, 70);
                        encodedTable[25] = StigmaDecoder.unfold("\u054c\u050e\u0542\u0527\u0517\u0539\u052e\u0557\u0531\u053e\u0528\u0525", (byte) 33, 70);
                        encodedTable[26] = UpsilonDecoder.unwrap("\u0468\u048c\u0472\u0473\u048a\u046f\u0457\u048f\u0482\u0458\u0485\u0460", (byte) 33, 68);
                        encodedTable[27] = HetaDecoder.unmask("\u047d\u0492\u0494\u0481\u0460\u0477\u0478\u0484\u044b\u0450\u0499\u0460", (byte) 33, 67);
                        encodedTable[28] = SampiDecoder.unpack("\u050c\u054d\u0532\u0514\u0544\u0555\u0517\u0553\u0533\u0556\u054e\u0525", (byte) 33, 69);
                        encodedTable[29] = DeltaDecoder.unscramble("\u0112\u010e\u0106\u011c\u0138\u0128\u00fc\u0139\u010b\u013d\u0124\u0109", (byte) 33, 66);
                        encodedTable[30] = HetaDecoder.unpack("\u0552\u050f\u0550\u0529\u0512\u0556\u0517\u052c\u0519\u0558\u052f\u0560\u052b\u051a\u0561\u0564\u051d\u0564\u053c\u0529\u0543\u0533\u0530\u0531", (byte) 33, 69);
                        encodedTable[31] = XiDecoder.unwrap("\u048d\u044a\u048b\u0464\u044d\u0491\u0452\u0467\u0454\u0493\u046a\u0475\u0468\u0493\u046a\u046e\u047e\u0472\u0474\u047a\u0499\u04a4\u046b\u046c", (byte) 33, 68);
                        break;
                    case 2:
                        encodedTable[0] = PiDecoder.unscramble("\u0115\u00f1\u011c\u0106\u0106\u0112\u013a\u0101\u010e\u013e\u011d\u0136\u0114\u0105\u011b\u0147\u0133\u014a\u013d\u011f\u010b\u0120\u011c\u010d\u0144\u0120\u0114\u0113\u0135\u0128\u014a\u0117", (byte) 33, 66);
                        break;
                    case 4:
                        encodedTable[0] = MuDecoder.decode("\u010c\u0116\u012f\u0109\u00fa\u011c\u00fb\u0101\u0131\u013e\u013e\u0121\u00fe\u0115\u0105\u011a\u010a\u0113\u014a\u013f\u0125\u0127\u0114\u0115", (byte) 33, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrowUnchecked always throws and never returns. Writing throw in front of the call
            // only tells the compiler that control cannot continue past this point.
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public String getName() {
        // Reads table entry 30, using displayNameKey XOR displayNameKeyMask as the key.
        // lookupDisplayName links call-site cell 2 on its first use.
        return lookupDisplayName(displayNameIndex, displayNameKey ^ displayNameKeyMask);
    }

    @Override
    public String formatFactionTag(Player player, String pattern) {
        MPlayer mplayer = MPlayer.get(player);
        // A player with no faction, or whose getFaction returns null, skips both switches and
        // reaches the final return null.
        if (mplayer.hasFaction()) {
            Faction faction = mplayer.getFaction();
            if (faction != null) {
                String placeholder = pattern;
                // Starts at noMatch (-1), so a pattern that matches none of the known strings ends
                // in the default branch of the second switch.
                int selector = noMatch;
                // The first switch narrows the pattern by String.hashCode, and equals against the
                // decrypted pattern then confirms the match. A different string that shares one of
                // these hashes still leaves selector at -1. Only the pattern whose hash matched is
                // decrypted.
                switch (placeholder.hashCode()) {
                    case -1048208649:
                        // Compares against entry 1; a match sets selector to 1.
                        if (placeholder.equals(lookupAltTagPattern(altTagPatternIndex, altTagPatternKey ^ altTagPatternKeyMask))) {
                            selector = altTagSelector;
                        }
                        break;
                    case 43734929:
                        // Compares against entry 5, with the index ANDed with -1 and so unchanged;
                        // a match sets selector to 5, which routes to relationPrefix.
                        if (placeholder.equals(lookupRolePrefixPattern(rolePrefixPatternIndex & rolePrefixIndexMask, rolePrefixPatternKey))) {
                            selector = rolePrefixSelector;
                        }
                        break;
                    case 1019495304:
                        // Compares against entry 6; a match sets selector to 6.
                        if (placeholder.equals(lookupPrefixedTagPattern(prefixedTagPatternIndex & prefixedTagIndexMask, prefixedTagPatternKey))) {
                            selector = prefixedTagSelector;
                        }
                        break;
                    case 1279046329:
                        // Compares against entry 0; a match sets selector to 0.
                        if (placeholder.equals(lookupTagPattern(tagPatternIndex, tagPatternKey))) {
                            selector = tagSelector;
                        }
                        break;
                    case 1539404893:
                        // Compares against entry 7; a match sets selector to 7.
                        if (placeholder.equals(lookupPrefixedNamePattern(prefixedNamePatternIndex, prefixedNamePatternKey))) {
                            selector = prefixedNameSelector;
                        }
                        break;
                    case 1865091790:
                        // Compares against entry 2; a match sets selector to 2.
                        if (placeholder.equals(lookupFactionNamePattern(factionNamePatternIndex, factionNamePatternKey ^ factionNamePatternKeyMask))) {
                            selector = factionNameSelector;
                        }
                        break;
                    case 1865224377:
                        // Compares against entry 4; a match sets selector to 4.
                        if (placeholder.equals(lookupRolePattern(rolePatternIndex, rolePatternKey ^ rolePatternKeyMask))) {
                            selector = roleSelector;
                        }
                        break;
                    case 1985544482:
                        // Compares against entry 3; a match sets selector to 3.
                        if (placeholder.equals(lookupPowerPattern(powerPatternIndex & powerIndexMask, powerPatternKey))) {
                            selector = powerSelector;
                        }
                        break;
                    default:
                        break;
                }

                // Cases 0 to 7 match the selector values computed in the static block. Changing a
                // selector without changing its case sends the pattern to a different branch.
                switch (selector) {
                    case 0:
                        try {
                            // Places the upper-cased tag between the prefix from entry 8 and the
                            // suffix from entry 9; toUpperCase uses the default locale. If the
                            // Faction class at runtime has no getTag, the JVM raises
                            // NoSuchMethodError, and the break leads to the final null.
                            return lookupTagPrefix(tagPrefixIndex & tagPrefixIndexMask, tagPrefixKey) + faction.getTag().toUpperCase() + lookupTagSuffix(tagSuffixIndex, tagSuffixKey ^ tagSuffixKeyMask);
                        } catch (NoSuchMethodError e) {
                            break;
                        }
                    case 1:
                        try {
                            // Same shape as case 0, but with the prefix and suffix from entries 10
                            // and 11 and the same NoSuchMethodError fallback to null.
                            return lookupAltTagPrefix(altTagPrefixIndex, altTagPrefixKey ^ altTagPrefixKeyMask) + faction.getTag().toUpperCase() + lookupAltTagSuffix(altTagSuffixIndex, altTagSuffixKey ^ altTagSuffixKeyMask);
                        } catch (NoSuchMethodError e) {
                            break;
                        }
                    case 2:
                        // The faction name is returned as it is, with no table lookup.
                        return faction.getName();
                    case 3:
                        // The faction's power and powerDecimals, which is 1, are handed to
                        // StringCipher.formatDecimal.
                        return StringCipher.formatDecimal(faction.getPower(), powerDecimals);
                    case 4:
                        // getRole returns a Rel, and its getName result is returned directly.
                        return mplayer.getRole().getName();
                    case 5:
                        // relationPrefix throws IllegalArgumentException when getRole returns
                        // null.
                        return relationPrefix(mplayer.getRole());
                    case 6:
                        try {
                            // Joins entry 12, the role's relation prefix, the upper-cased tag and
                            // entry 13. A NoSuchMethodError escaping this expression ends the
                            // switch, and the method returns null.
                            return lookupPrefixedTagPrefix(prefixedTagPrefixIndex, prefixedTagPrefixKey ^ prefixedTagPrefixKeyMask) + relationPrefix(mplayer.getRole()) + faction.getTag().toUpperCase()
                                    + lookupPrefixedTagSuffix(prefixedTagSuffixIndex, prefixedTagSuffixKey);
                        } catch (NoSuchMethodError e) {
                            break;
                        }
                    case 7:
                        try {
                            // Joins entry 14, the relation prefix, the faction name and entry 15,
                            // with the same NoSuchMethodError fallback as case 6.
                            return lookupPrefixedNamePrefix(prefixedNamePrefixIndex, prefixedNamePrefixKey ^ prefixedNamePrefixKeyMask) + relationPrefix(mplayer.getRole()) + faction.getName()
                                    + lookupPrefixedNameSuffix(prefixedNameSuffixIndex, prefixedNameSuffixKey ^ prefixedNameSuffixKeyMask);
                        } catch (NoSuchMethodError e) {
                            break;
                        }
                    default:
                        break;
                }
            }
        }

        // Reached for a player without a faction, an unknown pattern or a caught
        // NoSuchMethodError, so callers must accept null.
        return null;
    }

    // Decrypts and caches a table entry; the call-site bootstrap looks this method up by its name.
    private static String a(int idx, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // key2 folds the caller's key with 0xB and a fixed 64-bit constant. The decryption key is
        // built from key2, so changing either constant changes the key for every entry.
        long key2 = key ^ 0xBL ^ 0xC5B753AD68C1247BL;
        // Decryption runs only while the slot is empty; after that, calls return the cached string
        // without touching the cipher.
        if (decodedContent[idx] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // A new Cipher and key factory are obtained for each decryption, because each
                // table slot has its own key.
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (41 + 27), (byte) (55 + 14),
                        (byte) (38 + 45), (byte) (29 + 18), (byte) (6 + 61), (byte) (11 + 55), (byte) (29 + 38),
                        (byte) (29 + 18), 80, (byte) (50 + 25), 67, (byte) (5 + 78), (byte) (33 + 20), (byte) (72 + 8),
                        (byte) (30 + 67), (byte) (79 + 21), (byte) (66 + 34), (byte) (99 + 6), (byte) (54 + 56),
                        (byte) (18 + 85)}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (8 + 61), (byte) (32 + 51)},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // If either algorithm cannot be obtained, a RuntimeException is thrown, and its
                // message is itself produced by a decoder call at this point.
                throw new RuntimeException(AlphaDecoder.unscramble("\u014c\u0159\u0158\u011b\u015b\u0157\u0152\u015b\u0166\u0155\u0122\u0157\u015d\u0157\u016b\u0127\u04c2\u04ad\u048f\u04c1\u04a0\u0499\u04c8\u04c1\u0494\u04bf", (byte) 53, 66));
            }

            // Splits key2 into eight bytes, most significant first: byte i is key2 shifted left by
            // 8*i and then right by 56. For example, key2 = 0x0102030405060708 yields the bytes
            // 01, 02 and so on through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key2 >>> 56);

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key2 << i * 8 >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE. DESKeySpec reads the eight key bytes built above.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the slot, decrypts it and reads the plaintext as UTF-8. Exceptions
            // from the decode or from doFinal propagate through the throws clause, and the slot
            // stays null so a later call tries again.
            decodedContent[idx] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedTable[idx])), StandardCharsets.UTF_8);
        }

        return decodedContent[idx];
    }

    // Call-site bootstrap that binds every lookup to the decrypting method a.
    private static Object c(MethodHandles.Lookup caller, String name, MethodType type) {
        // name and type are used only in the error message. Each call returns a new
        // MutableCallSite whose target is the located static method, adapted with asType to the
        // requested type so that invokeExact in the helpers matches it.
        try {
            return new MutableCallSite(
                    caller.findStatic(FactionTagFormatter.class, new String(new byte[]{97}, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(PiDecoder.unmask("\u04ee\u0510\u0512\u04f2\u0516\u0535\u052d\u0543\u052f\u04fe\u053c\u0532\u0540\u053a\u0503\u0528\u054a\u0549\u0541\u0547\u0541\u0516", (byte) 91, 67), FactionTagFormatter.class.getClassLoader()))
                            .asType(type));
        } catch (Exception e) {
            // A failure of findStatic or of the descriptor parse is wrapped, with the requested
            // name and type appended to help diagnose which site failed.
            throw new RuntimeException(AlphaDecoder.decode("\u0198\u01a5\u01a4\u0167\u01a7\u01a3\u019e\u01a7\u01b2\u01a1\u016e\u01a3\u01a9\u01a3\u01b7\u0173\u050e\u04f9\u04db\u050d\u04ec\u04e5\u0514\u050d\u04e0\u050b\u0189", (byte) 91, 65) + name + DeltaDecoder.decode("\u016f", (byte) 91, 65) + type.toString(), e);
        }
    }

    @Override
    public String[] getStrings() {
        // Has eight slots (entryCount). Each line below writes one slot from table entries 16 to
        // 23, in order from first to eighth.
        String[] result = new String[entryCount];
        // Slot 0, from table entry 16.
        result[firstEntrySlot] = lookupFirstEntry(firstEntryIndex, firstEntryKey);
        // Slot 1, from entry 17, with the key XORed with its mask.
        result[secondEntrySlot] = lookupSecondEntry(secondEntryIndex, secondEntryKey ^ secondEntryKeyMask);
        // Slot 2, from entry 18; the -1 mask leaves the index unchanged.
        result[thirdEntrySlot] = lookupThirdEntry(thirdEntryIndex & thirdEntryIndexMask, thirdEntryKey);
        result[fourthEntrySlot] = lookupFourthEntry(fourthEntryIndex, fourthEntryKey);
        // Slot 4, from entry 20.
        result[fifthEntrySlot] = lookupFifthEntry(fifthEntryIndex & fifthEntryIndexMask, fifthEntryKey);
        result[sixthEntrySlot] = lookupSixthEntry(sixthEntryIndex & sixthEntryIndexMask, sixthEntryKey);
        // Slot 6, from entry 22, with the key XORed with its mask.
        result[seventhEntrySlot] = lookupSeventhEntry(seventhEntryIndex, seventhEntryKey ^ seventhEntryKeyMask);
        result[eighthEntrySlot] = lookupEighthEntry(eighthEntryIndex, eighthEntryKey);
        // Each entry is decrypted only on the first call, but a new result array is built on every
        // call.
        return result;
    }

    /**
     * Returns the relation's own prefix, or table text when Rel has no getPrefix method at
     * runtime.
     */
    private String relationPrefix(Rel relation) {
        if (relation == null) {
            // A null relation is rejected with a message read from table entry 24.
            throw new IllegalArgumentException(lookupNullRelationMessage(nullRelationMessageIndex, nullRelationMessageKey ^ nullRelationMessageKeyMask));
        }
        try {
            return relation.getPrefix();
        } catch (NoSuchMethodError e) {
            // The ordinal is translated through RelSwitchMap's array. Results 1 to 4 pick entries
            // 25 to 28, and any other value picks entry 29.
            switch (RelSwitchMap.$SwitchMap$com$massivecraft$factions$Rel[relation.ordinal()]) {
                case 1:
                    return lookupFirstRelPrefix(firstRelPrefixIndex & firstRelPrefixIndexMask, firstRelPrefixKey);
                case 2:
                    return lookupSecondRelPrefix(secondRelPrefixIndex, secondRelPrefixKey ^ secondRelPrefixKeyMask);
                case 3:
                    return lookupThirdRelPrefix(thirdRelPrefixIndex, thirdRelPrefixKey ^ thirdRelPrefixKeyMask);
                case 4:
                    return lookupFourthRelPrefix(fourthRelPrefixIndex, fourthRelPrefixKey);
                default:
                    return lookupDefaultRelPrefix(defaultRelPrefixIndex & defaultRelPrefixIndexMask, defaultRelPrefixKey);
            }
        }
    }

    /**
     * Casts to the type parameter T, which is erased, so the cast is unchecked and any Throwable
     * is thrown unchanged, whether it is checked or not. The declared RuntimeException is never
     * returned; it only lets callers write throw rethrowUnchecked(x).
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable the) throws T {
        throw (T) the;
    }

    /**
     * Links call-site cell 0 on first use, then invokes its target with (index, key). This cell
     * number identifies the call site, not the table entry; the entry is whatever index the caller
     * passes.
     */
    private static String lookupPreloadedString(int index, long key) {
        // The cell is null until the first call. Two threads may both try to link it, but keep
        // stores only the first result and both then use that one.
        CallSiteCell linked = CallSiteCell.cells.get(0);
        if (linked == null) {
            try {
                // A LinkageError raised while linking is stored in the cell, so every later call
                // rethrows it instead of retrying.
                linked = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the static types (int, long) to String. CallSiteCell.site has
            // already checked the target against lookupType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, including the checked exceptions declared
            // by a, without wrapping it.
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Resolves the handle for c once and caches it in cell 1. Every lookup helper shares this
     * handle.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCell linked = CallSiteCell.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(1,
                        MethodHandles.lookup().findStatic(FactionTagFormatter.class, "c", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // failure converts a ReflectiveOperationException into the matching LinkageError
                // so it can be stored in the cell and replayed.
                linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(1, null, error);
            }
        }
        // get rethrows a stored error, so a failed resolution makes every later lookup fail the
        // same way.
        return (MethodHandle) linked.get();
    }

    /**
     * Matches c's signature, (Lookup, String, MethodType) returning Object, because findStatic
     * needs this exact type.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (int, long) to String is the shape of each lookup helper and, after asType, of every
     * call-site target.
     */
    private static MethodType lookupType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking steps as lookupPreloadedString, using cell 2; getName calls it.
     */
    private static String lookupDisplayName(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 3; formatFactionTag calls it for the second tag pattern, entry 1.
     */
    private static String lookupAltTagPattern(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 4; used for the relation-prefix pattern, entry 5.
     */
    private static String lookupRolePrefixPattern(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 5; used for the prefixed-tag pattern, entry 6.
     */
    private static String lookupPrefixedTagPattern(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 6; used for the plain tag pattern, entry 0.
     */
    private static String lookupTagPattern(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 7; used for the prefixed-name pattern, entry 7.
     */
    private static String lookupPrefixedNamePattern(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 8; used for the faction-name pattern, entry 2.
     */
    private static String lookupFactionNamePattern(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(8, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 9; used for the role-name pattern, entry 4.
     */
    private static String lookupRolePattern(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(9, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 10; used for the power pattern, entry 3.
     */
    private static String lookupPowerPattern(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(10, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 11; supplies the text before the upper-cased tag in case 0, entry 8.
     */
    private static String lookupTagPrefix(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(11, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 12; supplies the text after the tag in case 0, entry 9.
     */
    private static String lookupTagSuffix(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(12, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 13; supplies the text before the tag in case 1, entry 10.
     */
    private static String lookupAltTagPrefix(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(13, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 14; supplies the text after the tag in case 1, entry 11.
     */
    private static String lookupAltTagSuffix(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(14, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 15; supplies the leading text in case 6, entry 12.
     */
    private static String lookupPrefixedTagPrefix(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(15, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea4", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 16; supplies the trailing text in case 6, entry 13.
     */
    private static String lookupPrefixedTagSuffix(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(16, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea7", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 17; supplies the leading text in case 7, entry 14.
     */
    private static String lookupPrefixedNamePrefix(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(17, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eaa", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 18; supplies the trailing text in case 7, entry 15.
     */
    private static String lookupPrefixedNameSuffix(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(18, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ead", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 19; getStrings uses it for slot 0 from entry 16. Cells 19 to 26 serve the eight
     * getStrings entries in order.
     */
    private static String lookupFirstEntry(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(19, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 20; slot 1, from entry 17.
     */
    private static String lookupSecondEntry(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(20, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 21; slot 2, from entry 18.
     */
    private static String lookupThirdEntry(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(21, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 22; slot 3, from entry 19.
     */
    private static String lookupFourthEntry(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(22, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 23; slot 4, from entry 20.
     */
    private static String lookupFifthEntry(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(23, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 24; slot 5, from entry 21.
     */
    private static String lookupSixthEntry(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(24, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 25; slot 6, from entry 22.
     */
    private static String lookupSeventhEntry(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(25, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 26; slot 7, from entry 23.
     */
    private static String lookupEighthEntry(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(26, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 27; supplies the message for a null relation in relationPrefix, entry 24.
     */
    private static String lookupNullRelationMessage(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(27, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 28; the fallback prefix when RelSwitchMap yields 1, entry 25.
     */
    private static String lookupFirstRelPrefix(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(28, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 29; the fallback prefix when RelSwitchMap yields 2, entry 26.
     */
    private static String lookupSecondRelPrefix(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(29, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 30; the fallback prefix when RelSwitchMap yields 3, entry 27.
     */
    private static String lookupThirdRelPrefix(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(30, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 31; the fallback prefix when RelSwitchMap yields 4, entry 28.
     */
    private static String lookupFourthRelPrefix(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(31, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 32, the highest cell; the fallback prefix for every other mapped value, entry 29.
     */
    private static String lookupDefaultRelPrefix(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(32, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    // Holds each lazily linked call site, or the error raised while linking it.
    private static final class CallSiteCell {
        /**
         * Holds 33 slots. Cell 1 holds the bootstrap handle, and cells 0 and 2 to 32 each hold one
         * call site for one lookup helper.
         */
        private static final AtomicReferenceArray<CallSiteCell> cells;
        /**
         * A CallSite, a MethodHandle, or null when error is set.
         */
        private final Object value;
        private final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCell keep(int index, Object value, LinkageError error) {
            // compareAndSet from null means the first stored cell wins. A caller that loses the
            // race has its new cell dropped and reads back the winning cell on the next line.
            cells.compareAndSet(index, null, new CallSiteCell(value, error));
            return (CallSiteCell) cells.get(index);
        }

        Object get() {
            // Replays the stored LinkageError on every call instead of trying to link again.
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * args are (Lookup, name, MethodType). The bootstrap result must be a CallSite whose
         * target type equals args[2] exactly; otherwise linking fails.
         */
        static Object site(MethodHandle method, Object... args) {
            try {
                Object value = method.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error var5) {
                // Errors pass through unchanged. Any other Throwable from the bootstrap is wrapped
                // in BootstrapMethodError, which is a LinkageError, so the helpers' catch blocks
                // can store it.
                throw var5;
            } catch (Throwable var6) {
                throw new BootstrapMethodError(var6);
            }
        }

        static Object constant(MethodHandle method, Object... args) {
            try {
                // Accepts only a handle whose first parameter is a Lookup and which takes at least
                // two parameters. Its result is passed through an identity handle for the class in
                // args[2], which casts it to that type.
                if (method.type().parameterCount() >= 2 && method.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) args[2]).invoke(method.invokeWithArguments(args));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error var5) {
                throw var5;
            } catch (Throwable var6) {
                throw new BootstrapMethodError(var6);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflective) {
            // A cause that is already a LinkageError is returned as it is. Otherwise the exception
            // type selects the error, and IncompatibleClassChangeError is used when none of the
            // three checks match.
            if (reflective.getCause() instanceof LinkageError) {
                return (LinkageError) reflective.getCause();
            } else {
                LinkageError failure = new IncompatibleClassChangeError(reflective.getMessage());
                if (reflective instanceof IllegalAccessException) {
                    failure = new IllegalAccessError(reflective.getMessage());
                }

                if (reflective instanceof NoSuchMethodException) {
                    failure = new NoSuchMethodError(reflective.getMessage());
                }

                if (reflective instanceof NoSuchFieldException) {
                    failure = new NoSuchFieldError(reflective.getMessage());
                }

                // The cause is set to the original cause when there is one, or else to the
                // reflective exception itself, so the stack trace leads to the real failure.
                failure.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
                return (LinkageError) failure;
            }
        }

        /**
         * The same erased-cast rethrow as rethrowUnchecked, used by the lookup helpers to pass on
         * whatever their call-site target throws.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

        static {
            // Sized 33 to cover cell numbers 0 to 32. A helper using a higher number would make
            // AtomicReferenceArray throw IndexOutOfBoundsException.
            cells = new AtomicReferenceArray<>(33);
        }
    }
}
