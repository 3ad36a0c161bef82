/*
 * Parses the running server's version text once, while the class loads, into major, minor and
 * patch numbers, and exposes the result through getCurrent next to a set of fixed version
 * constants. The static initializer first sets integer and long parameters, then fills the
 * encrypted text table with initStrings, then builds the constants, and only then reads and splits
 * Bukkit.getVersion. That order matters because the marker, separator and error texts come from
 * that table. Each text helper links a call site once through Linkage, and the site's target is
 * the caching decrypt method a. The comparison methods check major, then minor, then patch, and
 * return a flag field for each outcome.
 */
package com.prisarel.chat;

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

import org.bukkit.Bukkit;

public class ServerVersion {

    private static int atMostWhenGreater;
    private static int tooFewPartsMask;
    public static final ServerVersion v1_20_2;
    public static final ServerVersion v1_15;
    private static int v1_12Patch;
    private static int v1_19Major;
    private static int v1_15Patch;
    private static int lessOnHigherMajor;
    private static int v1_20_6Patch;
    /**
     * Minor component. It is final and set only in the private constructor, so instances never
     * change after creation.
     */
    private final int minor;
    private static int lessOnLowerMajor;
    private static int greaterOnOtherPatch;
    private static int v1_19_3Minor;
    private static int hashMajorFactor;
    private static int toStringMajorTailSlot;
    public static final ServerVersion v1_17;
    private static long partCountKey;
    private static long stringKey;
    public static final ServerVersion v1_20;
    private static long toStringMinorTailKey;
    private static int v1_18Minor;
    private static int v1_8Patch;
    private static int lessOnLowerPatch;
    private static int hashPrime;
    private static long toStringPatchTailKey;
    private static int decryptedCount;
    private static int greaterOnHigherPatch;
    private static int patchPart;
    private static int greaterOnHigherMinor;
    private static int v1_11Patch;
    /**
     * Patch component. When the parsed server version has too few parts for a patch, this gets
     * defaultPatch instead.
     */
    private final int patch;
    private static int separatorSlot;
    private static int toStringHeadSlot;
    private static int v1_16Minor;
    private static int v1_10Minor;
    public static final ServerVersion v1_10;
    private static int v1_19_4Patch;
    private static int v1_15Minor;
    private static int hashSeed;
    private static long endMarkerKey;
    public static final ServerVersion v1_20_6;
    public static final ServerVersion v1_19_4;
    private static int v1_20_2Patch;
    private static int v1_19Minor;
    /**
     * Per-slot cache of decrypted texts, filled lazily by a. It is sized by decryptedCount, which
     * the static block sets before initStrings runs.
     */
    private static String[] decryptedStrings;
    private static int minorPart;
    private static int v1_20Major;
    private static int toStringHeadMask;
    private static int v1_12Minor;
    private static int v1_20_6Minor;
    private static int v1_18Patch;
    private static int v1_20Patch;
    private static int v1_9Major;
    private static int v1_11Minor;
    private static int greaterOnHigherMajor;
    private static int v1_8Minor;
    /**
     * Unlike most parameters, this flag is set in its declaration, so it already holds its value
     * when the static block starts. isAtLeast reads only its lowest bit.
     */
    private static int atLeastWhenNotLess = (131072 >>> 49 | 131072 << -49) & ~0;
    private static int v1_14Major;
    private static int v1_20_2Major;
    private static int missingMarkerSlot;
    private static int encryptedCount;
    private static int v1_19_4Minor;
    public static final ServerVersion v1_9;
    public static final ServerVersion v1_19_3;
    /**
     * Version of the server that loaded this class. It is parsed once in the static initializer
     * and shared by every caller of getCurrent.
     */
    private static final ServerVersion current;
    private static int toStringMinorTailSlot;
    private static int greaterOnLowerMinor;
    public static final ServerVersion v1_14;
    private static int greaterOnLowerMajor;
    private static int v1_20_2Minor;
    private static long missingMarkerKey;
    public static final ServerVersion v1_13;
    private static int hashMinorFactor;
    private static int v1_10Major;
    private static long toStringMajorTailKey;
    /**
     * Major component. It is compared first in isLessThan and isGreaterThan, so a difference here
     * decides the result before minor or patch are examined.
     */
    private final int major;
    private static int endMarkerSlot;
    private static long separatorKey;
    private static int v1_20Minor;
    private static int v1_17Patch;
    private static int v1_19_3Major;
    public static final ServerVersion v1_18;
    private static long toStringMajorTailKeyMask;
    private static long unparsableKey;
    private static int v1_9Patch;
    private static int minimumParts;
    private static int v1_17Minor;
    private static int partCountSlot;
    public static final ServerVersion v1_8;
    private static int toStringPatchTailSlot;
    private static int lessOnOtherPatch;
    private static int v1_15Major;
    private static int v1_17Major;
    private static int lessOnLowerMinor;
    public static final ServerVersion v1_11;
    private static int v1_14Minor;
    private static int v1_20_6Major;
    public static final ServerVersion v1_16;
    /**
     * Flag that isAtLeast returns, through its lowest bit, when isLessThan reports true.
     */
    private static int atLeastWhenLess = (0 >>> 89 | 0 << ~89 + 1) & ~0;
    private static int v1_18Major;
    private static int v1_19_4Major;
    private static int unparsableSlot;
    private static int v1_16Major;
    private static int defaultPatch;
    private static int v1_13Minor;
    private static int endNotFound;
    private static int majorPart;
    private static int partsWithPatch;
    private static long tooFewPartsKey;
    private static long markerKey;
    private static int v1_10Patch;
    private static int v1_19_3Patch;
    private static int partCountMask;
    private static int v1_16Patch;
    private static int toStringMinorTailMask;
    private static long toStringHeadKey;
    private static int lessOnHigherMinor;
    private static int v1_14Patch;
    /**
     * Base64 ciphertexts indexed by slot. initStrings writes them, and a reads them on first use
     * of a slot.
     */
    private static String[] encryptedStrings;
    private static int tooFewPartsSlot;
    private static int notFound;
    private static int atMostWhenNotGreater;
    private static int markerSlot;
    private static int v1_19Patch;
    private static int v1_11Major;
    private static int v1_12Major;
    private static int v1_13Patch;
    public static final ServerVersion v1_12;
    private static int v1_9Minor;
    public static final ServerVersion v1_19;
    private static int hashPatchFactor;
    private static int v1_8Major;
    private static int v1_13Major;

