/*
 * Keeps per-rank configuration values in a static two-level table, connectionState2, where each
 * rank owns one row and each value sits in the slot given by its count(). Values arrive through
 * applyAll and applyConfig, which resolve a raw object from ConfigValues by trying the accessor's
 * names in order, or through applyValue and putValue. Every one of these ends in assignValue,
 * which gives an unregistered rank a row, converts the value, optionally passes text through
 * ChatFormatter.unmaskAccents and stores a CacheEntry. valueAt reads one slot back, and toJson
 * rebuilds a nested JSONObject from every stored entry. Message and key strings come from call
 * sites that are linked once per slot, cached in CallSiteCache, and whose target decrypts and
 * caches entries of encodedStrings filled during class initialization.
 */
package com.prisarel.chat;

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
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Holds no instance state: every member shown here is static, and the nested CallSiteCache carries
 * the linked call sites.
 */
public abstract class ChatDataStore {

    /**
     * unsetSlot here and noIndex below are both Integer.reverse of the same constant, so the value
     * valueAt treats as "no row yet" matches the one assignValue treats as "register this rank
     * first".
     */
    private static int unsetSlot = Integer.reverse(-1);
    /**
     * The code and seed fields from here on are argument pairs for the siteStringN helpers. Where
     * a seed has A and B halves the caller XORs them, and where a mask has A and B halves the
     * caller ANDs them, so only the combined value reaches the helper.
     */
    private static int readBoundsCode1 = (0 >>> 47 | 0 << ~47 + 1) & ~0;
    /**
     * Only written in initStrings, where it is XORed with a fixed mask to give the bytes of the
     * key built there. a() derives its keys from its own seed argument instead.
     */
    private static long keySeed;
    private static long readBoundsSeed1A = Long.reverse(4883113068426263359L);
    private static long readBoundsSeed1B = Long.reverse(7782220156096217088L);
    private static int readBoundsCode2 = Integer.reverse(Integer.MIN_VALUE);
    private static long readBoundsSeed2 = Long.reverse(3441961187667704639L);
    private static int readBoundsCode3 = Integer.reverse(1073741824);
    private static long readBoundsSeed3A = Long.reverse(4883113068426263359L);
    private static long readBoundsSeed3B = Long.reverse(7782220156096217088L);
    private static int noIndex = Integer.reverse(-1);
    private static int nullValueCode = (3145728 >>> 52 | 3145728 << -52) & ~0;
    private static long nullValueSeed = Long.reverse(3441961187667704639L);
    private static int badValueMaskA = 262144 >>> 112 | 262144 << -112;
    private static int badValueMaskB = -1 >>> 233 | -1 << -233;
    private static long badValueSeed = Long.reverse(3441961187667704639L);
    private static int writeBoundsCode1 = 163840 >>> 47 | 163840 << -47;
    private static long writeBoundsSeed1 = Long.reverse(3441961187667704639L);
    private static int writeBoundsCode2 = (786432 >>> 49 | 786432 << ~49 + 1) & ~0;
    private static long writeBoundsSeed2A = Long.reverse(4883113068426263359L);
    private static long writeBoundsSeed2B = Long.reverse(7782220156096217088L);
    private static int writeBoundsCode3 = Integer.reverse(-536870912);
    private static long writeBoundsSeed3A = Long.reverse(4883113068426263359L);
    private static long writeBoundsSeed3B = Long.reverse(7782220156096217088L);
    /**
     * formatFlag sets the strict argument applyValue passes to assignValue, and logFlag the one
     * putValue passes. checkFlag below does the same for every accessor in applyAll.
     */
    private static int formatFlag = 268435456 >>> 60 | 268435456 << -60;
    private static int logFlag = 8388608 >>> 23 | 8388608 << -23;
    private static int nullNamesCode = Integer.reverse(268435456);
    private static long nullNamesSeedA = Long.reverse(4883113068426263359L);
    private static long nullNamesSeedB = Long.reverse(7782220156096217088L);
    private static int emptyNamesCode = Integer.reverse(-1879048192);
    private static long emptyNamesSeedA = Long.reverse(4883113068426263359L);
    private static long emptyNamesSeedB = Long.reverse(7782220156096217088L);
    private static int noDefaultCode = 671088640 >>> 122 | 671088640 << ~122 + 1;
    private static long noDefaultSeedA = Long.reverse(4883113068426263359L);
    private static long noDefaultSeedB = Long.reverse(7782220156096217088L);
    private static int startIndex = Integer.reverse(0);
    private static int entryKeyMaskA = Integer.reverse(-805306368);
    private static int entryKeyMaskB = Integer.reverse(-1);
    private static long entryKeySeed = Long.reverse(3441961187667704639L);
    private static int stateKeyCode = -2147483647 >>> 189 | -2147483647 << ~189 + 1;
    private static long stateKeySeedA = Long.reverse(4883113068426263359L);
    private static long stateKeySeedB = Long.reverse(7782220156096217088L);
    private static int zeroStart = 0 >>> 112 | 0 << -112;
    private static int checkFlag = Integer.reverse(Integer.MIN_VALUE);
    /**
     * growA sizes the table created for the first rank, and growC is how many rows each later grow
     * adds. growB and offsetA pick the row a new rank receives, so a rank's row is fixed once grow
     * returns.
     */
    private static int growC = (268435456 >>> 124 | 268435456 << ~124 + 1) & ~0;
    private static int srcStart = Integer.reverse(0);
    private static int destStart = Integer.reverse(0);
    private static int offsetA = 67108864 >>> 154 | 67108864 << ~154 + 1;
    private static int growB = Integer.reverse(0);
    private static int growA = 4194304 >>> 86 | 4194304 << ~86 + 1;
    private static int zeroRow = Integer.reverse(0);
    private static int startRow = (0 >>> 123 | 0 << ~123 + 1) & ~0;
    private static int startCol = Integer.reverse(0);
    private static int splitIndex = (0 >>> 218 | 0 << ~218 + 1) & ~0;
    private static int separatorMaskA = Integer.reverse(-1342177280);
    private static int separatorMaskB = (-1 >>> 78 | -1 << ~78 + 1) & ~0;
    private static long separatorSeed = Long.reverse(3441961187667704639L);
    private static int startOffset = Integer.reverse(0);
    /**
     * In toJson, tokenOffset bounds how many split segments become nested objects, and tailOffset
     * picks the segment used as the leaf key.
     */
    private static int tokenOffset = (32 >>> 229 | 32 << ~229 + 1) & ~0;
    private static int tailOffset = Integer.reverse(Integer.MIN_VALUE);

