/*
 * Wraps a Bukkit Player as a ChatTarget, routing plain text, Adventure components and BungeeCord
 * components to the player and answering name, permission, address, protocol and locale queries.
 * The static initializer first fills a table of encrypted strings. It then resolves classes,
 * fields and methods by reflection, using names returned by the resolveString methods. Instance
 * methods test those reflective fields for null to choose a delivery path or a fallback value.
 * Each resolveString method links a MutableCallSite once through bootstrap, which targets the
 * lazily decrypting method a, and keeps the link in a shared Linkage cell array.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * The constructor is private, and inside the class only create calls it. The static of methods
 * reach it through create when playerCache has no entry.
 */
public class BukkitChatPlayer implements ChatTarget {

    /**
     * Most int constants below are rotations or bit reversals. In Java, x >>> n | x << -n (and x
     * << ~n + 1, since ~n + 1 == -n) is a right rotation by n & 31, and & ~0 changes nothing.
     * Flags are read through their lowest bit or compared with zero. This one is 0, so
     * isDebugFlagSet returns false whenever sendComponentMethod is null.
     */
    private static int debugFlagDefault = 0 >>> 164 | 0 << -164;

    /**
     * Integer.reverse(-2147483648) moves the sign bit to bit 0, giving 1. With a send-component
     * method resolved, isDebugFlagSet therefore returns true.
     */
    private static int readyLatch = Integer.reverse(-2147483648);

    /**
     * Equals 1, so isConnected answers true when the online lookup matches. connectedFallbackFlag
     * reverses 0, giving 0, which is the answer otherwise.
     */
    private static int connectedFlag = Integer.reverse(-2147483648);

    private static int connectedFallbackFlag = Integer.reverse(0);

    /**
     * Each siteN group supplies the two arguments of one resolver call. The int is A, masked with
     * B where B exists; every B here is all one bits (reverse(-1) and rotations of -1 are -1), so
     * the mask leaves A unchanged. The long is Seed, or SeedA ^ SeedB.
     */
    private static int site19A = 0 >>> 186 | 0 << -186;
    private static long site19Seed = Long.reverse(-3113925736914468235L);

    private static int site20A = Integer.reverse(Integer.MIN_VALUE);
    private static int site20B = -1 >>> 193 | -1 << -193;
    private static long site20Seed = Long.reverse(-3113925736914468235L);

    private static int site21A = 67108864 >>> 25 | 67108864 << ~25 + 1;
    private static int site21B = -1 >>> 162 | -1 << -162;
    private static long site21Seed = Long.reverse(-3113925736914468235L);

    private static int site22A = Integer.reverse(-1073741824);
    private static int site22B = -1 >>> 94 | -1 << -94;
    private static long site22Seed = Long.reverse(-3113925736914468235L);

    /**
     * 8388608 is 2^23 and 183 & 31 is 23, so the rotation gives 1. That makes deliver build a
     * one-element argument array for the formatted text at index 0.
     */
    private static int componentFormattedCount = 8388608 >>> 183 | 8388608 << ~183 + 1;

    private static int componentFormattedIndex = 0 >>> 221 | 0 << -221;

    /**
     * 262144 is 2^18 and 210 & 31 is 18, giving 1. ComponentFactory.create therefore receives
     * true.
     */
    private static int componentFlag = 262144 >>> 210 | 262144 << ~210 + 1;

    private static int expandFlag = Integer.reverse(-2147483648);

    private static int componentArgCount = Integer.reverse(-2147483648);

    private static int componentArgIndex = 0 >>> 89 | 0 << ~89 + 1;

    /**
     * Rotating 0 stays 0, so getHandle is invoked with an empty argument array, matching the
     * zero-parameter lookup in the static block.
     */
    private static int handleArgCount = (0 >>> 142 | 0 << ~142 + 1) & ~0;

    private static int methodArgCount = Integer.reverse(-2147483648);

    private static int methodArgIndex = Integer.reverse(0);

    private static int site16A = Integer.reverse(536870912);
    private static long site16SeedA = Long.reverse(-6284459874583297419L);
    private static long site16SeedB = Long.reverse(8935141660703064064L);

    private static int site14A = Integer.reverse(-1610612736);
    private static int site14B = Integer.reverse(-1);
    private static long site14Seed = Long.reverse(-3113925736914468235L);

    private static int site15A = (6291456 >>> 116 | 6291456 << ~116 + 1) & ~0;
    private static long site15SeedA = Long.reverse(-6284459874583297419L);
    private static long site15SeedB = Long.reverse(8935141660703064064L);

    /**
     * messageFlag and asyncFlag both reverse to 1, so setDisplayName and sendAsync expand tokens
     * with true.
     */
    private static int messageFlag = Integer.reverse(-2147483648);

