/*
 * Supplies chat placeholders that turn a player's Factions data into text. formatMessage maps a
 * placeholder string to one output: the faction tag, faction name, power, role name or role
 * prefix, either alone or wrapped in fixed text. getAliases and getName return this provider's
 * fixed strings. Fixed strings come from resolve methods whose call sites bootstrap links to a,
 * which Base64-decodes, decrypts and caches entries of encryptedStrings. The static initializer
 * must finish first: it sets every index and key field, allocates both string arrays, fills
 * encryptedStrings, and only then decrypts preloadedString.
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
 * Implements CommandAliasProvider through three overridden entry points. All state is static, so
 * every instance shares one string table, one decryption cache and one set of linked call sites
 * held in Linkage.cells.
 */
public class FactionChatFormatter implements CommandAliasProvider {
    private static int powerMatchIndex;
    private static int cacheSize;
    private static int preloadedIndex;
    /**
     * XORed with aliasKey1 in getAliases. Only the XOR result is passed on as the key, so neither
     * field alone is the key that reaches a.
     */
    private static long aliasKeyMask1;
    private static long tagPrefixKeyMask;
    /**
     * ANDed with aliasIndex0 in getAliases before the index reaches resolveAlias0. The masked
     * value, not aliasIndex0 itself, selects the table entry.
     */
    private static int aliasIndexMask0;
    /**
     * Passed as the second argument to NumberFormatter.format when formatMessage renders faction
     * power. It is set once in the static initializer.
     */
    private static int powerPrecision;
    private static int aliasSlot3;
    private static long altTagMatchKey;
    private static long tagSuffixKey;
    private static long roleFactionNamePrefixKey;
    private static long defaultPrefixKey;
    private static int roleFactionNamePrefixIndex;
    private static int altTagCase;
    private static int tagPrefixIndex;
    private static long roleFactionNameMatchKeyMask;
    private static long aliasKey7;
    private static int defaultPrefixIndex;
    private static long roleTagSuffixKey;
    private static long aliasKey1;
    private static long aliasKey4;
    private static long nameKey;
    private static long nameKeyMask;
    /**
     * Final, so it is assigned exactly once, as the last statement of the static block. That
     * happens only after encryptedStrings is filled and decryptedCache exists, because its value
     * is decrypted through cell 0 of Linkage.cells.
     */
    private static final String preloadedString;
    private static long powerMatchKey;
    private static int aliasSlot2;
    private static int powerCase;
    private static int aliasIndex3;
    private static long roleFactionNameMatchKey;
    private static int recruitPrefixIndexMask;
    private static int factionNameMatchIndex;
    private static int aliasSlot7;
    private static int factionNameMatchIndexMask;
    private static int aliasIndex2;
    private static int rolePrefixMatchIndex;
    private static int memberPrefixIndex;
    private static int factionNameCase;
    private static long aliasKey5;
    private static int aliasSlot6;
    // Selector value used when no placeholder matches
    private static int noMatch = Integer.reverse(-1);
    private static long roleTagMatchKey;
    private static int altTagMatchIndex;
    private static long nullRoleKey;
    private static long leaderPrefixKeyMask;
    private static int rolePrefixCase;
    private static int roleTagPrefixIndexMask;
    private static long tagMatchKey;
    private static long rolePrefixMatchKey;
    private static long roleFactionNameSuffixKeyMask;
    private static long altTagPrefixKeyMask;
    private static long roleNameMatchKey;
    private static long factionNameMatchKey;
    private static long tagPrefixKey;
    private static int roleTagCase;
    private static int aliasIndex1;
    private static int roleFactionNameSuffixIndex;
    private static long roleNameMatchKeyMask;
    private static int altTagSuffixIndex;
    private static long recruitPrefixKey;
    private static long roleFactionNameSuffixKey;
    private static int recruitPrefixIndex;
    private static int aliasIndex7;
    private static int altTagPrefixIndex;
    private static int aliasIndex4;
    private static long nullRoleKeyMask;
    private static int roleTagPrefixIndex;
    /**
     * Length of encryptedStrings. Round 0 of initStrings writes indices 0 through 31, so this must
     * be at least 32, or class initialization fails with an index error.
     */
    private static int encryptedCount;
    private static int aliasIndex0;
    private static int officerPrefixIndex;
    private static long aliasKey2;
    /**
     * Base64 text per index, filled once by initStrings. a reads an entry only while the matching
     * decryptedCache slot is still null.
     */
    private static String[] encryptedStrings;
    private static int roleTagSuffixIndex;
    private static int roleNameMatchIndex;
    private static long powerMatchKeyMask;
    private static long altTagPrefixKey;
    private static int tagSuffixIndexMask;
    private static int altTagSuffixIndexMask;
    private static long aliasKey3;
    private static int roleTagMatchIndex;
    private static int tagCase;
    private static int roleNameCase;
    private static int nameIndex;
    private static long roleFactionNamePrefixKeyMask;
    private static int tagSuffixIndex;
    private static long aliasKey6;
    /**
     * Length of the array getAliases returns. Every aliasSlotN value must be below it, or
     * getAliases throws ArrayIndexOutOfBoundsException.
     */
    private static int aliasCount;
    /**
     * Plaintext for each index that a has already decrypted; null means not yet decrypted. It is
     * sized by cacheSize, so any index reaching a must be below both cacheSize and encryptedCount.
     */
    private static String[] decryptedCache;
    private static long aliasKey0;
    private static long altTagSuffixKey;
    private static int aliasIndex5;
    private static int nullRoleIndex;
    private static long memberPrefixKeyMask;
    private static int roleFactionNameCase;
    private static int leaderPrefixIndex;
    /**
     * Unlike its siblings, this field is set in its declaration rather than in the static block.
     * It is passed to resolveTagMatch without a mask.
     */
    private static int tagMatchIndex = (0 >>> 120 | 0 << -120) & ~0;
    private static int roleTagMatchIndexMask;
    private static long altTagMatchKeyMask;
    private static int aliasSlot1;
    private static int officerPrefixIndexMask;
    private static long preloadedKey;
    private static long aliasKeyMask5;
    private static int aliasIndexMask2;
    private static long memberPrefixKey;
    private static long leaderPrefixKey;
    private static long roleTagPrefixKey;
    private static int aliasSlot4;
    private static int aliasSlot0;
    private static int aliasIndex6;
    private static int aliasSlot5;
    private static long tagMatchKeyMask;
    /**
     * Assigned inside initStrings, not in the static block. initStrings XORs it with a fixed
     * constant to derive its own 8-byte key.
     */
    private static long keySeed;
    private static long officerPrefixKey;
    private static int roleFactionNameMatchIndex;

