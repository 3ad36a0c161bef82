/*
 * Converts a PrivateChannel to and from a JSONArray of label/value entries, fetching each JSON
 * label and value key, and the two name error messages, at run time from an encrypted string
 * table. toJsonArray reads each channel property and passes it to addProperty under its label.
 * fromJsonArray first scans the entries for the name to construct the channel, then walks all
 * entries again and routes each one to a setter by its label. Each label comes from a small
 * accessor that lazily links a MutableCallSite to the decrypting method a, caches it in a
 * CallSiteCache cell, and invokes it with an index and a key. The static initializer must assign
 * every index, seed and mask and fill the string tables before any accessor runs, because a reads
 * encodedStrings and decodedStrings directly.
 */
package com.prisarel.chat;

import com.prisarel.chat.channel.PrivateChannel;
import org.json.JSONArray;
import org.json.JSONObject;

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

/**
 * Both converter directions are plain casts onto toJsonArray and fromJsonArray. All string state
 * is static and shared by every instance, so instances carry no fields of their own.
 */
public class PrivateChannelSerializer extends AbstractConverter implements BidirectionalConverter {

    /**
     * The static fields come in groups per property. An index selects a slot in the string tables.
     * A seed, optionally XORed with a matching mask, becomes the key argument. A Case value is the
     * state number the second switch in fromJsonArray dispatches on. Each call site pairs these
     * fields in one fixed way, so changing a single field alters the string that is decrypted.
     */
    private static long proxyChannelLabelSeedMask;
    private static long nameMatchLabelSeed;
    private static int senderFormatCase;
    private static int searchValueKeyIndexMask;
    private static int loggableLabelIndexMask;
    private static long permissionLabelSeed;
    private static int minBalanceValueKeyIndex;
    private static int nameMatchLabelIndexMask;
    private static int preventCapslockLabelIndex;
    private static long spyFormatLabelSeed;
    private static long spyFormatLabelSeedMask;
    /**
     * Integer.reverse(0) is 0. Like nameLabelSeed, this field initializer runs before the static
     * block because static initializers execute in textual order.
     */
    private static int nameLabelIndex = Integer.reverse(0);
    private static int delayMessageCase;
    private static int loggableCase;
    private static int targetFormatMatchLabelIndex;
    private static long senderFormatValueKeySeed;
    private static int loggableValueKeyIndex;
    private static long searchLabelKeySeedMask;
    private static int delayMessageMatchLabelIndexMask;
    private static int preventCapslockLabelIndexMask;
    private static int delayMessageMatchLabelIndex;
    private static int delayMessageValueKeyIndex;
    private static long proxyChannelValueKeySeedMask;
    private static long proxyServersValueKeySeed;
    private static long permissionMatchLabelSeed;
    private static int proxyChannelLabelIndex;
    private static long missingNameMessageSeedMask;
    private static long entryLabelKeySeed;
    /**
     * Holds the Base64 ciphertext for each slot. loadEncodedStrings fills it, and a reads it only
     * when the matching decodedStrings slot is still null.
     */
    private static String[] encodedStrings;
    private static int entryLabelKeyIndex;
    private static int messageCostLabelIndex;
    private static long targetFormatMatchLabelSeed;
    private static long proxyServersLabelSeedMask;
    private static long delayMessageValueKeySeed;
    private static long spyFormatMatchLabelSeed;
    private static long emptyNameMessageSeed;
    private static int proxyChannelMatchLabelIndex;
    private static int nameMatchLabelIndex;
    private static int proxyServersMatchLabelIndex;
    private static long searchLabelKeySeed;
    private static int loggableLabelIndex;
    /**
     * Integer.reverse(-1) is still -1, because all 32 bits are set. That value lies outside the
     * case labels 0 to 10 of the second switch, so an entry whose label matches nothing is
     * ignored.
     */
    private static int noMatch;
    private static int searchValueKeyIndex;
    private static int permissionMatchLabelIndex;
    private static long targetFormatMatchLabelSeedMask;
    private static int proxyServersValueKeyIndex;
    private static long targetFormatValueKeySeed;
    private static int preventCapslockValueKeyIndex;
    private static long proxyChannelValueKeySeed;
    private static long preventCapslockLabelSeed;
    private static int emptyNameMessageIndex;
    /**
     * The value is 0, because rotating zero by any amount gives zero. The first pass of
     * fromJsonArray therefore starts at the first element.
     */
    private static int searchStart;
    private static int proxyServersMatchLabelIndexMask;
    private static long senderFormatLabelSeedMask;
    private static int minBalanceLabelIndex;
    private static long messageCostValueKeySeed;
    private static long messageCostLabelSeedMask;
    private static long loggableLabelSeed;
    private static int permissionMatchLabelIndexMask;
    /**
     * Also 0, so the second pass of fromJsonArray revisits every entry from the first one,
     * including the entry already read for the name.
     */
    private static int readStart;
    private static long loggableMatchLabelSeedMask;
    private static int searchLabelKeyIndex;
    private static long loggableMatchLabelSeed;
    private static int missingNameMessageIndex;
    private static long searchValueKeySeed;
    private static int messageCostValueKeyIndex;
    /**
     * Sets the size of decodedStrings. Any index passed to a must be below both this count and
     * encodedCount, or the array access throws ArrayIndexOutOfBoundsException.
     */
    private static int decodedCount;
    private static int proxyServersLabelIndex;
    private static int proxyChannelValueKeyIndex;
    private static long minBalanceMatchLabelSeedMask;
    /**
     * Also 0, so the proxy server copy loop in fromJsonArray covers the whole array.
     */
    private static int serverStart;
    private static int senderFormatLabelIndex;
    private static long messageCostLabelSeed;
    private static long nameLabelSeedMask;
    private static long targetFormatValueKeySeedMask;
    private static long proxyServersMatchLabelSeed;
    private static int spyFormatMatchLabelIndex;
    private static int minBalanceMatchLabelIndex;
    private static int senderFormatValueKeyIndex;
    private static int loggableMatchLabelIndex;
    private static long minBalanceMatchLabelSeed;
    private static int preventCapslockMatchLabelIndex;
    private static int spyFormatLabelIndex;
    private static int messageCostCase;
    private static long missingNameMessageSeed;
    private static long minBalanceValueKeySeed;
    private static int minBalanceCase;
    private static int permissionLabelIndexMask;
    private static long messageCostMatchLabelSeed;
    private static long proxyChannelMatchLabelSeedMask;
    private static int proxyServersCase;
    private static long delayMessageMatchLabelSeed;
    private static long senderFormatMatchLabelSeed;
    private static long minBalanceLabelSeed;
    private static long emptyNameMessageSeedMask;
    private static long preventCapslockValueKeySeedMask;
    private static int senderFormatValueKeyIndexMask;
    private static long loggableValueKeySeed;
    private static long proxyServersLabelSeed;
    /**
     * Sets the size of encodedStrings, which loadEncodedStrings writes by fixed slot numbers.
     */
    private static int encodedCount;
    private static int targetFormatLabelIndex;
    private static long proxyChannelMatchLabelSeed;
    private static long nameLabelSeed = Long.reverse(3040069724606844741L);
    private static int permissionValueKeyIndex;
    private static long minBalanceLabelSeedMask;
    private static int spyFormatCase;
    private static int spyFormatValueKeyIndex;
    private static int messageCostMatchLabelIndexMask;
    private static long delayMessageLabelSeed;
    private static long senderFormatMatchLabelSeedMask;
    private static long proxyServersValueKeySeedMask;
    private static long preventCapslockValueKeySeed;
    private static long permissionValueKeySeedMask;
    private static long senderFormatLabelSeed;
    private static int permissionCase;
    private static long minBalanceValueKeySeedMask;
    private static int messageCostMatchLabelIndex;
    private static int senderFormatMatchLabelIndex;
    private static long proxyChannelLabelSeed;
    private static long spyFormatValueKeySeed;
    private static int preventCapslockCase;
    private static long permissionValueKeySeed;
    private static int proxyChannelCase;
    private static int targetFormatCase;
    private static int permissionLabelIndex;
    /**
     * Assigned only inside loadEncodedStrings, where it is XORed with the same constant that a
     * mixes into its key.
     */
    private static long stringSeed;
    private static long preventCapslockMatchLabelSeed;
    /**
     * Cache of decrypted strings indexed like encodedStrings. A null slot means that string has
     * not been decrypted yet.
     */
    private static String[] decodedStrings;
    private static long targetFormatLabelSeed;
    private static int delayMessageLabelIndex;
    private static int targetFormatValueKeyIndex;