    static {
        // These six flags give isGreaterThan's answer for each outcome of the major, minor and
        // patch comparisons. The six that follow do the same for isLessThan.
        greaterOnHigherMajor = (512 >>> 233 | 512 << ~233 + 1) & ~0;
        greaterOnLowerMajor = (0 >>> 143 | 0 << -143) & ~0;
        greaterOnHigherMinor = (134217728 >>> 155 | 134217728 << ~155 + 1) & ~0;
        greaterOnLowerMinor = (0 >>> 210 | 0 << -210) & ~0;
        greaterOnHigherPatch = Integer.reverse(Integer.MIN_VALUE);
        greaterOnOtherPatch = Integer.reverse(0);
        atMostWhenNotGreater = (65536 >>> 240 | 65536 << ~240 + 1) & ~0;
        atMostWhenGreater = 0 >>> 16 | 0 << -16;
        lessOnLowerMajor = Integer.reverse(Integer.MIN_VALUE);
        lessOnHigherMajor = 0 >>> 41 | 0 << ~41 + 1;
        lessOnLowerMinor = 4 >>> 194 | 4 << ~194 + 1;
        lessOnHigherMinor = (0 >>> 149 | 0 << ~149 + 1) & ~0;
        lessOnLowerPatch = 1048576 >>> 84 | 1048576 << -84;
        lessOnOtherPatch = Integer.reverse(0);
        // Slot and key arguments for the four texts that toString joins around the numbers. Some
        // are masked or XORed again at the call.
        toStringHeadSlot = Integer.reverse(0);
        toStringHeadMask = Integer.reverse(-1);
        toStringHeadKey = Long.reverse(-6616776211986468687L);
        toStringMajorTailSlot = Integer.reverse(Integer.MIN_VALUE);
        toStringMajorTailKey = Long.reverse(8515318535978397873L);
        toStringMajorTailKeyMask = Long.reverse(-3314649325744685056L);
        toStringMinorTailSlot = Integer.reverse(1073741824);
        toStringMinorTailMask = (-1 >>> 50 | -1 << ~50 + 1) & ~0;
        toStringMinorTailKey = Long.reverse(-6616776211986468687L);
        toStringPatchTailSlot = Integer.reverse(-1073741824);
        toStringPatchTailKey = Long.reverse(-6616776211986468687L);
        // Factors for the hashCode fold. hashPrime is read into a local there, while the result is
        // built from the seed and the three per-field factors.
        hashPrime = Integer.reverse(-603979776);
        hashSeed = Integer.reverse(Integer.MIN_VALUE);
        hashMajorFactor = Integer.reverse(-603979776);
        hashMinorFactor = Integer.reverse(-603979776);
        hashPatchFactor = (236 >>> 162 | 236 << ~162 + 1) & ~0;
        // Array sizes. They must be set before the arrays are allocated further down, since both
        // arrays are created with these counts.
        decryptedCount = (23068672 >>> 245 | 23068672 << -245) & ~0;
        encryptedCount = Integer.reverse(-805306368);
        // Major, minor and patch values for each public constant. They are consumed by the create
        // calls once initStrings has finished.
        v1_20_6Major = Integer.reverse(Integer.MIN_VALUE);
        v1_20_6Minor = Integer.reverse(671088640);
        v1_20_6Patch = Integer.reverse(1610612736);
        v1_20_2Major = Integer.reverse(Integer.MIN_VALUE);
        v1_20_2Minor = Integer.reverse(671088640);
        v1_20_2Patch = Integer.reverse(1073741824);
        v1_20Major = (67108864 >>> 58 | 67108864 << ~58 + 1) & ~0;
        v1_20Minor = (163840 >>> 173 | 163840 << -173) & ~0;
        v1_20Patch = Integer.reverse(0);
        v1_19_4Major = (268435456 >>> 252 | 268435456 << ~252 + 1) & ~0;
        v1_19_4Minor = Integer.reverse(-939524096);
        v1_19_4Patch = Integer.reverse(536870912);
        v1_19_3Major = Integer.reverse(Integer.MIN_VALUE);
        v1_19_3Minor = (1216 >>> 70 | 1216 << ~70 + 1) & ~0;
        v1_19_3Patch = 805306368 >>> 28 | 805306368 << ~28 + 1;
        v1_19Major = Integer.reverse(Integer.MIN_VALUE);
        v1_19Minor = Integer.reverse(-939524096);
        v1_19Patch = (0 >>> 208 | 0 << -208) & ~0;
        v1_18Major = 512 >>> 73 | 512 << ~73 + 1;
        v1_18Minor = (36 >>> 225 | 36 << -225) & ~0;
        v1_18Patch = 0 >>> 128 | 0 << -128;
        v1_17Major = Integer.reverse(Integer.MIN_VALUE);
        v1_17Minor = 268435457 >>> 60 | 268435457 << ~60 + 1;
        v1_17Patch = Integer.reverse(0);
        v1_16Major = (131072 >>> 177 | 131072 << -177) & ~0;
        v1_16Minor = Integer.reverse(134217728);
        v1_16Patch = 0 >>> 58 | 0 << -58;
        v1_15Major = Integer.reverse(Integer.MIN_VALUE);
        v1_15Minor = Integer.reverse(-268435456);
        v1_15Patch = Integer.reverse(0);
        v1_14Major = Integer.reverse(Integer.MIN_VALUE);
        v1_14Minor = (14 >>> 224 | 14 << -224) & ~0;
        v1_14Patch = 0 >>> 91 | 0 << ~91 + 1;
        v1_13Major = Integer.reverse(Integer.MIN_VALUE);
        v1_13Minor = (13631488 >>> 244 | 13631488 << -244) & ~0;
        v1_13Patch = 0 >>> 123 | 0 << ~123 + 1;
        v1_12Major = 2 >>> 33 | 2 << ~33 + 1;
        v1_12Minor = 96 >>> 131 | 96 << -131;
        v1_12Patch = Integer.reverse(0);
        v1_11Major = Integer.reverse(Integer.MIN_VALUE);
        v1_11Minor = 11 >>> 64 | 11 << -64;
        v1_11Patch = (0 >>> 182 | 0 << -182) & ~0;
        v1_10Major = Integer.reverse(Integer.MIN_VALUE);
        v1_10Minor = 671088640 >>> 90 | 671088640 << -90;
        v1_10Patch = (0 >>> 2 | 0 << -2) & ~0;
        v1_9Major = 536870912 >>> 93 | 536870912 << -93;
        v1_9Minor = Integer.reverse(-1879048192);
        v1_9Patch = Integer.reverse(0);
        v1_8Major = Integer.reverse(Integer.MIN_VALUE);
        v1_8Minor = 16777216 >>> 245 | 16777216 << -245;
        v1_8Patch = Integer.reverse(0);
        // Parameters for parsing Bukkit.getVersion: the slot and key of each marker and message,
        // the sentinels compared with indexOf results, and the indices of the version parts.
        markerSlot = Integer.reverse(536870912);
        markerKey = Long.reverse(-6616776211986468687L);
        notFound = (-1 >>> 82 | -1 << ~82 + 1) & ~0;
        missingMarkerSlot = 320 >>> 166 | 320 << ~166 + 1;
        missingMarkerKey = Long.reverse(-6616776211986468687L);
        endMarkerSlot = (48 >>> 131 | 48 << ~131 + 1) & ~0;
        endMarkerKey = Long.reverse(-6616776211986468687L);
        endNotFound = (-1 >>> 232 | -1 << ~232 + 1) & ~0;
        separatorSlot = Integer.reverse(-536870912);
        separatorKey = Long.reverse(-6616776211986468687L);
        minimumParts = Integer.reverse(1073741824);
        tooFewPartsSlot = 1048576 >>> 49 | 1048576 << -49;
        tooFewPartsMask = Integer.reverse(-1);
        tooFewPartsKey = Long.reverse(-6616776211986468687L);
        partCountSlot = Integer.reverse(-1879048192);
        partCountMask = Integer.reverse(-1);
        partCountKey = Long.reverse(-6616776211986468687L);
        majorPart = Integer.reverse(0);
        minorPart = Integer.reverse(Integer.MIN_VALUE);
        partsWithPatch = -1073741824 >>> 254 | -1073741824 << -254;
        patchPart = 16 >>> 99 | 16 << -99;
        defaultPatch = 0 >>> 67 | 0 << ~67 + 1;
        unparsableSlot = 1342177280 >>> 219 | 1342177280 << -219;
        unparsableKey = Long.reverse(-6616776211986468687L);
        // Both arrays must exist before initStrings writes ciphertexts into encryptedStrings and
        // before any text helper calls a, which caches into decryptedStrings.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        // Must run before any text helper is called. If it fails, the throwable escapes the static
        // initializer and the class cannot be used.
        initStrings();
        // The constants depend only on the integer parameters above, not on the server. They are
        // built before the version text is parsed.
        v1_20_6 = create(v1_20_6Major, v1_20_6Minor, v1_20_6Patch);
        v1_20_2 = create(v1_20_2Major, v1_20_2Minor, v1_20_2Patch);
        v1_20 = create(v1_20Major, v1_20Minor, v1_20Patch);
        v1_19_4 = create(v1_19_4Major, v1_19_4Minor, v1_19_4Patch);
        v1_19_3 = create(v1_19_3Major, v1_19_3Minor, v1_19_3Patch);
        v1_19 = create(v1_19Major, v1_19Minor, v1_19Patch);
        v1_18 = create(v1_18Major, v1_18Minor, v1_18Patch);
        v1_17 = create(v1_17Major, v1_17Minor, v1_17Patch);
        v1_16 = create(v1_16Major, v1_16Minor, v1_16Patch);
        v1_15 = create(v1_15Major, v1_15Minor, v1_15Patch);
        v1_14 = create(v1_14Major, v1_14Minor, v1_14Patch);
        v1_13 = create(v1_13Major, v1_13Minor, v1_13Patch);
        v1_12 = create(v1_12Major, v1_12Minor, v1_12Patch);
        v1_11 = create(v1_11Major, v1_11Minor, v1_11Patch);
        v1_10 = create(v1_10Major, v1_10Minor, v1_10Patch);
        v1_9 = create(v1_9Major, v1_9Minor, v1_9Patch);
        v1_8 = create(v1_8Major, v1_8Minor, v1_8Patch);
        String version = Bukkit.getVersion();
        // The start marker is looked up in the full server version text, and its first occurrence
        // is used.
        String prefix = markerText(markerSlot, markerKey);
        int prefixIndex = version.indexOf(prefix);
        // If the marker is absent, class loading fails with a message made of the missing-marker
        // text followed by the raw version text.
        if (prefixIndex == notFound) {
            throw new IllegalArgumentException(missingMarkerText(missingMarkerSlot, missingMarkerKey) + version);
        }
        // From here on, suffix starts at the marker itself, so everything before the marker is
        // dropped.
        String suffix = version.substring(prefixIndex);
        int suffixIndex = suffix.indexOf(endMarkerText(endMarkerSlot, endMarkerKey));
        // Only when the end marker is present is the marker prefix removed and the text cut just
        // before the end marker. Otherwise suffix keeps the marker and everything after it.
        if (suffixIndex != endNotFound) {
            suffix = suffix.substring(prefix.length(), suffixIndex);
        }
        // String.split treats the separator text as a regular expression, and it drops trailing
        // empty strings from the result.
        String[] parts = suffix.split(separatorText(separatorSlot, separatorKey));
        // Fewer parts than minimumParts aborts class loading. The message holds the version text
        // and the number of parts actually found.
        if (parts.length < minimumParts) {
            throw new IllegalArgumentException(tooFewPartsText(tooFewPartsSlot & tooFewPartsMask, tooFewPartsKey) + version
                    + partCountText(partCountSlot & partCountMask, partCountKey) + parts.length);
        }
        int major;
        int minor;
        int patch;
        try {
            // majorPart and minorPart index into parts. Any part that is not a plain decimal int
            // throws NumberFormatException, which the catch below turns into a RuntimeException.
            major = Integer.parseInt(parts[majorPart]);
            minor = Integer.parseInt(parts[minorPart]);
            // The patch is parsed only when parts has at least partsWithPatch entries. Otherwise
            // defaultPatch is used, so a two-part version still yields three numbers.
            patch = parts.length >= partsWithPatch ? Integer.parseInt(parts[patchPart]) : defaultPatch;
        } catch (NumberFormatException e2) {
            throw new RuntimeException(unparsableText(unparsableSlot, unparsableKey) + version);
        }
        // Assigned last, after parsing has succeeded. Any exception above leaves the class
        // uninitialized.
        current = new ServerVersion(major, minor, patch);
    }