    private static int asyncFlag = Integer.reverse(-2147483648);

    /**
     * All three protocol fallbacks evaluate to 0. getProtocolVersion returns 0 for a missing
     * field, a null handle or a failed read.
     */
    private static int protocolFallback = 0 >>> 81 | 0 << -81;

    private static int protocolNullFallback = (0 >>> 12 | 0 << ~12 + 1) & ~0;

    private static int site12A = Integer.reverse(-536870912);
    private static long site12SeedA = Long.reverse(-6284459874583297419L);
    private static long site12SeedB = Long.reverse(8935141660703064064L);

    private static int site13A = Integer.reverse(268435456);
    private static long site13SeedA = Long.reverse(-6284459874583297419L);
    private static long site13SeedB = Long.reverse(8935141660703064064L);

    private static int protocolErrorFallback = Integer.reverse(0);

    private static int site23A = Integer.reverse(-1879048192);
    private static long site23Seed = Long.reverse(-3113925736914468235L);

    /**
     * 2097152 is 2^21 and 244 & 31 is 20, so the minimum length is 2. prefixIndex is 0 and
     * prefixCut is 1, so sendRaw drops exactly one leading character.
     */
    private static int prefixLength = (2097152 >>> 244 | 2097152 << ~244 + 1) & ~0;

    private static int prefixIndex = (0 >>> 252 | 0 << -252) & ~0;

    private static int prefixChar = (12032 >>> 72 | 12032 << ~72 + 1) & ~0;

    private static int prefixCut = Integer.reverse(-2147483648);

    /**
     * 64 rotated right by 70 & 31 = 6 gives 1, and titleFlagB reverses to 1. Both the title and
     * the subtitle are expanded with true.
     */
    private static int titleFlagA = (64 >>> 70 | 64 << ~70 + 1) & ~0;

    private static int titleFlagB = Integer.reverse(-2147483648);

    /**
     * Equals 0, so equals answers false for null or for another class. equalsFlag is 2^13 rotated
     * by 173 & 31 = 13, giving 1, while equalsFallbackFlag is 0.
     */
    private static int nonMatchingFlag = Integer.reverse(0);

    private static int equalsFlag = (8192 >>> 173 | 8192 << -173) & ~0;

    private static int equalsFallbackFlag = (0 >>> 171 | 0 << -171) & ~0;

    /**
     * 2^14 rotated by 205 & 31 = 13 gives 2, and 2^11 rotated by 235 & 31 = 11 gives 1. hashCode
     * therefore hashes the pair {uniqueId, player}.
     */
    private static int hashArgCount = (16384 >>> 205 | 16384 << ~205 + 1) & ~0;

    private static int hashUniqueIndex = Integer.reverse(0);

    private static int hashPlayerIndex = 2048 >>> 235 | 2048 << ~235 + 1;

    private static int site17A = 163840 >>> 174 | 163840 << ~174 + 1;
    private static long site17SeedA = Long.reverse(-6284459874583297419L);
    private static long site17SeedB = Long.reverse(8935141660703064064L);

    private static int site18A = Integer.reverse(-805306368);
    private static int site18B = Integer.reverse(-1);
    private static long site18Seed = Long.reverse(-3113925736914468235L);

    private static int separatorChar = Integer.reverse(-1107296256);

    private static int site9A = (805306368 >>> 90 | 805306368 << -90) & ~0;
    private static long site9SeedA = Long.reverse(-6284459874583297419L);
    private static long site9SeedB = Long.reverse(8935141660703064064L);

    private static int site10A = 13631488 >>> 20 | 13631488 << ~20 + 1;
    private static long site10SeedA = Long.reverse(-6284459874583297419L);
    private static long site10SeedB = Long.reverse(8935141660703064064L);

    private static int site11A = (114688 >>> 45 | 114688 << ~45 + 1) & ~0;
    private static long site11SeedA = Long.reverse(-6284459874583297419L);
    private static long site11SeedB = Long.reverse(8935141660703064064L);

    /**
     * 402653184 is 0x18000000. Reversing its bits gives 0x18 = 24. encryptedCount is 0x06000000
     * rotated by 214 & 31 = 22, which is also 24, so both tables hold 24 slots indexed 0 to 23.
     */
    private static int decryptedCount = Integer.reverse(402653184 | 0);
    private static int encryptedCount = 100663296 >>> 214 | 100663296 << -214;

