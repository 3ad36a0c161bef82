/*
 * Extracts three tag strings from a chat message and stores them on a PublicMessageEvent. Every
 * literal it searches for, splits on or substitutes comes from a table of encrypted strings, not
 * from source text. Class initialization fills encryptedStrings with Base64 text. Each stringSiteN
 * method turns an (int, long) pair built from the seed fields into a String: it links a CallSite
 * once per slot and then invokes that site's target. a(int, long) derives a DES key from the long,
 * decrypts the entry at the int index and memoizes it in decryptedCache. applyTags is the entry
 * point: it runs parseTags and copies the three results onto the event under three decrypted tag
 * names.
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

public class ChatTagParser {

    /**
     * Each long seed is Long.reverse of one of three constants and is fixed at class
     * initialization. Apart from seedLong23, these seeds are only read, as the key argument of a
     * stringSiteN call, either alone or XORed in pairs.
     */
    private static long seedLong01 = Long.reverse(7088958166722855454L);

    /**
     * Java masks an int shift count to its low five bits, and ~n + 1 equals -n. So x >>> n | x <<
     * ~n + 1 is Integer.rotateRight(x, n) with n taken mod 32, and the count 34 here acts as 2.
     */
    private static int seedInt01 = 116 >>> 34 | 116 << ~34 + 1;

    /**
     * Sizes encryptedStrings. The count 159 is 31 mod 32, so 17 is rotated right by 31, which is
     * left by 1, giving 34. That is exactly enough for the static block's writes to indices 0
     * through 33.
     */
    private static int seedInt02 = 17 >>> 159 | 17 << -159;

    /**
     * ANDing with ~0 means ANDing with all ones, which leaves the rotated value unchanged; the
     * same holds wherever this suffix appears.
     */
    private static int seedInt03 = (2621440 >>> 113 | 2621440 << -113) & ~0;

    private static long seedLong02 = Long.reverse(7088958166722855454L);

    private static long seedLong03 = Long.reverse(-8907827709697146338L);

    private static int seedInt04 = (14680064 >>> 245 | 14680064 << ~245 + 1) & ~0;

    private static long seedLong04 = Long.reverse(-8907827709697146338L);

    private static int seedInt05 = (18874368 >>> 53 | 18874368 << -53) & ~0;

    private static long seedLong05 = Long.reverse(-8907827709697146338L);

    private static long seedLong06 = Long.reverse(-8907827709697146338L);

    private static long seedLong07 = Long.reverse(-1873497444986126336L);

    private static long seedLong08 = Long.reverse(-8907827709697146338L);

    private static long seedLong09 = Long.reverse(-8907827709697146338L);

    /**
     * Integer.reverse(-1) is still -1, so seeds built this way act as all-ones masks. Wherever one
     * is ANDed with another seed, as in seedInt22 & seedInt06, the result is just the other seed.
     */
    private static int seedInt06 = Integer.reverse(-1);

    private static long seedLong10 = Long.reverse(7088958166722855454L);

    private static long seedLong11 = Long.reverse(-8907827709697146338L);

    private static int seedInt07 = Integer.reverse(-2013265920);

    private static int seedInt08 = Integer.reverse(2013265920);

    private static long seedLong12 = Long.reverse(-8907827709697146338L);

    private static int seedInt09 = (6 >>> 190 | 6 << ~190 + 1) & ~0;

    private static int seedInt10 = Integer.reverse(1073741824);

    /**
     * Integer.reverse(0) is 0. This seed is the index given to stringSite31, whose string names
     * the first tag in applyTags.
     */
    private static int seedInt11 = Integer.reverse(0);

    /**
     * Rotating 0 by any count yields 0, so this seed makes parseTags take cases from the very
     * start of the message.
     */
    private static int seedInt12 = 0 >>> 123 | 0 << ~123 + 1;

    /**
     * Also 0 by the same rule; parseTags uses it as the index of the first result slot.
     */
    private static int seedInt13 = 0 >>> 147 | 0 << -147;

    private static long seedLong13 = Long.reverse(-1873497444986126336L);

    private static int seedInt14 = Integer.reverse(-1073741824);

    private static long seedLong14 = Long.reverse(-8907827709697146338L);

    private static long seedLong15 = Long.reverse(-1873497444986126336L);

    private static long seedLong16 = Long.reverse(-8907827709697146338L);

    private static long seedLong17 = Long.reverse(7088958166722855454L);

    /**
     * Rotating -1 leaves it -1, so this is another all-ones mask, here applied to seedInt55 in
     * parseTags.
     */
    private static int seedInt15 = -1 >>> 22 | -1 << -22;

    private static int seedInt16 = 368 >>> 100 | 368 << -100;

    private static int seedInt17 = Integer.reverse(0);

    /**
     * Worked rotation: the count 16 gives 65536 >>> 16 = 1, while 65536 << 16 overflows to 0. The
     * seed is therefore 1, and applyTags reads the second parsed tag with it.
     */
    private static int seedInt18 = (65536 >>> 16 | 65536 << ~16 + 1) & ~0;

    private static int seedInt19 = Integer.reverse(1476395008);

    private static int seedInt20 = (7340032 >>> 82 | 7340032 << -82) & ~0;

    private static int seedInt21 = Integer.reverse(-1);

    private static int seedInt22 = Integer.reverse(805306368);

    private static int seedInt23 = (41943040 >>> 247 | 41943040 << -247) & ~0;

    private static long seedLong18 = Long.reverse(-8907827709697146338L);

    private static int seedInt24 = Integer.reverse(-1);

    private static int seedInt25 = 224 >>> 228 | 224 << -228;

    private static int seedInt26 = Integer.reverse(1073741824);

    private static long seedLong19 = Long.reverse(-8907827709697146338L);

    private static int seedInt27 = (0 >>> 36 | 0 << ~36 + 1) & ~0;

    private static int seedInt28 = (1 >>> 61 | 1 << ~61 + 1) & ~0;

    private static long seedLong20 = Long.reverse(-1873497444986126336L);

    private static int seedInt29 = Integer.reverse(536870912);

    private static long seedLong21 = Long.reverse(7088958166722855454L);

    private static long seedLong22 = Long.reverse(-8907827709697146338L);

    private static int seedInt30 = Integer.reverse(-1073741824);

    private static int seedInt31 = (1920 >>> 39 | 1920 << -39) & ~0;

    private static int seedInt32 = Integer.reverse(-134217728);

    private static int seedInt33 = Integer.reverse(-1342177280);

    /**
     * Has no initializer, so it is 0 until the static block assigns it. It is read only once,
     * right after that assignment, to form the block's key.
     */
    private static long seedLong23;

    private static int seedInt34 = (0 >>> 156 | 0 << ~156 + 1) & ~0;

    private static long seedLong24 = Long.reverse(7088958166722855454L);

    private static long seedLong25 = Long.reverse(7088958166722855454L);

    private static long seedLong26 = Long.reverse(-1873497444986126336L);

    private static int seedInt35 = 369098752 >>> 216 | 369098752 << -216;

    private static int seedInt36 = Integer.reverse(-939524096);

    private static int seedInt37 = Integer.reverse(1207959552);

    private static int seedInt38 = Integer.reverse(1006632960);

    private static long seedLong27 = Long.reverse(-1873497444986126336L);

    private static long seedLong28 = Long.reverse(7088958166722855454L);

    private static long seedLong29 = Long.reverse(-8907827709697146338L);

    private static long seedLong30 = Long.reverse(-1873497444986126336L);

    private static long seedLong31 = Long.reverse(-1873497444986126336L);

    /**
     * Reversing Integer.MIN_VALUE moves bit 31 to bit 0, giving 1; parseTags uses it as the index
     * of the second result slot.
     */
    private static int seedInt39 = Integer.reverse(Integer.MIN_VALUE);

    private static int seedInt40 = Integer.reverse(134217728);

    private static int seedInt41 = Integer.reverse(-1);

    private static long seedLong32 = Long.reverse(-8907827709697146338L);

    private static int seedInt42 = Integer.reverse(1610612736);

    private static int seedInt43 = (108 >>> 226 | 108 << -226) & ~0;

    /**
     * 8192 is 2^13, so rotating right by 13 gives 1. parseTags checks that the split length
     * exceeds this before reading index seedInt51. That index is 2^18 rotated right by 50 mod 32 =
     * 18, also 1, so the read always stays in range.
     */
    private static int seedInt44 = 8192 >>> 13 | 8192 << ~13 + 1;

    private static int seedInt45 = (-1 >>> 146 | -1 << -146) & ~0;

    private static long seedLong33 = Long.reverse(7088958166722855454L);

    private static long seedLong34 = Long.reverse(-1873497444986126336L);

    private static int seedInt46 = 6553600 >>> 82 | 6553600 << ~82 + 1;

    private static int seedInt47 = Integer.reverse(Integer.MIN_VALUE);

    private static int seedInt48 = Integer.reverse(-1);

    /**
     * Sizes decryptedCache. a(int, long) indexes both this array and encryptedStrings with the
     * same index, so every index passed through a string site needs a slot in both.
     */
    private static int seedInt49 = (8912896 >>> 210 | 8912896 << -210) & ~0;

    private static int seedInt50 = 138412032 >>> 150 | 138412032 << -150;

    private static int seedInt51 = 262144 >>> 50 | 262144 << -50;

    private static long seedLong35 = Long.reverse(7088958166722855454L);

    private static int seedInt52 = (-1 >>> 208 | -1 << -208) & ~0;

    private static long seedLong36 = Long.reverse(-8907827709697146338L);

    private static int seedInt53 = Integer.reverse(-1);

    private static int seedInt54 = Integer.reverse(67108864);

    private static int seedInt55 = Integer.reverse(-1476395008);

    private static int seedInt56 = Integer.reverse(-1);

    /**
     * 2^29 rotated right by 252 mod 32 = 28 gives 2, the index of the third result slot in
     * parseTags.
     */
    private static int seedInt57 = 536870912 >>> 252 | 536870912 << -252;

    /**
     * Reversed MIN_VALUE is 1; parseTags adds it to skip past the delimiter it found.
     */
    private static int seedInt58 = Integer.reverse(Integer.MIN_VALUE);

    private static int seedInt59 = 320 >>> 5 | 320 << -5;

    private static int seedInt60 = Integer.reverse(-805306368);

    private static long seedLong37 = Long.reverse(7088958166722855454L);

    private static long seedLong38 = Long.reverse(7088958166722855454L);

    private static long seedLong39 = Long.reverse(-1873497444986126336L);

    private static long seedLong40 = Long.reverse(-1873497444986126336L);

    private static long seedLong41 = Long.reverse(-8907827709697146338L);

    private static long seedLong42 = Long.reverse(-1873497444986126336L);

    private static long seedLong43 = Long.reverse(7088958166722855454L);

    private static long seedLong44 = Long.reverse(7088958166722855454L);

    private static long seedLong45 = Long.reverse(-1873497444986126336L);

    private static long seedLong46 = Long.reverse(7088958166722855454L);

    private static long seedLong47 = Long.reverse(-1873497444986126336L);

    private static long seedLong48 = Long.reverse(-8907827709697146338L);

    private static long seedLong49 = Long.reverse(-1873497444986126336L);

    private static long seedLong50 = Long.reverse(-8907827709697146338L);

    /**
     * Filled lazily by a(int, long). A null slot means that index has not been decrypted yet; a
     * non-null slot is returned as is on every later call, whatever key that call passes.
     */
    private static String[] decryptedCache;
    /**
     * Holds one Base64 string per index. Only the static block writes it and only a(int, long)
     * reads it.
     */
    private static String[] encryptedStrings;

    // Fills the encrypted string table; only the first case runs.
    static {
        // Both arrays are allocated before the decodedKey field initializers below run, because
        // Java executes static blocks and static field initializers in source order.
        ChatTagParser.decryptedCache = new String[seedInt49];
        ChatTagParser.encryptedStrings = new String[seedInt02];
        // Any failure in this block, checked or not, is passed through rethrow and escapes
        // undeclared. The JVM then wraps non-Error throwables in ExceptionInInitializerError, and
        // later uses of the class fail with NoClassDefFoundError.
        try {
            ChatTagParser.seedLong23 = 8665902956288181830L;
            // This XOR uses the same constant that a(int, long) folds into every site key.
            long keyLong = ChatTagParser.seedLong23 ^ 0xaaccba76dc8aead6L;
            final String algo = new String(new byte[]{}, StandardCharsets.UTF_8);
            Cipher c = Cipher.getInstance(algo);
            SecretKeyFactory kf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Example: for keyLong 0x1122334455667788 the array becomes 11 22 33 44 55 66 77 88,
            // most significant byte first; these are the eight bytes DESKeySpec reads.
            byte[] rawKey = new byte[8];
            rawKey[0] = (byte) (keyLong >>> 56);
            for (int i = 1; i < rawKey.length; i++) {
                // Shifting left by i * 8 first drops the i higher bytes, so >>> 56 leaves byte i
                // in the low eight bits. For i = 3 in the example above: 0x4455667788000000 >>> 56
                // gives 0x44.
                long shifted = keyLong << i * 8;
                rawKey[i] = (byte) (shifted >>> 56);
            }
            // Any failure in the algorithm or key lookups or in this init, such as an unrecognized
            // name, lands in the catch and aborts class initialization before the table is filled.
            c.init(Cipher.DECRYPT_MODE, kf.generateSecret(new DESKeySpec(rawKey)), new IvParameterSpec(new byte[8]));
            int caseCount = 1;
            for (int i = 0; i < caseCount; i++) {
                switch (i) {
                    case 0:
                        // Case 0 writes each of the slots 0 through 33 exactly once. Some slots
                        // get the same helper call with the same arguments, for example
                        // DescriptorDecoder.F at slots 5, 16 and 30.
                        ChatTagParser.encryptedStrings[0] = ChatChannelStrings.E("", (byte) 110, 69);
                        ChatTagParser.encryptedStrings[1] = PlayerStrings.F("", (byte) 110, 70);
                        ChatTagParser.encryptedStrings[2] = ActionStrings.D("", (byte) 110, 68);
                        ChatTagParser.encryptedStrings[3] = ChatChannelStrings.A("", (byte) 110, 65);
                        ChatTagParser.encryptedStrings[4] = ExceptionMessages2.E("", (byte) 110, 69);
                        ChatTagParser.encryptedStrings[5] = DescriptorDecoder.F("", (byte) 110, 70);
                        ChatTagParser.encryptedStrings[6] = ExceptionMessages.C("", (byte) 110, 67);
                        ChatTagParser.encryptedStrings[7] = StringDecoder3Helper.E("", (byte) 110, 69);
                        ChatTagParser.encryptedStrings[8] = StringDecoderEHelper.A("", (byte) 110, 65);
                        ChatTagParser.encryptedStrings[9] = StringDecoder3Helper.D("", (byte) 110, 68);
                        ChatTagParser.encryptedStrings[10] = SoundStrings.D("", (byte) 110, 68);
                        ChatTagParser.encryptedStrings[11] = FriendStrings.D("", (byte) 110, 68);
                        ChatTagParser.encryptedStrings[12] = SoundStrings.A("", (byte) 110, 65);
                        ChatTagParser.encryptedStrings[13] = MessageStrings.E("", (byte) 110, 69);
                        ChatTagParser.encryptedStrings[14] = PlayerStrings.C("", (byte) 110, 67);
                        ChatTagParser.encryptedStrings[15] = FriendStrings.A("", (byte) 110, 65);
                        ChatTagParser.encryptedStrings[16] = DescriptorDecoder.F("", (byte) 110, 70);
                        ChatTagParser.encryptedStrings[17] = FriendStrings.E("", (byte) 110, 69);
                        ChatTagParser.encryptedStrings[18] = ExceptionMessages2.D("", (byte) 110, 68);
                        ChatTagParser.encryptedStrings[19] = ServerStrings.C("", (byte) 110, 67);
                        ChatTagParser.encryptedStrings[20] = FriendStrings.D("", (byte) 110, 68);
                        ChatTagParser.encryptedStrings[21] = StringDecoder3Helper.A("", (byte) 110, 65);
                        ChatTagParser.encryptedStrings[22] = ServerStrings.C("", (byte) 110, 67);
                        ChatTagParser.encryptedStrings[23] = ErrorMessageDecoder.E("", (byte) 110, 69);
                        ChatTagParser.encryptedStrings[24] = MessageStrings.F("", (byte) 110, 70);
                        ChatTagParser.encryptedStrings[25] = ServerStrings.E("", (byte) 110, 69);
                        ChatTagParser.encryptedStrings[26] = StringDecoderM.F("", (byte) 110, 70);
                        ChatTagParser.encryptedStrings[27] = ChatChannelStrings.F("", (byte) 110, 70);
                        ChatTagParser.encryptedStrings[28] = ChatChannelStrings.C("", (byte) 110, 67);
                        ChatTagParser.encryptedStrings[29] = ErrorMessageDecoder.E("", (byte) 110, 69);
                        ChatTagParser.encryptedStrings[30] = DescriptorDecoder.F("", (byte) 110, 70);
                        ChatTagParser.encryptedStrings[31] = DescriptorDecoder2.D("", (byte) 110, 68);
                        ChatTagParser.encryptedStrings[32] = ServerStrings.F("", (byte) 110, 70);
                        ChatTagParser.encryptedStrings[33] = NoticeStrings.B("", (byte) 110, 66);
                        break;
                    case 1:
                        ChatTagParser.encryptedStrings[0] = DescriptorDecoder2.F("", (byte) 110, 70);
                        ChatTagParser.encryptedStrings[1] = FriendStrings.C("", (byte) 110, 67);
                        ChatTagParser.encryptedStrings[2] = ChatChannelStrings.D("", (byte) 110, 68);
                        ChatTagParser.encryptedStrings[3] = ExceptionMessages.F("", (byte) 110, 70);
                        ChatTagParser.encryptedStrings[4] = StringDecoderEHelper.E("", (byte) 110, 69);
                        ChatTagParser.encryptedStrings[5] = ChatStringsHelper.A("", (byte) 110, 65);
                        ChatTagParser.encryptedStrings[6] = StringCipherHelper.B("", (byte) 110, 66);
                        ChatTagParser.encryptedStrings[7] = ChatChannelStrings.F("", (byte) 110, 70);
                        ChatTagParser.encryptedStrings[8] = FriendStrings.A("", (byte) 110, 65);
                        ChatTagParser.encryptedStrings[9] = DescriptorDecoder2.E("", (byte) 110, 69);
                        ChatTagParser.encryptedStrings[10] = StringDecoder3Helper.D("", (byte) 110, 68);
                        ChatTagParser.encryptedStrings[11] = ErrorMessageDecoder.C("", (byte) 110, 67);
                        ChatTagParser.encryptedStrings[12] = ErrorMessageDecoder.A("", (byte) 110, 65);
                        ChatTagParser.encryptedStrings[13] = PlayerStrings.D("", (byte) 110, 68);
                        ChatTagParser.encryptedStrings[14] = MessageFormatterHelper.F("", (byte) 110, 70);
                        ChatTagParser.encryptedStrings[15] = ActionStrings.A("", (byte) 110, 65);
                        ChatTagParser.encryptedStrings[16] = ItemStrings.F("", (byte) 110, 70);
                        ChatTagParser.encryptedStrings[17] = StringDecoder3Helper.A("", (byte) 110, 65);
                        ChatTagParser.encryptedStrings[18] = ChatChannelStrings.A("", (byte) 110, 65);
                        ChatTagParser.encryptedStrings[19] = PlayerStrings.D("", (byte) 110, 68);
                        ChatTagParser.encryptedStrings[20] = ExceptionMessages2.B("", (byte) 110, 66);
                        ChatTagParser.encryptedStrings[21] = FriendStrings.D("", (byte) 110, 68);
                        ChatTagParser.encryptedStrings[22] = NoticeStrings.B("", (byte) 110, 66);
                        ChatTagParser.encryptedStrings[23] = HelpStrings.B("", (byte) 110, 66);
                        ChatTagParser.encryptedStrings[24] = ServerStrings.D("", (byte) 110, 68);
                        ChatTagParser.encryptedStrings[25] = ChatStringsHelper.D("", (byte) 110, 68);
                        ChatTagParser.encryptedStrings[26] = ServerStrings.E("", (byte) 110, 69);
                        ChatTagParser.encryptedStrings[27] = FriendStrings.C("", (byte) 110, 67);
                        ChatTagParser.encryptedStrings[28] = DescriptorDecoder2.C("", (byte) 110, 67);
                        ChatTagParser.encryptedStrings[29] = ChatStringsHelper.D("", (byte) 110, 68);
                        ChatTagParser.encryptedStrings[30] = ErrorMessageDecoder.E("", (byte) 110, 69);
                        ChatTagParser.encryptedStrings[31] = StringDecoder16Helper.D("", (byte) 110, 68);
                        ChatTagParser.encryptedStrings[32] = ConfigStrings.B("", (byte) 110, 66);
                        ChatTagParser.encryptedStrings[33] = PermissionStrings.F("", (byte) 110, 70);
                        break;
                    case 2:
                        ChatTagParser.encryptedStrings[0] = MessageFormatterHelper.C("", (byte) 110, 67);
                        break;
                    case 4:
                        ChatTagParser.encryptedStrings[0] = ExceptionMessages.B("", (byte) 110, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (final Throwable t) { throw rethrow(t); }
    }

    /**
     * These six constants are produced during class initialization by string sites 0 through 5,
     * after the static block has filled encryptedStrings. Moving them above that block would run
     * a(int, long) against null table entries.
     */
    private static final String decodedKeyC = stringSite0(
            ChatTagParser.seedInt20 & ChatTagParser.seedInt48,
            ChatTagParser.seedLong04);

    /**
     * seedInt41 is -1, so the index passed is just seedInt01.
     */
    private static final String decodedKeyB = stringSite1(
            ChatTagParser.seedInt01 & ChatTagParser.seedInt41,
            ChatTagParser.seedLong18);

    /**
     * Every XORed pair of long seeds in this class combines Long.reverse(7088958166722855454L)
     * with Long.reverse(-1873497444986126336L). Bit reversal distributes over XOR, so each such
     * pair yields the same key: Long.reverse of the two constants XORed.
     */
    private static final String decodedKeyA = stringSite2(
            ChatTagParser.seedInt08,
            ChatTagParser.seedLong25 ^ ChatTagParser.seedLong30);

    private static final String decodedKeyE = stringSite3(
            ChatTagParser.seedInt32,
            ChatTagParser.seedLong38 ^ ChatTagParser.seedLong07);

    private static final String decodedKeyF = stringSite4(
            ChatTagParser.seedInt54,
            ChatTagParser.seedLong01 ^ ChatTagParser.seedLong42);

    /**
     * seedInt53 is -1, so the index is seedInt50 unchanged.
     */
    private static final String decodedKeyD = stringSite5(
            ChatTagParser.seedInt50 & ChatTagParser.seedInt53,
            ChatTagParser.seedLong16);

    /**
     * @return the three parsed tags, or {@code null} if the message carries none.
     */
    @Nullable
    private static String[] parseTags(String message) {
        // The three locals start as decrypted defaults and keep them unless the backward scan
        // below finds its delimiter. Afterwards cases fills result slot 0, marker slot 1 and
        // rankCase slot 2.
        String cases = stringSite6(ChatTagParser.seedInt14, ChatTagParser.seedLong21 ^ ChatTagParser.seedLong49);
        String marker = stringSite7(ChatTagParser.seedInt29 & ChatTagParser.seedInt56, ChatTagParser.seedLong05);
        String rankCase = stringSite8(ChatTagParser.seedInt23, ChatTagParser.seedLong03);
        // Both decrypted substrings must occur in message, in any order. If either is missing, the
        // defaults are post-processed and returned, so the result is non-null in that case.
        if (message.contains(stringSite9(ChatTagParser.seedInt42, ChatTagParser.seedLong32))
                && message.contains(stringSite10(ChatTagParser.seedInt04, ChatTagParser.seedLong14))) {
            // Holds a whole String, used with indexOf and split, not a single char.
            String firstChar;
            // The stringSite11 test comes first, so a message containing both candidate markers
            // gets the stringSite12 separator.
            if (message.contains(stringSite11(ChatTagParser.seedInt28, ChatTagParser.seedLong33 ^ ChatTagParser.seedLong27))) {
                firstChar = stringSite12(ChatTagParser.seedInt05, ChatTagParser.seedLong10 ^ ChatTagParser.seedLong47);
            } else if (message.contains(stringSite13(ChatTagParser.seedInt59, ChatTagParser.seedLong44 ^ ChatTagParser.seedLong45))) {
                firstChar = stringSite14(ChatTagParser.seedInt60, ChatTagParser.seedLong35 ^ ChatTagParser.seedLong20);
            } else {
                // This is the only path that returns null: both outer substrings were found but
                // neither marker was. applyTags then leaves the event untagged.
                return null;
            }
            // walk backwards from the separator to the delimiter character
            int firstCharIndex = message.indexOf(firstChar);
            // The contains checks above test other strings, so firstChar may be absent. Then
            // indexOf gives -1, the body never runs and the defaults survive. Otherwise the scan
            // moves left from the start of the first occurrence, down to index 0.
            while (firstCharIndex >= 0) {
                // The char widens to int for comparison with seedInt38, so the delimiter is
                // matched by its UTF-16 code value. The nearest delimiter at or left of the
                // separator is the one used.
                if (message.charAt(firstCharIndex) == ChatTagParser.seedInt38) {
                    // seedInt12 is 0, so cases becomes everything before the delimiter, excluding
                    // the delimiter itself.
                    cases = message.substring(ChatTagParser.seedInt12, firstCharIndex);
                    // seedInt58 is 1, so the remainder starts just after the delimiter. It is cut
                    // at the first match of the stringSite15 regex (seedInt27 is 0), and that
                    // segment is split again around firstChar, which String.split also treats as a
                    // regular expression.
                    String[] finalchar = message.substring(firstCharIndex + ChatTagParser.seedInt58)
                            .split(stringSite15(ChatTagParser.seedInt22 & ChatTagParser.seedInt06, ChatTagParser.seedLong36))[ChatTagParser.seedInt27].split(firstChar);
                    // String.split drops trailing empty strings, so a segment made only of
                    // separators yields a zero-length array. The guard keeps the defaults for
                    // marker and rankCase in that case.
                    if (finalchar.length > 0) {
                        // seedInt17 is 0, so marker is the first piece. String.replace substitutes
                        // every literal occurrence, not a regex match, in both replace steps.
                        marker = finalchar[ChatTagParser.seedInt17]
                                .replace(firstChar, stringSite18(ChatTagParser.seedInt33 & ChatTagParser.seedInt21, ChatTagParser.seedLong11))
                                .replace(stringSite16(ChatTagParser.seedInt25 & ChatTagParser.seedInt24, ChatTagParser.seedLong50),
                                        stringSite17(ChatTagParser.seedInt31, ChatTagParser.seedLong02 ^ ChatTagParser.seedLong31));
                        if (finalchar.length > ChatTagParser.seedInt44) rankCase = finalchar[ChatTagParser.seedInt51];
                    }
                    // Stops after the first delimiter found, so delimiters further left are never
                    // considered.
                    break;
                }
                --firstCharIndex;
            }
        }
        // seedInt30 is Integer.reverse(0xC0000000): the two top bits move to the bottom, giving a
        // length of 3.
        String[] result = new String[ChatTagParser.seedInt30];
        // Each slot follows the same rule. If the raw value equals a decrypted sentinel, it is
        // swapped wholesale for a second string; otherwise every occurrence of one decrypted
        // substring is replaced by another. This is slot 0, the cases value.
        result[ChatTagParser.seedInt13] = cases.equals(stringSite19(ChatTagParser.seedInt40, ChatTagParser.seedLong12)) ? stringSite20(ChatTagParser.seedInt07, ChatTagParser.seedLong46 ^ ChatTagParser.seedLong39)
                : cases.replace(stringSite21(ChatTagParser.seedInt37, ChatTagParser.seedLong43 ^ ChatTagParser.seedLong26),
                        stringSite22(ChatTagParser.seedInt36 & ChatTagParser.seedInt45, ChatTagParser.seedLong19));
        // Slot 1 takes marker, with its own sentinel, replacement and substitution strings.
        result[ChatTagParser.seedInt39] = marker.equals(stringSite23(ChatTagParser.seedInt03, ChatTagParser.seedLong24 ^ ChatTagParser.seedLong15)) ? stringSite24(ChatTagParser.seedInt55 & ChatTagParser.seedInt15, ChatTagParser.seedLong08)
                : marker.replace(stringSite25(ChatTagParser.seedInt35, ChatTagParser.seedLong06),
                        stringSite26(ChatTagParser.seedInt16, ChatTagParser.seedLong28 ^ ChatTagParser.seedLong34));
        // Slot 2 takes rankCase under the same equals-then-replace rule.
        result[ChatTagParser.seedInt57] = rankCase.equals(stringSite27(ChatTagParser.seedInt09, ChatTagParser.seedLong29)) ? stringSite28(ChatTagParser.seedInt46, ChatTagParser.seedLong22)
                : rankCase.replace(stringSite29(ChatTagParser.seedInt19, ChatTagParser.seedLong48),
                        stringSite30(ChatTagParser.seedInt43, ChatTagParser.seedLong17 ^ ChatTagParser.seedLong13));
        return result;
    }

    /**
     * The message text is passed separately rather than read from e. With a null parse result the
     * event is left untouched. The same event object is returned in every case.
     */
    public static PublicMessageEvent applyTags(PublicMessageEvent e, String message) {
        String[] tags = parseTags(message);
        if (tags != null) {
            // seedInt11 and seedInt34 are both 0, so the first tag name gets result slot 0. The
            // next two calls use slot 1 (seedInt18) and slot 2 (seedInt26, Integer.reverse of
            // 2^30).
            e.setTag(stringSite31(ChatTagParser.seedInt11, ChatTagParser.seedLong37 ^ ChatTagParser.seedLong40), tags[ChatTagParser.seedInt34]);
            e.setTag(stringSite32(ChatTagParser.seedInt47, ChatTagParser.seedLong09), tags[ChatTagParser.seedInt18]);
            e.setTag(stringSite33(ChatTagParser.seedInt10 & ChatTagParser.seedInt52, ChatTagParser.seedLong41), tags[ChatTagParser.seedInt26]);
        }
        return e;
    }

    /**
     * Decrypts the encrypted string at the given index with a DES key derived from {@code key}
     * and caches the result.
     *
     * @return Decrypted string.
     */
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is never used as given. For example, a key of 0x100 becomes
        // 0xaaccba76dc8aebb1 after both XORs. The cache check below uses only the index, so the
        // key matters only on the first call for that index.
        key = key ^ 0x67L ^ 0xaaccba76dc8aead6L;
        // Check-then-set without locking: two threads reaching a new index together may both
        // decrypt, and the later write replaces the earlier.
        if (ChatTagParser.decryptedCache[index] == null) {
            final Cipher c;
            final SecretKeyFactory kf;
            // Failures in the Cipher or key-factory lookup become an unchecked RuntimeException.
            // The declared checked exceptions cover only key, parameter and padding errors from
            // generateSecret, init and doFinal.
            try {
                c = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                kf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(ExceptionMessages2.C("", (byte) 1, 67));
            }
            // Same big-endian byte split as in the static block: byte i of the folded key becomes
            // rawKey[i].
            byte[] rawKey = new byte[8];
            rawKey[0] = (byte) (key >>> 56);
            for (int i = 1; i < rawKey.length; i++) {
                long shifted = key << i * 8;
                rawKey[i] = (byte) (shifted >>> 56);
            }
            c.init(Cipher.DECRYPT_MODE, kf.generateSecret(new DESKeySpec(rawKey)), new IvParameterSpec(new byte[8]));
            // Base64 decoding, one-shot decryption and UTF-8 conversion run only on a cache miss.
            // If any of them throws, the slot stays null and the next call for that index tries
            // again.
            ChatTagParser.decryptedCache[index] = new String(c.doFinal(Base64.getDecoder().decode(ChatTagParser.encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return ChatTagParser.decryptedCache[index];
    }

    // Bootstrap that binds each string site to the decryption method a(int, long).
    private static Object bootstrapDecrypt(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Looks up a static method of this class by name and descriptor string and adapts it
            // with asType to the requested call-site type. The result is wrapped in a
            // MutableCallSite, whose target type getOrCreateSite later compares with that type.
            return new MutableCallSite(lookup.findStatic(ChatTagParser.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(MethodDescriptorStrings.D("", (byte) 106, 68),
                            ChatTagParser.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // Any lookup or descriptor-parsing failure becomes a RuntimeException whose message
            // includes the requested name and type, with the original exception as cause.
            throw new RuntimeException(SoundStrings.E("", (byte) 106, 69) + name
                    + ConfigStrings.F("", (byte) 106, 70) + type.toString(), e);
        }
    }

    /**
     * T is inferred as RuntimeException at call sites, so the compiler lets any Throwable, checked
     * ones included, be thrown without declaring or wrapping it. The return type exists only so
     * callers can write throw rethrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t; }

    /**
     * Builds (Lookup, String, MethodType) -> Object, the same parameter list bootstrapDecrypt
     * takes; getBootstrap searches for a static method of this type.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Builds (int, long) -> String. Every string site is linked with this type, and the
     * invokeExact calls must match it exactly; the (String) cast supplies the return type.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodHandle getBootstrap() {
        // Slot 1 of CallSiteCache.arr is reserved for the bootstrap handle, while the string sites
        // use slot 0 and slots 2 through 34.
        CallSiteCache linked = CallSiteCache.arr.get(1);
        if (linked == null) {
            try {
                // If another thread stored a binding first, that earlier binding is kept and
                // returned instead.
                linked = CallSiteCache.getOrCreateBinding(1,
                        MethodHandles.lookup().findStatic(ChatTagParser.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException cause) {
                // Reflective failures are turned into the matching LinkageError and cached, so
                // every later call rethrows the same error without looking up again.
                linked = CallSiteCache.getOrCreateBinding(1, null, CallSiteCache.failBinding(cause));
            } catch (final LinkageError error) {
                linked = CallSiteCache.getOrCreateBinding(1, null, error);
            }
        }
        // get() throws the cached error if there is one; otherwise it returns the handle.
        return (MethodHandle) linked.get();
    }

    /**
     * On first use, slot 0 is linked by running the bootstrap handle with a fresh lookup, a name
     * and siteType(). Only LinkageError is caught; BootstrapMethodError from getOrCreateSite is
     * one, so it is cached, while other Errors propagate uncached and linking is retried next
     * time.
     */
    private static String stringSite0(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(0);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(0, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(0, null, error);
            }
        }
        try {
            // The target is read from the site on every call rather than stored. Anything the
            // target throws passes through rethrow unchanged.
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Uses slot 2, skipping slot 1, which holds the bootstrap handle; it supplies decodedKeyB.
     */
    private static String stringSite1(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(2);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(2, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 3; its only caller in this class is the initializer of decodedKeyA.
     */
    private static String stringSite2(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(3);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(3, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 4; supplies decodedKeyE during class initialization.
     */
    private static String stringSite3(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(4);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(4, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 5; supplies decodedKeyF during class initialization.
     */
    private static String stringSite4(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(5);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(5, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 6; supplies decodedKeyD, the last of the six constants computed at class
     * initialization.
     */
    private static String stringSite5(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(6);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(6, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 7; gives parseTags its default for cases. It runs on every parseTags call, but linking
     * happens only once.
     */
    private static String stringSite6(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(7);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(7, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 8; supplies the default for marker in parseTags.
     */
    private static String stringSite7(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(8);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(8, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 9; supplies the default for rankCase in parseTags.
     */
    private static String stringSite8(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(9);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(9, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 10; the first substring a message must contain before parseTags attempts a parse.
     */
    private static String stringSite9(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(10);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(10, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 11; the second required substring, tested only after the first succeeded.
     */
    private static String stringSite10(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(11);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(11, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 12; the marker tested first when choosing the separator.
     */
    private static String stringSite11(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(12);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(12, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 13; the separator used when the slot-12 marker is present.
     */
    private static String stringSite12(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(13);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(13, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 14; the fallback marker, tested only when the slot-12 marker is absent.
     */
    private static String stringSite13(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(14);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(14, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 15; the separator used with the fallback marker.
     */
    private static String stringSite14(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(15);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(15, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 16; the regex whose first match cuts the remainder after the delimiter.
     */
    private static String stringSite15(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(16);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(16, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 17; the literal substring replaced inside marker after the split.
     */
    private static String stringSite16(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(17);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(17, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 18; the replacement text for the slot-17 substring.
     */
    private static String stringSite17(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(18);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(18, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 19; the replacement for occurrences of the separator within marker.
     */
    private static String stringSite18(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(19);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(19, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 20; the sentinel that cases is compared against with equals.
     */
    private static String stringSite19(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(20);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(20, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 21; the value that replaces cases entirely when it equals the sentinel.
     */
    private static String stringSite20(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(21);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(21, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 22; the substring replaced inside cases when it is not the sentinel.
     */
    private static String stringSite21(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(22);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(22, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 23; the replacement text for the slot-22 substring.
     */
    private static String stringSite22(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(23);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(23, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 24; the sentinel that marker is compared against.
     */
    private static String stringSite23(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(24);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(24, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 25; the value that replaces marker when it equals the sentinel.
     */
    private static String stringSite24(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(25);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(25, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 26; the substring replaced inside a non-sentinel marker.
     */
    private static String stringSite25(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(26);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(26, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 27; the replacement text for the slot-26 substring.
     */
    private static String stringSite26(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(27);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(27, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 28; the sentinel that rankCase is compared against.
     */
    private static String stringSite27(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(28);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(28, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 29; the value that replaces rankCase when it equals the sentinel.
     */
    private static String stringSite28(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(29);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(29, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 30; the substring replaced inside a non-sentinel rankCase.
     */
    private static String stringSite29(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(30);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(30, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 31; the replacement text for the slot-30 substring.
     */
    private static String stringSite30(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(31);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(31, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 32; the name under which applyTags stores result slot 0 on the event.
     */
    private static String stringSite31(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(32);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(32, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 33; the name under which applyTags stores result slot 1.
     */
    private static String stringSite32(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(33);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(33, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Slot 34, the highest index used, so arr needs 35 entries. It names the tag that receives
     * result slot 2.
     */
    private static String stringSite33(int keyA, long keyB) {
        CallSiteCache c = CallSiteCache.arr.get(34);
        if (c == null) {
            try {
                c = CallSiteCache.getOrCreateBinding(34, CallSiteCache.getOrCreateSite(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (final LinkageError error) {
                c = CallSiteCache.getOrCreateBinding(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(keyA, keyB);
        } catch (final Throwable t) { throw CallSiteCache.rethrow(t); }
    }

    /**
     * Each instance holds either a linked object or the LinkageError that linking produced, never
     * replaced once stored in arr.
     */
    private static final class CallSiteCache {
        /**
         * 35 slots: slot 1 holds the bootstrap handle, and slots 0 and 2 through 34 hold the
         * string sites.
         */
        static final AtomicReferenceArray<CallSiteCache> arr = new AtomicReferenceArray<>(35);
        final Object target;
        final LinkageError error;

        CallSiteCache(Object target, LinkageError error) {
            this.target = target;
            this.error = error;
        }

        /**
         * compareAndSet installs a binding only into an empty slot, so the first binding stored is
         * permanent. The return value is whatever the slot holds, which may be another thread's
         * binding.
         */
        static CallSiteCache getOrCreateBinding(int index, Object target, LinkageError error) {
            arr.compareAndSet(index, null, new CallSiteCache(target, error));
            return arr.get(index);
        }

        /**
         * A cached failure is rethrown as the same error object on every call.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.target;
        }

        static Object getOrCreateSite(MethodHandle bootstrap, Object... args) {
            try {
                // args is passed in order as lookup, name and type, so args[2] below is the
                // requested MethodType.
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // A target whose type differs from the requested one is rejected here, at link
                // time, instead of failing later inside invokeExact.
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (final Error error) {
                // Errors, including LinkageError, pass through unwrapped so callers can cache
                // them.
                throw error;
            } catch (final Throwable throwable) {
                // Everything else, including the ClassCastException and WrongMethodTypeException
                // thrown above, is wrapped in BootstrapMethodError, which is a LinkageError.
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object getConstant(MethodHandle bootstrap, Object... args) {
            try {
                // The bootstrap must take at least two parameters, the first a Lookup; otherwise a
                // bare BootstrapMethodError is thrown.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The bootstrap result goes through an identity handle of the class in args[2], so
                // invoke converts or casts it to that type and fails if it cannot.
                return MethodHandles
                        .identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (final Error error) {
                throw error;
            } catch (final Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failBinding(ReflectiveOperationException cause) {
            // A LinkageError already carried as the cause is returned as is, with no new wrapper.
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }

            // IncompatibleClassChangeError is the fallback. The three exception types tested below
            // are unrelated classes, so at most one of them replaces it.
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }

            // The new error's cause is the inner cause if present, otherwise the reflective
            // exception itself. initCause cannot fail here because every error built above starts
            // without a cause.
            error.initCause(cause.getCause() != null ? cause.getCause() : cause);
            return error;
        }

        /**
         * Same unchecked rethrow as the outer class's: T is inferred as RuntimeException, so the
         * string sites can throw any target exception without declaring it.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable t0) throws T { throw (T) t0; }
    }
}