    @Override
    public String toString() {
        // Joins four texts fetched from the decrypt cache with the three numbers, in the order
        // head, major, text, minor, text, patch, text. The slot arguments are masked and one key
        // is XORed before lookup, so these expressions must match the slots initStrings filled.
        return toStringHeadText(toStringHeadSlot & toStringHeadMask, toStringHeadKey) + getMajor()
                + toStringMajorTailText(toStringMajorTailSlot, toStringMajorTailKey ^ toStringMajorTailKeyMask) + getMinor()
                + toStringMinorTailText(toStringMinorTailSlot & toStringMinorTailMask, toStringMinorTailKey) + getPatch()
                + toStringPatchTailText(toStringPatchTailSlot, toStringPatchTailKey);
    }

    @Override
    public boolean equals(Object o) {
        // The same instance is equal at once. A non-ServerVersion, including null, is never equal.
        if (o == this) {
            return true;
        } else if (!(o instanceof ServerVersion)) {
            return false;
        } else {
            ServerVersion other = (ServerVersion) o;
            // other.canEqual(this) lets a subclass refuse equality with a base instance, which
            // keeps equals symmetric. The three fields are then compared in order.
            if (!other.canEqual(this)) {
                return false;
            } else if (getMajor() != other.getMajor()) {
                return false;
            } else if (getMinor() != other.getMinor()) {
                return false;
            } else {
                return getPatch() == other.getPatch();
            }
        }
    }

