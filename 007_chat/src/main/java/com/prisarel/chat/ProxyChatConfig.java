/*
 * Converts a PublicChannel to a JSONArray of entry objects and back, through the forward and
 * backward mapper methods. Every JSON key and type label used on either path comes from a static
 * wrapper method. Each wrapper lazily links a MutableCallSite into a shared CallSiteLinkage slot,
 * then invokes it with an int and a long taken from the static fields. The static initializer
 * fills encodedStrings first. Method a decrypts one of its entries on demand and caches the text
 * in decodedStrings. Linking failures are stored per slot, so a broken site fails the same way on
 * each later call.
 */
package com.prisarel.chat;

import com.prisarel.chat.channel.PublicChannel;
import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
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

/**
 * Implements BidirectionalMapper for PublicChannel: forward turns a channel into its JSONArray and
 * backward does the reverse. Every field declared in this class is static, so instances carry no
 * state of their own here and share all caches.
 */
public class ProxyChatConfig extends AbstractChannelConfig implements BidirectionalMapper {

    // index and key arguments of the string lookups used when writing a channel
    private static int writeNameIndex = 0 >>> 53 | 0 << ~53 + 1;
    /**
     * writeNameSeed is used only XORed with writeNameSalt in serialize, so changing either field
     * changes the long sent to the name key lookup. Long.reverse mirrors all 64 bits, so the value
     * a field holds is not the literal written next to it.
     */
    private static long writeNameSeed = Long.reverse(-2875471955612977807L);
    private static long writeNameSalt = Long.reverse(-6485183463413514240L);
    /**
     * Rotation idiom: for an int, x >>> n | x << ~n + 1 rotates right by n mod 32, because ~n + 1
     * equals -n and shifts use only the low five bits. Here 194 mod 32 is 2, so 4 >>> 2 gives 1
     * and 4 << 30 overflows to 0. The result is 1, and & ~0 keeps every bit, so writeCommandIndex
     * is 1, the slot after writeNameIndex's 0.
     */
    private static int writeCommandIndex = (4 >>> 194 | 4 << ~194 + 1) & ~0;
    private static long writeCommandSeed = Long.reverse(-2875471955612977807L);
    private static long writeCommandSalt = Long.reverse(-6485183463413514240L);
    /**
     * Integer.reverse mirrors the 32 bits: 1073741824 has only bit 30 set, which moves to bit 1,
     * so writeFormatIndex is 2. The format entry passes writeFormatSeed directly, with no salt
     * XORed in.
     */
    private static int writeFormatIndex = Integer.reverse(1073741824);
    private static long writeFormatSeed = Long.reverse(9086088654683059569L);
    private static int writeSpyFormatIndex = Integer.reverse(-1073741824);
    private static long writeSpyFormatSeed = Long.reverse(-2875471955612977807L);
    private static long writeSpyFormatSalt = Long.reverse(-6485183463413514240L);
    private static int writePermissionIndex = Integer.reverse(536870912);
    /**
     * Integer.reverse(-1) is still -1, so this mask has all bits set and writePermissionIndex &
     * writePermissionMask equals writePermissionIndex, which is 4 (bit 29 mirrored to bit 2). All
     * the other *Mask fields in this class also evaluate to -1, so none of the & operations in
     * serialize or deserialize changes an index.
     */
    private static int writePermissionMask = Integer.reverse(-1);
    private static long writePermissionSeed = Long.reverse(9086088654683059569L);
    /**
     * -1610612736 has bits 31 and 29 set. Rotating right by 29 (189 mod 32) moves them to bits 2
     * and 0, giving 5, while the left-shift half pushes every set bit out. So writeDistanceIndex
     * is 5.
     */
    private static int writeDistanceIndex = -1610612736 >>> 189 | -1610612736 << ~189 + 1;
    private static int writeDistanceMask = Integer.reverse(-1);
    private static long writeDistanceSeed = Long.reverse(9086088654683059569L);
    private static int writeMinBalanceIndex = (98304 >>> 14 | 98304 << ~14 + 1) & ~0;
    private static long writeMinBalanceSeed = Long.reverse(-2875471955612977807L);
    private static long writeMinBalanceSalt = Long.reverse(-6485183463413514240L);
    private static int writeMessageCostIndex = (-1073741823 >>> 190 | -1073741823 << -190) & ~0;
    private static long writeMessageCostSeed = Long.reverse(9086088654683059569L);
    private static int writeDelayMessageIndex = Integer.reverse(268435456);
    private static int writeDelayMessageMask = Integer.reverse(-1);
    private static long writeDelayMessageSeed = Long.reverse(9086088654683059569L);
    private static int writeShowMessageCostIndex = (1207959552 >>> 123 | 1207959552 << ~123 + 1) & ~0;
    private static long writeShowMessageCostSeed = Long.reverse(9086088654683059569L);
    private static int writeProxyChannelIndex = 20480 >>> 235 | 20480 << ~235 + 1;
    private static long writeProxyChannelSeed = Long.reverse(-2875471955612977807L);
    private static long writeProxyChannelSalt = Long.reverse(-6485183463413514240L);
    private static int writeProxyServersIndex = (704 >>> 102 | 704 << ~102 + 1) & ~0;
    private static long writeProxyServersSeed = Long.reverse(9086088654683059569L);
    private static int writeMentionableIndex = 100663296 >>> 151 | 100663296 << ~151 + 1;
    private static long writeMentionableSeed = Long.reverse(-2875471955612977807L);
    private static long writeMentionableSalt = Long.reverse(-6485183463413514240L);
    private static int writeHighlightIndex = Integer.reverse(-1342177280);
    /**
     * -1 rotated by any amount is still -1, so writeHighlightMask also keeps every bit of
     * writeHighlightIndex.
     */
    private static int writeHighlightMask = -1 >>> 248 | -1 << -248;
    private static long writeHighlightSeed = Long.reverse(9086088654683059569L);
    private static int writeLoggableIndex = 448 >>> 165 | 448 << -165;
    private static long writeLoggableSeed = Long.reverse(-2875471955612977807L);
    private static long writeLoggableSalt = Long.reverse(-6485183463413514240L);

    /**
     * firstEntryIndex is 0, since zero rotated stays zero, so deserialize starts at the first
     * array element. A larger value would silently skip leading entries.
     */
    private static int firstEntryIndex = 0 >>> 245 | 0 << ~245 + 1;
    /**
     * Mirroring bits 31 to 28 onto bits 0 to 3 gives 15. With typeKeyMask (-1) and typeKeySeed,
     * this fetches the JSON key under which deserialize reads each entry's type string.
     */
    private static int typeKeyIndex = Integer.reverse(-268435456);
    private static int typeKeyMask = Integer.reverse(-1);
    private static long typeKeySeed = Long.reverse(9086088654683059569L);
    /**
     * noOperation is Integer.reverse(-1), which is -1, and it matches none of the cases 0 to 14 in
     * deserialize's second switch. An entry whose type is unknown, or whose hash matches but whose
     * equals check fails, is therefore skipped without error.
     */
    private static int noOperation = Integer.reverse(-1);

    // arguments of the lookups that the entry keys are matched against, and the resulting operations
    private static int matchNameIndex = Integer.reverse(134217728);
    /**
     * matchNameIndex is Integer.reverse(2^27), which is 16, the index right after typeKeyIndex
     * (15). It is combined with matchNameSeed ^ matchNameSalt for the name label lookup in
     * deserialize.
     */
    private static long matchNameSeed = Long.reverse(-2875471955612977807L);
    private static long matchNameSalt = Long.reverse(-6485183463413514240L);
    /**
     * The *Operation fields evaluate to the case labels of the setter switch in deserialize.
     * nameOperation is 0. commandOperation is 1, because 2^27 rotated right by 27 (91 mod 32) is
     * 1. The sequence runs on to loggableOperation, which is 14 (14·2^21 rotated right by 21).
     * Changing one of these values, or a case label, makes that entry type be ignored or routed to
     * the wrong setter.
     */
    private static int nameOperation = Integer.reverse(0);
    private static int matchCommandIndex = (69632 >>> 12 | 69632 << ~12 + 1) & ~0;
    private static long matchCommandSeed = Long.reverse(-2875471955612977807L);
    private static long matchCommandSalt = Long.reverse(-6485183463413514240L);
    private static int commandOperation = 134217728 >>> 91 | 134217728 << -91;
    private static int matchFormatIndex = 589824 >>> 143 | 589824 << -143;
    private static long matchFormatSeed = Long.reverse(-2875471955612977807L);
    private static long matchFormatSalt = Long.reverse(-6485183463413514240L);
    private static int formatOperation = 128 >>> 6 | 128 << ~6 + 1;
    private static int matchSpyFormatIndex = 38912 >>> 171 | 38912 << ~171 + 1;
    private static long matchSpyFormatSeed = Long.reverse(-2875471955612977807L);
    private static long matchSpyFormatSalt = Long.reverse(-6485183463413514240L);
    private static int spyFormatOperation = (3 >>> 128 | 3 << ~128 + 1) & ~0;
    private static int matchPermissionIndex = Integer.reverse(671088640);
    private static long matchPermissionSeed = Long.reverse(-2875471955612977807L);
    private static long matchPermissionSalt = Long.reverse(-6485183463413514240L);
    private static int permissionOperation = 268435456 >>> 218 | 268435456 << -218;
    private static int matchDistanceIndex = Integer.reverse(-1476395008);
    private static long matchDistanceSeed = Long.reverse(9086088654683059569L);
    private static int distanceOperation = 20971520 >>> 214 | 20971520 << -214;
    private static int matchMinBalanceIndex = (1408 >>> 166 | 1408 << -166) & ~0;
    private static long matchMinBalanceSeed = Long.reverse(9086088654683059569L);
    /**
     * Integer.reverse(1610612736) moves bits 30 and 29 to bits 1 and 2, so minBalanceOperation is
     * 6, which selects setMinBalance in deserialize.
     */
    private static int minBalanceOperation = Integer.reverse(1610612736);
    private static int matchMessageCostIndex = Integer.reverse(-402653184);
    private static int matchMessageCostMask = Integer.reverse(-1);
    private static long matchMessageCostSeed = Long.reverse(9086088654683059569L);
    private static int messageCostOperation = Integer.reverse(-536870912);
    private static int matchDelayMessageIndex = (384 >>> 68 | 384 << -68) & ~0;
    private static long matchDelayMessageSeed = Long.reverse(-2875471955612977807L);
    private static long matchDelayMessageSalt = Long.reverse(-6485183463413514240L);
    private static int delayMessageOperation = Integer.reverse(268435456);
    private static int matchShowMessageCostIndex = (26214400 >>> 52 | 26214400 << -52) & ~0;
    private static long matchShowMessageCostSeed = Long.reverse(9086088654683059569L);
    private static int showMessageCostOperation = Integer.reverse(-1879048192);
    private static int matchProxyChannelIndex = 1073741827 >>> 221 | 1073741827 << ~221 + 1;
    private static long matchProxyChannelSeed = Long.reverse(-2875471955612977807L);
    private static long matchProxyChannelSalt = Long.reverse(-6485183463413514240L);
    /**
     * 160 rotated right by 4 (36 mod 32) is 10, and the left shift by 28 drops every set bit. So
     * proxyChannelOperation is 10, matching the setProxyChannel case.
     */
    private static int proxyChannelOperation = (160 >>> 36 | 160 << -36) & ~0;
    private static int matchProxyServersIndex = (905969664 >>> 217 | 905969664 << ~217 + 1) & ~0;
    private static long matchProxyServersSeed = Long.reverse(-2875471955612977807L);
    private static long matchProxyServersSalt = Long.reverse(-6485183463413514240L);
    private static int proxyServersOperation = Integer.reverse(-805306368);
    private static int matchMentionableIndex = Integer.reverse(939524096);
    private static long matchMentionableSeed = Long.reverse(-2875471955612977807L);
    private static long matchMentionableSalt = Long.reverse(-6485183463413514240L);
    private static int mentionableOperation = Integer.reverse(805306368);
    private static int matchHighlightIndex = Integer.reverse(-1207959552);
    private static long matchHighlightSeed = Long.reverse(-2875471955612977807L);
    private static long matchHighlightSalt = Long.reverse(-6485183463413514240L);
    private static int highlightOperation = Integer.reverse(-1342177280);
    private static int matchLoggableIndex = 983040 >>> 79 | 983040 << -79;
    private static long matchLoggableSeed = Long.reverse(-2875471955612977807L);
    private static long matchLoggableSalt = Long.reverse(-6485183463413514240L);
    private static int loggableOperation = 29360128 >>> 53 | 29360128 << -53;