    static {
        // Each placeholder or alias string has an index field and a key field, and some also have
        // a mask. Call sites combine an int mask with its index by AND, or a long mask with its
        // key by XOR. The combined pair must match the entry initStrings placed in
        // encryptedStrings, or a decrypts the wrong slot or uses the wrong key.
        tagMatchKey = Long.reverse(-2932575013478526072L);
        tagMatchKeyMask = Long.reverse(7638104968020361216L);
        // The Case fields are the selector values that formatMessage's first switch assigns, and
        // its second switch dispatches on them. Each must equal one of the labels 0 to 7 for its
        // placeholder to produce output; any other value reaches default and yields null.
        tagCase = (0 >>> 48 | 0 << -48) & ~0;
        altTagMatchIndex = Integer.reverse(Integer.MIN_VALUE);
        altTagMatchKey = Long.reverse(-2932575013478526072L);
        altTagMatchKeyMask = Long.reverse(7638104968020361216L);
        altTagCase = 524288 >>> 211 | 524288 << -211;
        factionNameMatchIndex = (1073741824 >>> 61 | 1073741824 << ~61 + 1) & ~0;
        factionNameMatchIndexMask = (-1 >>> 176 | -1 << ~176 + 1) & ~0;
        factionNameMatchKey = Long.reverse(-4806072458464652408L);
        factionNameCase = 8192 >>> 108 | 8192 << ~108 + 1;
        powerMatchIndex = Integer.reverse(-1073741824);
        powerMatchKey = Long.reverse(-2932575013478526072L);
        powerMatchKeyMask = Long.reverse(7638104968020361216L);
        powerCase = Integer.reverse(-1073741824);
        roleNameMatchIndex = (8388608 >>> 85 | 8388608 << ~85 + 1) & ~0;
        roleNameMatchKey = Long.reverse(-2932575013478526072L);
        roleNameMatchKeyMask = Long.reverse(7638104968020361216L);
        roleNameCase = (1 >>> 62 | 1 << ~62 + 1) & ~0;
        rolePrefixMatchIndex = (163840 >>> 175 | 163840 << -175) & ~0;
        rolePrefixMatchKey = Long.reverse(-4806072458464652408L);
        rolePrefixCase = 10240 >>> 139 | 10240 << -139;
        roleTagMatchIndex = (768 >>> 135 | 768 << ~135 + 1) & ~0;
        roleTagMatchIndexMask = -1 >>> 243 | -1 << ~243 + 1;
        roleTagMatchKey = Long.reverse(-4806072458464652408L);
        roleTagCase = Integer.reverse(1610612736);
        roleFactionNameMatchIndex = Integer.reverse(-536870912);
        roleFactionNameMatchKey = Long.reverse(-2932575013478526072L);
        roleFactionNameMatchKeyMask = Long.reverse(7638104968020361216L);
        roleFactionNameCase = (57344 >>> 141 | 57344 << -141) & ~0;
        tagPrefixIndex = (4 >>> 159 | 4 << -159) & ~0;
        tagPrefixKey = Long.reverse(-2932575013478526072L);
        tagPrefixKeyMask = Long.reverse(7638104968020361216L);
        tagSuffixIndex = Integer.reverse(-1879048192);
        tagSuffixIndexMask = -1 >>> 142 | -1 << ~142 + 1;
        tagSuffixKey = Long.reverse(-4806072458464652408L);
        altTagPrefixIndex = Integer.reverse(1342177280);
        altTagPrefixKey = Long.reverse(-2932575013478526072L);
        altTagPrefixKeyMask = Long.reverse(7638104968020361216L);
        altTagSuffixIndex = Integer.reverse(-805306368);
        altTagSuffixIndexMask = Integer.reverse(-1);
        altTagSuffixKey = Long.reverse(-4806072458464652408L);
        // Precision handed to NumberFormatter for the power placeholder, set before any
        // formatMessage call can run.
        powerPrecision = (131072 >>> 17 | 131072 << -17) & ~0;
        roleTagPrefixIndex = Integer.reverse(805306368);
        roleTagPrefixIndexMask = (-1 >>> 182 | -1 << -182) & ~0;
        roleTagPrefixKey = Long.reverse(-4806072458464652408L);
        roleTagSuffixIndex = Integer.reverse(-1342177280);
        roleTagSuffixKey = Long.reverse(-4806072458464652408L);
        roleFactionNamePrefixIndex = (112 >>> 131 | 112 << -131) & ~0;
        roleFactionNamePrefixKey = Long.reverse(-2932575013478526072L);
        roleFactionNamePrefixKeyMask = Long.reverse(7638104968020361216L);
        roleFactionNameSuffixIndex = Integer.reverse(-268435456);
        roleFactionNameSuffixKey = Long.reverse(-2932575013478526072L);
        roleFactionNameSuffixKeyMask = Long.reverse(7638104968020361216L);
        // Must exceed every aliasSlotN assigned below, since getAliases writes each slot into an
        // array of exactly this length.
        aliasCount = 131072 >>> 46 | 131072 << -46;
        aliasSlot0 = Integer.reverse(0);
        aliasIndex0 = 8 >>> 255 | 8 << ~255 + 1;
        aliasIndexMask0 = Integer.reverse(-1);
        aliasKey0 = Long.reverse(-4806072458464652408L);
        aliasSlot1 = 128 >>> 7 | 128 << -7;
        aliasIndex1 = Integer.reverse(-2013265920);
        aliasKey1 = Long.reverse(-2932575013478526072L);
        aliasKeyMask1 = Long.reverse(7638104968020361216L);
        aliasSlot2 = Integer.reverse(1073741824);
        aliasIndex2 = Integer.reverse(1207959552);
        aliasIndexMask2 = -1 >>> 94 | -1 << ~94 + 1;
        aliasKey2 = Long.reverse(-4806072458464652408L);
        aliasSlot3 = 24 >>> 131 | 24 << -131;
        aliasIndex3 = 318767104 >>> 216 | 318767104 << -216;
        aliasKey3 = Long.reverse(-4806072458464652408L);
        aliasSlot4 = Integer.reverse(536870912);
        aliasIndex4 = (335544320 >>> 24 | 335544320 << ~24 + 1) & ~0;
        aliasKey4 = Long.reverse(-4806072458464652408L);
        aliasSlot5 = 5 >>> 32 | 5 << -32;
        aliasIndex5 = Integer.reverse(-1476395008);
        aliasKey5 = Long.reverse(-2932575013478526072L);
        aliasKeyMask5 = Long.reverse(7638104968020361216L);
        aliasSlot6 = Integer.reverse(1610612736);
        aliasIndex6 = Integer.reverse(1744830464);
        aliasKey6 = Long.reverse(-4806072458464652408L);
        aliasSlot7 = Integer.reverse(-536870912);
        aliasIndex7 = Integer.reverse(-402653184);
        aliasKey7 = Long.reverse(-4806072458464652408L);
        nullRoleIndex = (1572864 >>> 80 | 1572864 << -80) & ~0;
        nullRoleKey = Long.reverse(-2932575013478526072L);
        nullRoleKeyMask = Long.reverse(7638104968020361216L);
        leaderPrefixIndex = 1638400 >>> 240 | 1638400 << -240;
        leaderPrefixKey = Long.reverse(-2932575013478526072L);
        leaderPrefixKeyMask = Long.reverse(7638104968020361216L);
        officerPrefixIndex = Integer.reverse(1476395008);
        officerPrefixIndexMask = Integer.reverse(-1);
        officerPrefixKey = Long.reverse(-4806072458464652408L);
        memberPrefixIndex = Integer.reverse(-671088640);
        memberPrefixKey = Long.reverse(-2932575013478526072L);
        memberPrefixKeyMask = Long.reverse(7638104968020361216L);
        recruitPrefixIndex = (14680064 >>> 19 | 14680064 << -19) & ~0;
        recruitPrefixIndexMask = -1 >>> 190 | -1 << ~190 + 1;
        recruitPrefixKey = Long.reverse(-4806072458464652408L);
        defaultPrefixIndex = Integer.reverse(-1207959552);
        defaultPrefixKey = Long.reverse(-4806072458464652408L);
        nameIndex = Integer.reverse(2013265920);
        nameKey = Long.reverse(-2932575013478526072L);
        nameKeyMask = Long.reverse(7638104968020361216L);
        // Fixes the length of decryptedCache. The cache is indexed by the same index as
        // encryptedStrings, so it must not be shorter than the table's used indices.
        cacheSize = 64 >>> 193 | 64 << -193;
        encryptedCount = Integer.reverse(67108864);
        // The index and key of the one string decrypted during class initialization, read by the
        // last line of this block.
        preloadedIndex = Integer.reverse(-134217728);
        preloadedKey = Long.reverse(-4806072458464652408L);
        // Both arrays must exist before initStrings writes encryptedStrings and before the
        // preloaded string is decrypted below, because a reads both of them.
        decryptedCache = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];
        // The table is filled before the first decryption. Swapping this line with the next would
        // make a Base64-decode a null entry and fail class initialization.
        initStrings();
        // The first call into Linkage. It links cell 1 (the bootstrap handle) and then cell 0
        // (this site), so a linking failure here surfaces while the class is being initialized.
        preloadedString = resolvePreloadedString(preloadedIndex, preloadedKey);
    }

    // Bootstrap for the string call sites: links them to the static decrypt method "a"
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Looks up a static method of this class, using the name built from the byte array and a
        // descriptor from StringDecoderD4. asType then retypes the handle to the exact type the
        // caller requested, which Linkage.site checks afterward.
        try {
            // A MutableCallSite allows its target to be replaced later. Each resolve method reads
            // getTarget on every call, so a replaced target would take effect immediately.
            return new MutableCallSite(lookup.findStatic(FactionChatFormatter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderD4.decodeFourth("",
                    (byte) 26, 68), FactionChatFormatter.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or conversion failure is wrapped in a RuntimeException whose message has
            // the requested name and type appended, with the original exception kept as the cause.
            throw new RuntimeException(BirchStrings.decodeFifth("",
                    (byte) 26, 69) + name + StringDecoderC.decodeSecond("", (byte) 26, 66)
                    + type.toString(), e);
        }
    }

    @Override
    public String[] getAliases() {
        // A new array is built per call, so a caller may change it without affecting later calls.
        // Positions come from the aliasSlotN fields rather than fixed indices.
        String[] aliases = new String[aliasCount];
        // Each pair is combined exactly as written: here the index is ANDed with its mask and the
        // key is used raw, while the next line XORs the key with its mask instead. Changing the
        // combination sends a different index or key to a.
        aliases[aliasSlot0] = resolveAlias0(aliasIndex0 & aliasIndexMask0, aliasKey0);
        aliases[aliasSlot1] = resolveAlias1(aliasIndex1, aliasKey1 ^ aliasKeyMask1);
        aliases[aliasSlot2] = resolveAlias2(aliasIndex2 & aliasIndexMask2, aliasKey2);
        aliases[aliasSlot3] = resolveAlias3(aliasIndex3, aliasKey3);
        aliases[aliasSlot4] = resolveAlias4(aliasIndex4, aliasKey4);
        aliases[aliasSlot5] = resolveAlias5(aliasIndex5, aliasKey5 ^ aliasKeyMask5);
        aliases[aliasSlot6] = resolveAlias6(aliasIndex6, aliasKey6);
        aliases[aliasSlot7] = resolveAlias7(aliasIndex7, aliasKey7);
        // Any array position not named by an aliasSlotN field stays null in the result.
        return aliases;
    }

    // Fills the table of encrypted strings
    private static void initStrings() {
        try {
            // keySeed holds this value only after initStrings has run, since nothing assigns it
            // earlier.
            keySeed = 1281474411419316971L;
            // The derived key XORs the seed with the same constant that a folds into every
            // per-string key.
            long key = keySeed ^ 0x8efb40152bdc921cL;
            // The Cipher and key factory are created from algorithm names built from byte arrays.
            // An unavailable algorithm throws NoSuchAlgorithmException, which the outer catch
            // rethrows unchanged.
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            // Splits the 64-bit key into eight bytes, most significant first. For key
            // 0x0102030405060708, index 0 gets key >>> 56 = 0x01. For i = 1, the left shift by 8
            // drops 0x01, so >>> 56 yields 0x02, and so on up to 0x08 at index 7.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. DESKeySpec reads the first eight bytes of keyBytes,
            // which is exactly the array's length.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int round = 0; round < count; round++) {
                switch (round) {
                    case 0:
                        // Round 0 writes indices 0 through 31 from the decoder classes. Each value
                        // must be valid Base64 for a to succeed later, and reordering these lines
                        // changes which string every index yields.
                        encryptedStrings[0] = StringDecoder14.decodeThird("",
                                (byte) 8, 67);
                        encryptedStrings[1] = CypressStrings.decodeSixth("",
                                (byte) 8, 70);
                        encryptedStrings[2] = StringDecoderF2.decodeSecond("",
                                (byte) 8, 66);
                        encryptedStrings[3] = StringDecoderE3.decodeFirst("",
                                (byte) 8, 65);
                        encryptedStrings[4] = DescriptorStrings.decodeSixth("",
                                (byte) 8, 70);
                        encryptedStrings[5] = AlderStrings.decodeFourth("",
                                (byte) 8, 68);
                        encryptedStrings[6] = StringDecoderA2.decodeFourth("",
                                (byte) 8, 68);
                        encryptedStrings[7] = StringDecoder14.decodeFifth("",
                                (byte) 8, 69);
                        encryptedStrings[8] = StringDecoderD2.decodeFourth("",
                                (byte) 8, 68);
                        encryptedStrings[9] = ChannelStrings.decodeFirst("",
                                (byte) 8, 65);
                        encryptedStrings[10] = DescriptorStrings.decodeThird("",
                                (byte) 8, 67);
                        encryptedStrings[11] = StringDecoderE2.decodeFirst("",
                                (byte) 8, 65);
                        encryptedStrings[12] = AlderStrings.decodeFourth("",
                                (byte) 8, 68);
                        encryptedStrings[13] = StringDecoderC4.decodeThird("",
                                (byte) 8, 67);
                        encryptedStrings[14] = StringDecoderE3.decodeSixth("",
                                (byte) 8, 70);
                        encryptedStrings[15] = CipherStringDecoder.decodeFirst("",
                                (byte) 8, 65);
                        encryptedStrings[16] = StringDecoderD3.decodeThird("",
                                (byte) 8, 67);
                        encryptedStrings[17] = StringDecoder14.decodeSecond("",
                                (byte) 8, 66);
                        encryptedStrings[18] = CypressStrings.decodeSixth("",
                                (byte) 8, 70);
                        encryptedStrings[19] = StringDecoderG3.decodeSixth("",
                                (byte) 8, 70);
                        encryptedStrings[20] = StringDecoderC4.decodeFifth("",
                                (byte) 8, 69);
                        encryptedStrings[21] = StringDecoderG2.decodeSecond("",
                                (byte) 8, 66);
                        encryptedStrings[22] = BirchStrings.decodeFifth("",
                                (byte) 8, 69);
                        encryptedStrings[23] = StringDecoderF2.decodeSixth("",
                                (byte) 8, 70);
                        encryptedStrings[24] = StringDecoderF2.decodeSixth("",
                                (byte) 8, 70);
                        encryptedStrings[25] = StringDecoderF2.decodeThird("",
                                (byte) 8, 67);
                        encryptedStrings[26] = StringDecoderD4.decodeFourth("",
                                (byte) 8, 68);
                        encryptedStrings[27] = StringDecoderD.decodeThird("",
                                (byte) 8, 67);
                        encryptedStrings[28] = StringDecoderE3.decodeFifth("",
                                (byte) 8, 69);
                        encryptedStrings[29] = StringDecoderC.decodeFirst("",
                                (byte) 8, 65);
                        encryptedStrings[30] = AlderStrings.decodeFourth("",
                                (byte) 8, 68);
                        encryptedStrings[31] = DescriptorStrings.decodeFirst("",
                                (byte) 8, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = ChannelStrings.decodeFifth("",
                                (byte) 8, 69);
                        encryptedStrings[1] = StringDecoderB3.decodeFourth("",
                                (byte) 8, 68);
                        encryptedStrings[2] = StringDecoderA2.decodeFourth("",
                                (byte) 8, 68);
                        encryptedStrings[3] = StringDecoderD4.decodeSixth("",
                                (byte) 8, 70);
                        encryptedStrings[4] = StringDecoderA.decodeFirst("",
                                (byte) 8, 65);
                        encryptedStrings[5] = StringDecoderA.decodeSecond("",
                                (byte) 8, 66);
                        encryptedStrings[6] = StringDecoderA2.decodeFirst("",
                                (byte) 8, 65);
                        encryptedStrings[7] = StringDecoderB2.decodeFourth("",
                                (byte) 8, 68);
                        encryptedStrings[8] = BirchStrings.decodeSecond("",
                                (byte) 8, 66);
                        encryptedStrings[9] = DescriptorStrings.decodeFirst("",
                                (byte) 8, 65);
                        encryptedStrings[10] = StringDecoderB2.decodeFifth("",
                                (byte) 8, 69);
                        encryptedStrings[11] = CipherStringDecoder.decodeFirst("",
                                (byte) 8, 65);
                        encryptedStrings[12] = StringDecoderC4.decodeFifth("",
                                (byte) 8, 69);
                        encryptedStrings[13] = StringDecoderD2.decodeThird("",
                                (byte) 8, 67);
                        encryptedStrings[14] = StringDecoder02.decodeFirst("",
                                (byte) 8, 65);
                        encryptedStrings[15] = StringDecoderC2.decodeThird("",
                                (byte) 8, 67);
                        encryptedStrings[16] = StringDecoderB2.decodeFourth("",
                                (byte) 8, 68);
                        encryptedStrings[17] = StringDecoderB.decodeFifth("",
                                (byte) 8, 69);
                        encryptedStrings[18] = StringDecoderA.decodeFifth("",
                                (byte) 8, 69);
                        encryptedStrings[19] = StringDecoderC2.decodeThird("",
                                (byte) 8, 67);
                        encryptedStrings[20] = StringDecoderB.decodeFourth("",
                                (byte) 8, 68);
                        encryptedStrings[21] = DescriptorStrings.decodeSecond("",
                                (byte) 8, 66);
                        encryptedStrings[22] = StringDecoder02.decodeThird("",
                                (byte) 8, 67);
                        encryptedStrings[23] = StringDecoderE2.decodeThird("",
                                (byte) 8, 67);
                        encryptedStrings[24] = StringDecoderE2.decodeSecond("",
                                (byte) 8, 66);
                        encryptedStrings[25] = StringDecoderH.decodeThird("",
                                (byte) 8, 67);
                        encryptedStrings[26] = AlderStrings.decodeFourth("",
                                (byte) 8, 68);
                        encryptedStrings[27] = ChannelStrings.decodeSecond("",
                                (byte) 8, 66);
                        encryptedStrings[28] = StringDecoderE3.decodeSecond("",
                                (byte) 8, 66);
                        encryptedStrings[29] = CypressStrings.decodeSixth("",
                                (byte) 8, 70);
                        encryptedStrings[30] = StringDecoderD3.decodeSixth("",
                                (byte) 8, 70);
                        encryptedStrings[31] = StringDecoderC3.decodeSecond("",
                                (byte) 8, 66);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoderE3.decodeThird("",
                                (byte) 8, 67);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoderC3.decodeThird("",
                                (byte) 8, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            // sneakyThrow rethrows the original throwable unchanged, including checked crypto
            // exceptions, so a failure here aborts class initialization instead of being
            // swallowed.
            throw sneakyThrow(undeclared);
        }
    }

    // Decrypts the string at the given index once and caches it; linked by name from the bootstrap method
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's seed is XORed with two constants, so the same seed always gives the same
        // 8-byte key. The second constant also appears in initStrings.
        long key = seed ^ 0x56L ^ 0x8efb40152bdc921cL;
        // Decrypts only on a cache miss. The null check and the store below are separate steps, so
        // concurrent first calls for one index may each run the decryption.
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // A new Cipher and key factory are created on each cache miss, so no cipher state
                // carries over between calls.
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Provider lookup failures become a RuntimeException with a decoded message; the
                // caught exception is not attached as its cause.
                throw new RuntimeException(StringDecoderB3.decodeSixth("",
                        (byte) 35, 70));
            }
            // The same big-endian split as in initStrings: byte i receives bits 63-8i down to
            // 56-8i of key.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            // Initialized with a fixed eight-byte IV. Declared exceptions such as
            // BadPaddingException propagate out of a, and through Linkage.pass to whoever called
            // the resolve method.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The Base64 text is decoded to bytes, decrypted, and read as UTF-8. A null entry in
            // encryptedStrings fails here with a NullPointerException.
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        // Later calls with this index return the cached string whatever seed they pass, so only
        // the first caller's key decides the stored text.
        return decryptedCache[index];
    }

    /**
     * Maps a Factions role to its display prefix. It prefers Rel.getPrefix and falls back to
     * strings resolved through cells 11 to 15.
     */
    private String getRolePrefix(Rel rel) {
        // A null role is rejected before any lookup, with a message decrypted through cell 10.
        if (rel == null) {
            throw new IllegalArgumentException(resolveNullRoleMessage(nullRoleIndex, nullRoleKey ^ nullRoleKeyMask));
        }
        try {
            // When the loaded Rel class has no getPrefix, the JVM throws NoSuchMethodError at this
            // call. Catching it keeps one build working whether or not the method exists.
            return rel.getPrefix();
        } catch (NoSuchMethodError e) {
            // Older Factions versions have no Rel#getPrefix
            switch (rel) {
                // Four roles get their own prefix string, each through a different resolve method
                // and cell.
                case LEADER:
                    return resolveLeaderPrefix(leaderPrefixIndex, leaderPrefixKey ^ leaderPrefixKeyMask);
                case OFFICER:
                    return resolveOfficerPrefix(officerPrefixIndex & officerPrefixIndexMask, officerPrefixKey);
                case MEMBER:
                    return resolveMemberPrefix(memberPrefixIndex, memberPrefixKey ^ memberPrefixKeyMask);
                case RECRUIT:
                    return resolveRecruitPrefix(recruitPrefixIndex & recruitPrefixIndexMask, recruitPrefixKey);
                // Any other Rel constant falls back to the default prefix from cell 15, so such
                // roles still yield text rather than null.
                default:
                    return resolveDefaultPrefix(defaultPrefixIndex, defaultPrefixKey);
            }
        }
    }

    @Override
    public String getName() {
        // The first call links cell 16 and decrypts the name; later calls return the entry already
        // in decryptedCache.
        return resolveName(nameIndex, nameKey ^ nameKeyMask);
    }

    @Override
    public String formatMessage(Player player, String s) {
        // Looks up the Factions player record for the Bukkit player. The result is dereferenced
        // immediately, so a null result would throw NullPointerException.
        MPlayer mPlayer = MPlayer.get(player);
        // A player without a faction gets null, as does a null faction on the next check.
        if (mPlayer.hasFaction()) {
            Faction faction = mPlayer.getFaction();
            if (faction != null) {
                // s must be non-null, because its hashCode is taken next.
                String key = s;
                int selected = noMatch;
                // A two-step dispatch: hashCode narrows the text to one candidate, and equals
                // confirms it against the decrypted placeholder. selected records which output to
                // build; text whose hash matches a label but whose content differs keeps noMatch.
                switch (key.hashCode()) {
                    case -1048208649:
                        // The expected placeholder is decrypted only when the hash already
                        // matches, so text with an unlisted hash never triggers a decryption or a
                        // link.
                        if (key.equals(resolveAltTagMatch(altTagMatchIndex, altTagMatchKey ^ altTagMatchKeyMask))) {
                            selected = altTagCase;
                        }
                        break;
                    case 43734929:
                        if (key.equals(resolveRolePrefixMatch(rolePrefixMatchIndex, rolePrefixMatchKey))) {
                            selected = rolePrefixCase;
                        }
                        break;
                    case 1019495304:
                        if (key.equals(resolveRoleTagMatch(roleTagMatchIndex & roleTagMatchIndexMask,
                                roleTagMatchKey))) {
                            selected = roleTagCase;
                        }
                        break;
                    case 1279046329:
                        if (key.equals(resolveTagMatch(tagMatchIndex, tagMatchKey ^ tagMatchKeyMask))) {
                            selected = tagCase;
                        }
                        break;
                    case 1539404893:
                        if (key.equals(resolveRoleFactionNameMatch(roleFactionNameMatchIndex,
                                roleFactionNameMatchKey ^ roleFactionNameMatchKeyMask))) {
                            selected = roleFactionNameCase;
                        }
                        break;
                    case 1865091790:
                        if (key.equals(resolveFactionNameMatch(factionNameMatchIndex & factionNameMatchIndexMask,
                                factionNameMatchKey))) {
                            selected = factionNameCase;
                        }
                        break;
                    case 1865224377:
                        if (key.equals(resolveRoleNameMatch(roleNameMatchIndex,
                                roleNameMatchKey ^ roleNameMatchKeyMask))) {
                            selected = roleNameCase;
                        }
                        break;
                    case 1985544482:
                        if (key.equals(resolvePowerMatch(powerMatchIndex, powerMatchKey ^ powerMatchKeyMask))) {
                            selected = powerCase;
                        }
                        break;
                    default:
                        break;
                }
                // Each case builds its text from live faction or player data, with constant
                // wrappers from their own resolve methods. noMatch and any unlisted value reach
                // default and end in the final return null.
                switch (selected) {
                    case 0:
                        // The wrapper strings are resolved on every call but decrypted only once,
                        // thanks to the cache. The tag is upper-cased with the default locale.
                        try {
                            return resolveTagPrefix(tagPrefixIndex, tagPrefixKey ^ tagPrefixKeyMask)
                                    + faction.getTag().toUpperCase()
                                    + resolveTagSuffix(tagSuffixIndex & tagSuffixIndexMask, tagSuffixKey);
                        } catch (NoSuchMethodError e) {
                            // A NoSuchMethodError from the Factions calls leaves the switch, so
                            // the method returns null instead of throwing.
                            break;
                        }
                    case 1:
                        try {
                            return resolveAltTagPrefix(altTagPrefixIndex, altTagPrefixKey ^ altTagPrefixKeyMask)
                                    + faction.getTag().toUpperCase()
                                    + resolveAltTagSuffix(altTagSuffixIndex & altTagSuffixIndexMask, altTagSuffixKey);
                        } catch (NoSuchMethodError e) {
                            break;
                        }
                    case 2:
                        // The faction name is returned as stored, without any case change, unlike
                        // the tag cases.
                        return faction.getName();
                    case 3:
                        // Power goes to NumberFormatter with powerPrecision as its second
                        // argument.
                        return NumberFormatter.format(faction.getPower(), powerPrecision);
                    case 4:
                        // The role name comes from the Rel's own getName. A null role throws
                        // NullPointerException here, unlike case 5.
                        return mPlayer.getRole().getName();
                    case 5:
                        // Delegates to getRolePrefix, so a null role raises
                        // IllegalArgumentException and a missing Rel.getPrefix uses the fallback
                        // strings.
                        return getRolePrefix(mPlayer.getRole());
                    case 6:
                        try {
                            // Concatenated in order: prefix, role prefix, upper-cased tag, suffix.
                            // A NoSuchMethodError from Rel.getPrefix is already handled inside
                            // getRolePrefix and never reaches this catch.
                            return resolveRoleTagPrefix(roleTagPrefixIndex & roleTagPrefixIndexMask, roleTagPrefixKey)
                                    + getRolePrefix(mPlayer.getRole()) + faction.getTag().toUpperCase()
                                    + resolveRoleTagSuffix(roleTagSuffixIndex, roleTagSuffixKey);
                        } catch (NoSuchMethodError e) {
                            break;
                        }
                    case 7:
                        try {
                            // Same layout as case 6, but with the faction name, not upper-cased,
                            // in place of the tag.
                            return resolveRoleFactionNamePrefix(roleFactionNamePrefixIndex,
                                    roleFactionNamePrefixKey ^ roleFactionNamePrefixKeyMask)
                                    + getRolePrefix(mPlayer.getRole()) + faction.getName()
                                    + resolveRoleFactionNameSuffix(roleFactionNameSuffixIndex,
                                    roleFactionNameSuffixKey ^ roleFactionNameSuffixKeyMask);
                        } catch (NoSuchMethodError e) {
                            break;
                        }
                    default:
                        break;
                }
            }
        }
        // Reached when the player has no faction, the placeholder is unknown, or a tag or name
        // case caught NoSuchMethodError.
        return null;
    }

    /**
     * Throws any Throwable without declaring it. T is inferred as RuntimeException at the call
     * site, and the erased cast lets checked exceptions pass through. It never returns; the
     * RuntimeException return type only lets callers write throw sneakyThrow(x).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Each resolve method decrypts one string through a lazily linked call site
    private static String resolvePreloadedString(int index, long key) {
        // Cell 0 holds this site; a null cell means no thread has linked it yet.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Links by calling the bootstrap handle with this class's lookup, an empty name
                // and the (int, long) String type. keep stores the result only if the cell is
                // still empty and returns whichever value won.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                // A linking failure is cached as well, so every later call rethrows the same error
                // instead of retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the symbolic type (int, long) String to equal the target's type
            // exactly. The String cast and the int and long arguments supply that type, and
            // Linkage.site has already checked the target.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Rethrows the target's exception unwrapped, including the checked exceptions that a
            // declares.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Returns the handle used to create every string call site, looked up once and kept in cell 1.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Finds a static method of this class with the bootstrapType signature, which
                // matches the signature of bootstrap above.
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(FactionChatFormatter.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective lookup failure is turned into the matching LinkageError by failure,
                // so a failed cell always holds a LinkageError.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get throws the cached error when linking failed. Each resolve method calls this inside
        // its own try, so it sees that error as a LinkageError and records it in its own cell.
        return (MethodHandle) linked.get();
    }

    /**
     * Takes Lookup, String and MethodType and returns Object, matching the three arguments
     * Linkage.site passes in that order.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The type every string call site must have: an int index and a long key in, a String out. It
     * is also the value site compares each target's type against.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2. getAliases passes aliasIndex0 ANDed with its mask and the raw aliasKey0.
     */
    private static String resolveAlias0(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3. getAliases passes aliasIndex1 as is and aliasKey1 XORed with aliasKeyMask1.
     */
    private static String resolveAlias1(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4. Resolves the alias for aliasSlot2, with its index passed through aliasIndexMask2.
     */
    private static String resolveAlias2(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5. Receives aliasIndex3 and aliasKey3 with no masking.
     */
    private static String resolveAlias3(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6. Receives aliasIndex4 and aliasKey4 unchanged and fills aliasSlot4.
     */
    private static String resolveAlias4(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7. Its key is aliasKey5 XOR aliasKeyMask5.
     */
    private static String resolveAlias5(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8. Fills aliasSlot6 from aliasIndex6 and aliasKey6.
     */
    private static String resolveAlias6(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9, the last alias cell. Alias sites occupy cells 2 to 9, so each getAliases slot links
     * separately.
     */
    private static String resolveAlias7(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10. Only getRolePrefix calls it, to build the IllegalArgumentException message for a
     * null role.
     */
    private static String resolveNullRoleMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11. Supplies the LEADER prefix, used only when Rel.getPrefix is absent.
     */
    private static String resolveLeaderPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12. Supplies the OFFICER fallback; its index is ANDed with a mask at the call.
     */
    private static String resolveOfficerPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13. Supplies the MEMBER fallback, with its key XORed with memberPrefixKeyMask.
     */
    private static String resolveMemberPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14. Supplies the RECRUIT fallback, with its index ANDed with recruitPrefixIndexMask.
     */
    private static String resolveRecruitPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15. The shared fallback for every Rel constant not listed in getRolePrefix's switch.
     */
    private static String resolveDefaultPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16. Returns the provider name for getName.
     */
    private static String resolveName(int index, long key) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17. The placeholder formatMessage compares when the text's hash is -1048208649.
     */
    private static String resolveAltTagMatch(int index, long key) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18. Compared when the hash is 43734929.
     */
    private static String resolveRolePrefixMatch(int index, long key) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19. Compared when the hash is 1019495304, with its index ANDed with
     * roleTagMatchIndexMask.
     */
    private static String resolveRoleTagMatch(int index, long key) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20. Compared when the hash is 1279046329.
     */
    private static String resolveTagMatch(int index, long key) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21. Compared when the hash is 1539404893.
     */
    private static String resolveRoleFactionNameMatch(int index, long key) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22. Compared when the hash is 1865091790.
     */
    private static String resolveFactionNameMatch(int index, long key) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23. Compared when the hash is 1865224377.
     */
    private static String resolveRoleNameMatch(int index, long key) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24. Compared when the hash is 1985544482; it is the last of the eight placeholder
     * cells, 17 to 24.
     */
    private static String resolvePowerMatch(int index, long key) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25. The text placed before the upper-cased tag in selector case 0.
     */
    private static String resolveTagPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26. The text placed after the tag in case 0.
     */
    private static String resolveTagSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27. The leading text for case 1.
     */
    private static String resolveAltTagPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28. The trailing text for case 1.
     */
    private static String resolveAltTagSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29. The leading text for case 6, placed before the role prefix.
     */
    private static String resolveRoleTagPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30. The trailing text for case 6.
     */
    private static String resolveRoleTagSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31. The leading text for case 7.
     */
    private static String resolveRoleFactionNamePrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32, the highest index, which is why Linkage.cells has 33 slots.
     */
    private static String resolveRoleFactionNameSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds a linked call site or the error raised while linking it
    private static final class Linkage {
        /**
         * One slot per linked site or handle: slot 0 for the preloaded string, slot 1 for the
         * bootstrap handle, and slots 2 to 32 for the resolve methods. Slots start null and keep
         * only their first stored value.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(33);
        /**
         * The linked CallSite or MethodHandle, depending on the cell; it is null when linking
         * failed.
         */
        final Object value;
        /**
         * Non-null only when linking failed; get rethrows it.
         */
        final LinkageError error;

        /**
         * Each keep call passes either a value with a null error or a null value with an error.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null means the first stored Linkage wins. A losing thread
            // discards its own object and returns the winner, so all threads see one result per
            // cell even if two linked at once.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // Rethrows the same error instance on every call, so a failed cell keeps failing the
            // same way.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap method with the arguments lookup, name and type, and returns the result
         * only after validating it.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // invokeWithArguments adapts the argument array to the handle's parameter types.
                Object made = bootstrap.invokeWithArguments(arguments);
                // A result that is not a CallSite is rejected before the type check would cast it.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType. A mismatch caught here would otherwise
                // fail later at invokeExact.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors, including LinkageErrors, pass through unchanged.
                throw error;
            } catch (Throwable thrown) {
                // Other throwables are wrapped in BootstrapMethodError, itself a LinkageError, so
                // the catch blocks in the resolve methods record them.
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
         * Converts a reflective lookup exception into the LinkageError that a real link failure
         * would raise.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // An existing LinkageError cause is returned as it is, with no new wrapper.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the default, and the checks below replace it for
            // three specific exception types. For example, a NoSuchMethodException with message m
            // becomes a NoSuchMethodError with message m.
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
            // The cause becomes the original's cause when it has one, otherwise the exception
            // itself, so the stack trace is kept.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same unchecked rethrow as sneakyThrow, used by the resolve methods to pass target
         * exceptions through unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