    /**
     * 8 rotated by 227 & 31 = 3 gives 1: a single candidate field name at index 0.
     * fieldNameCountB, sendParamCount and componentParamCount likewise work out to 1, and the
     * class-lookup, handle and NMS counts to 0.
     */
    private static int fieldNameCountA = (8 >>> 227 | 8 << -227) & ~0;
    private static int fieldNameIndexA = (0 >>> 133 | 0 << ~133 + 1) & ~0;
    private static int site0A = Integer.reverse(-268435456);
    private static int site0B = Integer.reverse(-1);
    private static long site0Seed = Long.reverse(-3113925736914468235L);

    private static int fieldNameCountB = 536870912 >>> 189 | 536870912 << ~189 + 1;
    private static int fieldNameIndexB = Integer.reverse(0);
    private static int site1A = Integer.reverse(134217728);
    private static int site1B = -1 >>> 208 | -1 << ~208 + 1;
    private static long site1Seed = Long.reverse(-3113925736914468235L);

    private static int site2A = Integer.reverse(-2013265920);
    private static long site2SeedA = Long.reverse(-6284459874583297419L);
    private static long site2SeedB = Long.reverse(8935141660703064064L);
    private static int classLookupArgCountA = Integer.reverse(0);

    private static int site3A = Integer.reverse(1207959552);
    private static long site3Seed = Long.reverse(-3113925736914468235L);
    private static int handleParamCount = (0 >>> 87 | 0 << -87) & ~0;

    private static int site4A = Integer.reverse(-939524096);
    private static long site4SeedA = Long.reverse(-6284459874583297419L);
    private static long site4SeedB = Long.reverse(8935141660703064064L);
    private static int nmsArgCount = (0 >>> 25 | 0 << ~25 + 1) & ~0;

    private static int site5A = Integer.reverse(671088640);
    private static int site5B = Integer.reverse(-1);
    private static long site5Seed = Long.reverse(-3113925736914468235L);
    private static int sendParamCount = 536870912 >>> 61 | 536870912 << ~61 + 1;
    private static int sendParamIndex = Integer.reverse(0);

    private static int site6A = Integer.reverse(-1476395008);
    private static int site6B = Integer.reverse(-1);
    private static long site6Seed = Long.reverse(-3113925736914468235L);
    private static int classLookupArgCountB = (0 >>> 161 | 0 << ~161 + 1) & ~0;

    private static int site7A = 45056 >>> 11 | 45056 << ~11 + 1;
    private static long site7SeedA = Long.reverse(-6284459874583297419L);
    private static long site7SeedB = Long.reverse(8935141660703064064L);
    private static int classLookupArgCountC = Integer.reverse(0);

    private static int site8A = Integer.reverse(-402653184);
    private static long site8SeedA = Long.reverse(-6284459874583297419L);
    private static long site8SeedB = Long.reverse(8935141660703064064L);
    private static int componentParamCount = Integer.reverse(Integer.MIN_VALUE);
    private static int componentParamIndex = Integer.reverse(0);

    /**
     * Set inside loadStrings and not read again in this class.
     */
    private static long stringKey;

    private static String[] encryptedStrings;

    /**
     * Lazily filled cache. Slot i stays null until a decrypts encryptedStrings[i].
     */
    private static String[] decryptedStrings;

    private static final Class<?> playerClass;
    private static final Class<?> componentClass;
    private static final Field customNameField;
    private static final Field nameField;
    private static Method getHandleMethod;
    private static Method sendPacketMethod;
    private static Method sendComponentMethod;

    /**
     * Keyed by the Bukkit Player and read by of(Server, Player). Only the static block writes the
     * field, assigning it last.
     */
    static final Map<Player, BukkitChatPlayer> playerCache;