    /**
     * a() indexes both arrays with the same index, so each decrypted string is cached at the same
     * position as its encoded form.
     */
    private static final int decodedSize = (469762048 >>> 153 | 469762048 << -153) & ~0;
    private static final int encodedSize = Integer.reverse(1879048192);

    private static final String[] decodedCache;

    private static final String[] encodedStrings;

    /**
     * stateFlag is set by setFlags or, when the configuration carries the matching entry, by
     * applyAll. strictFlag is written only by setFlags.
     */
    private static boolean stateFlag;
    private static boolean strictFlag;

    /**
     * Indexed first by Rank.index, then by ValueAccessor.count(). It is null until the first grow
     * and is replaced with a larger copy by grow rather than resized in place.
     */
    static CacheEntry[][] connectionState2;

    static {
        // Both arrays must exist before initStrings runs, because initStrings writes into
        // encodedStrings.
        decodedCache = new String[decodedSize];
        encodedStrings = new String[encodedSize];
        initStrings();
    }

    /**
     * Any throwable raised while setting up the cipher or filling the table goes through rethrow
     * unchanged. Because this runs from the static initializer, such a failure surfaces when the
     * class is initialized.
     */
    private static void initStrings() {
        try {
            keySeed = -225538957172923454L;
            long rawKey = keySeed ^ 0xDDF056FF2473D11EL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // The eight key bytes are the big-endian bytes of rawKey. Byte 0 is the top byte, and
            // each later byte i is isolated by shifting it to the top, then down to the low eight
            // bits.
            byte[] keyData = new byte[8];
            keyData[0] = (byte)(rawKey >>> 56);
            for(int i = 1; i < 8; ++i) {
                keyData[i] = (byte)(rawKey << (i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
            int steps = 1;
            // Each decoder call passes its method's name character as the last argument
            for(int seg = 0; seg < steps; seg++) {
                switch (seg) {
                    case 0:
                        // Each slot receives the string returned by a method of another class.
                        // These slot numbers are the indexes a() later reads from encodedStrings.
                        encodedStrings[0] = ChatCommands.B("", (byte) 53, 66);
                        encodedStrings[1] = StringDecoderE2.B("", (byte) 53, 66);
                        encodedStrings[2] = XorStringDecoder.A("", (byte) 53, 65);
                        encodedStrings[3] = StringDecoderH.B("", (byte) 53, 66);
                        encodedStrings[4] = StringDecoderThirteen.C("", (byte) 53, 67);
                        encodedStrings[5] = ChatMotd.F("", (byte) 53, 70);
                        encodedStrings[6] = StringDecoderE3.F("", (byte) 53, 70);
                        encodedStrings[7] = StringDecoder4Helper.D("", (byte) 53, 68);
                        encodedStrings[8] = StringDecoder13Helper.A("", (byte) 53, 65);
                        encodedStrings[9] = ChatStringDecoderH.A("", (byte) 53, 65);
                        encodedStrings[10] = StringDecoderC.F("", (byte) 53, 70);
                        encodedStrings[11] = StringDecoderC.D("", (byte) 53, 68);
                        encodedStrings[12] = StringDecoderG.C("", (byte) 53, 67);
                        encodedStrings[13] = XorStringDecoder.C("", (byte) 53, 67);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder10Helper3.B("", (byte) 53, 66);
                        encodedStrings[1] = ErrorMessages.E("", (byte) 53, 69);
                        encodedStrings[2] = ChatStringsC.D("", (byte) 53, 68);
                        encodedStrings[3] = ChatMotd.E("", (byte) 53, 69);
                        encodedStrings[4] = ByteStringDecoderB.A("", (byte) 53, 65);
                        encodedStrings[5] = ByteStringDecoder.F("", (byte) 53, 70);
                        encodedStrings[6] = ByteStringDecoderE.C("", (byte) 53, 67);
                        encodedStrings[7] = StringDecoderE2.D("", (byte) 53, 68);
                        encodedStrings[8] = ByteStringDecoderF.D("", (byte) 53, 68);
                        encodedStrings[9] = LookupMessages.D("", (byte) 53, 68);
                        encodedStrings[10] = StringDecoder22.A("", (byte) 53, 65);
                        encodedStrings[11] = ChatStringsC.A("", (byte) 53, 65);
                        encodedStrings[12] = StringDecoderThirteen.A("", (byte) 53, 65);
                        encodedStrings[13] = StringDecoderE3.B("", (byte) 53, 66);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoderE3.C("", (byte) 53, 67);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoderG.C("", (byte) 53, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Reads the optional state entry first, so stateFlag is updated before any value is applied.
     * It then applies every accessor in array order, with checkFlag deciding the strict setting.
     * An empty values array only affects stateFlag.
     */
    public static void applyAll(ValueAccessor[] values, Rank holder, ConfigValues source) {
        // The hasEntry check guards the read, so a configuration without the entry leaves
        // stateFlag as it was.
        if (source.hasEntry(siteString0(entryKeyMaskA & entryKeyMaskB, entryKeySeed))) {
            stateFlag = source.autoLoadOnFileCtor(siteString1(stateKeyCode, stateKeySeedA ^ stateKeySeedB));
        }

        ValueAccessor[] list = values;
        int total = list.length;
        for(int idx = zeroStart; idx < total; ++idx) {
            applyConfig(list[idx], holder, source, checkFlag != 0);
        }

    }

    /**
     * Stores raw for value under holder without consulting any ConfigValues, and runs the same
     * conversion and bounds checks as applyConfig.
     */
    public static void applyValue(ValueAccessor value, Rank holder, Object raw) {
        assignValue(value, holder, raw, formatFlag != 0);
    }

    /**
     * Overwrites both flags together. A later applyAll can still replace stateFlag from
     * configuration.
     */
    public static void setFlags(boolean state, boolean strict) {
        stateFlag = state;
        strictFlag = strict;
    }

    /**
     * Produces one top-level object per rank name, and under it one nested object per intermediate
     * segment of the accessor's name at splitIndex, with the value stored under the last segment.
     * When flag is true, entries whose accessor is a LazyValue are left out. Stored nulls become
     * JSONObject.NULL so the key still appears.
     */
    public static JSONObject toJson(boolean flag) {
        JSONObject out = new JSONObject();

        if (connectionState2 != null) {
            // Maps each rank name and each dotted path built below to its JSONObject, so entries
            // that share a prefix reuse one node instead of creating a new one each time.
            Map<String, JSONObject> refs = new HashMap<>();

            CacheEntry[][] state2 = connectionState2;
            int count = state2.length;

            for(int i = startRow; i < count; ++i) {
                CacheEntry[] src = state2[i];
                int len = src.length;

                for(int j = startCol; j < len; ++j) {
                    CacheEntry entry = src[j];
                    if (entry != null) {
                        ValueAccessor access = entry.connectionState;
                        if (!flag || !(access instanceof LazyValue)) {
                            String name = entry.rank.name;
                            // The child is attached to out only inside computeIfAbsent, so it is
                            // added once per rank name however many entries that rank has.
                            JSONObject node = refs.computeIfAbsent(name, key -> {
                                JSONObject child = new JSONObject();
                                out.put(name, child);
                                return child;
                            });
                            // Only the name at splitIndex is used, so other names the accessor is
                            // known by do not appear in the output.
                            String[] nsParts = access.getSource().names()[splitIndex].split(siteString2(separatorMaskA & separatorMaskB, separatorSeed));
                            int level = startOffset;
                            String path = name;

                            while(true) {
                                // The loop stops once the intermediate segments are used up. The
                                // remaining tail segment becomes the leaf key in the current node,
                                // and JSONObject.put replaces any earlier value under that key.
                                if (level >= nsParts.length - tokenOffset) {
                                    node.put(nsParts[nsParts.length - tailOffset], entry.value != null ? entry.value : JSONObject.NULL);
                                    break;
                                }

                                // These copies exist because the lambda may capture only
                                // effectively final locals, while level and node change on every
                                // pass.
                                int finalLevel = level;
                                JSONObject finalNode = node;
                                // Nested nodes are keyed by their full path so equal section names under different parents stay apart
                                path = path + '.' + nsParts[level];
                                node = refs.computeIfAbsent(path, key -> {
                                    JSONObject nested = new JSONObject();
                                    finalNode.put(nsParts[finalLevel], nested);
                                    return nested;
                                });
                                ++level;
                            }
                        } else {
                            continue;
                        }
                    }
                }
            }
        }

        return out;
    }

    public static boolean getStateFlag() {
        return stateFlag;
    }

    /**
     * Synchronized so that each call copies the array left by the previous one; the enlarged array
     * is filled in before it is assigned to connectionState2.
     */
    private static synchronized void grow(Rank rank) {
        // Existing rows are copied by reference, so entries already stored keep their positions
        // and their ranks keep their indexes.
        if (connectionState2 != null) {
            CacheEntry[][] already = connectionState2;
            CacheEntry[][] expanded = new CacheEntry[already.length + growC][];
            System.arraycopy(already, srcStart, expanded, destStart, already.length);
            // The new rank's row gets rank.level slots, which caps the count() values this rank
            // can store before assignValue and valueAt throw.
            int index = expanded.length - offsetA;
            rank.index = index;
            expanded[index] = new CacheEntry[rank.level];
            connectionState2 = expanded;
        } else {
            // The first rank starts a fresh table of growA rows and gets a row sized by
            // rank.level.
            rank.index = growB;
            CacheEntry[][] fresh = new CacheEntry[growA][];
            fresh[zeroRow] = new CacheEntry[rank.level];
            connectionState2 = fresh;
        }
    }

    /**
     * Returns null both when the rank has no row yet and when the slot was never written, so a
     * caller cannot tell an unset value from an unregistered rank. A count() past the end of the
     * row throws, with the accessor, the index and the row length in the message.
     */
    @Nullable
    public static Object valueAt(ValueAccessor value, Rank rank) {
        int idx = rank.index;
        if (idx != unsetSlot) {
            CacheEntry[] bucket = connectionState2[idx];
            int key = value.count();
            if (key >= bucket.length) {
                throw new ArrayIndexOutOfBoundsException(siteString3(readBoundsCode1, readBoundsSeed1A ^ readBoundsSeed1B) + value + siteString4(readBoundsCode2, readBoundsSeed2) + key + siteString5(readBoundsCode3, readBoundsSeed3A ^ readBoundsSeed3B) + bucket.length);
            }

            CacheEntry data = bucket[key];
            if (data != null) {
                return data.value;
            }
        }

        return null;
    }

    /**
     * Uses the accessor's own key as the holder, so the value lands in that key's row.
     */
    public static void putValue(ValueAccessor value, Object raw) {
        assignValue(value, value.getKey(), raw, logFlag != 0);
    }

    /**
     * Looks up a static method of this class by name and descriptor, adapts it to the requested
     * type with asType, and wraps it in a MutableCallSite. Any lookup or adaptation failure
     * becomes a RuntimeException whose message includes the requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            MethodHandle handle = lookup.findStatic(ChatDataStore.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderE2.B("", (byte) 35, 66), ChatDataStore.class.getClassLoader()));
            // asType adds the casts the site type needs. CallSiteCache.site later rejects a site
            // whose target type does not equal the type it requested.
            return new MutableCallSite(handle.asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ChatStringDecoderH.F("", (byte) 35, 70) + name + StringDecoderE3.B("", (byte) 35, 66) + type.toString(), e);
        }
    }

    // Looked up by the name "a" from the call-site bootstrap
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Decrypts lazily and caches the result: the key comes from the caller's seed, the Base64
        // text in encodedStrings[index] is decoded and decrypted, and the UTF-8 result is kept in
        // decodedCache. A seed that does not match the index gives a different key, so doFinal
        // either fails or returns other bytes.
        long masked = seed ^ 0x36L ^ 0xDDF056FF2473D11EL;
        if (decodedCache[index] == null) {
            Cipher decrypt;
            SecretKeyFactory factory;
            try {
                decrypt = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringTableJ.B("", (byte) 118, 66));
            }

            // Uses the same big-endian split as initStrings, with the top byte of masked first.
            byte[] raw = new byte[8];
            raw[0] = (byte)(masked >>> 56);

            for(int bit = 1; bit < 8; ++bit) {
                raw[bit] = (byte)(masked << (bit * 8) >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE.
            decrypt.init(2, factory.generateSecret(new DESKeySpec(raw)), new IvParameterSpec(new byte[8]));
            decodedCache[index] = new String(decrypt.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }

        return decodedCache[index];
    }

    /**
     * Tries the names from depth onward, looking each one up with source.remove, and returns the
     * first result that is non-null and compatible with fallback. Any non-null result is
     * compatible when fallback is null or Iterable; otherwise next must be of fallback's class or
     * a subclass of it. Once the names run out it returns fallback. Example: with names [x, y],
     * fallback 3 and source x="a", y=7, the String is rejected and 7 is returned.
     */
    private static Object resolve(String[] nodes, Object fallback, ConfigValues source, int depth) {
        if (depth < nodes.length) {
            Object next = source.remove(nodes[depth++]);
            return next != null && (fallback == null || fallback instanceof Iterable || fallback.getClass().isAssignableFrom(next.getClass())) ? next : resolve(nodes, fallback, source, depth);
        } else {
            return fallback;
        }
    }

    public static boolean getStrictFlag() {
        return strictFlag;
    }

    /**
     * Rejects accessors whose names are null or empty, or that have no default, before touching
     * the table, so nothing is stored for them. Otherwise the resolved value, or the default when
     * no name matches, goes to assignValue.
     */
    public static void applyConfig(ValueAccessor value, Rank holder, ConfigValues source, boolean flag) {
        String[] names = value.getSource().names();
        if (names == null) {
            throw new IllegalArgumentException(siteString6(nullNamesCode, nullNamesSeedA ^ nullNamesSeedB));
        } else if (names.length == 0) {
            throw new IllegalArgumentException(siteString7(emptyNamesCode, emptyNamesSeedA ^ emptyNamesSeedB));
        } else {
            Object fallback = value.getDefault();
            if (fallback == null) {
                throw new IllegalArgumentException(siteString8(noDefaultCode, noDefaultSeedA ^ noDefaultSeedB) + value);
            } else {
                assignValue(value, holder, resolve(names, fallback, source, startIndex), flag);
            }
        }
    }

    /**
     * Registers the holder on first use, converts raw through the accessor, optionally normalizes
     * text, and writes the slot at value.count(). Because grow runs before the null and conversion
     * checks, a rejected value still leaves the holder with a row.
     */
    public static void assignValue(ValueAccessor value, Rank holder, Object raw, boolean strict) {
        if (holder.index == noIndex) {
            grow(holder);
        }

        if (raw == null) {
            throw new IllegalArgumentException(siteString9(nullValueCode, nullValueSeed));
        } else {
            // withFallback receives the accessor itself as its first argument. A null result is
            // treated as a failed conversion and rejected below.
            Object converted = value.withFallback(value, raw);
            if (converted == null) {
                throw new IllegalArgumentException(siteString10(badValueMaskA & badValueMaskB, badValueSeed));
            } else {
                if (strict) {
                    if (converted instanceof String) {
                        converted = ChatFormatter.unmaskAccents((String) converted);
                    } else if (converted instanceof List) {
                        // The list is copied before replaceAll, so the caller's list is never
                        // changed even if it is unmodifiable. Elements that are not strings are
                        // kept as they are, and the copy is handed to ImmutableList.wrap.
                        List list = new ArrayList<>((List) converted);
                        if (!list.isEmpty()) {
                            list.replaceAll(item -> {
                                if (item instanceof String) {
                                    item = ChatFormatter.unmaskAccents((String) item);
                                }

                                return item;
                            });
                        }
                        converted = ImmutableList.wrap(list);
                    }
                }

                // holder.index is valid here because grow ran above for an unregistered holder.
                CacheEntry[] bucket = connectionState2[holder.index];
                int key = value.count();
                if (key >= bucket.length) {
                    throw new ArrayIndexOutOfBoundsException(siteString11(writeBoundsCode1, writeBoundsSeed1) + value + siteString12(writeBoundsCode2, writeBoundsSeed2A ^ writeBoundsSeed2B) + key + siteString13(writeBoundsCode3, writeBoundsSeed3A ^ writeBoundsSeed3B) + bucket.length);
                } else {
                    // A later assignValue for the same rank and count replaces this entry.
                    bucket[key] = new CacheEntry(value, holder, converted);
                }
            }
        }
    }

    /**
     * Throws e unchanged. The unchecked generic cast lets checked exceptions pass without a throws
     * clause, and the RuntimeException return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T)e;
    }

    /**
     * Links its call site on first use and caches it in CallSiteCache slot 0, and later calls
     * reuse it. A LinkageError during linking is cached too, so every later call rethrows that
     * same error instead of retrying. The target is invoked exactly as (int, long) -> String, and
     * anything it throws passes on unchanged.
     */
    private static String siteString0(int s0, long s1) {
        CallSiteCache cached = CallSiteCache.cells.get(0);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(s0, s1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Looks up, once, a static method of type (Lookup, String, MethodType) -> Object and caches
     * the handle in slot 1. Reflective failures are converted by failure into the matching
     * LinkageError and cached, so every later call rethrows the same error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cached2 = CallSiteCache.cells.get(1);
        if (cached2 == null) {
            try {
                MethodHandle bootstrapHandle = MethodHandles.lookup().findStatic(ChatDataStore.class, "", bootstrapType());
                cached2 = CallSiteCache.keep(1, bootstrapHandle, null);
            } catch (ReflectiveOperationException e) {
                cached2 = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError e) {
                cached2 = CallSiteCache.keep(1, null, e);
            }
        }
        return (MethodHandle) cached2.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] params = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, params);
    }

    /**
     * This is the exact type every siteStringN site must have, since CallSiteCache.site compares
     * against it with equals. Changing the helpers' parameter types therefore means changing this
     * as well.
     */
    private static MethodType stringSiteType() {
        Class<?>[] stringSiteParams = new Class<?>[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, stringSiteParams);
    }

    /**
     * Follows the same pattern as siteString0. Slot 1 holds the bootstrap handle, so each
     * siteStringN from here on uses slot N+1.
     */
    private static String siteString1(int s0, long s1) {
        CallSiteCache cached3 = CallSiteCache.cells.get(2);
        if (cached3 == null) {
            try {
                cached3 = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                cached3 = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached3.get()).getTarget().invokeExact(s0, s1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same pattern as siteString0, using slot 3.
     */
    private static String siteString2(int s0, long s1) {
        CallSiteCache cached4 = CallSiteCache.cells.get(3);
        if (cached4 == null) {
            try {
                cached4 = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                cached4 = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached4.get()).getTarget().invokeExact(s0, s1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same pattern as siteString0, using slot 4.
     */
    private static String siteString3(int s0, long s1) {
        CallSiteCache cached5 = CallSiteCache.cells.get(4);
        if (cached5 == null) {
            try {
                cached5 = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                cached5 = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached5.get()).getTarget().invokeExact(s0, s1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same pattern as siteString0, using slot 5.
     */
    private static String siteString4(int s0, long s1) {
        CallSiteCache cached6 = CallSiteCache.cells.get(5);
        if (cached6 == null) {
            try {
                cached6 = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                cached6 = CallSiteCache.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached6.get()).getTarget().invokeExact(s0, s1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same pattern as siteString0, using slot 6.
     */
    private static String siteString5(int s0, long s1) {
        CallSiteCache cached7 = CallSiteCache.cells.get(6);
        if (cached7 == null) {
            try {
                cached7 = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                cached7 = CallSiteCache.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached7.get()).getTarget().invokeExact(s0, s1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same pattern as siteString0, using slot 7.
     */
    private static String siteString6(int s0, long s1) {
        CallSiteCache cached8 = CallSiteCache.cells.get(7);
        if (cached8 == null) {
            try {
                cached8 = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                cached8 = CallSiteCache.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached8.get()).getTarget().invokeExact(s0, s1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same pattern as siteString0, using slot 8.
     */
    private static String siteString7(int s0, long s1) {
        CallSiteCache cached9 = CallSiteCache.cells.get(8);
        if (cached9 == null) {
            try {
                cached9 = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                cached9 = CallSiteCache.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached9.get()).getTarget().invokeExact(s0, s1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same pattern as siteString0, using slot 9.
     */
    private static String siteString8(int s0, long s1) {
        CallSiteCache cached10 = CallSiteCache.cells.get(9);
        if (cached10 == null) {
            try {
                cached10 = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                cached10 = CallSiteCache.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached10.get()).getTarget().invokeExact(s0, s1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same pattern as siteString0, using slot 10.
     */
    private static String siteString9(int s0, long s1) {
        CallSiteCache cached11 = CallSiteCache.cells.get(10);
        if (cached11 == null) {
            try {
                cached11 = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                cached11 = CallSiteCache.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached11.get()).getTarget().invokeExact(s0, s1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same pattern as siteString0, using slot 11.
     */
    private static String siteString10(int s0, long s1) {
        CallSiteCache cached12 = CallSiteCache.cells.get(11);
        if (cached12 == null) {
            try {
                cached12 = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                cached12 = CallSiteCache.keep(11, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached12.get()).getTarget().invokeExact(s0, s1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same pattern as siteString0, using slot 12.
     */
    private static String siteString11(int s0, long s1) {
        CallSiteCache cached13 = CallSiteCache.cells.get(12);
        if (cached13 == null) {
            try {
                cached13 = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                cached13 = CallSiteCache.keep(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached13.get()).getTarget().invokeExact(s0, s1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same pattern as siteString0, using slot 13.
     */
    private static String siteString12(int s0, long s1) {
        CallSiteCache cached14 = CallSiteCache.cells.get(13);
        if (cached14 == null) {
            try {
                cached14 = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                cached14 = CallSiteCache.keep(13, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached14.get()).getTarget().invokeExact(s0, s1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same pattern as siteString0, using slot 14, the last cell.
     */
    private static String siteString13(int s0, long s1) {
        CallSiteCache cached15 = CallSiteCache.cells.get(14);
        if (cached15 == null) {
            try {
                cached15 = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                cached15 = CallSiteCache.keep(14, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached15.get()).getTarget().invokeExact(s0, s1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Has fifteen cells: slot 1 holds the bootstrap handle, and slots 0 and 2 to 14 hold the call
     * sites of siteString0 to siteString13. A cell stores either a value or the LinkageError
     * raised while producing it.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(15);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int slot, Object value, LinkageError error) {
            // compareAndSet keeps the first cell stored for a slot. A thread that loses the race
            // gets the winner's cell back, so all callers share one result even if linking ran
            // twice.
            cells.compareAndSet(slot, null, new CallSiteCache(value, error));
            return cells.get(slot);
        }

        /**
         * Rethrows the cached linking error rather than returning null, so a failed slot keeps
         * failing the same way.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap handle with (lookup, name, type) and checks that it returned a
         * CallSite whose target type equals the requested type in parts[2]. Errors pass through as
         * they are, and any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle body, Object... parts) {
            try {
                Object callsite = body.invokeWithArguments(parts);
                if (!(callsite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) callsite).getTarget().type().equals(parts[2])) {
                    throw new WrongMethodTypeException();
                }
                return callsite;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        @SuppressWarnings("unused")
        static Object constant(MethodHandle body, Object... parts) {
            try {
                if (body.type().parameterCount() < 2 || body.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object value = body.invokeWithArguments(parts);
                return MethodHandles.identity((Class<?>) parts[2]).invoke(value);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError. If the cause already is one, it is returned
         * as is. Otherwise the type is IllegalAccessError, NoSuchMethodError or NoSuchFieldError
         * according to the exception, or IncompatibleClassChangeError for anything else, with the
         * original exception or its cause kept as the cause.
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
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Works like rethrow: the siteStringN helpers use it so that exceptions from a call site's
         * target reach their caller unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