    // index and key arguments of the string lookups used when reading a channel
    private static int readNameIndex = 520093696 >>> 248 | 520093696 << -248;
    private static int readNameMask = Integer.reverse(-1);
    private static long readNameSeed = Long.reverse(9086088654683059569L);
    private static int readCommandIndex = 64 >>> 97 | 64 << -97;
    private static int readCommandMask = Integer.reverse(-1);
    private static long readCommandSeed = Long.reverse(9086088654683059569L);
    private static int readFormatIndex = Integer.reverse(-2080374784);
    private static long readFormatSeed = Long.reverse(9086088654683059569L);
    private static int readSpyFormatIndex = (35651584 >>> 20 | 35651584 << -20) & ~0;
    private static long readSpyFormatSeed = Long.reverse(-2875471955612977807L);
    private static long readSpyFormatSalt = Long.reverse(-6485183463413514240L);
    private static int readPermissionIndex = 17920 >>> 41 | 17920 << ~41 + 1;
    private static long readPermissionSeed = Long.reverse(9086088654683059569L);
    private static int readDistanceIndex = 1207959552 >>> 185 | 1207959552 << -185;
    private static long readDistanceSeed = Long.reverse(-2875471955612977807L);
    private static long readDistanceSalt = Long.reverse(-6485183463413514240L);
    private static int readMinBalanceIndex = Integer.reverse(-1543503872);
    private static long readMinBalanceSeed = Long.reverse(-2875471955612977807L);
    private static long readMinBalanceSalt = Long.reverse(-6485183463413514240L);
    private static int readMessageCostIndex = Integer.reverse(1677721600);
    private static long readMessageCostSeed = Long.reverse(-2875471955612977807L);
    private static long readMessageCostSalt = Long.reverse(-6485183463413514240L);
    private static int readDelayMessageIndex = 319488 >>> 205 | 319488 << -205;
    private static long readDelayMessageSeed = Long.reverse(-2875471955612977807L);
    private static long readDelayMessageSalt = Long.reverse(-6485183463413514240L);
    private static int readShowMessageCostIndex = Integer.reverse(335544320);
    private static long readShowMessageCostSeed = Long.reverse(-2875471955612977807L);
    private static long readShowMessageCostSalt = Long.reverse(-6485183463413514240L);
    private static int readProxyChannelIndex = Integer.reverse(-1811939328);
    private static long readProxyChannelSeed = Long.reverse(9086088654683059569L);
    private static int readProxyServersIndex = 86016 >>> 11 | 86016 << -11;
    private static long readProxyServersSeed = Long.reverse(9086088654683059569L);
    /**
     * firstServerIndex is Integer.reverse(0), which is 0, so the server copy loop in deserialize
     * starts at the first element.
     */
    private static int firstServerIndex = Integer.reverse(0);
    private static int readMentionableIndex = (43 >>> 128 | 43 << -128) & ~0;
    private static long readMentionableSeed = Long.reverse(-2875471955612977807L);
    private static long readMentionableSalt = Long.reverse(-6485183463413514240L);
    private static int readHighlightIndex = Integer.reverse(872415232);
    private static long readHighlightSeed = Long.reverse(9086088654683059569L);
    /**
     * Rotating 1744830465 right by 27 (187 mod 32) yields 45, the highest valid index into
     * decodedStrings and encodedStrings.
     */
    private static int readLoggableIndex = 1744830465 >>> 187 | 1744830465 << ~187 + 1;
    private static long readLoggableSeed = Long.reverse(9086088654683059569L);

    /**
     * decodedCount and encodedCount both evaluate to 46: 46·2^19 rotated right by 19, and 184
     * rotated right by 2. The two arrays therefore line up index for index, and any keyIndex given
     * to a must lie in 0 to 45, or the array access throws ArrayIndexOutOfBoundsException.
     */
    private static int decodedCount = 24117248 >>> 19 | 24117248 << ~19 + 1;
    private static int encodedCount = (184 >>> 98 | 184 << -98) & ~0;
    /**
     * Plaintext cache per index: a null slot means not yet decoded. Method a fills it on first
     * use, and nothing in this class clears it.
     */
    private static String[] decodedStrings = new String[decodedCount];
    /**
     * Base64 ciphertexts read by a. Static initializers run in source order, so this array exists
     * before the static block below calls initEncodedStrings to fill it.
     */
    private static String[] encodedStrings = new String[encodedCount];
    /**
     * Holds 0 until initEncodedStrings assigns it during class initialisation.
     */
    private static long cipherSeed;

    static {
        // Must stay after the array declarations above. If it ran earlier, encodedStrings would
        // still be null and the stores in initEncodedStrings would throw NullPointerException.
        initEncodedStrings();
    }

    /**
     * Returns the text for slot keyIndex, decrypting it on first use. The long is XORed with two
     * constants, which equals one XOR with their combined value, and its eight bytes feed a
     * DESKeySpec. The Base64-decoded entry from encodedStrings is decrypted with an all-zero
     * 8-byte IV and stored in decodedStrings. Once a slot is filled, later calls return it without
     * looking at key, so the first key used for an index fixes its text.
     */
    private static String a(int keyIndex, long key) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        key ^= 101L;
        key ^= 0x9e19d2d7f3500b44L;