    static {
        // Both arrays must exist before loadStrings writes encryptedStrings. Every later
        // resolveString call, including the ones just below, reads through a into these tables, so
        // this order is required.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        loadStrings();

        // The customNameField lookup needs ChatReflection.handleClass. Without it the field stays
        // null and getProtocolVersion falls back to 0.
        if (ChatReflection.handleClass != null) {
            String[] names = new String[fieldNameCountA];
            names[fieldNameIndexA] = resolveString0(site0A & site0B, site0Seed);
            customNameField = FieldAccessor.findField(ChatReflection.handleClass, names);
        } else {
            customNameField = null;
        }

        // nameField backs getLocale2. A null here sends that method to its first fallback string.
        if (ChatReflection.handleClass != null) {
            String[] names = new String[fieldNameCountB];
            names[fieldNameIndexB] = resolveString1(site1A & site1B, site1Seed);
            nameField = FieldAccessor.findField(ChatReflection.handleClass, names);
        } else {
            nameField = null;
        }

        // The getHandle and packet-send lookups depend on this class. When it is missing, both
        // stay null and deliver cannot use the BungeeCord path.
        playerClass = ReflectionUtils.findClass(resolveString2(site2A, site2SeedA ^ site2SeedB), new String[classLookupArgCountA]);
        if (playerClass != null) {
            // getHandle is searched on Player.class with no parameters. The send method is
            // searched on playerClass, taking one parameter of the class resolved next.
            getHandleMethod = FieldAccessor.findMethod(Player.class, resolveString3(site3A, site3Seed), new Class[handleParamCount]);
            Class<?> iChatClass = ReflectionUtils.findClass(resolveString4(site4A, site4SeedA ^ site4SeedB), new String[nmsArgCount]);
            if (iChatClass != null) {
                String methodName = resolveString5(site5A & site5B, site5Seed);
                Class<?>[] params = new Class[sendParamCount];
                params[sendParamIndex] = iChatClass;
                sendPacketMethod = FieldAccessor.findMethod(playerClass, methodName, params);
            }
        }

        componentClass = ReflectionUtils.findClass(resolveString6(site6A & site6B, site6Seed), new String[classLookupArgCountB]);

        Class<?> c = ReflectionUtils.findClass(resolveString7(site7A, site7SeedA ^ site7SeedB), new String[classLookupArgCountC]);

        // The method is only looked up when class c is a supertype of Player. Only then can
        // deliver invoke it with the wrapped player as receiver.
        if (componentClass != null && c != null && c.isAssignableFrom(Player.class)) {
            String methodName = resolveString8(site8A, site8SeedA ^ site8SeedB);
            Class<?>[] params = new Class[componentParamCount];
            params[componentParamIndex] = componentClass;
            sendComponentMethod = FieldAccessor.findMethod(c, methodName, params);
        }

        // Created after all reflective lookups. A failure earlier in the block fails class
        // initialization before the cache exists.
        playerCache = new ConcurrentHashMap<>();
    }

    /**
     * Returns the low bit of readyLatch (1) when the component-send method resolved, and of
     * debugFlagDefault (0) otherwise.
     */
    public static boolean isDebugFlagSet() {
        if (sendComponentMethod != null) {
            return (readyLatch & 1) != 0;
        }
        return (debugFlagDefault & 1) != 0;
    }