    static {
        // Each int expression of the form x >>> n | x << -n, or x << ~n + 1, since ~n + 1 equals
        // -n in two's complement, rotates x right by n modulo 32. For example, 16 >>> 4 | 16 << -4
        // gives 1. Integer.reverse and Long.reverse only flip bit order, and & ~0 keeps every bit.
        // Every line here therefore just produces a fixed constant.
        nameLabelSeedMask = Long.reverse(8358680908399640576L);
        senderFormatLabelIndex = 1024 >>> 234 | 1024 << -234;
        senderFormatLabelSeed = Long.reverse(3040069724606844741L);
        senderFormatLabelSeedMask = Long.reverse(8358680908399640576L);
        targetFormatLabelIndex = 32768 >>> 46 | 32768 << ~46 + 1;
        targetFormatLabelSeed = Long.reverse(6787064614579097413L);
        spyFormatLabelIndex = Integer.reverse(-1073741824);
        spyFormatLabelSeed = Long.reverse(3040069724606844741L);
        spyFormatLabelSeedMask = Long.reverse(8358680908399640576L);
        permissionLabelIndex = Integer.reverse(536870912);
        // Reversing -1 gives -1, so the later permissionLabelIndex & permissionLabelIndexMask
        // leaves the index unchanged. The same holds for every mask built from
        // Integer.reverse(-1).
        permissionLabelIndexMask = Integer.reverse(-1);
        permissionLabelSeed = Long.reverse(6787064614579097413L);
        minBalanceLabelIndex = Integer.reverse(-1610612736);
        minBalanceLabelSeed = Long.reverse(3040069724606844741L);
        minBalanceLabelSeedMask = Long.reverse(8358680908399640576L);
        messageCostLabelIndex = Integer.reverse(1610612736);
        messageCostLabelSeed = Long.reverse(3040069724606844741L);
        messageCostLabelSeedMask = Long.reverse(8358680908399640576L);
        delayMessageLabelIndex = (1879048192 >>> 28 | 1879048192 << ~28 + 1) & ~0;
        delayMessageLabelSeed = Long.reverse(6787064614579097413L);
        preventCapslockLabelIndex = Integer.reverse(268435456);
        preventCapslockLabelIndexMask = Integer.reverse(-1);
        preventCapslockLabelSeed = Long.reverse(6787064614579097413L);
        loggableLabelIndex = (4718592 >>> 83 | 4718592 << ~83 + 1) & ~0;
        loggableLabelIndexMask = Integer.reverse(-1);
        loggableLabelSeed = Long.reverse(6787064614579097413L);
        proxyChannelLabelIndex = 80 >>> 195 | 80 << -195;
        proxyChannelLabelSeed = Long.reverse(3040069724606844741L);
        proxyChannelLabelSeedMask = Long.reverse(8358680908399640576L);
        proxyServersLabelIndex = 704 >>> 134 | 704 << ~134 + 1;
        proxyServersLabelSeed = Long.reverse(3040069724606844741L);
        proxyServersLabelSeedMask = Long.reverse(8358680908399640576L);
        searchStart = 0 >>> 71 | 0 << -71;
        searchLabelKeyIndex = 192 >>> 196 | 192 << -196;
        searchLabelKeySeed = Long.reverse(3040069724606844741L);
        searchLabelKeySeedMask = Long.reverse(8358680908399640576L);
        nameMatchLabelIndex = 104 >>> 35 | 104 << ~35 + 1;
        nameMatchLabelIndexMask = Integer.reverse(-1);
        nameMatchLabelSeed = Long.reverse(6787064614579097413L);
        searchValueKeyIndex = 1792 >>> 135 | 1792 << -135;
        searchValueKeyIndexMask = Integer.reverse(-1);
        searchValueKeySeed = Long.reverse(6787064614579097413L);
        missingNameMessageIndex = Integer.reverse(-268435456);
        missingNameMessageSeed = Long.reverse(3040069724606844741L);
        missingNameMessageSeedMask = Long.reverse(8358680908399640576L);
        emptyNameMessageIndex = 262144 >>> 238 | 262144 << -238;
        emptyNameMessageSeed = Long.reverse(3040069724606844741L);
        emptyNameMessageSeedMask = Long.reverse(8358680908399640576L);
        readStart = 0 >>> 17 | 0 << -17;
        entryLabelKeyIndex = Integer.reverse(-2013265920);
        entryLabelKeySeed = Long.reverse(6787064614579097413L);
        noMatch = Integer.reverse(-1);
        senderFormatMatchLabelIndex = (36864 >>> 43 | 36864 << ~43 + 1) & ~0;
        senderFormatMatchLabelSeed = Long.reverse(3040069724606844741L);
        senderFormatMatchLabelSeedMask = Long.reverse(8358680908399640576L);
        senderFormatCase = (0 >>> 160 | 0 << ~160 + 1) & ~0;
        targetFormatMatchLabelIndex = Integer.reverse(-939524096);
        targetFormatMatchLabelSeed = Long.reverse(3040069724606844741L);
        targetFormatMatchLabelSeedMask = Long.reverse(8358680908399640576L);
        targetFormatCase = (4194304 >>> 22 | 4194304 << ~22 + 1) & ~0;
        spyFormatMatchLabelIndex = Integer.reverse(671088640);
        spyFormatMatchLabelSeed = Long.reverse(6787064614579097413L);
        spyFormatCase = (8 >>> 98 | 8 << ~98 + 1) & ~0;
        permissionMatchLabelIndex = 688128 >>> 79 | 688128 << -79;
        // Rotating -1 by any distance gives -1 again, and & ~0 changes nothing, so this mask also
        // leaves its index unchanged.
        permissionMatchLabelIndexMask = (-1 >>> 19 | -1 << ~19 + 1) & ~0;
        permissionMatchLabelSeed = Long.reverse(6787064614579097413L);
        permissionCase = Integer.reverse(-1073741824);
        minBalanceMatchLabelIndex = 704 >>> 229 | 704 << -229;
        minBalanceMatchLabelSeed = Long.reverse(3040069724606844741L);
        minBalanceMatchLabelSeedMask = Long.reverse(8358680908399640576L);
        minBalanceCase = Integer.reverse(536870912);
        messageCostMatchLabelIndex = (376832 >>> 238 | 376832 << ~238 + 1) & ~0;
        messageCostMatchLabelIndexMask = (-1 >>> 147 | -1 << -147) & ~0;
        messageCostMatchLabelSeed = Long.reverse(6787064614579097413L);
        messageCostCase = 167772160 >>> 153 | 167772160 << -153;
        delayMessageMatchLabelIndex = Integer.reverse(402653184);
        delayMessageMatchLabelIndexMask = Integer.reverse(-1);
        delayMessageMatchLabelSeed = Long.reverse(6787064614579097413L);
        delayMessageCase = 393216 >>> 208 | 393216 << ~208 + 1;
        preventCapslockMatchLabelIndex = 100 >>> 130 | 100 << ~130 + 1;
        preventCapslockMatchLabelSeed = Long.reverse(6787064614579097413L);
        preventCapslockCase = 3584 >>> 233 | 3584 << -233;
        loggableMatchLabelIndex = (218103808 >>> 215 | 218103808 << -215) & ~0;
        loggableMatchLabelSeed = Long.reverse(3040069724606844741L);
        loggableMatchLabelSeedMask = Long.reverse(8358680908399640576L);
        loggableCase = (8192 >>> 42 | 8192 << ~42 + 1) & ~0;
        proxyChannelMatchLabelIndex = Integer.reverse(-671088640);
        proxyChannelMatchLabelSeed = Long.reverse(3040069724606844741L);
        proxyChannelMatchLabelSeedMask = Long.reverse(8358680908399640576L);
        proxyChannelCase = Integer.reverse(-1879048192);
        proxyServersMatchLabelIndex = Integer.reverse(939524096);
        proxyServersMatchLabelIndexMask = -1 >>> 60 | -1 << ~60 + 1;
        proxyServersMatchLabelSeed = Long.reverse(6787064614579097413L);
        proxyServersCase = (-2147483646 >>> 190 | -2147483646 << ~190 + 1) & ~0;
        senderFormatValueKeyIndex = (1900544 >>> 208 | 1900544 << ~208 + 1) & ~0;
        senderFormatValueKeyIndexMask = -1 >>> 115 | -1 << ~115 + 1;
        senderFormatValueKeySeed = Long.reverse(6787064614579097413L);
        targetFormatValueKeyIndex = Integer.reverse(2013265920);
        targetFormatValueKeySeed = Long.reverse(3040069724606844741L);
        targetFormatValueKeySeedMask = Long.reverse(8358680908399640576L);
        spyFormatValueKeyIndex = 15872 >>> 233 | 15872 << ~233 + 1;
        spyFormatValueKeySeed = Long.reverse(6787064614579097413L);
        permissionValueKeyIndex = Integer.reverse(67108864);
        permissionValueKeySeed = Long.reverse(3040069724606844741L);
        permissionValueKeySeedMask = Long.reverse(8358680908399640576L);
        minBalanceValueKeyIndex = (-2147483632 >>> 63 | -2147483632 << -63) & ~0;
        minBalanceValueKeySeed = Long.reverse(3040069724606844741L);
        minBalanceValueKeySeedMask = Long.reverse(8358680908399640576L);
        messageCostValueKeyIndex = 272 >>> 227 | 272 << -227;
        messageCostValueKeySeed = Long.reverse(6787064614579097413L);
        delayMessageValueKeyIndex = Integer.reverse(-1006632960);
        delayMessageValueKeySeed = Long.reverse(6787064614579097413L);
        preventCapslockValueKeyIndex = Integer.reverse(603979776);
        preventCapslockValueKeySeed = Long.reverse(3040069724606844741L);
        preventCapslockValueKeySeedMask = Long.reverse(8358680908399640576L);
        loggableValueKeyIndex = 303104 >>> 109 | 303104 << -109;
        loggableValueKeySeed = Long.reverse(6787064614579097413L);
        proxyChannelValueKeyIndex = 9728 >>> 8 | 9728 << ~8 + 1;
        proxyChannelValueKeySeed = Long.reverse(3040069724606844741L);
        proxyChannelValueKeySeedMask = Long.reverse(8358680908399640576L);
        proxyServersValueKeyIndex = Integer.reverse(-469762048);
        proxyServersValueKeySeed = Long.reverse(3040069724606844741L);
        proxyServersValueKeySeedMask = Long.reverse(8358680908399640576L);
        serverStart = Integer.reverse(0);
        decodedCount = 1310720 >>> 143 | 1310720 << ~143 + 1;
        encodedCount = (5120 >>> 103 | 5120 << ~103 + 1) & ~0;
        // The tables are allocated from the counts just computed, and the allocation must come
        // after them. An earlier allocation would see counts still at their default of zero.
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        // Runs last, because it writes into encodedStrings and needs the array to exist. Any
        // accessor call before this point would find empty tables.
        loadEncodedStrings();
    }