        if (decodedStrings[keyIndex] == null) {

            Cipher decryptCipher;
            SecretKeyFactory secretKeyFactory;
            // The cipher and key factory are created anew on each cache miss. Any failure to
            // obtain them is wrapped in an unchecked RuntimeException, whose message comes from a
            // separate decoder class.
            try {
                decryptCipher = Cipher.getInstance(new String(new byte[]{(byte) (31 + 37), (byte) (23 + 46),
                                (byte) (24 + 59), (byte) (17 + 30), (byte) 67, (byte) (22 + 44), (byte) (62 + 5),
                                (byte) (25 + 22), (byte) (40 + 40), (byte) (71 + 4), (byte) (25 + 42),
                                (byte) (31 + 52), (byte) (45 + 8), (byte) (6 + 74), (byte) (9 + 88),
                                (byte) (81 + 19), (byte) 100, (byte) (72 + 33), (byte) (45 + 65),
                                (byte) (35 + 68)},
                        StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) 68, (byte) (24 + 45), (byte) 83},
                        StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(ChatStringDecoder7.C("\u0463\u0470\u046f\u0432\u0472\u046e\u0469\u0472\u047d\u046c\u0439\u046e\u0474\u046e\u0482\u043e\u07ce\u07d1\u07d0\u07d1\u07d6\u07cf\u07c9\u07de",
                        (byte) 25, 67));
            }

            // The key is split big-endian: byte 0 takes bits 63 to 56 and byte 7 takes bits 7 to
            // 0. Each line shifts left to drop the higher bytes, then shifts right logically by 56
            // to keep one byte. For example, a key of 0x0102030405060708 gives bytes 01, 02 and so
            // on up to 08.
            byte[] keyByteArr = new byte[8];
            keyByteArr[0] =  (byte) (key >>> 56);
            keyByteArr[1] =  (byte) (key << 8 >>> 56);
            keyByteArr[2] =  (byte) (key << 16 >>> 56);
            keyByteArr[3] =  (byte) (key << 24 >>> 56);
            keyByteArr[4] =  (byte) (key << 32 >>> 56);
            keyByteArr[5] =  (byte) (key << 40 >>> 56);
            keyByteArr[6] =  (byte) (key << 48 >>> 56);
            keyByteArr[7] =  (byte) (key << 56 >>> 56);

            // DESKeySpec takes the first eight bytes of the array as the key material, and the
            // factory turns it into the SecretKey used for decryption.
            SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(keyByteArr));
            // The IV is a fresh array of eight zero bytes, built the same way as in
            // initEncodedStrings.
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // The order is fixed: Base64 decode, then decrypt, then read the result as UTF-8. A
            // malformed Base64 entry makes the decoder throw IllegalArgumentException, which is
            // not among the exceptions this method declares.
            decodedStrings[keyIndex] =
                    new String(decryptCipher.doFinal(Base64.getDecoder().decode(encodedStrings[keyIndex])),
                            StandardCharsets.UTF_8);
        }

        return decodedStrings[keyIndex];
    }

    /**
     * The cast means any argument other than a PublicChannel throws ClassCastException. A null
     * passes the cast and then fails with NullPointerException at the first getter call in
     * serialize.
     */
    @Override
    public Object forward(Object data) {
        return serialize((PublicChannel) data);
    }

    /**
     * Casts to JSONArray and delegates to deserialize, so a JSONObject or any other type throws
     * ClassCastException.
     */
    @Override
    public Object backward(Object data) {
        return deserialize((JSONArray) data);
    }

    /**
     * Builds a fresh array with up to fifteen entries in a fixed order, name first and loggable
     * last. Java evaluates arguments left to right, so in each line the key lookup runs before the
     * matching getter. Boolean values come from the is* getters. deserialize matches entries by
     * type rather than by position, so this order only shapes the output layout.
     */
    public JSONArray serialize(PublicChannel data) {
        JSONArray array = new JSONArray();
        // The long argument here is writeNameSeed ^ writeNameSalt. Whether a line XORs a salt,
        // passes the seed alone or masks the index differs from field to field, so copy the exact
        // pairing when adding an entry.
        addEntry(array, encodeName(writeNameIndex, writeNameSeed ^ writeNameSalt), data.getName());
        addEntry(array, encodeCommand(writeCommandIndex, writeCommandSeed ^ writeCommandSalt), data.getCommand());
        addEntry(array, encodeFormat(writeFormatIndex, writeFormatSeed), data.getFormat());
        addEntry(array, encodeSpyFormat(writeSpyFormatIndex, writeSpyFormatSeed ^ writeSpyFormatSalt), data.getSpyFormat());
        // writePermissionIndex & writePermissionMask is just writePermissionIndex, because the
        // mask is -1.
        addEntry(array, encodePermission(writePermissionIndex & writePermissionMask, writePermissionSeed), data.getPermission());
        addEntry(array, encodeDistance(writeDistanceIndex & writeDistanceMask, writeDistanceSeed), data.getDistance());
        addEntry(array, encodeMinBalance(writeMinBalanceIndex, writeMinBalanceSeed ^ writeMinBalanceSalt), data.getMinBalance());
        addEntry(array, encodeMessageCost(writeMessageCostIndex, writeMessageCostSeed), data.getMessageCost());
        addEntry(array, encodeDelayMessage(writeDelayMessageIndex & writeDelayMessageMask, writeDelayMessageSeed), data.getDelayMessage());
        addEntry(array, encodeShowMessageCost(writeShowMessageCostIndex, writeShowMessageCostSeed), data.isShowMessageCost());
        addEntry(array, encodeProxyChannel(writeProxyChannelIndex, writeProxyChannelSeed ^ writeProxyChannelSalt), data.isProxyChannel());

        // A null server array throws NullPointerException at length. An empty one writes no entry,
        // so after a round trip the field keeps whatever default PublicChannel gives it instead of
        // being set explicitly.
        String[] proxyServers = data.getProxyServers();
        if (proxyServers.length > 0) {
            addEntry(array, encodeProxyServers(writeProxyServersIndex, writeProxyServersSeed), proxyServers);
        }

        addEntry(array, encodeMentionable(writeMentionableIndex, writeMentionableSeed ^ writeMentionableSalt), data.isMentionable());
        addEntry(array, encodeHighlight(writeHighlightIndex & writeHighlightMask, writeHighlightSeed), data.isHighlight());
        addEntry(array, encodeLoggable(writeLoggableIndex, writeLoggableSeed ^ writeLoggableSalt), data.isLoggable());
        return array;
    }

    /**
     * Starts from a new PublicChannel and applies entries one by one. Fields with no entry keep
     * the channel's defaults, and a repeated type overwrites the earlier value. For each element
     * it reads the type string, maps it to an operation number, and then reads the value under a
     * separate key with a getter matching the field's type. A missing key or a wrongly typed value
     * makes the org.json getter throw JSONException, which abandons the whole call.
     */
    public PublicChannel deserialize(JSONArray array) {
        PublicChannel data = new PublicChannel();
        // An empty array returns a channel holding only its default values.
        for (int i = firstEntryIndex; i < array.length(); i++) {
            // getJSONObject throws JSONException when an element is not an object, so one bad
            // element aborts the whole deserialization rather than being skipped.
            JSONObject obj = array.getJSONObject(i);
            String type = obj.getString(typeKey(typeKeyIndex & typeKeyMask, typeKeySeed));
            int operation = noOperation;
            // Switching on hashCode narrows each type to one candidate label, and the equals check
            // inside each case rejects other strings with the same hash. A match is only possible
            // when the label's own hashCode equals the case value, so changing a label's text
            // without its case value makes that type unreachable.
            int hash = type.hashCode();
            switch (hash) {
                case 2020528509:
                    // The typeLabel* numbers do not follow field order: typeLabel14 is used for
                    // the loggable case and typeLabel0 for spy format. A label site is linked only
                    // when an entry with that case's hash first appears.
                    if (type.equals(typeLabel14(matchLoggableIndex, matchLoggableSeed ^ matchLoggableSalt))) {
                        operation = loggableOperation;
                    }
                    break;
                case -1948752685:
                    if (type.equals(typeLabel0(matchSpyFormatIndex, matchSpyFormatSeed ^ matchSpyFormatSalt))) {
                        operation = spyFormatOperation;
                    }
                    break;
                case -1306872572:
                    if (type.equals(typeLabel1(matchDelayMessageIndex, matchDelayMessageSeed ^ matchDelayMessageSalt))) {
                        operation = delayMessageOperation;
                    }
                    break;
                case -1268779017:
                    if (type.equals(typeLabel2(matchFormatIndex, matchFormatSeed ^ matchFormatSalt))) {
                        operation = formatOperation;
                    }
                    break;
                case -1070705995:
                    if (type.equals(typeLabel3(matchProxyChannelIndex, matchProxyChannelSeed ^ matchProxyChannelSalt))) {
                        operation = proxyChannelOperation;
                    }
                    break;
                case -988217302:
                    // Unlike most cases, the min-balance, message-cost, distance and
                    // show-message-cost labels pass the seed without a salt. Message cost also
                    // masks its index with -1, which changes nothing.
                    if (type.equals(typeLabel4(matchMinBalanceIndex, matchMinBalanceSeed))) {
                        operation = minBalanceOperation;
                    }
                    break;
                case -919406726:
                    if (type.equals(typeLabel5(matchMessageCostIndex & matchMessageCostMask, matchMessageCostSeed))) {
                        operation = messageCostOperation;
                    }
                    break;
                case -681210700:
                    if (type.equals(typeLabel6(matchHighlightIndex, matchHighlightSeed ^ matchHighlightSalt))) {
                        operation = highlightOperation;
                    }
                    break;
                case -517618225:
                    if (type.equals(typeLabel7(matchPermissionIndex, matchPermissionSeed ^ matchPermissionSalt))) {
                        operation = permissionOperation;
                    }
                    break;
                case 3373707:
                    if (type.equals(typeLabel8(matchNameIndex, matchNameSeed ^ matchNameSalt))) {
                        operation = nameOperation;
                    }
                    break;
                case 64859716:
                    if (type.equals(typeLabel9(matchMentionableIndex, matchMentionableSeed ^ matchMentionableSalt))) {
                        operation = mentionableOperation;
                    }
                    break;
                case 174493506:
                    if (type.equals(typeLabel10(matchProxyServersIndex, matchProxyServersSeed ^ matchProxyServersSalt))) {
                        operation = proxyServersOperation;
                    }
                    break;
                case 288459765:
                    if (type.equals(typeLabel11(matchDistanceIndex, matchDistanceSeed))) {
                        operation = distanceOperation;
                    }
                    break;
                case 950394699:
                    if (type.equals(typeLabel12(matchCommandIndex, matchCommandSeed ^ matchCommandSalt))) {
                        operation = commandOperation;
                    }
                    break;
                case 1252717629:
                    if (type.equals(typeLabel13(matchShowMessageCostIndex, matchShowMessageCostSeed))) {
                        operation = showMessageCostOperation;
                    }
                    break;
                default:
                    break;
            }

            // The operation number picks the setter. Value keys come from the decode* lookups with
            // the read* arguments, not from the encode* keys used in serialize. Cases 0 to 4 read
            // strings, 5 to 8 read doubles, 9, 10 and 12 to 14 read booleans, and 11 reads an
            // array. With no default branch, noOperation (-1) does nothing.
            switch (operation) {
                case 0:
                    data.setName(obj.getString(decodeName(readNameIndex & readNameMask, readNameSeed)));
                    break;
                case 1:
                    data.setCommand(obj.getString(decodeCommand(readCommandIndex & readCommandMask, readCommandSeed)));
                    break;
                case 2:
                    data.setFormat(obj.getString(decodeFormat(readFormatIndex, readFormatSeed)));
                    break;
                case 3:
                    data.setSpyFormat(obj.getString(decodeSpyFormat(readSpyFormatIndex, readSpyFormatSeed ^ readSpyFormatSalt)));
                    break;
                case 4:
                    data.setPermission(obj.getString(decodePermission(readPermissionIndex, readPermissionSeed)));
                    break;
                case 5:
                    data.setDistance(obj.getDouble(decodeDistance(readDistanceIndex, readDistanceSeed ^ readDistanceSalt)));
                    break;
                case 6:
                    data.setMinBalance(obj.getDouble(decodeMinBalance(readMinBalanceIndex, readMinBalanceSeed ^ readMinBalanceSalt)));
                    break;
                case 7:
                    data.setMessageCost(obj.getDouble(decodeMessageCost(readMessageCostIndex, readMessageCostSeed ^ readMessageCostSalt)));
                    break;
                case 8:
                    data.setDelayMessage(obj.getDouble(decodeDelayMessage(readDelayMessageIndex, readDelayMessageSeed ^ readDelayMessageSalt)));
                    break;
                case 9:
                    data.setShowMessageCost(obj.getBoolean(decodeShowMessageCost(readShowMessageCostIndex, readShowMessageCostSeed ^ readShowMessageCostSalt)));
                    break;
                case 10:
                    data.setProxyChannel(obj.getBoolean(decodeProxyChannel(readProxyChannelIndex, readProxyChannelSeed)));
                    break;
                case 11:
                    // Copies the JSON array into a new String[] of the same length. A non-string
                    // element makes getString throw JSONException, and an empty JSON array sets an
                    // empty server list.
                    JSONArray proxyServersArr = obj.getJSONArray(decodeProxyServers(readProxyServersIndex, readProxyServersSeed));
                    String[] proxyServers = new String[proxyServersArr.length()];
                    for (int j = firstServerIndex; j < proxyServers.length; ++j) {
                        proxyServers[j] = proxyServersArr.getString(j);
                    }

                    data.setProxyServers(proxyServers);
                    break;
                case 12:
                    data.setMentionable(obj.getBoolean(decodeMentionable(readMentionableIndex, readMentionableSeed ^ readMentionableSalt)));
                    break;
                case 13:
                    data.setHighlight(obj.getBoolean(decodeHighlight(readHighlightIndex, readHighlightSeed)));
                    break;
                case 14:
                    // This is the last case, so having no break changes nothing. Adding a case
                    // after it would need a break here to avoid falling through.
                    data.setLoggable(obj.getBoolean(decodeLoggable(readLoggableIndex, readLoggableSeed)));
            }
        }

        return data;
    }

    /**
     * Fills encodedStrings from static calls to string decoder classes, inside a one-pass loop,
     * after deriving a key from cipherSeed and initialising a cipher in mode 2, the value of
     * Cipher.DECRYPT_MODE. Any Throwable, checked or not, is rethrown unwrapped. Because this runs
     * from the static initializer, an Error propagates as-is and any other exception becomes
     * ExceptionInInitializerError. Later uses of the class then throw NoClassDefFoundError.
     */
    private static void initEncodedStrings() {
        try {
            cipherSeed = -8165896784109758437L;
            // XORed with the same 64-bit constant that a applies to its key. The bytes are then
            // taken most significant first, as in a.
            long seed = cipherSeed ^ 0x9e19d2d7f3500b44L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (43 + 25), (byte) (17 + 52),
                    (byte) (57 + 26), (byte) (42 + 5), (byte) (38 + 29), (byte) (13 + 53), (byte) (56 + 11),
                    (byte) (46 + 1), (byte) (39 + 41), 75, (byte) (53 + 14), (byte) (38 + 45), (byte) (33 + 20),
                    (byte) (68 + 12), (byte) (5 + 92), (byte) (92 + 8), (byte) (35 + 65), (byte) (68 + 37),
                    (byte) (71 + 39), 103}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (66 + 2),
                    (byte) (36 + 33), 83}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (seed >>> 56);
            // Loop form of the byte split in a. For i from 1 to 7, shifting left by 8·i and then
            // right by 56 keeps byte i, counting from the top.
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (seed << i * 8 >>> 56);
            }
            // DESKeySpec needs at least eight bytes, which keyBytes always has. The IV is again
            // eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // only the first pass is ever run
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    // This pass assigns each index from 0 to 45 exactly once, covering the whole
                    // 46-slot array. The decoder class, its method and the two trailing arguments
                    // vary by slot, so a slot's text depends on all of them as well as on the
                    // escaped string.
                    case 0:
                        encodedStrings[0] = ChatStringDecoder16.C("\u056d\u057a\u05a4\u059f\u0576\u05a5\u059e\u057d\u056a\u0586\u057f\u0574",
                                (byte) 125, 67);
                        encodedStrings[1] = ChatStringDecoder19.E("\u0569\u05b3\u05aa\u0583\u058a\u059f\u0572\u0594\u05ac\u0575\u05b2\u0581",
                                (byte) 125, 69);
                        encodedStrings[2] = ChatStringDecoder2.A("\u01c6\u01e1\u01e2\u01c3\u01b4\u01c7\u01ec\u01fa\u01da\u01f2\u01b7\u01c1",
                                (byte) 125, 65);
                        encodedStrings[3] = StringDecoderB.D("\u0581\u0572\u0577\u0593\u0577\u0578\u05ac\u0575\u05ac\u0582\u059a\u0587\u0591\u05a8\u0569\u0585\u0570\u0582\u05ad\u05b8\u05a7\u0582\u057f\u0580",
                                (byte) 125, 68);
                        encodedStrings[4] = StringDecoderC.E("\u0569\u05ab\u05a0\u0592\u059e\u05b0\u05a6\u0575\u0597\u0594\u0574\u059b\u0574\u0597\u05ad\u059a\u05b2\u05a2\u05a1\u05b2\u0598\u058f\u058c\u058d",
                                (byte) 125, 69);
                        encodedStrings[5] = ChatStringDecoder19.A("\u01cb\u01e8\u01dc\u01eb\u01e7\u01d5\u01c4\u01e8\u01b8\u01ad\u01d8\u01d9\u01db\u01ce\u01d7\u01f7\u01b4\u01c3\u01c4\u01d3\u0202\u01f5\u01cc\u01cd",
                                (byte) 125, 65);
                        encodedStrings[6] = StringDecoderD.E("\u056f\u05a9\u05aa\u05b6\u0584\u05a4\u0591\u059a\u05b1\u05a3\u058e\u056f\u0570\u059e\u05b0\u0594\u05ba\u057b\u05a4\u05bf\u05a0\u059f\u058c\u058d",
                                (byte) 125, 69);
                        encodedStrings[7] = ChatStringDecoder16.D("\u057e\u055f\u059c\u0597\u0597\u0586\u05a9\u059d\u05a2\u05a8\u05a1\u058e\u058d\u056d\u056e\u059c\u05a4\u05ad\u0590\u0583\u05ae\u05b8\u057f\u0580",
                                (byte) 125, 68);
                        encodedStrings[8] = StringDecoderE.F("\u057d\u059e\u057f\u05ac\u0597\u05b3\u0582\u05ad\u05a3\u0595\u05a8\u058c\u057d\u05ae\u05bf\u058e\u05b1\u05a3\u05ae\u05b9\u059d\u05c5\u058c\u058d",
                                (byte) 125, 70);
                        encodedStrings[9] = StringDecoderG.C("\u0584\u056e\u0565\u05a4\u0596\u0561\u0564\u05a8\u0576\u0589\u0569\u05a7\u058a\u056f\u05b3\u05a2\u057f\u0586\u05b0\u05aa\u0570\u0592\u057f\u0580",
                                (byte) 125, 67);
                        encodedStrings[10] = StringDecoderA2.C("\u055b\u05a6\u0565\u0578\u057d\u0586\u0599\u058b\u057c\u0564\u059e\u05a8\u05a3\u059c\u05a8\u0581\u0590\u0589\u0573\u05a6\u058a\u0592\u057f\u0580",
                                (byte) 125, 67);
                        encodedStrings[11] = StringDecoder20.F("\u058d\u0573\u058d\u05b0\u0589\u0589\u0574\u0575\u05b7\u0577\u05a5\u05ad\u05ab\u058c\u05b9\u059c\u05b3\u05a0\u05b1\u059e\u05b3\u059f\u058c\u058d",
                                (byte) 125, 70);
                        encodedStrings[12] = StringDecoder.E("\u05af\u05aa\u0581\u05b6\u05a2\u058c\u058a\u0576\u05a2\u058d\u05b7\u0586\u05b3\u057f\u0595\u058d\u05be\u05c0\u05c0\u0590\u0594\u058f\u058c\u058d",
                                (byte) 125, 69);
                        encodedStrings[13] = StringDecoderH.A("\u01a9\u01e1\u01a6\u01cd\u01cf\u01af\u01e8\u01f4\u01e9\u01e4\u01e6\u01ec\u01f3\u01c8\u01ec\u01d9\u01bb\u01eb\u0202\u01ef\u01ce\u01f5\u01cc\u01cd",
                                (byte) 125, 65);
                        encodedStrings[14] = StringDecoderJ.F("\u05b2\u056e\u0591\u05a7\u0592\u05ac\u0589\u0589\u05a2\u05b6\u0594\u0586\u05ad\u057e\u058f\u05bf\u0599\u05b7\u05c2\u05b4\u05b9\u058f\u058c\u058d",
                                (byte) 125, 70);
                        encodedStrings[15] = StringDecoderK.D("\u0565\u0564\u0571\u059c\u0585\u0574\u0575\u0563\u0588\u059c\u058b\u0574",
                                (byte) 125, 68);
                        encodedStrings[16] = StringDecoder.C("\u056d\u057a\u05a4\u059f\u0576\u05a5\u059e\u057d\u056a\u0586\u057f\u0574",
                                (byte) 125, 67);
                        encodedStrings[17] = StringDecoderL.D("\u055c\u05a6\u059d\u0576\u057d\u0592\u0565\u0587\u059f\u0568\u05a5\u0574",
                                (byte) 125, 68);
                        encodedStrings[18] = StringDecoderA2.A("\u01c6\u01e1\u01e2\u01c3\u01b4\u01c7\u01ec\u01fa\u01da\u01f2\u01b7\u01c1",
                                (byte) 125, 65);
                        encodedStrings[19] = StringDecoderN.D("\u0581\u0572\u0577\u0593\u0577\u0578\u05ac\u0575\u05ac\u0582\u059a\u0587\u0591\u05a8\u0569\u0585\u0570\u0582\u05ad\u05b8\u05a7\u0582\u057f\u0580",
                                (byte) 125, 68);
                        encodedStrings[20] = StringDecoderP.F("\u0569\u05ab\u05a0\u0592\u059e\u05b0\u05a6\u0575\u0597\u0594\u0574\u059b\u0574\u0597\u05ad\u059a\u05b2\u05a2\u05a1\u05b2\u0598\u058f\u058c\u058d",
                                (byte) 125, 70);
                        encodedStrings[21] = StringDecoderH.D("\u057e\u059b\u058f\u059e\u059a\u0588\u0577\u059b\u056b\u0560\u058b\u058c\u058e\u0581\u058a\u05aa\u0567\u0576\u0577\u0586\u05b5\u05a8\u057f\u0580",
                                (byte) 125, 68);
                        encodedStrings[22] = StringDecoderG.E("\u056f\u05a9\u05aa\u05b6\u0584\u05a4\u0591\u059a\u05b1\u05a3\u058e\u056f\u0570\u059e\u05b0\u0594\u05ba\u057b\u05a4\u05bf\u05a0\u059f\u058c\u058d",
                                (byte) 125, 69);
                        encodedStrings[23] = StringDecoderQ.B("\u01cb\u01ac\u01e9\u01e4\u01e4\u01d3\u01f6\u01ea\u01ef\u01f5\u01ee\u01db\u01da\u01ba\u01bb\u01e9\u01f1\u01fa\u01dd\u01d0\u01fb\u0205\u01cc\u01cd",
                                (byte) 125, 66);
                        encodedStrings[24] = StringDecoderQ.D("\u0570\u0591\u0572\u059f\u058a\u05a6\u0575\u05a0\u0596\u0588\u059b\u057f\u0570\u05a1\u05b2\u0581\u05a4\u0596\u05a1\u05ac\u0590\u05b8\u057f\u0580",
                                (byte) 125, 68);
                        encodedStrings[25] = StringDecoderR.F("\u0591\u057b\u0572\u05b1\u05a3\u056e\u0571\u05b5\u0583\u0596\u0576\u05b4\u0597\u057c\u05c0\u05af\u058c\u0593\u05bd\u05b7\u057d\u059f\u058c\u058d",
                                (byte) 125, 70);
                        encodedStrings[26] = StringDecoderS.D("\u055b\u05a6\u0565\u0578\u057d\u0586\u0599\u058b\u057c\u0564\u059e\u05a8\u05a3\u059c\u05a8\u0581\u0590\u0589\u0573\u05a6\u058a\u0592\u057f\u0580",
                                (byte) 125, 68);
                        encodedStrings[27] = StringDecoderT.C("\u0580\u0566\u0580\u05a3\u057c\u057c\u0567\u0568\u05aa\u056a\u0598\u05a0\u059e\u057f\u05ac\u058f\u05a6\u0593\u05a4\u0591\u05a6\u0592\u057f\u0580",
                                (byte) 125, 67);
                        encodedStrings[28] = StringDecoderG.A("\u01ef\u01ea\u01c1\u01f6\u01e2\u01cc\u01ca\u01b6\u01e2\u01cd\u01f7\u01c6\u01f3\u01bf\u01d5\u01cd\u01fe\u0200\u0200\u01d0\u01d4\u01cf\u01cc\u01cd",
                                (byte) 125, 65);
                        encodedStrings[29] = StringDecoderS.D("\u055c\u0594\u0559\u0580\u0582\u0562\u059b\u05a7\u059c\u0597\u0599\u059f\u05a6\u057b\u059f\u058c\u056e\u059e\u05b5\u05a2\u0581\u05a8\u057f\u0580",
                                (byte) 125, 68);
                        encodedStrings[30] = StringDecoderY.E("\u05b2\u056e\u0591\u05a7\u0592\u05ac\u0589\u0589\u05a2\u05b6\u0594\u0586\u05ad\u057e\u058f\u05bf\u0599\u05b7\u05c2\u05b4\u05b9\u058f\u058c\u058d",
                                (byte) 125, 69);
                        encodedStrings[31] = ChatStringDecoder2.F("\u058a\u05ad\u0571\u0580\u0571\u0585\u056f\u0598\u05b1\u0593\u0584\u0581",
                                (byte) 125, 70);
                        encodedStrings[32] = StringDecoderN.C("\u057d\u05a0\u0564\u0573\u0564\u0578\u0562\u058b\u05a4\u0586\u0577\u0574",
                                (byte) 125, 67);
                        encodedStrings[33] = StringDecoderU.D("\u057d\u05a0\u0564\u0573\u0564\u0578\u0562\u058b\u05a4\u0586\u0577\u0574",
                                (byte) 125, 68);
                        encodedStrings[34] = StringDecoderH.D("\u057d\u05a0\u0564\u0573\u0564\u0578\u0562\u058b\u05a4\u0586\u0577\u0574",
                                (byte) 125, 68);
                        encodedStrings[35] = StringDecoderG.E("\u058a\u05ad\u0571\u0580\u0571\u0585\u056f\u0598\u05b1\u0593\u0584\u0581",
                                (byte) 125, 69);
                        encodedStrings[36] = StringDecoderL.F("\u058a\u05ad\u0571\u0580\u0571\u0585\u056f\u0598\u05b1\u0593\u0584\u0581",
                                (byte) 125, 70);
                        encodedStrings[37] = StringDecoderU.D("\u057d\u05a0\u0564\u0573\u0564\u0578\u0562\u058b\u05a4\u0586\u0577\u0574",
                                (byte) 125, 68);
                        encodedStrings[38] = StringDecoderD.D("\u057d\u05a0\u0564\u0573\u0564\u0578\u0562\u058b\u05a4\u0586\u0577\u0574",
                                (byte) 125, 68);
                        encodedStrings[39] = StringDecoderC2.E("\u058a\u05ad\u0571\u0580\u0571\u0585\u056f\u0598\u05b1\u0593\u0584\u0581",
                                (byte) 125, 69);
                        encodedStrings[40] = ChatStringDecoder19.E("\u058a\u05ad\u0571\u0580\u0571\u0585\u056f\u0598\u05b1\u0593\u0584\u0581",
                                (byte) 125, 69);
                        encodedStrings[41] = StringDecoderC.C("\u057d\u05a0\u0564\u0573\u0564\u0578\u0562\u058b\u05a4\u0586\u0577\u0574",
                                (byte) 125, 67);
                        encodedStrings[42] = StringDecoderC2.F("\u058a\u05ad\u0571\u0580\u0571\u0585\u056f\u0598\u05b1\u0593\u0584\u0581",
                                (byte) 125, 70);
                        encodedStrings[43] = StringDecoderE.D("\u057d\u05a0\u0564\u0573\u0564\u0578\u0562\u058b\u05a4\u0586\u0577\u0574",
                                (byte) 125, 68);
                        encodedStrings[44] = StringDecoderC.C("\u057d\u05a0\u0564\u0573\u0564\u0578\u0562\u058b\u05a4\u0586\u0577\u0574",
                                (byte) 125, 67);
                        encodedStrings[45] = StringDecoderR.A("\u01ca\u01ed\u01b1\u01c0\u01b1\u01c5\u01af\u01d8\u01f1\u01d3\u01c4\u01c1",
                                (byte) 125, 65);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoderV.C("\u059c\u0592\u0572\u059e\u05a7\u057a\u059d\u05a5\u05ad\u0579\u059f\u05a1\u0592\u059f\u0593\u0591\u05a3\u0584\u058a\u0593\u0581\u05b8\u057f\u0580",
                                (byte) 125, 67);
                        encodedStrings[1] = StringDecoderA2.C("\u0573\u057f\u0588\u059f\u059b\u05a2\u0577\u0575\u058c\u05a4\u0597\u05a3\u056d\u0569\u05b1\u05a0\u05a2\u058e\u0590\u05a8\u0591\u0592\u057f\u0580",
                                (byte) 125, 67);
                        encodedStrings[2] = StringDecoderV.B("\u01bd\u01d3\u01c9\u01e9\u01d3\u01c6\u01e2\u01b0\u01cf\u01f7\u01fc\u01bc\u01cf\u01fe\u01f1\u01ce\u0201\u01ba\u0205\u01d4\u01e1\u01df\u01cc\u01cd",
                                (byte) 125, 66);
                        encodedStrings[3] = StringDecoderW.D("\u0581\u0572\u0577\u0593\u0577\u0578\u05ac\u0575\u05ac\u0582\u0599\u0587\u057d\u059d\u057c\u059d\u0573\u0581\u05a2\u05a8\u05a1\u0582\u057f\u0580",
                                (byte) 125, 68);
                        encodedStrings[4] = StringDecoderQ.A("\u01a9\u01eb\u01e0\u01d2\u01de\u01f0\u01e6\u01b5\u01d7\u01d4\u01b6\u01ed\u01c8\u01d2\u01df\u01b3\u01d5\u01bc\u01f7\u01f2\u01d5\u01f5\u01cc\u01cd",
                                (byte) 125, 65);
                        encodedStrings[5] = StringDecoderW.B("\u01cb\u01e8\u01dc\u01eb\u01e7\u01d5\u01c4\u01e8\u01b8\u01ad\u01db\u01f1\u01d2\u01fb\u01d8\u0200\u01bf\u01bb\u01f9\u01f3\u0205\u01df\u01cc\u01cd",
                                (byte) 125, 66);
                        encodedStrings[6] = ChatStringDecoder19.E("\u056f\u05a9\u05aa\u05b6\u0584\u05a4\u0591\u059a\u05b1\u05a3\u058e\u05b9\u05bc\u05b5\u059a\u05a0\u057d\u05b1\u058f\u0593\u0592\u05c5\u058c\u058d",
                                (byte) 125, 69);
                        encodedStrings[7] = StringDecoderK.C("\u057e\u055f\u059c\u0597\u0597\u0586\u05a9\u059d\u05a2\u05a8\u05a3\u056b\u058d\u0585\u056f\u057f\u0596\u056e\u05a2\u05a9\u0594\u0582\u057f\u0580",
                                (byte) 125, 67);
                        encodedStrings[8] = StringDecoderB.B("\u01bd\u01de\u01bf\u01ec\u01d7\u01f3\u01c2\u01ed\u01e3\u01d5\u01e8\u01cf\u01b9\u01cc\u01f0\u01f3\u01ed\u01f7\u01cc\u01fb\u0204\u01c1\u01c6\u0205\u01f6\u01f4\u01f8\u01cc\u0206\u020f\u01cf\u01ce",
                                (byte) 125, 66);
                        encodedStrings[9] = StringDecoderW.B("\u01d1\u01bb\u01b2\u01f1\u01e3\u01ae\u01b1\u01f5\u01c3\u01d6\u01b4\u01e9\u01f2\u01b1\u01e1\u01fc\u01ca\u01f5\u01d4\u0204\u01c4\u01b9\u01e7\u01fc\u01f6\u01d9\u01f4\u01d9\u020b\u020b\u01e8\u01fc",
                                (byte) 125, 66);
                        encodedStrings[10] = StringDecoderA2.A("\u01a8\u01f3\u01b2\u01c5\u01ca\u01d3\u01e6\u01d8\u01c9\u01b1\u01ed\u01bb\u01f1\u01f9\u01f0\u01f0\u01d4\u01ec\u01ec\u01fc\u01e2\u01cf\u01cc\u01cd",
                                (byte) 125, 65);
                        encodedStrings[11] = StringDecoder.A("\u01cd\u01b3\u01cd\u01f0\u01c9\u01c9\u01b4\u01b5\u01f7\u01b7\u01e5\u01fe\u01b8\u01c8\u01f8\u01d8\u01cb\u01e4\u01db\u01f0\u01fb\u01df\u01cc\u01cd",
                                (byte) 125, 65);
                        encodedStrings[12] = ChatStringDecoder19.B("\u01ef\u01ea\u01c1\u01f6\u01e2\u01cc\u01ca\u01b6\u01e2\u01cd\u01f9\u01de\u01b4\u01d8\u01f0\u01b7\u01ef\u01d8\u01fe\u01c1\u01cf\u01df\u01cc\u01cd",
                                (byte) 125, 66);
                        encodedStrings[13] = StringDecoderC2.F("\u0569\u05a1\u0566\u058d\u058f\u056f\u05a8\u05b4\u05a9\u05a4\u05a6\u05a7\u059c\u05af\u0578\u05ad\u05b6\u057c\u05b7\u059e\u0599\u05b5\u058c\u058d",
                                (byte) 125, 70);
                        encodedStrings[14] = StringDecoder20.C("\u05a5\u0561\u0584\u059a\u0585\u059f\u057c\u057c\u0595\u05a9\u0589\u059a\u0567\u058b\u0565\u056b\u05a1\u0597\u05b3\u0577\u05a7\u0582\u057f\u0580",
                                (byte) 125, 67);
                        encodedStrings[15] = StringDecoderF2.D("\u0563\u05a4\u059d\u057c\u0581\u05a1\u05aa\u05ab\u0584\u0598\u0577\u0574",
                                (byte) 125, 68);
                        encodedStrings[16] = StringDecoderA2.B("\u01a4\u01f0\u01b1\u01cb\u01f2\u01c6\u01b6\u01f5\u01ec\u01d9\u01d8\u01c1",
                                (byte) 125, 66);
                        encodedStrings[17] = StringDecoderW.C("\u055f\u0566\u05a6\u0570\u05a6\u05a7\u057d\u05aa\u0566\u059d\u058e\u05a6\u05ad\u056c\u056e\u058b\u058d\u056e\u05a2\u0572\u0574\u0592\u057f\u0580",
                                (byte) 125, 67);
                        encodedStrings[18] = StringDecoderP.B("\u01c2\u01b3\u01ed\u01c2\u01cc\u01c0\u01c7\u01d1\u01ee\u01dc\u01f6\u01e9\u01ee\u01ec\u01f4\u01b9\u01b8\u01e0\u01cc\u0200\u01f6\u01f5\u01cc\u01cd",
                                (byte) 125, 66);
                        encodedStrings[19] = StringDecoderX.C("\u0581\u0572\u0577\u0593\u0577\u0578\u05ac\u0575\u05ac\u0582\u059c\u057a\u05ac\u059a\u05b4\u05af\u059f\u059e\u0576\u0598\u0579\u0582\u057f\u0580",
                                (byte) 125, 67);
                        encodedStrings[20] = StringDecoderC2.A("\u01a9\u01eb\u01e0\u01d2\u01de\u01f0\u01e6\u01b5\u01d7\u01d4\u01b4\u01ee\u01fa\u01fb\u01ca\u01df\u01d5\u01fa\u01f8\u01e4\u01c4\u01df\u01cc\u01cd",
                                (byte) 125, 65);
                        encodedStrings[21] = ChatStringDecoder19.F("\u058b\u05a8\u059c\u05ab\u05a7\u0595\u0584\u05a8\u0578\u056d\u0598\u0579\u05ac\u05b9\u059e\u05a0\u05ad\u057e\u05a0\u0584\u058f\u05b5\u058c\u058d",
                                (byte) 125, 70);
                        encodedStrings[22] = StringDecoderQ.A("\u01af\u01e9\u01ea\u01f6\u01c4\u01e4\u01d1\u01da\u01f1\u01e3\u01cd\u01f1\u01d9\u01bf\u01e1\u01c9\u01cb\u01b9\u01d4\u01ef\u01bf\u01f5\u01cc\u01cd",
                                (byte) 125, 65);
                        encodedStrings[23] = StringDecoderJ.C("\u057e\u055f\u059c\u0597\u0597\u0586\u05a9\u059d\u05a2\u05a8\u05a3\u05ab\u05a0\u058f\u05a9\u0587\u05b1\u05b2\u05b8\u05a5\u05b9\u0582\u057f\u0580",
                                (byte) 125, 67);
                        encodedStrings[24] = StringDecoderK.F("\u057d\u059e\u057f\u05ac\u0597\u05b3\u0582\u05ad\u05a3\u0595\u05a6\u05b1\u0590\u0576\u05b7\u05b1\u0592\u0595\u05c2\u0597\u058e\u05b5\u058c\u058d",
                                (byte) 125, 70);
                        encodedStrings[25] = ChatStringDecoder2.F("\u0591\u057b\u0572\u05b1\u05a3\u056e\u0571\u05b5\u0583\u0596\u0574\u05a9\u05b2\u0571\u05a1\u05bc\u058a\u05b5\u0594\u05c4\u0584\u057d\u059e\u05b8\u05a6\u05ca\u0585\u05a1\u05aa\u0589\u05cd\u05a8",
                                (byte) 125, 70);
                        encodedStrings[26] = StringDecoderX.B("\u01a8\u01f3\u01b2\u01c5\u01ca\u01d3\u01e6\u01d8\u01c9\u01b1\u01eb\u01cc\u01ff\u01d6\u01b7\u01f3\u01db\u01f3\u01d6\u01e1\u01c1\u0205\u01cc\u01cd",
                                (byte) 125, 66);
                        encodedStrings[27] = StringDecoderY.B("\u01cd\u01b3\u01cd\u01f0\u01c9\u01c9\u01b4\u01b5\u01f7\u01b7\u01e4\u01ee\u01c9\u01bf\u01f6\u01dd\u01ea\u01fa\u01cc\u01d0\u01d2\u01cf\u01cc\u01cd",
                                (byte) 125, 66);
                        encodedStrings[28] = StringDecoderT.C("\u05a2\u059d\u0574\u05a9\u0595\u057f\u057d\u0569\u0595\u0580\u05ab\u05a4\u05b1\u0586\u0585\u058f\u05a8\u05aa\u05ae\u05ae\u05a6\u05a8\u057f\u0580",
                                (byte) 125, 67);
                        encodedStrings[29] = ChatStringDecoder19.E("\u0569\u05a1\u0566\u058d\u058f\u056f\u05a8\u05b4\u05a9\u05a4\u05a8\u05b7\u05a7\u0596\u05aa\u058a\u05b7\u058c\u05be\u05a0\u05c0\u05b5\u058c\u058d",
                                (byte) 125, 69);
                        encodedStrings[30] = StringDecoderT.C("\u05a5\u0561\u0584\u059a\u0585\u059f\u057c\u057c\u0595\u05a9\u0589\u05ad\u0599\u0582\u05a9\u05a1\u05a5\u05b0\u0577\u058c\u0598\u0592\u057f\u0580",
                                (byte) 125, 67);
                        encodedStrings[31] = StringDecoderQ.C("\u055e\u0579\u058f\u05a2\u05a6\u0564\u059e\u057a\u056b\u0577\u0583\u0574",
                                (byte) 125, 67);
                        encodedStrings[32] = StringDecoderS.B("\u01e3\u01d4\u01d2\u01ca\u01c5\u01e8\u01c5\u01b2\u01b3\u01b1\u01d5\u01cb\u01b5\u01cf\u01f2\u01f9\u01be\u01fb\u01d8\u0203\u01e7\u01df\u01cc\u01cd",
                                (byte) 125, 66);
                        encodedStrings[33] = StringDecoderK.D("\u055e\u056e\u05a5\u05a5\u05a8\u0563\u055d\u059e\u057d\u0586\u058c\u0566\u059f\u0580\u05a6\u0590\u057f\u05b1\u0589\u05b6\u05b6\u05a8\u057f\u0580",
                                (byte) 125, 68);
                        encodedStrings[34] = StringDecoderQ.E("\u05aa\u057c\u0589\u05a9\u05af\u056d\u0571\u0592\u0571\u0572\u0596\u0590\u059e\u05b6\u057f\u05b7\u0593\u057d\u0595\u0582\u05c5\u05b5\u058c\u058d",
                                (byte) 125, 69);
                        encodedStrings[35] = ChatStringDecoder19.F("\u05ad\u056c\u056f\u056e\u05b6\u0580\u05ad\u0599\u0584\u05af\u059d\u05be\u0590\u05bf\u05b1\u0593\u0599\u058c\u059d\u059b\u0597\u058f\u058c\u058d",
                                (byte) 125, 70);
                        encodedStrings[36] = ChatStringDecoder16.B("\u01e1\u01ae\u01c1\u01cd\u01e8\u01ef\u01b1\u01f8\u01d4\u01d1\u01c9\u01d0\u01bb\u01b9\u01fb\u01dd\u01bf\u01de\u01dc\u01d6\u01d8\u0205\u01cc\u01cd",
                                (byte) 125, 66);
                        encodedStrings[37] = StringDecoder20.E("\u057d\u0588\u0587\u0588\u0584\u058f\u058e\u05b1\u05a6\u0579\u059a\u057b\u05b3\u057b\u057e\u058f\u059b\u05c4\u058f\u05b7\u05a0\u05c5\u058c\u058d",
                                (byte) 125, 69);
                        encodedStrings[38] = StringDecoderR.C("\u05a5\u0562\u05a6\u0595\u0596\u05a5\u0567\u056a\u0578\u057e\u0597\u059e\u05ab\u059f\u05a1\u0581\u05b1\u05a2\u0587\u0588\u0594\u05b8\u057f\u0580",
                                (byte) 125, 67);
                        encodedStrings[39] = StringDecoderQ.E("\u058a\u058c\u058a\u05b1\u05a2\u058c\u0581\u05b5\u05b4\u05ac\u0598\u0581",
                                (byte) 125, 69);
                        encodedStrings[40] = StringDecoderF2.B("\u01ec\u01f2\u01c8\u01ce\u01af\u01d3\u01d2\u01d1\u01c3\u01b7\u01e6\u01c1",
                                (byte) 125, 66);
                        encodedStrings[41] = StringDecoderA2.D("\u0562\u0577\u0588\u05a1\u0580\u05aa\u0565\u0576\u057b\u05ae\u059b\u05a4\u056c\u05b2\u05a8\u0573\u05aa\u0580\u0569\u05b9\u05a7\u0592\u057f\u0580",
                                (byte) 125, 68);
                        encodedStrings[42] = StringDecoderB.E("\u0572\u05a5\u05ad\u0595\u05ac\u05a9\u058c\u05b8\u0571\u058c\u056e\u05b1\u05b6\u05bb\u05ac\u05b8\u05af\u0599\u05bc\u057c\u05a2\u05b5\u058c\u058d",
                                (byte) 125, 69);
                        encodedStrings[43] = StringDecoderT.A("\u01bc\u01dc\u01ea\u01c7\u01ad\u01b1\u01ec\u01f7\u01ee\u01d3\u01dc\u01c1",
                                (byte) 125, 65);
                        encodedStrings[44] = StringDecoderA2.C("\u0573\u057d\u057c\u055e\u0569\u0568\u0574\u0569\u05a4\u059c\u0577\u0574",
                                (byte) 125, 67);
                        encodedStrings[45] = StringDecoderC2.C("\u0585\u0566\u059f\u057a\u05a1\u05a7\u05aa\u0585\u057a\u056d\u0566\u057c\u059a\u05af\u0590\u0588\u05a6\u0575\u0598\u05a7\u0573\u0592\u057f\u0580",
                                (byte) 125, 67);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoderH.D("\u05a0\u0562\u0590\u0579\u0588\u0583\u0578\u058a\u0575\u0578\u0586\u0583\u058a\u059f\u05a8\u0590\u056d\u05ad\u058a\u05ad\u05b7\u05b8\u057f\u0580",
                                (byte) 125, 68);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoderJ.F("\u056a\u0590\u0588\u05ac\u058a\u05a6\u05ac\u0572\u059b\u05b2\u058d\u057d\u0599\u058d\u0577\u05bf\u05be\u0594\u05ad\u05b0\u05ba\u05b5\u058c\u058d",
                                (byte) 125, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow never returns. Writing throw in front of the call lets the compiler see that
            // the catch block ends here.
            throw rethrow(thrown);
        }
    }

    /**
     * Bootstrap used for every lazily linked site. It finds, through the caller's Lookup, a static
     * method of this class whose name and descriptor are built at run time, and adapts it to the
     * requested type with asType. The handle is wrapped in a MutableCallSite. The name argument
     * appears only in the failure message. A failed lookup or an incompatible asType becomes a
     * RuntimeException, which CallSiteLinkage.site turns into BootstrapMethodError.
     */
    private static Object c(Lookup caller, String name, MethodType methodType) {
        try {
            return new MutableCallSite(caller.findStatic(ProxyChatConfig.class, new String(new byte[]{(byte) 97},
                    StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderM.F("\u0532\u0554\u0556\u0536\u055a\u0579\u0571\u0587\u0573\u0542\u0580\u0576\u0584\u057e\u0547\u056c\u058e\u058d\u0585\u058b\u0585\u055a", (byte) 78, 70),
                    ProxyChatConfig.class.getClassLoader())).asType(methodType));
        } catch (Exception ex) {
            throw new RuntimeException(StringDecoderF2.B("\u017e\u018b\u018a\u014d\u018d\u0189\u0184\u018d\u0198\u0187\u0154\u0189\u018f\u0189\u019d\u0159\u04e9\u04ec\u04eb\u04ec\u04f1\u04ea\u04e4\u04f9\u016d", (byte) 78, 66) + name + StringDecoderC2.D("\u04d9", (byte) 78, 68) + methodType.toString(), ex);
        }
    }

    /**
     * Unchecked rethrow: the cast to the type parameter is erased, so any Throwable, including
     * checked ones, leaves unwrapped and callers need no throws clause. The RuntimeException
     * return type is never produced; it only lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Shared wrapper pattern, here on slot 0, supplying the name key in serialize. On first use it
     * links a site through the bootstrap handle and stores either the site or the LinkageError.
     * The compare-and-set in keep makes every racing thread continue with the first stored holder.
     * invokeExact then needs the static types int, long and the String cast to match siteType
     * exactly. Errors from linking other than LinkageError are not cached and escape.
     */
    private static String encodeName(int k, long c) {
        Object site = CallSiteLinkage.cells.get(0);
        if (site == null) {
            try {
                // The name string matters only for the message c builds on failure. typeKey passes
                // the same string but still gets its own slot and site.
                site = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                // Caching the error means this slot's get() rethrows the same LinkageError on
                // every later call, with no new linking attempt.
                site = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            // pass rethrows whatever the linked target throws without wrapping, so callers see the
            // target's own exception type.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 1 holds the MethodHandle of c, resolved once with bootstrapType, which is why the site
     * slots skip 1. A reflective failure is converted by failure into the matching LinkageError,
     * so it can be cached the same way as a linking error.
     */
    private static MethodHandle bootstrapHandle() {
        Object handleCell = CallSiteLinkage.cells.get(1);
        if (handleCell == null) {
            try {
                handleCell = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ProxyChatConfig.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException cause) {
                handleCell = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(cause));
            } catch (LinkageError error) {
                handleCell = CallSiteLinkage.keep(1, null, error);
            }
        }
        // get() rethrows a cached error, so a broken bootstrap handle fails every wrapper that
        // still has to link, while sites already linked keep working.
        return (MethodHandle) ((CallSiteLinkage) handleCell).get();
    }

    /**
     * Must match c's signature, Lookup, String and MethodType returning Object, exactly; otherwise
     * findStatic fails with NoSuchMethodException, which is cached as NoSuchMethodError.
     */
    private static MethodType bootstrapType() {
        Class<?>[] params = new Class[]{Lookup.class, String.class, MethodType.class};
        Class<?> persistedType = Object.class;
        return MethodType.methodType(persistedType, params);
    }

    /**
     * The type each site is linked with and checked against in CallSiteLinkage.site: int and long
     * returning String, the same shape the wrappers use with invokeExact.
     */
    private static MethodType siteType() {
        Class<?>[] params = new Class[]{int.class, long.class};
        Class<?> persistedType = String.class;
        return MethodType.methodType(persistedType, params);
    }

    /**
     * Slot 2, the command key in serialize, called with writeCommandIndex (1) and writeCommandSeed
     * ^ writeCommandSalt. Its name argument equals typeLabel8's, but the two use separate slots
     * and sites.
     */
    private static String encodeCommand(int k, long c) {
        Object site = CallSiteLinkage.cells.get(2);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 3, the format key in serialize, called with index 2 and the unsalted writeFormatSeed.
     * Shares its name argument with typeLabel12.
     */
    private static String encodeFormat(int k, long c) {
        Object site = CallSiteLinkage.cells.get(3);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 4, the spy-format key in serialize, called with index 3 and a salted seed. Shares its
     * name argument with typeLabel2.
     */
    private static String encodeSpyFormat(int k, long c) {
        Object site = CallSiteLinkage.cells.get(4);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 5, the permission key in serialize, called with index 4 masked by -1. Shares its name
     * argument with typeLabel0.
     */
    private static String encodePermission(int k, long c) {
        Object site = CallSiteLinkage.cells.get(5);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 6, the distance key in serialize, called with index 5 masked by -1 and the unsalted
     * seed. Shares its name argument with typeLabel7.
     */
    private static String encodeDistance(int k, long c) {
        Object site = CallSiteLinkage.cells.get(6);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 7, the minimum-balance key in serialize, called with a salted seed. Shares its name
     * argument with typeLabel11.
     */
    private static String encodeMinBalance(int k, long c) {
        Object site = CallSiteLinkage.cells.get(7);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 8, the message-cost key in serialize, called with the unsalted seed. Shares its name
     * argument with typeLabel4.
     */
    private static String encodeMessageCost(int k, long c) {
        Object site = CallSiteLinkage.cells.get(8);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 9, the delay-message key in serialize, called with a masked index and the unsalted
     * seed. Shares its name argument with typeLabel5.
     */
    private static String encodeDelayMessage(int k, long c) {
        Object site = CallSiteLinkage.cells.get(9);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 10, the show-message-cost key in serialize. Shares its name argument with typeLabel1.
     */
    private static String encodeShowMessageCost(int k, long c) {
        Object site = CallSiteLinkage.cells.get(10);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 11, the proxy-channel key in serialize, called with a salted seed. Shares its name
     * argument with typeLabel13.
     */
    private static String encodeProxyChannel(int k, long c) {
        Object site = CallSiteLinkage.cells.get(11);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 12, the proxy-servers key. It is linked only once serialize meets a channel with a
     * non-empty server array. Shares its name argument with typeLabel3.
     */
    private static String encodeProxyServers(int k, long c) {
        Object site = CallSiteLinkage.cells.get(12);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 13, the mentionable key in serialize, called with a salted seed. Shares its name
     * argument with typeLabel10.
     */
    private static String encodeMentionable(int k, long c) {
        Object site = CallSiteLinkage.cells.get(13);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea4", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 14, the highlight key in serialize, called with a masked index and the unsalted seed.
     * Shares its name argument with typeLabel9.
     */
    private static String encodeHighlight(int k, long c) {
        Object site = CallSiteLinkage.cells.get(14);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea7", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 15, the loggable key for the last entry serialize writes. Shares its name argument with
     * typeLabel6.
     */
    private static String encodeLoggable(int k, long c) {
        Object site = CallSiteLinkage.cells.get(15);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eaa", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 16, the type key that deserialize reads from every element, called with index 15. It
     * uses the same name argument as encodeName, yet links its own site.
     */
    private static String typeKey(int k, long c) {
        Object site = CallSiteLinkage.cells.get(16);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 17, the label compared against in the spy-format case of deserialize.
     */
    private static String typeLabel0(int k, long c) {
        Object site = CallSiteLinkage.cells.get(17);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 18, the label for the delay-message case.
     */
    private static String typeLabel1(int k, long c) {
        Object site = CallSiteLinkage.cells.get(18);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 19, the label for the format case.
     */
    private static String typeLabel2(int k, long c) {
        Object site = CallSiteLinkage.cells.get(19);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 20, the label for the proxy-channel case.
     */
    private static String typeLabel3(int k, long c) {
        Object site = CallSiteLinkage.cells.get(20);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 21, the label for the minimum-balance case, which receives an unsalted seed.
     */
    private static String typeLabel4(int k, long c) {
        Object site = CallSiteLinkage.cells.get(21);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 22, the label for the message-cost case, which receives a masked index and an unsalted
     * seed.
     */
    private static String typeLabel5(int k, long c) {
        Object site = CallSiteLinkage.cells.get(22);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 23, the label for the highlight case.
     */
    private static String typeLabel6(int k, long c) {
        Object site = CallSiteLinkage.cells.get(23);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eaa", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 24, the label for the permission case.
     */
    private static String typeLabel7(int k, long c) {
        Object site = CallSiteLinkage.cells.get(24);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 25, the label for the name case.
     */
    private static String typeLabel8(int k, long c) {
        Object site = CallSiteLinkage.cells.get(25);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 26, the label for the mentionable case.
     */
    private static String typeLabel9(int k, long c) {
        Object site = CallSiteLinkage.cells.get(26);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea7", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 27, the label for the proxy-servers case.
     */
    private static String typeLabel10(int k, long c) {
        Object site = CallSiteLinkage.cells.get(27);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea4", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 28, the label for the distance case, which receives an unsalted seed.
     */
    private static String typeLabel11(int k, long c) {
        Object site = CallSiteLinkage.cells.get(28);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 29, the label for the command case.
     */
    private static String typeLabel12(int k, long c) {
        Object site = CallSiteLinkage.cells.get(29);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(29, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 30, the label for the show-message-cost case, which receives an unsalted seed.
     */
    private static String typeLabel13(int k, long c) {
        Object site = CallSiteLinkage.cells.get(30);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(30, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 31, the label for the loggable case. Its name argument is used by no other wrapper.
     */
    private static String typeLabel14(int k, long c) {
        Object site = CallSiteLinkage.cells.get(31);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(31, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ead", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 32, the key setName's value is read under, called with readNameIndex (31).
     */
    private static String decodeName(int k, long c) {
        Object site = CallSiteLinkage.cells.get(32);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(32, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb0", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 33, the value key for the command case.
     */
    private static String decodeCommand(int k, long c) {
        Object site = CallSiteLinkage.cells.get(33);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(33, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb3", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 34, the value key for the format case.
     */
    private static String decodeFormat(int k, long c) {
        Object site = CallSiteLinkage.cells.get(34);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(34, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb6", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 35, the value key for the spy-format case.
     */
    private static String decodeSpyFormat(int k, long c) {
        Object site = CallSiteLinkage.cells.get(35);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(35, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb9", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 36, the value key for the permission case.
     */
    private static String decodePermission(int k, long c) {
        Object site = CallSiteLinkage.cells.get(36);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(36, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebc", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 37, the key read with getDouble for distance.
     */
    private static String decodeDistance(int k, long c) {
        Object site = CallSiteLinkage.cells.get(37);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(37, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebf", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 38, the key read with getDouble for minimum balance.
     */
    private static String decodeMinBalance(int k, long c) {
        Object site = CallSiteLinkage.cells.get(38);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(38, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec2", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 39, the key read with getDouble for message cost.
     */
    private static String decodeMessageCost(int k, long c) {
        Object site = CallSiteLinkage.cells.get(39);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(39, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec5", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 40, the key read with getDouble for delay message.
     */
    private static String decodeDelayMessage(int k, long c) {
        Object site = CallSiteLinkage.cells.get(40);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(40, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec8", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 41, the key read with getBoolean for show message cost.
     */
    private static String decodeShowMessageCost(int k, long c) {
        Object site = CallSiteLinkage.cells.get(41);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(41, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ecb", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 42, the key read with getBoolean for proxy channel.
     */
    private static String decodeProxyChannel(int k, long c) {
        Object site = CallSiteLinkage.cells.get(42);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(42, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ece", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 43, the key whose JSON array becomes the proxy server list.
     */
    private static String decodeProxyServers(int k, long c) {
        Object site = CallSiteLinkage.cells.get(43);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(43, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed1", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(43, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 44, the key read with getBoolean for mentionable.
     */
    private static String decodeMentionable(int k, long c) {
        Object site = CallSiteLinkage.cells.get(44);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(44, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed4", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 45, the key read with getBoolean for highlight.
     */
    private static String decodeHighlight(int k, long c) {
        Object site = CallSiteLinkage.cells.get(45);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(45, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed7", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(45, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 46, the last slot of cells, holding the key read with getBoolean for loggable.
     */
    private static String decodeLoggable(int k, long c) {
        Object site = CallSiteLinkage.cells.get(46);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(46, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eda", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(46, null, error);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) site).get()).getTarget().invokeExact(k, c);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Holder for one lazily resolved value, or for the LinkageError that resolving it produced.
     * Slot 1 of cells holds the bootstrap handle, and slots 0 and 2 to 46 hold call sites. Each
     * slot is written at most once by compare-and-set, so concurrent readers see either null or
     * the single stored holder.
     */
    private static final class CallSiteLinkage {
        /**
         * Length 47 has to cover the highest slot, 46, used by decodeLoggable. A higher slot
         * number would make AtomicReferenceArray throw IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(47);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores a holder only if the slot is still empty, then returns whatever the slot holds.
         * When two threads link at once, both continue with the first holder stored and the
         * other's result is dropped.
         */
        static CallSiteLinkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new CallSiteLinkage(value, error));
            return cells.get(slot);
        }

        /**
         * Throws the stored error instead of returning, which makes a failed link permanent for
         * that slot. The value is a CallSite or, for slot 1, a MethodHandle.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with the lookup, name and type, then checks that a CallSite came
         * back and that its target type equals the requested type in args[2]. Errors pass through
         * unchanged. Any other Throwable, including the RuntimeException c throws, becomes a
         * BootstrapMethodError, which is a LinkageError and so gets cached by the wrappers.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The comparison uses equals on MethodType, so a target that is merely convertible
                // to int and long returning String is rejected with WrongMethodTypeException,
                // which is then wrapped.
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Translates a reflective lookup failure into a LinkageError. A LinkageError cause is
         * returned as it is. Otherwise IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException map to their Error counterparts, and anything else maps to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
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
            // The new error's cause is the exception's own cause when there is one, otherwise the
            // exception itself, so the stack trace still shows where the lookup failed.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * The same erased-cast rethrow as the outer rethrow. Every wrapper uses it so an exception
         * from the linked target reaches the caller unchanged, even a checked one the wrapper does
         * not declare.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
