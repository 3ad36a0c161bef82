/*
 * Pulls three text fields out of a chat message and stores them as tags on a PublicMessageEvent,
 * using texts that are kept as Base64 DES ciphertext and decrypted only when first needed. Class
 * initialization sets the key fields, sizes decodedCache and encodedTable, fills encodedTable
 * through initTextTable and then resolves the six tagText constants, in that order, because every
 * text lookup reads both arrays. Each lookup goes through its own site method, which on first use
 * links a call site with the bootstrap handle and the (int, long)String type, keeps it (or the
 * LinkageError hit while linking) in a CallSiteCache slot, and then invokes it with an index and a
 * seed. Call sites built by bootstrapCallSite target a, where the index picks the encodedTable
 * entry, the seed derives the DES key and the plaintext is cached per index. applyTags is the
 * entry point: parseTags returns three names or null, and applyTags stores each name under its own
 * key.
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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatTagDecoder {
    /**
     * The key fields below are written once in the static block (keyLong51 is written in
     * initTextTable instead) and after that are only read; each text lookup takes one int and one
     * long from them, sometimes first combined with & or ^, and passes them as its index and seed.
     */
    private static int  keyInt1;
    private static long keyLong2;
    private static long keyLong3;
    private static int  keyInt4;
    private static long keyLong5;
    private static int  keyInt6;
    private static int  keyInt7;
    private static long keyLong8;
    private static int  keyInt9;
    private static final String tagText10;
    private static long keyLong11;
    private static int  keyInt12;
    private static int  keyInt13;
    private static long keyLong14;
    private static long keyLong15;
    private static final String tagText16;
    private static long keyLong17;
    private static final String tagText18;
    private static int  keyInt19;
    private static int  keyInt20;
    private static long keyLong21;
    private static long keyLong22;
    private static long keyLong23;
    private static int  keyInt24;
    private static int  keyInt25;
    private static long keyLong26;
    private static int  keyInt27;
    private static long keyLong28;
    private static int  keyInt29;
    private static long keyLong30;
    private static int  keyInt31;
    private static int  keyInt32;
    private static int  keyInt33;
    private static int  keyInt34;
    private static long keyLong35;
    private static long keyLong36;
    private static long keyLong37;
    private static long keyLong38;
    private static int  keyInt39;
    private static int  keyInt40;
    private static long keyLong41;
    private static int  keyInt42;
    private static int  keyInt43;
    private static long keyLong44;
    private static int  keyInt45;
    private static int  keyInt46;
    private static long keyLong47;
    private static long keyLong48;
    private static final String tagText49;
    private static int  keyInt50;
    private static long keyLong51;
    private static long keyLong52;
    /**
     * Set by its declaration initializer rather than in the static block; declaration initializers
     * and static blocks run in textual order during class initialization, so this value is in
     * place before any method can read it.
     */
    private static int  keyInt53 = Integer.reverse(0);
    private static long keyLong54;
    private static long keyLong55;
    private static int  keyInt56;
    private static int  keyInt57;
    private static long keyLong58;
    private static int  keyInt59;
    private static long keyLong60;
    private static long keyLong61;
    private static int  keyInt62;
    private static int  keyInt64;
    private static long keyLong63;
    private static int  keyInt66;
    private static long keyLong65;
    private static long keyLong67;
    private static long keyLong68;
    private static int  keyInt69;
    private static int  keyInt71;
    private static long keyLong72;
    private static int  keyInt73;
    private static long keyLong74;
    private static int  keyInt75;
    private static long keyLong70;
    private static int  keyInt76;
    private static int  keyInt77;
    private static long keyLong78;
    private static long keyLong79;
    private static long keyLong80;
    private static long keyLong81;
    private static int  keyInt82;
    private static int  keyInt83;
    private static int  keyInt84;
    private static final String tagText85;
    private static int  keyInt86;
    private static int  keyInt87;
    private static int  keyInt88;
    private static long keyLong89;
    private static long keyLong90;
    private static int  keyInt93;
    private static int  keyInt94;
    private static int  keyInt95;
    private static long keyLong96;
    private static int  keyInt97;
    private static long keyLong98;
    private static int  keyInt99;
    private static long keyLong100;
    private static long keyLong101;
    private static final String tagText102;
    private static int  keyInt103;
    private static long keyLong104;
    private static int  keyInt105;
    private static int  keyInt106;
    private static long keyLong107;
    private static long keyLong108;
    private static long keyLong109;
    private static long keyLong110;
    private static int  keyInt111;
    private static int  keyInt112;
    private static int  keyInt113;
    private static long keyLong117;
    private static int  keyInt114;
    private static int  keyInt115;
    private static int  keyInt116;
    private static int  keyInt118;
    /**
     * Plaintext per table index, filled lazily by a; a slot stays null until its index is first
     * decrypted. The seed is not part of the cache key, so the first seed used for an index
     * decides the text every later call for that index gets.
     */
    private static String[] decodedCache;
    /**
     * Base64 ciphertext per index, filled by initTextTable; a decodes entry i and decrypts it with
     * a DES key derived from the seed its caller passes.
     */
    private static String[] encodedTable;

    static {
        // Int values come from Integer.reverse, which mirrors the 32 bits, or from x >>> n | x <<
        // -n (also written ~n + 1, which equals -n), a right rotation by n mod 32 because Java
        // masks int shift counts to their low five bits; for example 16 rotated by 34 moves right
        // 2 places and gives 4. A trailing & ~0 ands with all ones and leaves the value unchanged.
        keyInt25 = Integer.reverse(-1);
        // Long values come from Long.reverse, which mirrors all 64 bits; many fields are built
        // from the same source constant, so those fields hold equal values.
        keyLong23 = Long.reverse(-4523889815526289557L);
        keyInt118 = (0 >>> 79 | 0 << ~79 + 1) & ~0;
        keyInt66 = 8 >>> 131 | 8 << ~131 + 1;
        keyLong2 = Long.reverse(-4523889815526289557L);
        keyInt88 = (262144 >>> 114 | 262144 << ~114 + 1) & ~0;
        keyInt50 = 256 >>> 71 | 256 << ~71 + 1;
        keyLong28 = Long.reverse(-4235659439374577813L);
        keyLong35 = Long.reverse(288230376151711744L);
        keyInt103 = (268435456 >>> 27 | 268435456 << -27) & ~0;
        keyInt7 = 24576 >>> 173 | 24576 << ~173 + 1;
        keyInt99 = (-1 >>> 240 | -1 << ~240 + 1) & ~0;
        keyLong47 = Long.reverse(-4523889815526289557L);
        keyInt93 = Integer.reverse(536870912);
        keyLong30 = Long.reverse(-4235659439374577813L);
        keyLong5 = Long.reverse(288230376151711744L);
        keyInt97 = 1073741825 >>> 254 | 1073741825 << -254;
        keyLong14 = Long.reverse(-4523889815526289557L);
        keyInt39 = (201326592 >>> 153 | 201326592 << -153) & ~0;
        keyLong98 = Long.reverse(-4523889815526289557L);
        keyInt64 = Integer.reverse(-536870912);
        keyLong79 = Long.reverse(-4235659439374577813L);
        keyLong60 = Long.reverse(288230376151711744L);
        keyInt82 = 33554432 >>> 150 | 33554432 << -150;
        keyInt43 = -1 >>> 222 | -1 << ~222 + 1;
        keyLong63 = Long.reverse(-4523889815526289557L);
        keyInt40 = Integer.reverse(-1879048192);
        keyLong15 = Long.reverse(-4523889815526289557L);
        keyInt45 = (10240 >>> 42 | 10240 << ~42 + 1) & ~0;
        keyLong107 = Long.reverse(-4523889815526289557L);
        keyInt77 = (22 >>> 193 | 22 << ~193 + 1) & ~0;
        keyLong78 = Long.reverse(-4235659439374577813L);
        keyLong17 = Long.reverse(288230376151711744L);
        keyInt29 = 1966080 >>> 175 | 1966080 << ~175 + 1;
        keyInt6 = 0 >>> 177 | 0 << -177;
        keyInt111 = (1024 >>> 202 | 1024 << ~202 + 1) & ~0;
        keyInt4 = (98304 >>> 13 | 98304 << -13) & ~0;
        keyLong8 = Long.reverse(-4235659439374577813L);
        keyLong68 = Long.reverse(288230376151711744L);
        keyInt24 = 0 >>> 151 | 0 << ~151 + 1;
        keyInt87 = 0 >>> 5 | 0 << -5;
        keyInt114 = Integer.reverse(-1342177280);
        keyLong58 = Long.reverse(-4235659439374577813L);
        keyLong44 = Long.reverse(288230376151711744L);
        keyInt31 = Integer.reverse(1879048192);
        keyInt46 = -1 >>> 61 | -1 << ~61 + 1;
        keyLong72 = Long.reverse(-4523889815526289557L);
        keyInt12 = 60 >>> 162 | 60 << -162;
        keyLong22 = Long.reverse(-4523889815526289557L);
        keyInt86 = (33554432 >>> 121 | 33554432 << ~121 + 1) & ~0;
        keyInt73 = Integer.reverse(Integer.MIN_VALUE);
        keyInt116 = 24576 >>> 237 | 24576 << -237;
        keyInt32 = 0 >>> 146 | 0 << -146;
        keyInt33 = 1048576 >>> 144 | 1048576 << ~144 + 1;
        keyInt84 = Integer.reverse(-1);
        keyLong104 = Long.reverse(-4523889815526289557L);
        keyInt59 = 17408 >>> 202 | 17408 << -202;
        keyLong48 = Long.reverse(-4235659439374577813L);
        keyLong11 = Long.reverse(288230376151711744L);
        keyInt106 = 301989888 >>> 184 | 301989888 << ~184 + 1;
        keyInt113 = -1 >>> 22 | -1 << -22;
        keyLong21 = Long.reverse(-4523889815526289557L);
        keyInt57 = 4864 >>> 232 | 4864 << ~232 + 1;
        keyLong101 = Long.reverse(-4235659439374577813L);
        keyLong74 = Long.reverse(288230376151711744L);
        keyInt56 = (1 >>> 192 | 1 << -192) & ~0;
        keyInt95 = Integer.reverse(671088640);
        keyLong70 = Long.reverse(-4523889815526289557L);
        keyInt94 = (704643072 >>> 153 | 704643072 << -153) & ~0;
        keyLong90 = Long.reverse(-4523889815526289557L);
        keyInt19 = Integer.reverse(1744830464);
        keyLong81 = Long.reverse(-4235659439374577813L);
        keyLong89 = Long.reverse(288230376151711744L);
        keyInt69 = Integer.reverse(-402653184);
        keyInt71 = (-1 >>> 209 | -1 << -209) & ~0;
        keyLong96 = Long.reverse(-4523889815526289557L);
        keyInt83 = 32 >>> 36 | 32 << ~36 + 1;
        keyInt9 = Integer.reverse(402653184);
        keyLong38 = Long.reverse(-4235659439374577813L);
        keyLong54 = Long.reverse(288230376151711744L);
        keyInt105 = (-1879048191 >>> 124 | -1879048191 << -124) & ~0;
        keyLong41 = Long.reverse(-4235659439374577813L);
        keyLong67 = Long.reverse(288230376151711744L);
        keyInt1 = (104 >>> 162 | 104 << -162) & ~0;
        keyLong3 = Long.reverse(-4235659439374577813L);
        keyLong36 = Long.reverse(288230376151711744L);
        keyInt112 = 113246208 >>> 54 | 113246208 << -54;
        keyLong117 = Long.reverse(-4235659439374577813L);
        keyLong108 = Long.reverse(288230376151711744L);
        keyInt62 = (268435457 >>> 59 | 268435457 << -59) & ~0;
        keyInt75 = (272 >>> 195 | 272 << -195) & ~0;
        keyInt115 = Integer.reverse(939524096);
        keyLong110 = Long.reverse(-4523889815526289557L);
        keyInt13 = -402653184 >>> 219 | -402653184 << -219;
        keyInt34 = Integer.reverse(-1);
        keyLong26 = Long.reverse(-4523889815526289557L);
        keyInt27 = 7680 >>> 168 | 7680 << ~168 + 1;
        keyLong100 = Long.reverse(-4235659439374577813L);
        keyLong55 = Long.reverse(288230376151711744L);
        keyInt42 = Integer.reverse(-134217728);
        keyLong109 = Long.reverse(-4235659439374577813L);
        keyLong52 = Long.reverse(288230376151711744L);
        keyInt20 = (2048 >>> 230 | 2048 << -230) & ~0;
        keyLong37 = Long.reverse(-4235659439374577813L);
        keyLong65 = Long.reverse(288230376151711744L);
        keyInt76 = (135168 >>> 44 | 135168 << ~44 + 1) & ~0;
        keyLong61 = Long.reverse(-4235659439374577813L);
        keyLong80 = Long.reverse(288230376151711744L);
        // Both arrays must exist before initTextTable writes encodedTable and before the six
        // siteText calls below, whose lookups read both arrays; moving these lines later would
        // throw NullPointerException during class initialization.
        decodedCache = new String[keyInt62];
        encodedTable = new String[keyInt75];
        // Any failure inside is rethrown as is; an unchecked exception thrown here surfaces as
        // ExceptionInInitializerError, and every later use of the class then fails with
        // NoClassDefFoundError.
        initTextTable();
        // Each static final text is resolved exactly once, here, through its own siteText method
        // and cache slot; some arguments are combined with & or ^ first, so the values passed are
        // not always raw fields. Java requires these finals to be assigned in the initializer,
        // which is why they sit at the end of the block.
        tagText10  = siteText0(keyInt115, keyLong110);
        tagText18  = siteText1(keyInt13 & keyInt34, keyLong26);
        tagText85  = siteText2(keyInt27, keyLong100 ^ keyLong55);
        tagText102 = siteText3(keyInt42, keyLong109 ^ keyLong52);
        tagText49  = siteText4(keyInt20, keyLong37 ^ keyLong65);
        tagText16  = siteText5(keyInt76, keyLong61 ^ keyLong80);
    }

    /**
     * Derives a 64-bit key, turns it into a DES key, initialises a decrypting Cipher, then stores
     * one Base64 string per encodedTable slot, each returned by a helper that takes a string, a
     * byte and an int.
     */
    private static void initTextTable() {
        try {
            keyLong51 = -2958247620401173341L;
            // The key is the stored long XORed with a fixed mask; a applies the same mask, plus
            // 0x20, to the seed it receives.
            long key = keyLong51 ^ 0x5707fc5e9de452daL;
            Cipher cipher = Cipher.getInstance(new String(new byte[] { }, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] { }, StandardCharsets.UTF_8));
            // DESKeySpec reads the first 8 bytes of its array as the key, so the long is split
            // big-endian: byte 0 is the top 8 bits and byte i comes from shifting left i*8 and
            // then right 56; for 0x1122334455667788 and i = 2 that is 0x3344556677880000 >>> 56 =
            // 0x33.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i=1; i<8; i++) {
                keyBytes[i] = (byte) (int) (key << i*8 >>> 56);
            }
            // Failures from getInstance, generateSecret or init are not handled here; they reach
            // the outer catch and leave through rethrow.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int loopMax = 1;
            // The switch picks one block of table writes per loopCounter value; each block writes
            // from slot 0 upward, so a block run after another overwrites the slots both of them
            // touch.
            for (int loopCounter = 0; loopCounter < loopMax; loopCounter++) {
                switch (loopCounter) {
                    case 0:
                        // Slot order matters: a reads an entry by the integer index its caller
                        // passes, so moving an entry to another slot changes which text every
                        // lookup with that index returns.
                        encodedTable[0] = StringDecoderE3.decode("", (byte) 27, 65);
                        encodedTable[1] = DecoderSeven.unmask("", (byte) 27, 67);
                        encodedTable[2] = ChatCommands.unmask("", (byte) 27, 67);
                        encodedTable[3] = StringDecoder4Helper.unscramble("", (byte) 27, 68);
                        encodedTable[4] = ErrorMessages.decrypt("", (byte) 27, 66);
                        encodedTable[5] = StringDecoderC.restore("", (byte) 27, 70);
                        encodedTable[6] = StringDecoder10Helper3.decode("", (byte) 27, 65);
                        encodedTable[7] = StringDecoder12Helper3.unscramble("", (byte) 27, 68);
                        encodedTable[8] = ChatMotd.restore("", (byte) 27, 70);
                        encodedTable[9] = StringDecoderEHelper.decrypt("", (byte) 27, 66);
                        encodedTable[10] = ByteStringDecoder.unmask("", (byte) 27, 67);
                        encodedTable[11] = StringDecoderC.reveal("", (byte) 27, 69);
                        encodedTable[12] = StringDecoder10Helper3.restore("", (byte) 27, 70);
                        encodedTable[13] = StringDecoder12Helper3.reveal("", (byte) 27, 69);
                        encodedTable[14] = ByteStringDecoder.decode("", (byte) 27, 65);
                        encodedTable[15] = StringDecoderC.decode("", (byte) 27, 65);
                        encodedTable[16] = StringDecoderC.decode("", (byte) 27, 65);
                        encodedTable[17] = ByteStringDecoderA.decode("", (byte) 27, 65);
                        encodedTable[18] = ByteStringDecoder.reveal("", (byte) 27, 69);
                        encodedTable[19] = StringDecoder05.unscramble("", (byte) 27, 68);
                        encodedTable[20] = ErrorMessages.unscramble("", (byte) 27, 68);
                        encodedTable[21] = ErrorMessages.restore("", (byte) 27, 70);
                        encodedTable[22] = Base64Decoder.unmask("", (byte) 27, 67);
                        encodedTable[23] = BaseComponentDecoder.unscramble("", (byte) 27, 68);
                        encodedTable[24] = BaseComponentDecoder.decrypt("", (byte) 27, 66);
                        encodedTable[25] = StringDecoderE3.restore("", (byte) 27, 70);
                        encodedTable[26] = ChatStringsC.restore("", (byte) 27, 70);
                        encodedTable[27] = StringDecoder22.unmask("", (byte) 27, 67);
                        encodedTable[28] = XorStringDecoder.restore("", (byte) 27, 70);
                        encodedTable[29] = StringDecoder22.unmask("", (byte) 27, 67);
                        encodedTable[30] = StringDecoder12Helper3.decode("", (byte) 27, 65);
                        encodedTable[31] = Base64Decoder.decode("", (byte) 27, 65);
                        encodedTable[32] = LookupMessages.decrypt("", (byte) 27, 66);
                        encodedTable[33] = StringDecoderC.unscramble("", (byte) 27, 68);
                    break;
                    case 1:
                        encodedTable[0] = StringDecoder05.decrypt("", (byte) 27, 66);
                        encodedTable[1] = StringDecoderC.restore("", (byte) 27, 70);
                        encodedTable[2] = BaseComponentDecoder.decrypt("", (byte) 27, 66);
                        encodedTable[3] = BaseComponentDecoder.decrypt("", (byte) 27, 66);
                        encodedTable[4] = StringDecoderC.unmask("", (byte) 27, 67);
                        encodedTable[5] = ChatStringDecoderH.unscramble("", (byte) 27, 68);
                        encodedTable[6] = StringDecoderA.decode("", (byte) 27, 65);
                        encodedTable[7] = StringDecoder12Helper3.decrypt("", (byte) 27, 66);
                        encodedTable[8] = XorStringDecoder.decode("", (byte) 27, 65);
                        encodedTable[9] = ChatStringDecoderB.restore("", (byte) 27, 70);
                        encodedTable[10] = ChatCommands.decode("", (byte) 27, 65);
                        encodedTable[11] = StringDecoder05.restore("", (byte) 27, 70);
                        encodedTable[12] = Base64Decoder.unscramble("", (byte) 27, 68);
                        encodedTable[13] = DecoderSeven.restore("", (byte) 27, 70);
                        encodedTable[14] = XorStringDecoder.unscramble("", (byte) 27, 68);
                        encodedTable[15] = ByteStringDecoder.reveal("", (byte) 27, 69);
                        encodedTable[16] = StringDecoderThirteen.reveal("", (byte) 27, 69);
                        encodedTable[17] = ChatStringsC.decrypt("", (byte) 27, 66);
                        encodedTable[18] = ErrorMessages.reveal("", (byte) 27, 69);
                        encodedTable[19] = ChatStringDecoderB.unscramble("", (byte) 27, 68);
                        encodedTable[20] = ChatMotd.reveal("", (byte) 27, 69);
                        encodedTable[21] = StringDecoderThirteen.unmask("", (byte) 27, 67);
                        encodedTable[22] = LookupMessages.reveal("", (byte) 27, 69);
                        encodedTable[23] = ChatStringDecoderH.decode("", (byte) 27, 65);
                        encodedTable[24] = StringDecoder22.restore("", (byte) 27, 70);
                        encodedTable[25] = StringDecoderC.decode("", (byte) 27, 65);
                        encodedTable[26] = MaskStringDecoder.decode("", (byte) 27, 65);
                        encodedTable[27] = MaskStringDecoder.restore("", (byte) 27, 70);
                        encodedTable[28] = ObfuscatedStringsHelper.decrypt("", (byte) 27, 66);
                        encodedTable[29] = StringDecoderThirteen.unmask("", (byte) 27, 67);
                        encodedTable[30] = StringDecoderE3.decrypt("", (byte) 27, 66);
                        encodedTable[31] = ByteStringDecoderF.restore("", (byte) 27, 70);
                        encodedTable[32] = StringDecoderH.reveal("", (byte) 27, 69);
                        encodedTable[33] = DecoderSeven.restore("", (byte) 27, 70);
                    break;
                    case 2:
                        encodedTable[0] = StringDecoder4Helper.decode("", (byte) 27, 65);
                    break;
                    case 4:
                        encodedTable[0] = StringDecoderE2.unscramble("", (byte) 27, 68);
                    break;
                }
            }
        } catch (Throwable throwable) {
            // rethrow lets checked exceptions leave this method without a throws clause; writing
            // throw in front tells the compiler the catch block always ends abruptly.
            throw rethrow(throwable);
        }
    }

    // Resolved by name ("a") from the bootstrap method, so the name must stay.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key is the seed XORed with 0x20 and then with the mask that initTextTable also uses;
        // it is split into DES key bytes below just as in initTextTable.
        long key = seed ^ 0x20L ^ 0x5707fc5e9de452daL;
        // Only the first call for an index decrypts. There is no locking, so two threads that find
        // the same slot empty may both decrypt and both store, and the later write replaces the
        // earlier one.
        if (decodedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            // getInstance throws checked exceptions this method does not declare, so they are
            // caught here and replaced by a RuntimeException whose message comes from a helper.
            try {
                cipher = Cipher.getInstance(new String(new byte[] { }, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] { }, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(ByteStringDecoderF.reveal("", (byte) 13, 69));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int k=1; k<8; k++) {
                keyBytes[k] = (byte) (int) (key << k*8 >>> 56);
            }
            // Failures from generateSecret, init or doFinal are not caught and leave through the
            // throws clause; the cache slot then stays null, so a later call for the same index
            // tries again.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64 decoding throws IllegalArgumentException on malformed input, and doFinal
            // throws BadPaddingException or IllegalBlockSizeException on ciphertext that does not
            // decrypt cleanly; the decrypted bytes are read as UTF-8 and cached.
            decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedTable[index])), StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    /**
     * Finds the static method with the one-byte name, using a type parsed from a descriptor
     * string, adapts it with asType to the type the call site asked for and wraps it in a
     * MutableCallSite; asType throws WrongMethodTypeException when the two types cannot be
     * converted.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(
                    lookup.findStatic(
                            ChatTagDecoder.class,
                            new String(new byte[] { 'a' }, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(ByteStringDecoderF.decode("", (byte) 89, 65), ChatTagDecoder.class.getClassLoader()))
                    .asType(type)
            );
        } catch (Exception e) {
            // Any lookup or conversion failure becomes a RuntimeException whose message joins
            // helper-built text with the requested name and type; the original exception is kept
            // as the cause.
            throw new RuntimeException(MaskStringDecoder.restore("", (byte) 89, 70) + name + StringDecoderC.unmask("", (byte) 89, 67) + type.toString(), e);
        }
    }

    /**
     * Changes the given event in place and returns the same object. When parseTags returns null
     * nothing is set and the event comes back untouched; otherwise three keys resolved through
     * textSite6 to textSite8 receive the parsed values taken at indexes held in key fields.
     */
    public static PublicMessageEvent applyTags(PublicMessageEvent event, String message) {
        String[] tags = parseTags(message);
        if (tags != null) {
            // The indexes read from tags here must match the slots parseTags fills in its result
            // array, or a tag gets the wrong value or the read throws
            // ArrayIndexOutOfBoundsException.
            event.setTag(textSite6(keyInt53 & keyInt25, keyLong23), tags[keyInt118]);
            event.setTag(textSite7(keyInt66, keyLong2), tags[keyInt88]);
            event.setTag(textSite8(keyInt50, keyLong28 ^ keyLong35), tags[keyInt103]);
        }
        return event;
    }

    /**
     * Starts from three default names and overwrites the rank and user when the message carries
     * the expected markers, the chat name only when enough pieces are found. Returns null only
     * when both entry texts are present but neither firstTag marker is; when the entry check
     * fails, the defaults still pass through the mapping below and a non-null array is returned.
     * message must be non-null, since contains is called on it.
     */
    @Nullable
    private static String[] parseTags(String message) {
        // Each default is a resolved text and is kept unless the scan below finds the delimiter
        // char.
        String rankName = textSite9(keyInt7 & keyInt99, keyLong47);
        String userName = textSite10(keyInt93, keyLong30 ^ keyLong5);
        String chatName = textSite11(keyInt97, keyLong14);
        // Both texts must appear, anywhere and in any order, before any parsing is tried; contains
        // compares literally, not as a pattern.
        if (message.contains(textSite12(keyInt39, keyLong98)) && message.contains(textSite13(keyInt64, keyLong79 ^ keyLong60))) {
            String firstTag;
            // The first marker found wins; firstTag is then set to a separately resolved text,
            // which the code does not require to equal the marker just tested.
            if (message.contains(textSite14(keyInt82 & keyInt43, keyLong63))) {
                firstTag = textSite15(keyInt40, keyLong15);
            } else {
                // Checked only when the first marker is absent; failing this too ends parsing with
                // null.
                if (message.contains(textSite16(keyInt45, keyLong107))) {
                    firstTag = textSite17(keyInt77, keyLong78 ^ keyLong17);
                } else {
                    return null;
                }
            }
            // If firstTag does not occur, indexOf gives -1 and the loop below is skipped, so all
            // three defaults are kept.
            int firstTagIndex = message.indexOf(firstTag);
            // Walks backwards one char at a time, starting at the first occurrence of firstTag
            // itself, until it finds the char whose code equals keyInt29; if it passes index 0
            // without a match the defaults stay.
            while (firstTagIndex >= 0) {
                if (message.charAt(firstTagIndex) == keyInt29) {
                    // The rank is the text from offset keyInt6 up to, but not including, the
                    // matched char; substring throws StringIndexOutOfBoundsException if that start
                    // lies past the match.
                    rankName = message.substring(keyInt6, firstTagIndex);
                    // The text after the match, skipping keyInt111 chars, is split by one
                    // separator, one piece is kept, and that piece is split again by firstTag.
                    // String.split treats both arguments as regular expressions, so regex
                    // metacharacters in them act as pattern syntax, and trailing empty pieces are
                    // dropped.
                    String[] split = message.substring(firstTagIndex + keyInt111).split(textSite18(keyInt4, keyLong8 ^ keyLong68))[keyInt24].split(firstTag);
                    // split can return an empty array when the piece holds nothing but separator
                    // matches; for example "xx".split("x") has length 0, so this check guards the
                    // read below.
                    if (split.length > 0) {
                        // replace works literally: every firstTag left in the piece is swapped for
                        // one text, then every occurrence of a second text is swapped for a third.
                        userName = split[keyInt87]
                                .replace(firstTag, textSite21(keyInt114, keyLong58 ^ keyLong44))
                                .replace(textSite19(keyInt31 & keyInt46, keyLong72), textSite20(keyInt12, keyLong22));
                        // The chat name is only taken when the split produced more than keyInt86
                        // pieces; otherwise the default chat name remains.
                        if (split.length > keyInt86) {
                            chatName = split[keyInt73];
                        }
                    }
                    // Stops at the first matching char found scanning backwards, which is the
                    // nearest one at or before firstTag.
                    break;
                }
                // Moving down one position; once the index reaches -1 the loop condition ends the
                // scan.
                firstTagIndex--;
            }
        }
        // Each name that equals a given text is replaced whole by another text; otherwise every
        // occurrence of one text inside it is replaced by another. applyTags reads this array at
        // its own key-field indexes, so the slot indexes here and there must agree.
        String[] result = new String[keyInt116];
        result[keyInt32] = rankName.equals(textSite22(keyInt33 & keyInt84, keyLong104))
                ? textSite23(keyInt59, keyLong48 ^ keyLong11)
                : rankName.replace(textSite24(keyInt106 & keyInt113, keyLong21), textSite25(keyInt57, keyLong101 ^ keyLong74));
        result[keyInt56] = userName.equals(textSite26(keyInt95, keyLong70))
                ? textSite27(keyInt94, keyLong90)
                : userName.replace(textSite28(keyInt19, keyLong81 ^ keyLong89), textSite29(keyInt69 & keyInt71, keyLong96));
        result[keyInt83] = chatName.equals(textSite30(keyInt9, keyLong38 ^ keyLong54))
                ? textSite31(keyInt105, keyLong41 ^ keyLong67)
                : chatName.replace(textSite32(keyInt1, keyLong3 ^ keyLong36), textSite33(keyInt112, keyLong117 ^ keyLong108));
        return result;
    }

    /**
     * Generic throw helper: T is inferred as an unchecked type at the call site, so any Throwable,
     * checked or not, is thrown unchanged without wrapping. It never returns; the RuntimeException
     * return type only lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    /**
     * Links the lookup in cache slot 0 on first call, using the bootstrap handle, this class's
     * lookup, an empty name and the textType type, then stores the site. A LinkageError is stored
     * too, so every later call rethrows that same error instead of trying to link again. Used
     * once, for tagText10.
     */
    private static String siteText0(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(0);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type, so the String cast and the
            // primitive argument types must match textType or WrongMethodTypeException is thrown;
            // anything the target throws passes through unchanged via pass.
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Resolves the bootstrap handle once and keeps it in slot 1, shared by every text site. A
     * reflective failure is first turned into the matching LinkageError by failure, so a failed
     * lookup is stored and rethrown by every later call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cached = CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatTagDecoder.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                cached = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(1, null, e);
            }
        }
        return (MethodHandle) cached.get();
    }

    /**
     * Same shape as bootstrapCallSite's signature, (Lookup, String, MethodType)Object; findStatic
     * requires an exact type match, so the return type is Object rather than CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] types = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, types);
    }

    /**
     * The (int, long)String type every text site is linked with and invoked with, the same
     * parameter shape as a; CallSiteCache.site compares the new site's target type against it.
     */
    private static MethodType textType() {
        Class<?>[] types = { int.class, long.class };
        return MethodType.methodType(String.class, types);
    }

    /**
     * Same pattern as siteText0 in slot 2; each site method owns one distinct slot, and two
     * methods sharing a slot would reuse each other's call site. Used once, for tagText18.
     */
    private static String siteText1(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(2);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 3; used once during class initialization, for tagText85.
     */
    private static String siteText2(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(3);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 4; used once during class initialization, for tagText102.
     */
    private static String siteText3(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(4);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 5; used once during class initialization, for tagText49.
     */
    private static String siteText4(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(5);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 6; used once during class initialization, for tagText16, the last of the static texts.
     */
    private static String siteText5(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(6);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 7; resolves the first tag key in applyTags, run once per call once the slot is linked.
     */
    private static String textSite6(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(7);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 8; resolves the second tag key in applyTags.
     */
    private static String textSite7(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(8);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 9; resolves the third tag key in applyTags.
     */
    private static String textSite8(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(9);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 10; resolves the default rank name at the start of parseTags.
     */
    private static String textSite9(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(10);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 11; resolves the default user name.
     */
    private static String textSite10(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(11);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(11, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 12; resolves the default chat name.
     */
    private static String textSite11(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(12);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 13; the first of the two texts that must both appear before parsing starts.
     */
    private static String textSite12(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(13);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(13, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 14; the second of the two required texts.
     */
    private static String textSite13(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(14);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(14, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 15; the marker whose presence makes textSite15 the firstTag.
     */
    private static String textSite14(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(15);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(15, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 16; the firstTag used when the textSite14 marker is present.
     */
    private static String textSite15(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(16);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(16, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 17; the fallback marker tested when the textSite14 marker is absent.
     */
    private static String textSite16(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(17);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(17, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 18; the firstTag used with the fallback marker.
     */
    private static String textSite17(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(18);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(18, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 19; the separator passed to split, so its text is read as a regular expression.
     */
    private static String textSite18(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(19);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(19, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(19, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 20; the text replaced in the user name after firstTag is swapped out.
     */
    private static String textSite19(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(20);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(20, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(20, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 21; the replacement for the textSite19 text in the user name.
     */
    private static String textSite20(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(21);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(21, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(21, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 22; the text that stands in for each firstTag left in the user name.
     */
    private static String textSite21(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(22);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(22, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(22, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 23; the rank value that is replaced whole rather than edited.
     */
    private static String textSite22(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(23);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(23, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(23, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 24; the whole-value substitute for that rank.
     */
    private static String textSite23(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(24);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(24, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(24, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 25; the text replaced inside any other rank.
     */
    private static String textSite24(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(25);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(25, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(25, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 26; its replacement inside the rank.
     */
    private static String textSite25(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(26);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(26, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(26, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 27; the user value that is replaced whole.
     */
    private static String textSite26(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(27);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(27, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(27, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 28; the whole-value substitute for that user name.
     */
    private static String textSite27(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(28);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(28, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(28, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 29; the text replaced inside any other user name.
     */
    private static String textSite28(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(29);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(29, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(29, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 30; its replacement inside the user name.
     */
    private static String textSite29(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(30);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(30, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(30, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 31; the chat value that is replaced whole.
     */
    private static String textSite30(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(31);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(31, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(31, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 32; the whole-value substitute for that chat name.
     */
    private static String textSite31(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(32);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(32, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(32, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 33; the text replaced inside any other chat name.
     */
    private static String textSite32(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(33);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(33, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(33, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 34, the last slot of cells; its replacement inside the chat name.
     */
    private static String textSite33(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(34);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(34, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(34, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Holds either a linked value or the LinkageError hit while linking it, one per slot of cells;
     * get returns the value or throws the stored error, so a failure is remembered rather than
     * retried.
     */
    private static final class CallSiteCache {
        /**
         * 35 slots: 0 for siteText0, 1 for the bootstrap handle, 2 to 34 for siteText1 through
         * textSite33; adding a site needs a new slot number and a larger array.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(35);
        /**
         * Each keep call in this class passes either a value with a null error or a null value
         * with an error.
         */
        final Object value;
        final LinkageError error;
        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * compareAndSet writes only into an empty slot, so when threads race the first stored
         * entry wins and every caller gets that entry back, even a caller whose own value lost.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }
        /**
         * A stored error is thrown again on each call, unwrapped, so callers see the same
         * LinkageError object every time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
        /**
         * Invokes the bootstrap with (lookup, name, type), then checks that the result is a
         * CallSite whose target type equals args[2]. ClassCastException and
         * WrongMethodTypeException are not Errors, so like any other non-Error they are wrapped in
         * BootstrapMethodError; Errors thrown by the bootstrap pass through unchanged.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the MethodType the site methods pass, textType(), so a target adapted
                // to any other type is rejected here.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        /**
         * Checks that the bootstrap takes at least two parameters with a Lookup first, invokes it,
         * then passes the result through identity for the class in args[2], which throws
         * ClassCastException when the result is not of that class; that exception is wrapped in
         * BootstrapMethodError like any non-Error.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        /**
         * Maps a reflective exception to a LinkageError: a LinkageError cause is returned as is;
         * otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to
         * IllegalAccessError, NoSuchMethodError and NoSuchFieldError, and anything else to
         * IncompatibleClassChangeError, keeping the message.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The cause is set to the exception's own cause when it has one, else to the exception
            // itself, so the stack trace still leads back to the reflective failure; initCause
            // works here because each new error was built without a cause.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }
        /**
         * Same throw helper as rethrow, used by the site methods so the Throwable from invokeExact
         * leaves them unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