    /**
     * Casts the argument to JSONArray, so any other type throws ClassCastException, and returns
     * the PrivateChannel that fromJsonArray builds.
     */
    @Override
    public Object serialize(Object obj) {
        return fromJsonArray((JSONArray) obj);
    }

    /**
     * Every property goes out as one addProperty call that pairs a decrypted label with the
     * channel's current value. Proxy servers are the only property that can be omitted.
     */
    public JSONArray toJsonArray(PrivateChannel channel) {
        JSONArray array = new JSONArray();
        // The key argument is the seed XORed with its mask. Some properties use the plain seed
        // instead, and each call's pairing of index, seed and mask must be kept exactly as
        // written.
        addProperty(array, nameLabel(nameLabelIndex, nameLabelSeed ^ nameLabelSeedMask), channel.getName());
        addProperty(array, senderFormatLabel(senderFormatLabelIndex, senderFormatLabelSeed ^ senderFormatLabelSeedMask),
                channel.getSenderFormat());
        // Here the seed alone is the key, with no mask applied, unlike the neighbouring sender and
        // spy format calls.
        addProperty(array, targetFormatLabel(targetFormatLabelIndex, targetFormatLabelSeed), channel.getTargetFormat());
        addProperty(array, spyFormatLabel(spyFormatLabelIndex, spyFormatLabelSeed ^ spyFormatLabelSeedMask),
                channel.getSpyFormat());
        // The index is ANDed with a mask of all ones, so the accessor receives
        // permissionLabelIndex itself.
        addProperty(array, permissionLabel(permissionLabelIndex & permissionLabelIndexMask, permissionLabelSeed),
                channel.getPermission());
        addProperty(array, minBalanceLabel(minBalanceLabelIndex, minBalanceLabelSeed ^ minBalanceLabelSeedMask),
                channel.getMinBalance());
        addProperty(array, messageCostLabel(messageCostLabelIndex, messageCostLabelSeed ^ messageCostLabelSeedMask),
                channel.getMessageCost());
        addProperty(array, delayMessageLabel(delayMessageLabelIndex, delayMessageLabelSeed), channel.getDelayMessage());
        addProperty(array, preventCapslockLabel(preventCapslockLabelIndex & preventCapslockLabelIndexMask,
                preventCapslockLabelSeed), channel.isPreventCapslock());
        addProperty(array, loggableLabel(loggableLabelIndex & loggableLabelIndexMask, loggableLabelSeed),
                channel.isLoggable());
        addProperty(array, proxyChannelLabel(proxyChannelLabelIndex, proxyChannelLabelSeed ^ proxyChannelLabelSeedMask),
                channel.isProxyChannel());
        // getProxyServers must not return null, because reading length on null throws
        // NullPointerException before anything is added.
        String[] proxyServers = channel.getProxyServers();
        // An empty server list writes no entry at all. When such an array is read back,
        // fromJsonArray never calls setProxyServers.
        if (proxyServers.length > 0) {
            addProperty(array, proxyServersLabel(proxyServersLabelIndex, proxyServersLabelSeed ^ proxyServersLabelSeedMask),
                    proxyServers);
        }
        return array;
    }