    private static void loadStrings() {
        try {
            // The stored value is XORed with a fixed mask to form the 64-bit DES key material.
            stringKey = -5890107677249858795L;
            long key = stringKey ^ 0x7e5b13fd48956090L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // The key is split big-endian into 8 bytes. For key 0x0102030405060708, i = 1 shifts
            // left 8 to 0x0203040506070800, and >>> 56 leaves 0x02. The loop yields 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // DESKeySpec reads the first 8 bytes, and the IV is a new 8-byte array.
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With a count of 1 the loop makes one pass with index 0. That pass fills slots 0 to
            // 23, which is exactly encryptedCount.
            int BLOCK_COUNT = 1;
            for (int BLOCK_INDEX = 0; BLOCK_INDEX < BLOCK_COUNT; BLOCK_INDEX++) {
                switch (BLOCK_INDEX) {
                    case 0:
                        encryptedStrings[0] = ChatStringDecoderH.decode("", (byte) 93, 65);
                        encryptedStrings[1] = ByteStringDecoder.unscramble("", (byte) 93, 66);
                        encryptedStrings[2] = ByteStringDecoder.decipher("", (byte) 93, 69);
                        encryptedStrings[3] = ChatMotd.decode("", (byte) 93, 65);
                        encryptedStrings[4] = StringDecoder13Helper.decode("", (byte) 93, 65);
                        encryptedStrings[5] = StringDecoderC.unscramble("", (byte) 93, 66);
                        encryptedStrings[6] = StringTableJ.decipher("", (byte) 93, 69);
                        encryptedStrings[7] = ByteStringDecoderE.unmask("", (byte) 93, 68);
                        encryptedStrings[8] = StringDecoderE2.decipher("", (byte) 93, 69);
                        encryptedStrings[9] = StringDecoder10Helper3.decode("", (byte) 93, 65);
                        encryptedStrings[10] = ErrorMessages.decode("", (byte) 93, 65);
                        encryptedStrings[11] = ChatStringDecoderB.decipher("", (byte) 93, 69);
                        encryptedStrings[12] = Base64Decoder.decode("", (byte) 93, 65);
                        encryptedStrings[13] = StringDecoderE3.decipher("", (byte) 93, 69);
                        encryptedStrings[14] = StringDecoderG.unscramble("", (byte) 93, 66);
                        encryptedStrings[15] = StringDecoderH.decipher("", (byte) 93, 69);
                        encryptedStrings[16] = StringDecoder4Helper.unmask("", (byte) 93, 68);
                        encryptedStrings[17] = ChatStringDecoderB.unshuffle("", (byte) 93, 67);
                        encryptedStrings[18] = StringTableJ.unshuffle("", (byte) 93, 67);
                        encryptedStrings[19] = XorStringDecoder.unshuffle("", (byte) 93, 67);
                        encryptedStrings[20] = Base64Decoder.unmask("", (byte) 93, 68);
                        encryptedStrings[21] = StringTableJ.decode("", (byte) 93, 65);
                        encryptedStrings[22] = ChatStringsC.decode("", (byte) 93, 65);
                        encryptedStrings[23] = StringDecoder4Helper.decode("", (byte) 93, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = MessageDecoderHelper3.decipher("", (byte) 93, 69);
                        encryptedStrings[1] = StringDecoderG.decode("", (byte) 93, 65);
                        encryptedStrings[2] = StringDecoderThirteen.decipher("", (byte) 93, 69);
                        encryptedStrings[3] = MaskStringDecoder.decrypt("", (byte) 93, 70);
                        encryptedStrings[4] = MaskStringDecoder.decode("", (byte) 93, 65);
                        encryptedStrings[5] = ByteStringDecoderA.decode("", (byte) 93, 65);
                        encryptedStrings[6] = StringDecoder13Helper.unmask("", (byte) 93, 68);
                        encryptedStrings[7] = ChatStringDecoderH.decode("", (byte) 93, 65);
                        encryptedStrings[8] = ChatMotd.unmask("", (byte) 93, 68);
                        encryptedStrings[9] = StringDecoder13Helper.decode("", (byte) 93, 65);
                        encryptedStrings[10] = StringDecoderThirteen.unshuffle("", (byte) 93, 67);
                        encryptedStrings[11] = ByteStringDecoderA.unmask("", (byte) 93, 68);
                        encryptedStrings[12] = ConfigStringDecoder.decrypt("", (byte) 93, 70);
                        encryptedStrings[13] = MuteStringDecoder.unscramble("", (byte) 93, 66);
                        encryptedStrings[14] = StringDecoderC.unscramble("", (byte) 93, 66);
                        encryptedStrings[15] = StringDecoderThirteen.decode("", (byte) 93, 65);
                        encryptedStrings[16] = StringTableJ.unshuffle("", (byte) 93, 67);
                        encryptedStrings[17] = StringDecoderE3.decrypt("", (byte) 93, 70);
                        encryptedStrings[18] = StringDecoder24.decipher("", (byte) 93, 69);
                        encryptedStrings[19] = ErrorMessageDecoder.unscramble("", (byte) 93, 66);
                        encryptedStrings[20] = StringDecoderThirteen.decode("", (byte) 93, 65);
                        encryptedStrings[21] = MessageDecoderHelper3.decode("", (byte) 93, 65);
                        encryptedStrings[22] = StringDecoderThirteen.decipher("", (byte) 93, 69);
                        encryptedStrings[23] = ConfigStringDecoder.unmask("", (byte) 93, 68);
                        break;
                    case 2:
                        encryptedStrings[0] = Base64Decoder.unscramble("", (byte) 93, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoderThirteen.decipher("", (byte) 93, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable without wrapping. A checked exception here therefore
            // leaves the static initializer and surfaces as ExceptionInInitializerError.
            throw sneakyThrow(thrown);
        }
    }

    // Looked up by name from the call-site bootstrap below.
    private static String a(int index, long keyId) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's long is first XORed with 62 and then with the same mask used in
        // loadStrings. Each call site can carry its own key.
        keyId ^= 62;
        long key = keyId;
        key ^= 0x7e5b13fd48956090L;
        // Decrypts a slot once and caches it. Later calls for the same index return the cached
        // String without touching the cipher.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Provider lookup failures become an unchecked RuntimeException, so callers only
                // see the declared key and padding exceptions from init and doFinal.
                throw new RuntimeException(MessageDecoderHelper3.decrypt("", (byte) 122, 70));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << (i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The slot text is Base64-decoded, decrypted, and read as UTF-8.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * A String is treated as an exact online player name lowercased with Locale.ENGLISH. A Player
     * goes straight to the cached lookup. Anything else, null included, is rejected.
     */
    public static BukkitChatPlayer of(Server server, Object o) {
        if (o instanceof String) {
            Player player = server.getPlayerExact(((String) o).toLowerCase(Locale.ENGLISH));
            // Yields null rather than throwing when no online player matches the name.
            return player == null ? null : of(server, player);
        }

        if (o instanceof Player) {
            return of(server, (Player) o);
        }

        // The message joins three resolved fragments with the argument. For a null argument, the
        // third fragment replaces the class name.
        throw new IllegalArgumentException(resolveString9(site9A, site9SeedA ^ site9SeedB) + o + resolveString10(site10A, site10SeedA ^ site10SeedB) + (o != null ? o.getClass().getCanonicalName() : resolveString11(site11A, site11SeedA ^ site11SeedB)));
    }

    /**
     * Random per wrapper instance and separate from the player's own UUID. getUniqueId returns the
     * player's UUID, while equals and hashCode use this one.
     */
    private final UUID uniqueId = UUID.randomUUID();

    final Player player;

    private final Server server;

    /**
     * Built on first use by getSession and reused afterwards.
     */
    private PacketSender2 settings;

    /**
     * Synchronized on the class, so concurrent callers check the cache one at a time. On a miss
     * the caller gets a new wrapper from create.
     */
    private static synchronized BukkitChatPlayer of(Server server, Player player) {
        BukkitChatPlayer chatPlayer = playerCache.get(player);
        if (chatPlayer != null) {
            return chatPlayer;
        }
        return create(server, player);
    }

    static BukkitChatPlayer create(Server server, Player player) {
        return new BukkitChatPlayer(player, server);
    }

    private BukkitChatPlayer(Player player, Server server) {
        this.player = player;
        this.server = server;
    }

    @Override
    public void disconnect() {
        // Does nothing more than call clearChat for this player on the shared ChatBridge.
        ChatBridge.getInstance().clearChat(player);
    }

    @Override
    public boolean isConnected() {
        // Looks the player up again by current name. The result is true (connectedFlag is 1) only
        // when that online player equals the wrapped one; otherwise it is false.
        Player other = server.getPlayerExact(player.getName());
        return other != null && other.equals(player) ? (connectedFlag & 1) != 0 : (connectedFallbackFlag & 1) != 0;
    }

    @Override
    public UUID getUniqueId() {
        return player.getUniqueId();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return nonMatchingFlag != 0;
        }
        BukkitChatPlayer that = (BukkitChatPlayer) o;
        // Because uniqueId is random per instance, two separately created wrappers for the same
        // player compare unequal. Only matching UUID and Player give true.
        return Objects.equals(uniqueId, that.uniqueId) && Objects.equals(player, that.player) ? (equalsFlag & 1) != 0 : (equalsFallbackFlag & 1) != 0;
    }

    @Override
    public int hashCode() {
        Object[] values = new Object[hashArgCount];
        values[hashUniqueIndex] = uniqueId;
        values[hashPlayerIndex] = player;
        // The array is passed as the varargs parameter, so this equals Arrays.hashCode over
        // uniqueId then player. That stays consistent with equals.
        return Objects.hash(values);
    }

    @Override
    public String toString() {
        // Joins two resolved fragments with the wrapper UUID and the player, and ends with the
        // character separatorChar encodes.
        return resolveString17(site17A, site17SeedA ^ site17SeedB) + uniqueId + resolveString18(site18A & site18B, site18Seed) + player + (char) separatorChar;
    }

    @Override
    public <T> T unwrap() {
        // Unchecked cast. A caller asking for a type other than the Bukkit Player gets a
        // ClassCastException at its own assignment, not here.
        return (T) player;
    }

    @Override
    public void showTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // Both strings are expanded with true before ChatBridge sends them. The fade, stay and
        // fade-out counts pass through unchanged.
        ChatBridge.getInstance().sendTitle(player,
                ChatFormatter.expandTokens(title, titleFlagA != 0),
                ChatFormatter.expandTokens(subtitle, titleFlagB != 0), fadeIn, stay, fadeOut);
    }

    @Override
    public String getName() {
        return player.getName();
    }

    @Override
    public boolean hasPermission(String permission) {
        return player.hasPermission(permission);
    }

    /**
     * Returns the Bukkit display name, which setLocale writes.
     */
    @Override
    public String getName2() {
        return player.getDisplayName();
    }

    /**
     * Reads an int from the player's server handle through customNameField.
     */
    @Override
    public int getProtocolVersion() {
        if (customNameField == null) {
            return protocolFallback;
        }
        Object handle = ChatReflection.getPlayerHandle(player);
        if (handle == null) {
            return protocolNullFallback;
        }
        try {
            // A null or non-Integer value throws inside the try. It is then logged and answered
            // with protocolErrorFallback.
            return (Integer) customNameField.get(handle);
        } catch (Exception e) {
            DebugLog.warn(resolveString12(site12A, site12SeedA ^ site12SeedB) + this + resolveString13(site13A, site13SeedA ^ site13SeedB), e);
        }
        return protocolErrorFallback;
    }

    @Override
    public void deliver(Object object) {
        // Dispatch order matters. Strings come first. Components come next, but only with a
        // resolved component-send method. Everything else must pass the BungeeCord checks or is
        // rejected.
        if (object instanceof String) {
            // chat
            String text = (String) object;
            if (sendComponentMethod != null) {
                Object[] args = new Object[componentFormattedCount];
                // With the component-send method present, text is turned into a component with
                // flag true and sent reflectively as the single argument.
                args[componentFormattedIndex] = ComponentFactory.create(text, componentFlag != 0);
                FieldAccessor.invoke(sendComponentMethod, player, args);
            } else {
                // Without it, the text is expanded and sent as a plain Bukkit message.
                player.sendMessage(ChatFormatter.expandTokens(text, expandFlag != 0));
            }
        } else if (sendComponentMethod != null && object instanceof Component) {
            // adventure
            Object[] args = new Object[componentArgCount];
            args[componentArgIndex] = object;
            FieldAccessor.invoke(sendComponentMethod, player, args);
        } else if (playerClass == null || getHandleMethod == null || sendPacketMethod == null || !(object instanceof BaseComponent)) {
            // Reached when the object is neither String nor a usable Component, and the BungeeCord
            // path lacks a reflective piece or the object is not a BaseComponent.
            throw new IllegalArgumentException(resolveString14(site14A & site14B, site14Seed) + object + resolveString15(site15A, site15SeedA ^ site15SeedB) + object.getClass().getCanonicalName());
        } else {
            // bungee
            try {
                // Takes the server handle through the reflective getHandle and then invokes the
                // send method on that handle with the component.
                Object handle = getHandleMethod.invoke(player, new Object[handleArgCount]);
                Object[] args = new Object[methodArgCount];
                args[methodArgIndex] = object;
                sendPacketMethod.invoke(handle, args);
            } catch (ReflectiveOperationException e) {
                // Reflective failures are wrapped with the player's name added to the message.
                throw new RuntimeException(resolveString16(site16A, site16SeedA ^ site16SeedB) + getName(), e);
            }
        }
    }

    @Override
    public String getLocale2() {
        resolveString19(site19A, site19Seed);
        if (nameField == null) {
            // Three resolved fallback strings cover a missing field, a missing handle, and a
            // failed or non-String read, in that order.
            return resolveString20(site20A & site20B, site20Seed);
        }
        Object handle = ChatReflection.getPlayerHandle(player);
        if (handle == null) {
            return resolveString21(site21A & site21B, site21Seed);
        }
        try {
            return (String) nameField.get(handle);
        } catch (Exception e) {
            return resolveString22(site22A & site22B, site22Seed);
        }
    }

    @Override
    public void setTitle(String title) {
        // Bukkit's chat makes the player say the text as if typed, so a leading command character
        // runs a command.
        player.chat(title);
    }

    @Override
    public void setDisplayName(String value) {
        // The value is token-expanded with true and handed to PlayerMessenger for this player.
        PlayerMessenger.getInstance().send(player, ChatFormatter.expandTokens(value, messageFlag != 0));
    }

    @Override
    public void setLocale(String name) {
        player.setDisplayName(name);
    }

    @Override
    public void sendPluginMessage(PluginWrapper<?> plugin, ChannelType2 type, Object channel, byte[] info) {
        // Only String channels are accepted. The plugin wrapper's object must also be a Bukkit
        // Plugin, or the cast below throws.
        if (!(channel instanceof String)) {
            throw new IllegalArgumentException(resolveString23(site23A, site23Seed));
        }

        player.sendPluginMessage((Plugin) plugin.getPlugin2(), (String) channel, info);
    }

    @Override
    public void sendRaw(String text) {
        // Drops one leading prefixChar when the text has at least prefixLength characters. The
        // rest is dispatched as a command run by this player.
        if (text.length() >= prefixLength && text.charAt(prefixIndex) == prefixChar) {
            text = text.substring(prefixCut);
        }
        server.dispatchCommand(player, text);
    }

    @Override
    public CompletableFuture<Void> sendAsync(String msg) {
        // Expands tokens with true and returns AsyncMessenger's future unchanged.
        return AsyncMessenger.send(player, ChatFormatter.expandTokens(msg, asyncFlag != 0));
    }

    @Override
    @Nullable
    public InetSocketAddress getRemoteAddress() {
        // Bukkit may return null here, which the annotation passes on to callers.
        return player.getAddress();
    }

    @Override
    public PacketSender2 getSession() {
        // Created on first call without locking, and reused afterwards.
        if (this.settings == null) {
            this.settings = new PacketDispatcher(this);
        }
        return this.settings;
    }

    /**
     * The target is a static method of this class named by a one-byte array, typed from a decoded
     * descriptor. asType adapts it to the requested call-site type.
     */
    private static Object bootstrap(MethodHandles.Lookup l, String name, MethodType type) {
        try {
            return new MutableCallSite(l.findStatic(BukkitChatPlayer
                    .class, new String(new byte[] { (byte) 97 }, StandardCharsets.UTF_8), MethodType
                    .fromMethodDescriptorString(MaskStringDecoder.decrypt("",
                            (byte) 36, 70), BukkitChatPlayer.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // The failure message names the requested call-site name and type, with the cause
            // attached.
            throw new RuntimeException(ErrorMessages.unscramble("",
                    (byte) 36, 66) + name +
                    MuteStringDecoder.decipher("", (byte) 36, 69) + type.toString(), e);
        }
    }

    /**
     * The type parameter erases the cast, so any checked throwable escapes undeclared. The
     * RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Each resolver links its own call site once through the bootstrap above and caches it.
    private static String resolveString0(int p0, long p1) {
        // Cell 0 belongs to this resolver; cell 1 is taken by bootstrapHandle. The string becomes
        // the customNameField candidate name.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // A LinkageError is stored instead of rethrown, so every later call fails the same
                // way through get.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target to be exactly (int, long)String. Linkage.site has
            // already checked this against resolverType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // Passes any failure through unchanged, checked exceptions included.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap handle, or the error from looking it up, for all resolvers.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(BukkitChatPlayer.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted to the matching LinkageError before
                // caching.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrap's signature: Lookup, name and MethodType in, Object out.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The exact type every resolver call site must have.
     */
    private static MethodType resolverType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2. The string becomes the nameField candidate name.
     */
    private static String resolveString1(int p0, long p1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3. Names the class looked up as playerClass.
     */
    private static String resolveString2(int p0, long p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4. Names the zero-argument method searched on Player.class.
     */
    private static String resolveString3(int p0, long p1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5. Names the parameter class for the packet-send method.
     */
    private static String resolveString4(int p0, long p1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6. Names the packet-send method on playerClass.
     */
    private static String resolveString5(int p0, long p1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7. Names the class stored as componentClass.
     */
    private static String resolveString6(int p0, long p1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8. Names the class that must be a supertype of Player.
     */
    private static String resolveString7(int p0, long p1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9. Names the component-send method.
     */
    private static String resolveString8(int p0, long p1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cells 10 to 12 (this resolver and the next two) build the rejection message in of.
     */
    private static String resolveString9(int p0, long p1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveString10(int p0, long p1) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveString11(int p0, long p1) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cells 13 and 14 wrap the player in the protocol-read warning.
     */
    private static String resolveString12(int p0, long p1) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveString13(int p0, long p1) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cells 15 and 16 build the rejection message in deliver.
     */
    private static String resolveString14(int p0, long p1) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveString15(int p0, long p1) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17. Prefixes the BungeeCord send failure message.
     */
    private static String resolveString16(int p0, long p1) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cells 18 and 19 frame the text from toString.
     */
    private static String resolveString17(int p0, long p1) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveString18(int p0, long p1) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20. Called by getLocale2 before its checks, with the result not used.
     */
    private static String resolveString19(int p0, long p1) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cells 21 to 23 are the three getLocale2 fallbacks.
     */
    private static String resolveString20(int p0, long p1) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveString21(int p0, long p1) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveString22(int p0, long p1) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24, the last one. Builds the non-String channel message.
     */
    private static String resolveString23(int p0, long p1) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds one outcome per cell: a linked value or the LinkageError from linking. It is shared by
     * all resolvers and by bootstrapHandle.
     */
    private static final class Linkage {
        /**
         * 25 cells cover cell 0 for resolveString0, cell 1 for the bootstrap handle, and cells 2
         * to 24 for resolveString1 to resolveString23.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(25);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only the first store into an empty cell succeeds. A thread that loses the race gets
            // back the winner's Linkage, so all threads share one call site or one error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // A failed link throws the same stored error on every call and is never retried.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // The bootstrap must return a CallSite whose target type equals the requested type
                // (arguments[2]). Otherwise invokeExact in the resolvers could not succeed.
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
                // Requires a bootstrap taking at least two parameters with a Lookup first. The
                // result is then pushed through an identity handle for the class in arguments[2],
                // which checks and converts it to that type.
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is reused directly. Otherwise later checks override the default
            // IncompatibleClassChangeError. For example, a NoSuchMethodException with no cause
            // becomes a NoSuchMethodError whose cause is that exception.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Same erased-cast rethrow as sneakyThrow, so resolvers can rethrow any Throwable from
            // invokeExact.
            throw (T) thrown;
        }
    }
}