    // Decodes and caches the string in the given slot; the bootstrap finds this method by its name
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two fixed constants before use, so the value passed in is
        // not the raw DES key.
        key ^= 0x4bL ^ 0x248c0e936b30dd95L;
        // Decrypts each slot at most once per thread race. Later calls return the cached text, and
        // two racing threads would both decrypt and store the same result.
        if (decryptedStrings[index] == null) {
            Cipher c;
            SecretKeyFactory skf;
            try {
                c = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ErrorMessages.decodeFirst("", (byte) 69, 65));
            }

            // Spreads the 64-bit key into 8 bytes, most significant first. For example, key
            // 0x0102030405060708 gives bytes 01, 02 and so on up to 08, and DESKeySpec reads its 8
            // key bytes from this array.
            byte[] arr = new byte[8];
            arr[0] = (byte) ((int) (key >>> 56));

            for (int j = 1; j < 8; ++j) {
                arr[j] = (byte) ((int) (key << j * 8 >>> 56));
            }

            // Mode 2 is Cipher.DECRYPT_MODE. The IV is all-zero 8 bytes, so each ciphertext is
            // decrypted independently.
            c.init(2, skf.generateSecret(new DESKeySpec(arr)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64, so it is decoded first, then decrypted, then read as
            // UTF-8. A null slot in encryptedStrings would fail here.
            decryptedStrings[index] = new String(c.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return decryptedStrings[index];
    }

    /**
     * Compares this with other one component at a time, and the first component that differs
     * decides the result. For example, with equal majors, 19 against 20 in minor returns
     * lessOnLowerMinor != 0 without looking at patch. The patch branch tests only the lowest bit
     * of its flag, while the others test the whole int.
     */
    public boolean isLessThan(ServerVersion other) {
        if (major < other.major) {
            return lessOnLowerMajor != 0;
        } else if (major > other.major) {
            return lessOnHigherMajor != 0;
        } else if (minor < other.minor) {
            return lessOnLowerMinor != 0;
        } else if (minor > other.minor) {
            return lessOnHigherMinor != 0;
        } else {
            return patch < other.patch ? (lessOnLowerPatch & 1) != 0 : (lessOnOtherPatch & 1) != 0;
        }
    }

    /**
     * Static factory used only by the static initializer for the public constants, since the
     * constructor is private.
     */
    private static ServerVersion create(int major, int minor, int patch) {
        return new ServerVersion(major, minor, patch);
    }

    public int getMajor() {
        return major;
    }

    /**
     * Defined through isLessThan. Whichever outcome occurs, only the lowest bit of the chosen flag
     * decides the result.
     */
    public boolean isAtLeast(ServerVersion other) {
        return !isLessThan(other) ? (atLeastWhenNotLess & 1) != 0 : (atLeastWhenLess & 1) != 0;
    }

    @Override
    public int hashCode() {
        // Folds the three fields into result, for example ((seed*mf + major)*nf + minor)*pf +
        // patch. Overflow wraps silently, and equal versions always hash the same because equals
        // compares the same three fields.
        int PRIME = hashPrime;
        int result = hashSeed;
        result = result * hashMajorFactor + getMajor();
        result = result * hashMinorFactor + getMinor();
        result = result * hashPatchFactor + getPatch();
        return result;
    }

    public int getPatch() {
        return patch;
    }

    private static void initStrings() {
        try {
            // Stores the key in stringKey, then XORs it with the same constant that a applies, and
            // uses it to build a cipher in decrypt mode with a zero IV.
            stringKey = -8282873542014520210L;
            long key = stringKey ^ 0x248c0e936b30dd95L;
            Cipher c = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            // Same most-significant-first byte layout as in a, so both methods turn a long into
            // DES key bytes identically.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (key >>> 56));
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((int) (key << i * 8 >>> 56));
            }

            c.init(2, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            int count = 1;
            // Round 0 fills slots 0 through 10 of encryptedStrings with ciphertexts returned by
            // the helper decoders. encryptedStrings must have at least eleven entries.
            for (int round = 0; round < count; ++round) {
                switch (round) {
                    case 0:
                        encryptedStrings[0] = AlderStrings.decodeFourth("", (byte) 125, 68);
                        encryptedStrings[1] = BirchStrings.decodeFifth("", (byte) 125, 69);
                        encryptedStrings[2] = CedarStrings.decodeSecond("", (byte) 125, 66);
                        encryptedStrings[3] = ElmStrings.decodeFirst("", (byte) 125, 65);
                        encryptedStrings[4] = FirStrings.decodeThird("", (byte) 125, 67);
                        encryptedStrings[5] = HazelStrings.decodeSixth("", (byte) 125, 70);
                        encryptedStrings[6] = CedarStrings.decodeFifth("", (byte) 125, 69);
                        encryptedStrings[7] = CedarStrings.decodeThird("", (byte) 125, 67);
                        encryptedStrings[8] = ElmStrings.decodeFourth("", (byte) 125, 68);
                        encryptedStrings[9] = LarchStrings.decodeFourth("", (byte) 125, 68);
                        encryptedStrings[10] = MapleStrings.decodeFifth("", (byte) 125, 69);
                        break;
                    case 1:
                        encryptedStrings[0] = OakStrings.decodeFirst("", (byte) 125, 65);
                        encryptedStrings[1] = FirStrings.decodeSecond("", (byte) 125, 66);
                        encryptedStrings[2] = PineStrings.decodeSecond("", (byte) 125, 66);
                        encryptedStrings[3] = RowanStrings.decodeFirst("", (byte) 125, 65);
                        encryptedStrings[4] = SpruceStrings.decodeSecond("", (byte) 125, 66);
                        encryptedStrings[5] = WillowStrings.decodeSecond("", (byte) 125, 66);
                        encryptedStrings[6] = YewStrings.decodeFourth("", (byte) 125, 68);
                        encryptedStrings[7] = AshStrings.decodeFifth("", (byte) 125, 69);
                        encryptedStrings[8] = BeechStrings.decodeSixth("", (byte) 125, 70);
                        encryptedStrings[9] = RowanStrings.decodeSecond("", (byte) 125, 66);
                        encryptedStrings[10] = CypressStrings.decodeSixth("", (byte) 125, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = RowanStrings.decodeFifth("", (byte) 125, 69);
                        break;
                    case 4:
                        encryptedStrings[0] = LarchStrings.decodeFourth("", (byte) 125, 68);
                }
            }

        } catch (Throwable thrown) {
            // rethrow lets checked exceptions from the JCA calls escape unwrapped, and the JVM
            // then reports any exception from class initialization as ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    /**
     * Private, so instances come only from create and from the parsing code in the static
     * initializer.
     */
    private ServerVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public static ServerVersion getCurrent() {
        // Always the value parsed at class load, because current is final and set once.
        return current;
    }

    // Bootstrap that links the string call sites to the decoding method
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Builds a MutableCallSite around a static method of this class, found by a name built
            // from a byte array and a descriptor read from decoded text. asType adapts the handle
            // to the site type that was requested.
            return new MutableCallSite(lookup.findStatic(ServerVersion.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(JuniperStrings.decodeSixth("", (byte) 35, 70),
                            ServerVersion.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Lookup or descriptor failures are wrapped in a RuntimeException that names the
            // requested site name and type, and keeps the original cause.
            throw new RuntimeException(MapleStrings.decodeFourth("", (byte) 35, 68) + name
                    + HazelStrings.decodeFirst("", (byte) 35, 65) + type.toString(), e);
        }
    }

    public boolean isAtMost(ServerVersion other) {
        // Mirror of isAtLeast, but it uses isGreaterThan and the atMost flags, again reading only
        // their lowest bit.
        return !isGreaterThan(other) ? (atMostWhenNotGreater & 1) != 0 : (atMostWhenGreater & 1) != 0;
    }

    protected boolean canEqual(Object other) {
        // Hook used by equals. A subclass can override it to refuse equality with plain instances.
        return other instanceof ServerVersion;
    }

    /**
     * Same cascade as isLessThan with the comparisons reversed. For example, with equal majors and
     * minors, patch 4 against 2 returns the low bit of greaterOnHigherPatch.
     */
    public boolean isGreaterThan(ServerVersion other) {
        if (major > other.major) {
            return greaterOnHigherMajor != 0;
        } else if (major < other.major) {
            return greaterOnLowerMajor != 0;
        } else if (minor > other.minor) {
            return greaterOnHigherMinor != 0;
        } else if (minor < other.minor) {
            return greaterOnLowerMinor != 0;
        } else {
            return patch > other.patch ? (greaterOnHigherPatch & 1) != 0 : (greaterOnOtherPatch & 1) != 0;
        }
    }

    public int getMinor() {
        return minor;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic erasure makes the cast unchecked, so any Throwable, checked or not, is thrown as
        // is. The declared RuntimeException return only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    private static String markerText(int slot, long key) {
        // Cell 0 caches the call site for this text. The first caller links it through the
        // bootstrap, and after that every call reuses the stored site.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap receives a fresh lookup, an empty name and the type (int, long)
                // String. Linkage.site rejects any result whose target type differs from that
                // type.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                // A linkage failure is cached as well, so every later call rethrows the same error
                // instead of retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types to match exactly, (int, long) returning String,
            // which siteType guarantees and the cast to String completes.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            // Passes any throwable from the target, such as a crypto exception, to the caller
            // without wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the method handle of the bootstrap. Every text helper calls this method
        // first when it links its own cell.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ServerVersion.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into matching LinkageErrors by Linkage.failure
                // so they can be stored in a cell and rethrown later.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Throws the stored error if lookup failed, so bootstrap failures reach the text helper's
        // own catch.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // (Lookup, String, MethodType) returning Object matches the declared signature of
        // bootstrap.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        // (int, long) returning String matches the parameters and result of a, and of every text
        // helper's invokeExact call.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String missingMarkerText(int slot, long key) {
        // Cell 2 holds the site for the message used when the start marker is missing. Same
        // link-once pattern as markerText.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String endMarkerText(int slot, long key) {
        // Cell 3 holds the site for the end-marker text that bounds the version part. Same
        // link-once pattern.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String separatorText(int slot, long key) {
        // Cell 4 holds the site for the separator, which the static initializer passes to
        // String.split as a regex.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String tooFewPartsText(int slot, long key) {
        // Cell 5 holds the site for the message used when there are too few version parts.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String partCountText(int slot, long key) {
        // Cell 6 holds the site for the text placed before the part count in that same message.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String unparsableText(int slot, long key) {
        // Cell 7 holds the site for the message used when a version part is not a number.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String toStringHeadText(int slot, long key) {
        // Cell 8 holds the site for the first text in toString.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String toStringMajorTailText(int slot, long key) {
        // Cell 9 holds the site for the text that follows the major number in toString.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String toStringMinorTailText(int slot, long key) {
        // Cell 10 holds the site for the text that follows the minor number in toString.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String toStringPatchTailText(int slot, long key) {
        // Cell 11 holds the site for the final text in toString. It is the last of the twelve
        // cells.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches linked call sites and the bootstrap handle, one cell each
    private static final class Linkage {
        /**
         * Twelve cells: 0 and 2 to 11 hold call sites for the text helpers, and 1 holds the
         * bootstrap handle. A new helper needs its own unused index and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(12);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer store a result. The method returns whatever the
         * cell holds, so racing threads all end up sharing one outcome.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cell that stored an error rethrows the same LinkageError instance on every call.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are lookup, name and type in that order. arguments[2] is therefore
                // the expected MethodType.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The site is accepted only if its target type equals the requested type exactly.
                // A mismatch fails here at link time instead of later inside invokeExact.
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
            // A LinkageError cause is returned directly. Otherwise the exception type is mapped to
            // its error counterpart, with IncompatibleClassChangeError as the default.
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
            // The new error's cause is the original cause when one exists, and otherwise the
            // reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Same unchecked-cast rethrow as the outer rethrow, so target exceptions reach callers
            // unwrapped.
            throw (T) thrown;
        }
    }
}