    // Decrypts and caches the string at the given index; linked by name from bootstrapCallSite.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Folds the caller's key with two fixed constants into the 64-bit value that the DES key
        // bytes are cut from.
        long mixedKey = key ^ 0x2eL ^ 0xb989146561bdeb41L;
        // Decrypts at most once per slot in the common case. Two threads racing on the same empty
        // slot both decrypt the same ciphertext with the same key, and the later write simply
        // stores an equal string.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                // Obtaining the cipher and the key factory is the only step wrapped here. A
                // failure in either becomes a RuntimeException, while key and padding errors from
                // later steps propagate as the declared checked exceptions.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(PhraseCodec.unshuffle("", (byte) 11, 68));
            }
            // Splits mixedKey into eight bytes, most significant first. For example,
            // 0x0102030405060708L becomes {1, 2, 3, 4, 5, 6, 7, 8}, because shifting left by 8 * i
            // and then right by 56 isolates byte i from the top.
            byte[] keyData = new byte[8];
            keyData[0] = (byte) (mixedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyData[i] = (byte) (mixedKey << (8 * i) >>> 56);
            }
            // DESKeySpec reads the first eight bytes of keyData. Every string is decrypted with a
            // fresh zero-filled eight-byte IV, so the result depends only on the derived key and
            // the ciphertext.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyData)),
                    new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored ciphertext, decrypts it, and reads the plaintext bytes as
            // UTF-8 before caching the result in the slot.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    // Bootstrap method for the string call sites; binds them to a(int, long).
    private static Object bootstrapCallSite(MethodHandles.Lookup caller, String indyMethodName, MethodType methodType) {
        // Looks up the static decrypting method by name and parsed descriptor, then adapts its
        // handle with asType to the requested methodType. The result is wrapped in a
        // MutableCallSite, which CallSiteCache.site then checks against that same type.
        try {
            return new MutableCallSite(caller.findStatic(PrivateChannelSerializer.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoder8.decode("", (byte) 121, 65),
                            PrivateChannelSerializer.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            // Any lookup or adaptation failure is rethrown with the requested name and type in the
            // message, keeping the original exception as the cause.
            throw new RuntimeException(LabelCodec.unwrap("", (byte) 121, 69) + indyMethodName
                    + StringDecoder4.unmask("", (byte) 121, 66)
                    + methodType.toString(), e);
        }
    }

    /**
     * Expects every element to be a JSONObject that holds a label under one key and a value under
     * another. getJSONObject and getString throw JSONException when an element is not an object or
     * a key is missing.
     */
    public PrivateChannel fromJsonArray(JSONArray array) {
        String name = null;
        // The first pass stops at the first entry whose label is the name label. If several name
        // entries exist, only the earliest one counts.
        for (int i = searchStart; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // Both sides of the comparison are decrypted strings. The entry's label is read under
            // the label key, then compared with the label that marks the name entry.
            if (o.getString(searchLabelKey(searchLabelKeyIndex, searchLabelKeySeed ^ searchLabelKeySeedMask))
                    .equals(nameMatchLabel(nameMatchLabelIndex & nameMatchLabelIndexMask, nameMatchLabelSeed))) {
                name = o.getString(searchValueKey(searchValueKeyIndex & searchValueKeyIndexMask, searchValueKeySeed));
                break;
            }
        }
        // Covers an array with no name entry, including an empty array, since the loop then never
        // assigns name.
        if (name == null) {
            throw new IllegalArgumentException(missingNameMessage(missingNameMessageIndex,
                    missingNameMessageSeed ^ missingNameMessageSeedMask));
        }
        // A name entry that is present but empty is rejected with a separate message, so no
        // channel is ever built with an empty name.
        if (name.isEmpty()) {
            throw new IllegalArgumentException(emptyNameMessage(emptyNameMessageIndex,
                    emptyNameMessageSeed ^ emptyNameMessageSeedMask));
        }
        // The name is fixed at construction, and every other property is applied afterwards
        // through setters. Properties absent from the array keep whatever PrivateChannel starts
        // with.
        PrivateChannel channel = new PrivateChannel(name);
        // Entries are applied in array order, so when a label appears twice, the later entry's
        // setter call overwrites the earlier one.
        for (int i = readStart; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            // Each entry must carry the label key, or getString throws JSONException, even for
            // entries that match none of the eleven cases.
            String field = obj.getString(entryLabelKey(entryLabelKeyIndex, entryLabelKeySeed));
            int state = noMatch;
            // Maps the entry's label to the property it holds.
            switch (field.hashCode()) {
                // Each case constant is the String.hashCode of one expected label. The equals
                // check inside rejects any other string with the same hash, leaving state at
                // noMatch.
                case -1948752685: {
                    if (field.equals(spyFormatMatchLabel(spyFormatMatchLabelIndex, spyFormatMatchLabelSeed))) {
                        state = spyFormatCase;
                    }
                    break;
                }
                case -1306872572: {
                    // The mask ANDed with the index is all ones, so the index reaches the accessor
                    // unchanged.
                    if (field.equals(delayMessageMatchLabel(delayMessageMatchLabelIndex & delayMessageMatchLabelIndexMask,
                            delayMessageMatchLabelSeed))) {
                        state = delayMessageCase;
                    }
                    break;
                }
                case -1070705995: {
                    if (field.equals(proxyChannelMatchLabel(proxyChannelMatchLabelIndex,
                            proxyChannelMatchLabelSeed ^ proxyChannelMatchLabelSeedMask))) {
                        state = proxyChannelCase;
                    }
                    break;
                }
                case -988217302: {
                    if (field.equals(minBalanceMatchLabel(minBalanceMatchLabelIndex,
                            minBalanceMatchLabelSeed ^ minBalanceMatchLabelSeedMask))) {
                        state = minBalanceCase;
                    }
                    break;
                }
                case -919406726: {
                    if (field.equals(messageCostMatchLabel(messageCostMatchLabelIndex & messageCostMatchLabelIndexMask,
                            messageCostMatchLabelSeed))) {
                        state = messageCostCase;
                    }
                    break;
                }
                case -917363480: {
                    if (field.equals(targetFormatMatchLabel(targetFormatMatchLabelIndex,
                            targetFormatMatchLabelSeed ^ targetFormatMatchLabelSeedMask))) {
                        state = targetFormatCase;
                    }
                    break;
                }
                case -517618225: {
                    if (field.equals(permissionMatchLabel(permissionMatchLabelIndex & permissionMatchLabelIndexMask,
                            permissionMatchLabelSeed))) {
                        state = permissionCase;
                    }
                    break;
                }
                // The same hash-then-equals pattern applies. Only an exact label match sets state
                // to proxyServersCase.
                case 174493506: {
                    if (field.equals(proxyServersMatchLabel(proxyServersMatchLabelIndex & proxyServersMatchLabelIndexMask,
                            proxyServersMatchLabelSeed))) {
                        state = proxyServersCase;
                    }
                    break;
                }
                case 494125708: {
                    if (field.equals(senderFormatMatchLabel(senderFormatMatchLabelIndex,
                            senderFormatMatchLabelSeed ^ senderFormatMatchLabelSeedMask))) {
                        state = senderFormatCase;
                    }
                    break;
                }
                case 1878182276: {
                    if (field.equals(preventCapslockMatchLabel(preventCapslockMatchLabelIndex,
                            preventCapslockMatchLabelSeed))) {
                        state = preventCapslockCase;
                    }
                    break;
                }
                case 2020528509: {
                    if (field.equals(loggableMatchLabel(loggableMatchLabelIndex,
                            loggableMatchLabelSeed ^ loggableMatchLabelSeedMask))) {
                        state = loggableCase;
                    }
                    break;
                }
            }
            // The *Case fields must hold the values 0 to 10 in the same order as these case
            // labels. If a Case constant is changed without changing its case label, that label's
            // value goes to the wrong setter.
            switch (state) {
                case 0: {
                    // Sender format, target format, spy format and permission are read with
                    // getString. Min balance, message cost and delay use getDouble, and the three
                    // flags use getBoolean. In each case org.json throws JSONException if the
                    // value key is missing or cannot be read as that type.
                    channel.setSenderFormat(obj.getString(senderFormatValueKey(
                            senderFormatValueKeyIndex & senderFormatValueKeyIndexMask, senderFormatValueKeySeed)));
                    break;
                }
                case 1: {
                    channel.setTargetFormat(obj.getString(targetFormatValueKey(targetFormatValueKeyIndex,
                            targetFormatValueKeySeed ^ targetFormatValueKeySeedMask)));
                    break;
                }
                case 2: {
                    channel.setSpyFormat(obj.getString(spyFormatValueKey(spyFormatValueKeyIndex, spyFormatValueKeySeed)));
                    break;
                }
                case 3: {
                    channel.setPermission(obj.getString(permissionValueKey(permissionValueKeyIndex,
                            permissionValueKeySeed ^ permissionValueKeySeedMask)));
                    break;
                }
                case 4: {
                    // getDouble accepts numeric values and, in org.json, numeric strings. Other
                    // values make it throw, aborting the whole conversion.
                    channel.setMinBalance(obj.getDouble(minBalanceValueKey(minBalanceValueKeyIndex,
                            minBalanceValueKeySeed ^ minBalanceValueKeySeedMask)));
                    break;
                }
                case 5: {
                    channel.setMessageCost(obj.getDouble(messageCostValueKey(messageCostValueKeyIndex,
                            messageCostValueKeySeed)));
                    break;
                }
                case 6: {
                    channel.setDelayMessage(obj.getDouble(delayMessageValueKey(delayMessageValueKeyIndex,
                            delayMessageValueKeySeed)));
                    break;
                }
                case 7: {
                    channel.setPreventCapslock(obj.getBoolean(preventCapslockValueKey(preventCapslockValueKeyIndex,
                            preventCapslockValueKeySeed ^ preventCapslockValueKeySeedMask)));
                    break;
                }
                case 8: {
                    channel.setLoggable(obj.getBoolean(loggableValueKey(loggableValueKeyIndex, loggableValueKeySeed)));
                    break;
                }
                case 9: {
                    channel.setProxyChannel(obj.getBoolean(proxyChannelValueKey(proxyChannelValueKeyIndex,
                            proxyChannelValueKeySeed ^ proxyChannelValueKeySeedMask)));
                    break;
                }
                case 10: {
                    // The value must be a JSON array. Its elements are copied one by one into a
                    // new String[] of the same length, so an empty array yields an empty list.
                    JSONArray servers = obj.getJSONArray(proxyServersValueKey(proxyServersValueKeyIndex,
                            proxyServersValueKeySeed ^ proxyServersValueKeySeedMask));
                    String[] proxyServers = new String[servers.length()];
                    for (int n = serverStart; n < proxyServers.length; n++) {
                        proxyServers[n] = servers.getString(n);
                    }
                    // A fresh array is passed to the setter, so later changes to the JSON input do
                    // not reach the channel through this array.
                    channel.setProxyServers(proxyServers);
                    break;
                }
            }
        }
        return channel;
    }

    @Override
    public Object deserialize(Object obj) {
        return toJsonArray((PrivateChannel) obj);
    }

    // Prepares the key and fills the table of encrypted strings.
    private static void loadEncodedStrings() {
        // Any Throwable raised while the tables are filled leaves the static initializer, so the
        // class fails to initialize instead of running with empty tables.
        try {
            stringSeed = -6705233271921439660L;
            // Uses the same constant that a XORs into its key, so both methods derive their DES
            // keys through the same folding.
            long key = stringSeed ^ 0xb989146561bdeb41L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory =
                    SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Cuts the key into eight bytes most significant first, in the same layout a uses.
            byte[] keyData = new byte[8];
            keyData[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyData[i] = (byte) (key << (8 * i) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyData)),
                    new IvParameterSpec(new byte[8]));
            // With strings fixed at 1, the loop body runs once, with i equal to 0.
            int strings = 1;
            for (int i = 0; i < strings; i++) {
                switch (i) {
                    case 0: {
                        // Case 0 stores a ciphertext in each of slots 0 through 39. The index each
                        // accessor passes to a selects one of these slots.
                        encodedStrings[0] = TextCodec.restore("", (byte) 75, 70);
                        encodedStrings[1] = TokenCodec.decode("", (byte) 75, 65);
                        encodedStrings[2] = WordCodec.unscramble("", (byte) 75, 67);
                        encodedStrings[3] = WordCodec.unwrap("", (byte) 75, 69);
                        encodedStrings[4] = GlyphCodec.restore("", (byte) 75, 70);
                        encodedStrings[5] = SymbolCodec.unwrap("", (byte) 75, 69);
                        encodedStrings[6] = SnippetCodec.unwrap("", (byte) 75, 69);
                        encodedStrings[7] = WordCodec.unshuffle("", (byte) 75, 68);
                        encodedStrings[8] = FragmentCodec.unscramble("", (byte) 75, 67);
                        encodedStrings[9] = SegmentCodec.unmask("", (byte) 75, 66);
                        encodedStrings[10] = ChunkCodec.restore("", (byte) 75, 70);
                        encodedStrings[11] = PieceCodec.unmask("", (byte) 75, 66);
                        encodedStrings[12] = WordCodec.unmask("", (byte) 75, 66);
                        encodedStrings[13] = BlockCodec.restore("", (byte) 75, 70);
                        encodedStrings[14] = RecordCodec.unwrap("", (byte) 75, 69);
                        encodedStrings[15] = GlyphCodec.unscramble("", (byte) 75, 67);
                        encodedStrings[16] = FragmentCodec.unshuffle("", (byte) 75, 68);
                        encodedStrings[17] = EntryCodec.unwrap("", (byte) 75, 69);
                        encodedStrings[18] = ChunkCodec.unshuffle("", (byte) 75, 68);
                        encodedStrings[19] = GlyphCodec.unshuffle("", (byte) 75, 68);
                        encodedStrings[20] = ItemCodec.unscramble("", (byte) 75, 67);
                        encodedStrings[21] = LineCodec.unshuffle("", (byte) 75, 68);
                        encodedStrings[22] = NoteCodec.unscramble("", (byte) 75, 67);
                        encodedStrings[23] = TextCodec.decode("", (byte) 75, 65);
                        encodedStrings[24] = GlyphCodec.unscramble("", (byte) 75, 67);
                        encodedStrings[25] = TermCodec.unshuffle("", (byte) 75, 68);
                        encodedStrings[26] = SignCodec.unwrap("", (byte) 75, 69);
                        encodedStrings[27] = MarkCodec.unscramble("", (byte) 75, 67);
                        encodedStrings[28] = EntryCodec.restore("", (byte) 75, 70);
                        encodedStrings[29] = PieceCodec.restore("", (byte) 75, 70);
                        encodedStrings[30] = TextCodec.unmask("", (byte) 75, 66);
                        encodedStrings[31] = MarkCodec.unwrap("", (byte) 75, 69);
                        encodedStrings[32] = SymbolCodec.unscramble("", (byte) 75, 67);
                        encodedStrings[33] = SegmentCodec.unwrap("", (byte) 75, 69);
                        encodedStrings[34] = WordCodec.unmask("", (byte) 75, 66);
                        encodedStrings[35] = SlotCodec.decode("", (byte) 75, 65);
                        encodedStrings[36] = GlyphCodec.unshuffle("", (byte) 75, 68);
                        encodedStrings[37] = BlockCodec.restore("", (byte) 75, 70);
                        encodedStrings[38] = PieceCodec.restore("", (byte) 75, 70);
                        encodedStrings[39] = TokenCodec.unscramble("", (byte) 75, 67);
                        break;
                    }
                    case 1: {
                        encodedStrings[0] = StringDecoder4.decode("", (byte) 75, 65);
                        encodedStrings[1] = BlockCodec.decode("", (byte) 75, 65);
                        encodedStrings[2] = NoteCodec.unscramble("", (byte) 75, 67);
                        encodedStrings[3] = SegmentCodec.restore("", (byte) 75, 70);
                        encodedStrings[4] = BlockCodec.unwrap("", (byte) 75, 69);
                        encodedStrings[5] = SymbolCodec.unscramble("", (byte) 75, 67);
                        encodedStrings[6] = CellCodec.unscramble("", (byte) 75, 67);
                        encodedStrings[7] = WordCodec.decode("", (byte) 75, 65);
                        encodedStrings[8] = TokenCodec.unshuffle("", (byte) 75, 68);
                        encodedStrings[9] = WordCodec.restore("", (byte) 75, 70);
                        encodedStrings[10] = PieceCodec.unwrap("", (byte) 75, 69);
                        encodedStrings[11] = GlyphCodec.decode("", (byte) 75, 65);
                        encodedStrings[12] = FieldCodec.unscramble("", (byte) 75, 67);
                        encodedStrings[13] = SlotCodec.restore("", (byte) 75, 70);
                        encodedStrings[14] = GlyphCodec.unshuffle("", (byte) 75, 68);
                        encodedStrings[15] = ItemCodec.unscramble("", (byte) 75, 67);
                        encodedStrings[16] = StringDecoder4.unmask("", (byte) 75, 66);
                        encodedStrings[17] = ValueCodec.unshuffle("", (byte) 75, 68);
                        encodedStrings[18] = FieldCodec.restore("", (byte) 75, 70);
                        encodedStrings[19] = RecordCodec.restore("", (byte) 75, 70);
                        encodedStrings[20] = WordCodec.unscramble("", (byte) 75, 67);
                        encodedStrings[21] = RecordCodec.unshuffle("", (byte) 75, 68);
                        encodedStrings[22] = SymbolCodec.unwrap("", (byte) 75, 69);
                        encodedStrings[23] = FragmentCodec.unscramble("", (byte) 75, 67);
                        encodedStrings[24] = ItemCodec.unmask("", (byte) 75, 66);
                        encodedStrings[25] = SignCodec.decode("", (byte) 75, 65);
                        encodedStrings[26] = StringDecoder4.unwrap("", (byte) 75, 69);
                        encodedStrings[27] = TextCodec.unshuffle("", (byte) 75, 68);
                        encodedStrings[28] = StringDecoder8.restore("", (byte) 75, 70);
                        encodedStrings[29] = FragmentCodec.unmask("", (byte) 75, 66);
                        encodedStrings[30] = MarkCodec.restore("", (byte) 75, 70);
                        encodedStrings[31] = PieceCodec.decode("", (byte) 75, 65);
                        encodedStrings[32] = PartCodec.unshuffle("", (byte) 75, 68);
                        encodedStrings[33] = TermCodec.unshuffle("", (byte) 75, 68);
                        encodedStrings[34] = TermCodec.unscramble("", (byte) 75, 67);
                        encodedStrings[35] = UnitCodec.unshuffle("", (byte) 75, 68);
                        encodedStrings[36] = PartCodec.unshuffle("", (byte) 75, 68);
                        encodedStrings[37] = LabelCodec.restore("", (byte) 75, 70);
                        encodedStrings[38] = PieceCodec.unwrap("", (byte) 75, 69);
                        encodedStrings[39] = RecordCodec.unwrap("", (byte) 75, 69);
                        break;
                    }
                    case 2: {
                        encodedStrings[0] = PartCodec.decode("", (byte) 75, 65);
                        break;
                    }
                    case 4: {
                        encodedStrings[0] = RecordCodec.unshuffle("", (byte) 75, 68);
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            // Passes the original Throwable on unchanged through the generic rethrow, without
            // wrapping it.
            throw rethrow(t);
        }
    }

    /**
     * The type parameter is inferred as RuntimeException at the call site, so a checked Throwable
     * passes through without a throws clause. The cast is unchecked and does nothing at run time.
     * The declared return value is never produced, and it exists only so callers can write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Uses cell 0, and the accessors below follow the same pattern. On first use, it links a call
     * site through the bootstrap handle and stores it. It then invokes the site's target with the
     * given index and key and returns the decrypted string.
     */
    private static String nameLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                // The arguments are passed in the order of bootstrapCallSite's parameters: lookup,
                // name, then the (int, long) String type that site() checks the target against.
                cache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                // A linkage failure is cached like a success. Every later call then rethrows the
                // same error from cache.get() and never retries the link.
                cache = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact demands that the static call shape, meaning int and long arguments and a
            // String cast result, equal the target type exactly. site() has already verified that
            // type against stringSiteType.
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            // Exceptions from the decrypting method, including its checked crypto exceptions,
            // escape unwrapped through pass.
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Caches the bootstrap handle in cell 1, shared by all accessors, so the lookup runs once. A
     * failed lookup is stored and thrown again on every later call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(PrivateChannelSerializer.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup exceptions are converted to the matching LinkageError so they
                // can be cached in the same form as linkage failures.
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) cache.get();
    }

    /**
     * Matches bootstrapCallSite's signature of Lookup, String and MethodType, returning Object. If
     * that method's parameters change, this type must change with them, or findStatic fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, params);
    }

    /**
     * The type of every string call site, taking an int and a long and returning String. It must
     * match both the invokeExact calls and the adapted decrypting handle.
     */
    private static MethodType stringSiteType() {
        Class<?>[] params = {int.class, long.class};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Cell 2 supplies the sender format label for toJsonArray. Its key is built as seed XOR mask
     * there.
     */
    private static String senderFormatLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 3 supplies the target format label for toJsonArray, which passes the unmasked seed as
     * the key.
     */
    private static String targetFormatLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 4 supplies the spy format label written by toJsonArray.
     */
    private static String spyFormatLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 5 supplies the permission label for toJsonArray, with its index passed through an
     * all-ones mask.
     */
    private static String permissionLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 6 supplies the minimum balance label written by toJsonArray.
     */
    private static String minBalanceLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 7 supplies the message cost label written by toJsonArray.
     */
    private static String messageCostLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(7);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 8 supplies the delay label for toJsonArray, keyed by the unmasked seed.
     */
    private static String delayMessageLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(8);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 9 supplies the capslock flag label written by toJsonArray.
     */
    private static String preventCapslockLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(9);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 10 supplies the loggable flag label written by toJsonArray.
     */
    private static String loggableLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(10);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 11 supplies the proxy channel flag label written by toJsonArray.
     */
    private static String proxyChannelLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(11);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 12 supplies the proxy servers label, which is used only when the server list is
     * non-empty.
     */
    private static String proxyServersLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(12);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 13 supplies the label the first pass of fromJsonArray compares against to find the name
     * entry.
     */
    private static String nameMatchLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(13);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 14 supplies the key under which the first pass reads each entry's label.
     */
    private static String searchLabelKey(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(14);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 15 supplies the key under which the name value is read once the name entry is found.
     */
    private static String searchValueKey(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(15);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 16 supplies the message for the exception thrown when no name entry exists.
     */
    private static String missingNameMessage(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(16);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 17 supplies the message for the exception thrown when the name is empty.
     */
    private static String emptyNameMessage(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(17);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 18 supplies the key under which the second pass reads each entry's label before hashing
     * it.
     */
    private static String entryLabelKey(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(18);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 19 supplies the spy format label that the second pass compares against.
     */
    private static String spyFormatMatchLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(19);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(19, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 20 supplies the delay label that the second pass compares against.
     */
    private static String delayMessageMatchLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(20);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(20, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 21 supplies the proxy channel label that the second pass compares against.
     */
    private static String proxyChannelMatchLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(21);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(21, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 22 supplies the minimum balance label that the second pass compares against.
     */
    private static String minBalanceMatchLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(22);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(22, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 23 supplies the message cost label that the second pass compares against.
     */
    private static String messageCostMatchLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(23);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(23, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 24 supplies the target format label that the second pass compares against.
     */
    private static String targetFormatMatchLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(24);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(24, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 25 supplies the permission label that the second pass compares against.
     */
    private static String permissionMatchLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(25);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(25, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 26 supplies the proxy servers label that the second pass compares against.
     */
    private static String proxyServersMatchLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(26);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(26, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 27 supplies the sender format label that the second pass compares against.
     */
    private static String senderFormatMatchLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(27);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(27, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 28 supplies the capslock label that the second pass compares against.
     */
    private static String preventCapslockMatchLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(28);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(28, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 29 supplies the loggable label that the second pass compares against.
     */
    private static String loggableMatchLabel(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(29);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(29, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 30 supplies the key for reading the sender format string value.
     */
    private static String senderFormatValueKey(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(30);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(30, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 31 supplies the key for reading the target format string value.
     */
    private static String targetFormatValueKey(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(31);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(31, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 32 supplies the key for reading the spy format string value.
     */
    private static String spyFormatValueKey(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(32);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(32, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 33 supplies the key for reading the permission string value.
     */
    private static String permissionValueKey(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(33);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(33, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 34 supplies the key for reading the minimum balance as a double.
     */
    private static String minBalanceValueKey(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(34);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(34, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 35 supplies the key for reading the message cost as a double.
     */
    private static String messageCostValueKey(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(35);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(35, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 36 supplies the key for reading the delay as a double.
     */
    private static String delayMessageValueKey(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(36);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(36, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 37 supplies the key for reading the capslock flag as a boolean.
     */
    private static String preventCapslockValueKey(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(37);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(37, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 38 supplies the key for reading the loggable flag as a boolean.
     */
    private static String loggableValueKey(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(38);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(38, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 39 supplies the key for reading the proxy channel flag as a boolean.
     */
    private static String proxyChannelValueKey(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(39);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(39, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 40 supplies the key for reading the proxy server array. It is the highest cell, so the
     * 41-slot table is exactly full.
     */
    private static String proxyServersValueKey(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(40);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(40, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    // Lazily linked call sites and handles, one cell each; a linkage failure is stored and rethrown on use.
    private static final class CallSiteCache {
        /**
         * There are 41 slots: cell 0 and cells 2 through 40 hold call sites, and cell 1 holds the
         * bootstrap handle. A new accessor needs an unused index below the array length, or get
         * throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(41);
        /**
         * Every shown caller stores either a value or a LinkageError, passing null for the other.
         */
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs an entry only into an empty cell, so the first entry stored wins.
         * A thread that loses the race gets the winner back, and all callers share one call site
         * per cell.
         */
        static CallSiteCache keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        /**
         * Throws the stored error on every call, so a failed link keeps failing the same way
         * instead of being retried.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Invokes the bootstrap handle with the lookup, name and type, then requires a CallSite
         * whose target type equals the requested type (args[2]). Errors pass through unchanged,
         * and any other Throwable is wrapped in BootstrapMethodError, so callers catching
         * LinkageError see every failure.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object ret = bootstrap.invokeWithArguments(args);
                if (!(ret instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) ret).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return ret;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        @SuppressWarnings("unused")
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise the checks run in order and the last
         * matching one wins: IncompatibleClassChangeError is the default, replaced by
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError as the exception type
         * dictates. The cause is the original cause when one exists, otherwise the exception
         * itself.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError err = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) err = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) err = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) err = new NoSuchFieldError(e.getMessage());
            err.initCause(e.getCause() == null ? e : e.getCause());
            return err;
        }

        /**
         * Works like the outer rethrow. T is inferred as unchecked, so any Throwable leaves
         * through throw pass(t) without a throws clause or wrapping.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
