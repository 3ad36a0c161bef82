/*
 * Represents a server version as a major, minor and patch triple, builds a fixed set of named
 * versions, and parses the running server's version once during class initialization. The text
 * pieces that parsing needs (prefix, end marker, separators) and its error messages come from the
 * decodeStringN helpers. Each helper links once, through a Linkage cell, to a call site whose
 * target is the static method a. That method decrypts a Base64 entry of cipherTexts into
 * decodedCache. The static block must therefore allocate both arrays and run decryptStrings before
 * the first decode call. The comparison methods compare components in order and read their boolean
 * answers from static int flags set during initialization.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.bukkit.Bukkit;

/**
 * This class provides a way to check the version of the server.
 */
@Getter
@EqualsAndHashCode
public class ServerVersion {

    /**
     * Set inside decryptStrings and mixed with a fixed constant to form that method's 8-byte key
     * seed.
     */
    private static long stringKeySeed;
    private static long firstSeparatorKeyA;
    private static long firstSeparatorKeyB;
    private static long secondSeparatorKeyA;
    private static long secondSeparatorKeyB;
    private static long prefixKey;
    private static long missingPrefixKey;
    private static long endMarkerKey;
    /**
     * Several decode calls pass the XOR of an A and B key pair rather than either field alone, so
     * changing one field of a pair changes the key that a receives.
     */
    private static long separatorKeyA;
    private static long separatorKeyB;
    private static long numberSeparatorKey;
    private static long tooFewPartsKeyA;
    private static long tooFewPartsKeyB;
    private static long partsLabelKeyA;
    private static long partsLabelKeyB;
    private static long invalidNumberKey;
    /**
     * Filled in the static block by of(); each is a distinct instance, so compare them with equals
     * (generated by Lombok from the three final fields) or the comparison methods, not with ==.
     */
    public static final ServerVersion VERSION_26_0;
    public static final ServerVersion VERSION_1_21_7;
    public static final ServerVersion VERSION_1_20_6;
    public static final ServerVersion VERSION_1_20_2;
    public static final ServerVersion VERSION_1_20;
    public static final ServerVersion VERSION_1_19_4;
    public static final ServerVersion VERSION_1_19_3;
    public static final ServerVersion VERSION_1_19;
    public static final ServerVersion VERSION_1_18;
    public static final ServerVersion VERSION_1_17;
    public static final ServerVersion VERSION_1_16;
    public static final ServerVersion VERSION_1_15;
    public static final ServerVersion VERSION_1_14;
    public static final ServerVersion VERSION_1_13;
    public static final ServerVersion VERSION_1_12;
    public static final ServerVersion VERSION_1_11;
    public static final ServerVersion VERSION_1_10;
    public static final ServerVersion VERSION_1_9;
    public static final ServerVersion VERSION_1_8;
    /**
     * Parsed once from Bukkit.getVersion() at the end of the static block; every other static
     * field it depends on must already be set by then.
     */
    private static final ServerVersion CURRENT;
    /**
     * Per-index memo of decrypted strings used by a; both arrays must be allocated before any
     * decode call, or a fails on a null array.
     */
    private static String[] decodedCache;
    private static String[] cipherTexts;
    /**
     * Comparison flags: static initializers and the static block run in source order, so these
     * three are set at declaration and the rest at the top of the static block, before any method
     * can read them.
     */
    private static int atLeastNotOlder = 2048 >>> 11 | 2048 << -11;
    private static int atLeastOlder = 0 >>> 27 | 0 << -27;
    private static int newerMajorGreater = 1 >>> 32 | 1 << ~32 + 1;
    private static int newerMajorLess;
    private static int newerMinorGreater;
    private static int newerMinorLess;
    private static int newerPatchGreater;
    private static int newerPatchOther;
    private static int atMostNotNewer;
    private static int atMostNewer;
    private static int olderMajorLess;
    private static int olderMajorGreater;
    private static int olderMinorLess;
    private static int olderMinorGreater;
    private static int olderPatchLess;
    private static int olderPatchOther;
    /**
     * Index and key pairs passed to decodeString8 and decodeString9 when building toString output.
     */
    private static int firstSeparatorIndex;
    private static int secondSeparatorIndex;
    /**
     * Lengths of decodedCache and cipherTexts; every index handed to a must be valid in both
     * arrays.
     */
    private static int cacheSize;
    private static int cipherTextCount;
    /**
     * Component values passed to of() for the public VERSION_ constants, three per constant.
     */
    private static int version26_0Major;
    private static int version26_0Minor;
    private static int version26_0Patch;
    private static int version1_21_7Major;
    private static int version1_21_7Minor;
    private static int version1_21_7Patch;
    private static int version1_20_6Major;
    private static int version1_20_6Minor;
    private static int version1_20_6Patch;
    private static int version1_20_2Major;
    private static int version1_20_2Minor;
    private static int version1_20_2Patch;
    private static int version1_20Major;
    private static int version1_20Minor;
    private static int version1_20Patch;
    private static int version1_19_4Major;
    private static int version1_19_4Minor;
    private static int version1_19_4Patch;
    private static int version1_19_3Major;
    private static int version1_19_3Minor;
    private static int version1_19_3Patch;
    private static int version1_19Major;
    private static int version1_19Minor;
    private static int version1_19Patch;
    private static int version1_18Major;
    private static int version1_18Minor;
    private static int version1_18Patch;
    private static int version1_17Major;
    private static int version1_17Minor;
    private static int version1_17Patch;
    private static int version1_16Major;
    private static int version1_16Minor;
    private static int version1_16Patch;
    private static int version1_15Major;
    private static int version1_15Minor;
    private static int version1_15Patch;
    private static int version1_14Major;
    private static int version1_14Minor;
    private static int version1_14Patch;
    private static int version1_13Major;
    private static int version1_13Minor;
    private static int version1_13Patch;
    private static int version1_12Major;
    private static int version1_12Minor;
    private static int version1_12Patch;
    private static int version1_11Major;
    private static int version1_11Minor;
    private static int version1_11Patch;
    private static int version1_10Major;
    private static int version1_10Minor;
    private static int version1_10Patch;
    private static int version1_9Major;
    private static int version1_9Minor;
    private static int version1_9Patch;
    private static int version1_8Major;
    private static int version1_8Minor;
    private static int version1_8Patch;
    /**
     * Inputs to the static-block parse: decode indexes and keys for the prefix, end marker and
     * separators, the not-found sentinels compared with indexOf results, and the part positions
     * used after splitting.
     */
    private static int prefixIndex;
    private static int prefixIndexMask;
    private static int prefixNotFound;
    private static int missingPrefixIndex;
    private static int missingPrefixIndexMask;
    private static int endMarkerIndex;
    private static int endMarkerNotFound;
    private static int separatorIndex;
    private static int splitPartsThreshold;
    private static int firstPart;
    private static int numberSeparatorIndex;
    private static int minNumberParts;
    private static int tooFewPartsIndex;
    private static int partsLabelIndex;
    private static int majorPart;
    private static int minorPart;
    private static int minPartsWithPatch;
    private static int patchPart;
    private static int defaultPatch;
    private static int invalidNumberIndex;
    private final int major;
    private final int minor;
    private final int patch;

    static {
        // Each flag here is read by exactly one branch of isNewerThan, isAtMost, isOlderThan or
        // isAtLeast, so a change to one value changes only that branch's answer.
        newerMajorLess = 0 >>> 29 | 0 << ~29 + 1;
        newerMinorGreater = Integer.reverse(Integer.MIN_VALUE);
        newerMinorLess = Integer.reverse(0);
        newerPatchGreater = Integer.reverse(Integer.MIN_VALUE);
        newerPatchOther = Integer.reverse(0);
        atMostNotNewer = Integer.reverse(Integer.MIN_VALUE);
        atMostNewer = 0 >>> 32 | 0 << -32;
        olderMajorLess = Integer.reverse(Integer.MIN_VALUE);
        olderMajorGreater = Integer.reverse(0);
        olderMinorLess = Integer.reverse(Integer.MIN_VALUE);
        olderMinorGreater = Integer.reverse(0);
        olderPatchLess = Integer.reverse(Integer.MIN_VALUE);
        olderPatchOther = (0 >>> 136 | 0 << ~136 + 1) & ~0;
        // Index and key setup for the two separators toString places between the components.
        firstSeparatorIndex = Integer.reverse(0);
        firstSeparatorKeyA = Long.reverse(1598295860036010113L);
        firstSeparatorKeyB = Long.reverse(4899916394579099648L);
        secondSeparatorIndex = Integer.reverse(Integer.MIN_VALUE);
        secondSeparatorKeyA = Long.reverse(1598295860036010113L);
        secondSeparatorKeyB = Long.reverse(4899916394579099648L);
        // Array sizes; cipherTexts must hold at least ten entries, because decryptStrings writes
        // indexes 0 to 9.
        cacheSize = Integer.reverse(1342177280);
        cipherTextCount = (5 >>> 95 | 5 << -95) & ~0;
        // Raw component values for the public constants, consumed in order by the of() calls
        // below.
        version26_0Major = Integer.reverse(1476395008);
        version26_0Minor = Integer.reverse(0);
        version26_0Patch = Integer.reverse(0);
        version1_21_7Major = 32 >>> 101 | 32 << -101;
        version1_21_7Minor = 22020096 >>> 244 | 22020096 << ~244 + 1;
        version1_21_7Patch = Integer.reverse(-536870912);
        version1_20_6Major = Integer.reverse(Integer.MIN_VALUE);
        version1_20_6Minor = Integer.reverse(671088640);
        version1_20_6Patch = Integer.reverse(1610612736);
        version1_20_2Major = Integer.reverse(Integer.MIN_VALUE);
        version1_20_2Minor = Integer.reverse(671088640);
        version1_20_2Patch = Integer.reverse(1073741824);
        version1_20Major = 1073741824 >>> 126 | 1073741824 << ~126 + 1;
        version1_20Minor = (10485760 >>> 179 | 10485760 << ~179 + 1) & ~0;
        version1_20Patch = Integer.reverse(0);
        version1_19_4Major = 4096 >>> 140 | 4096 << ~140 + 1;
        version1_19_4Minor = Integer.reverse(-939524096);
        version1_19_4Patch = Integer.reverse(536870912);
        version1_19_3Major = 16777216 >>> 24 | 16777216 << -24;
        version1_19_3Minor = Integer.reverse(-939524096);
        version1_19_3Patch = 25165824 >>> 55 | 25165824 << ~55 + 1;
        version1_19Major = 32 >>> 197 | 32 << -197;
        version1_19Minor = Integer.reverse(-939524096);
        version1_19Patch = 0 >>> 117 | 0 << ~117 + 1;
        version1_18Major = Integer.reverse(Integer.MIN_VALUE);
        version1_18Minor = Integer.reverse(1207959552);
        version1_18Patch = Integer.reverse(0);
        version1_17Major = Integer.reverse(Integer.MIN_VALUE);
        version1_17Minor = (544 >>> 165 | 544 << ~165 + 1) & ~0;
        version1_17Patch = 0 >>> 81 | 0 << ~81 + 1;
        version1_16Major = Integer.reverse(Integer.MIN_VALUE);
        version1_16Minor = 32 >>> 65 | 32 << ~65 + 1;
        version1_16Patch = (0 >>> 154 | 0 << -154) & ~0;
        version1_15Major = (131072 >>> 177 | 131072 << -177) & ~0;
        version1_15Minor = Integer.reverse(-268435456);
        version1_15Patch = (0 >>> 148 | 0 << -148) & ~0;
        version1_14Major = 16384 >>> 238 | 16384 << -238;
        version1_14Minor = Integer.reverse(1879048192);
        version1_14Patch = (0 >>> 112 | 0 << ~112 + 1) & ~0;
        version1_13Major = Integer.reverse(Integer.MIN_VALUE);
        version1_13Minor = (218103808 >>> 120 | 218103808 << ~120 + 1) & ~0;
        version1_13Patch = Integer.reverse(0);
        version1_12Major = Integer.reverse(Integer.MIN_VALUE);
        version1_12Minor = Integer.reverse(805306368);
        version1_12Patch = (0 >>> 50 | 0 << -50) & ~0;
        version1_11Major = Integer.reverse(Integer.MIN_VALUE);
        version1_11Minor = 180224 >>> 206 | 180224 << ~206 + 1;
        version1_11Patch = 0 >>> 157 | 0 << -157;
        version1_10Major = Integer.reverse(Integer.MIN_VALUE);
        version1_10Minor = Integer.reverse(1342177280);
        version1_10Patch = (0 >>> 206 | 0 << -206) & ~0;
        version1_9Major = 256 >>> 8 | 256 << -8;
        version1_9Minor = (301989888 >>> 57 | 301989888 << -57) & ~0;
        version1_9Patch = (0 >>> 181 | 0 << -181) & ~0;
        version1_8Major = Integer.reverse(Integer.MIN_VALUE);
        version1_8Minor = (2097152 >>> 18 | 2097152 << ~18 + 1) & ~0;
        version1_8Patch = Integer.reverse(0);
        // The prefix and missing-prefix indexes are masked with their Mask fields at the call
        // site, so the index passed to a is the AND of both values.
        prefixIndex = Integer.reverse(1073741824);
        prefixIndexMask = -1 >>> 147 | -1 << ~147 + 1;
        prefixKey = Long.reverse(5921751502311686273L);
        prefixNotFound = -1 >>> 227 | -1 << ~227 + 1;
        missingPrefixIndex = Integer.reverse(-1073741824);
        missingPrefixIndexMask = (-1 >>> 31 | -1 << ~31 + 1) & ~0;
        missingPrefixKey = Long.reverse(5921751502311686273L);
        endMarkerIndex = Integer.reverse(536870912);
        endMarkerKey = Long.reverse(5921751502311686273L);
        endMarkerNotFound = Integer.reverse(-1);
        separatorIndex = (20 >>> 194 | 20 << -194) & ~0;
        separatorKeyA = Long.reverse(1598295860036010113L);
        separatorKeyB = Long.reverse(4899916394579099648L);
        splitPartsThreshold = Integer.reverse(Integer.MIN_VALUE);
        firstPart = 0 >>> 248 | 0 << -248;
        numberSeparatorIndex = Integer.reverse(1610612736);
        numberSeparatorKey = Long.reverse(5921751502311686273L);
        minNumberParts = 32 >>> 164 | 32 << -164;
        tooFewPartsIndex = (29360128 >>> 118 | 29360128 << ~118 + 1) & ~0;
        tooFewPartsKeyA = Long.reverse(1598295860036010113L);
        tooFewPartsKeyB = Long.reverse(4899916394579099648L);
        partsLabelIndex = 131072 >>> 14 | 131072 << -14;
        partsLabelKeyA = Long.reverse(1598295860036010113L);
        partsLabelKeyB = Long.reverse(4899916394579099648L);
        majorPart = (0 >>> 189 | 0 << -189) & ~0;
        minorPart = (16 >>> 196 | 16 << -196) & ~0;
        minPartsWithPatch = Integer.reverse(-1073741824);
        patchPart = 32 >>> 132 | 32 << ~132 + 1;
        defaultPatch = Integer.reverse(0);
        invalidNumberIndex = 37748736 >>> 150 | 37748736 << ~150 + 1;
        invalidNumberKey = Long.reverse(5921751502311686273L);

        // Both arrays must exist before decryptStrings and the first decodeString call, since a
        // reads and writes them by index.
        decodedCache = new String[cacheSize];
        cipherTexts = new String[cipherTextCount];
        // Fills cipherTexts, so it must run before any decodeString call, including those in
        // toString and the parse below.
        decryptStrings();
        VERSION_26_0 = of(version26_0Major, version26_0Minor, version26_0Patch);
        VERSION_1_21_7 = of(version1_21_7Major, version1_21_7Minor, version1_21_7Patch);
        VERSION_1_20_6 = of(version1_20_6Major, version1_20_6Minor, version1_20_6Patch);
        VERSION_1_20_2 = of(version1_20_2Major, version1_20_2Minor, version1_20_2Patch);
        VERSION_1_20 = of(version1_20Major, version1_20Minor, version1_20Patch);
        VERSION_1_19_4 = of(version1_19_4Major, version1_19_4Minor, version1_19_4Patch);
        VERSION_1_19_3 = of(version1_19_3Major, version1_19_3Minor, version1_19_3Patch);
        VERSION_1_19 = of(version1_19Major, version1_19Minor, version1_19Patch);
        VERSION_1_18 = of(version1_18Major, version1_18Minor, version1_18Patch);
        VERSION_1_17 = of(version1_17Major, version1_17Minor, version1_17Patch);
        VERSION_1_16 = of(version1_16Major, version1_16Minor, version1_16Patch);
        VERSION_1_15 = of(version1_15Major, version1_15Minor, version1_15Patch);
        VERSION_1_14 = of(version1_14Major, version1_14Minor, version1_14Patch);
        VERSION_1_13 = of(version1_13Major, version1_13Minor, version1_13Patch);
        VERSION_1_12 = of(version1_12Major, version1_12Minor, version1_12Patch);
        VERSION_1_11 = of(version1_11Major, version1_11Minor, version1_11Patch);
        VERSION_1_10 = of(version1_10Major, version1_10Minor, version1_10Patch);
        VERSION_1_9 = of(version1_9Major, version1_9Minor, version1_9Patch);
        VERSION_1_8 = of(version1_8Major, version1_8Minor, version1_8Patch);
        // Reads the running server's version string, which every following step takes apart.
        String version = Bukkit.getVersion();
        String preMinor = decodeString0(prefixIndex & prefixIndexMask, prefixKey);
        // String.indexOf returns -1 when the prefix is absent, so prefixNotFound must hold that
        // value for this check to catch a missing prefix.
        int index = version.indexOf(preMinor);
        if (index == prefixNotFound) {
            // The failure message is the decoded text followed by the full version string; an
            // exception here aborts class initialization, so every later use of the class fails.
            throw new IllegalArgumentException(decodeString1(missingPrefixIndex & missingPrefixIndexMask, missingPrefixKey) + version);
        }
        // Keeps the text from the prefix onward; the prefix itself is still included and is
        // removed only if the end marker is found.
        String minor = version.substring(index);
        int start = minor.indexOf(decodeString2(endMarkerIndex, endMarkerKey));
        // Only when the end marker is present is the slice narrowed to the text between the prefix
        // and the marker; otherwise the prefixed remainder goes straight to the number split.
        if (start != endMarkerNotFound) {
            minor = minor.substring(preMinor.length(), start);
            // String.split treats the decoded separator as a regular expression, so any
            // metacharacters in it act as pattern syntax.
            String[] parts = minor.split(decodeString3(separatorIndex, separatorKeyA ^ separatorKeyB));
            // If the split gives more than splitPartsThreshold pieces, only the piece at firstPart
            // is kept as the version text.
            if (parts.length > splitPartsThreshold) {
                minor = parts[firstPart];
            }
        }
        // This split is also regex-based; it must yield separate major, minor and optional patch
        // pieces.
        String[] parts = minor.split(decodeString4(numberSeparatorIndex, numberSeparatorKey));
        int length = parts.length;
        // Too few pieces aborts initialization with a message that carries both the version string
        // and the piece count.
        if (length < minNumberParts) {
            throw new IllegalArgumentException(decodeString5(tooFewPartsIndex, tooFewPartsKeyA ^ tooFewPartsKeyB) + version + decodeString6(partsLabelIndex, partsLabelKeyA ^ partsLabelKeyB) + length);
        }
        int major;
        int minorV;
        int patch;
        try {
            major = Integer.parseInt(parts[majorPart]);
            minorV = Integer.parseInt(parts[minorPart]);
            // Patch is optional: with at least minPartsWithPatch pieces it is parsed from
            // patchPart, otherwise it falls back to defaultPatch.
            patch = length >= minPartsWithPatch ? Integer.parseInt(parts[patchPart]) : defaultPatch;
        } catch (NumberFormatException ex) {
            // A non-numeric piece becomes a RuntimeException carrying the version string; the
            // original NumberFormatException is not attached as its cause.
            throw new RuntimeException(decodeString7(invalidNumberIndex, invalidNumberKey) + version);
        }
        CURRENT = new ServerVersion(major, minorV, patch);
    }

    /**
     * Looks up a static method of this class by name, with a type built from a decoded descriptor,
     * adapts it with asType to the requested methodType and wraps it in a MutableCallSite; its
     * parameter list matches type0. Any failure becomes a RuntimeException naming the requested
     * name and type, which Linkage.site then wraps as a BootstrapMethodError, and the decodeString
     * helpers record that error as a LinkageError.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(
                    ServerVersion.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoder.decode("", (byte) 37, 65), ServerVersion.class.getClassLoader())
            ).asType(methodType));
        } catch (Exception ex) {
            throw new RuntimeException(ServerStrings.unscramble("", (byte) 37, 67) + name + MessageStrings.reveal("", (byte) 37, 69) + methodType.toString(), ex);
        }
    }

    /**
     * No range checks: callers are only of() and the static block, so negative or very large
     * components pass through unchanged.
     */
    private ServerVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * Compares major, then minor, then patch, and the first component that differs decides. For
     * example, comparing 1.20.4 with 1.20.2 finds equal majors and minors, so the
     * newerPatchGreater flag gives the answer. Equal versions reach the last line with equal
     * patches and get newerPatchOther's low bit. A null argument fails with NullPointerException
     * on the first field read.
     */
    public boolean isNewerThan(ServerVersion other) {
        if (major > other.major) {
            return newerMajorGreater != 0;
        }
        if (major < other.major) {
            return newerMajorLess != 0;
        }
        if (minor > other.minor) {
            return newerMinorGreater != 0;
        }
        if (minor < other.minor) {
            return newerMinorLess != 0;
        }
        // The earlier branches test their flag for any non-zero value, but this line tests only
        // the lowest bit, so the two kinds of flag follow different rules.
        return patch > other.patch ? (newerPatchGreater & 1) != 0 : (newerPatchOther & 1) != 0;
    }

    public boolean isAtMost(ServerVersion other) {
        // Negates isNewerThan and then maps each outcome through its own flag's lowest bit, rather
        // than returning the negation directly.
        return !isNewerThan(other) ? (atMostNotNewer & 1) != 0 : (atMostNewer & 1) != 0;
    }

    /**
     * Mirror of isNewerThan with the comparisons reversed: the first differing component picks the
     * flag, and equal versions end on olderPatchOther's low bit.
     */
    public boolean isOlderThan(ServerVersion other) {
        if (major < other.major) {
            return olderMajorLess != 0;
        }
        if (major > other.major) {
            return olderMajorGreater != 0;
        }
        if (minor < other.minor) {
            return olderMinorLess != 0;
        }
        if (minor > other.minor) {
            return olderMinorGreater != 0;
        }
        return patch < other.patch ? (olderPatchLess & 1) != 0 : (olderPatchOther & 1) != 0;
    }

    public boolean isAtLeast(ServerVersion other) {
        // Built on isOlderThan the same way isAtMost is built on isNewerThan, using
        // atLeastNotOlder and atLeastOlder.
        return !isOlderThan(other) ? (atLeastNotOlder & 1) != 0 : (atLeastOlder & 1) != 0;
    }

    /**
     * Returns the instance parsed during class initialization; the server's version is never read
     * again.
     */
    public static ServerVersion getCurrent() {
        return CURRENT;
    }

    /**
     * Runs once from the static block: it derives a key, initializes a cipher in decrypt mode, and
     * loads the encoded entries of cipherTexts. Any Throwable is rethrown unchecked, which aborts
     * class initialization.
     */
    private static void decryptStrings() {
        Cipher cipher;
        SecretKeyFactory factory;
            try {
                stringKeySeed = -9150972581781539736L;
                // The stored seed is XORed with the same constant that a mixes into its own seed
                // before key bytes are built.
                long seed = stringKeySeed ^ 0x0e6ae6bc036d51efl;
                cipher = Cipher.getInstance(new String(new byte[]{ }, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{ }, StandardCharsets.UTF_8));
                byte[] key = new byte[8];
                // Splits the 64-bit seed into eight bytes, most significant first: byte i is bits
                // 63-8i down to 56-8i. For example, seed 0x0102030405060708 gives the key bytes 01
                // 02 03 04 05 06 07 08.
                key[0] = (byte) (seed >>> 56);
                for (int i = 1; i < 8; i++)
                    key[i] = (byte) (seed << (i * 8) >>> 56);
                // DESKeySpec reads the eight bytes as a DES key, and the IV is eight bytes long to
                // match that block size.
                SecretKey secret = factory.generateSecret(new DESKeySpec(key));
                IvParameterSpec algorithmParams = new IvParameterSpec(new byte[8]);
                cipher.init(Cipher.DECRYPT_MODE, secret, algorithmParams);
                // With count at 1 the loop runs once, with i equal to 0, and takes case 0.
                int count = 1;
                for(int i = 0; i < count; i++)
                    switch (i) {
                        case 0:
                            // Fills cipherTexts indexes 0 to 9 from helper calls; these indexes
                            // are the ones a later Base64-decodes and decrypts.
                            cipherTexts[0] = NoticeStrings.decipher("", (byte) 3, 66);
                            cipherTexts[1] = EncodedStrings.reveal("", (byte) 3, 69);
                            cipherTexts[2] = MessageFormatter.unscramble("", (byte) 3, 67);
                            cipherTexts[3] = PermissionStrings.decode("", (byte) 3, 65);
                            cipherTexts[4] = PlayerStrings.unscramble("", (byte) 3, 67);
                            cipherTexts[5] = ActionStrings.reveal("", (byte) 3, 69);
                            cipherTexts[6] = PermissionStrings.restore("", (byte) 3, 68);
                            cipherTexts[7] = MessageDecoder.decode("", (byte) 3, 65);
                            cipherTexts[8] = CommandStrings.restore("", (byte) 3, 68);
                            cipherTexts[9] = ActionStrings.restore("", (byte) 3, 68);
                            break;
                        case 1:
                            cipherTexts[0] = HelpStrings.restore("", (byte) 3, 68);
                            cipherTexts[1] = DescriptorDecoder.decipher("", (byte) 3, 66);
                            cipherTexts[2] = CipherStrings.decipher("", (byte) 3, 66);
                            cipherTexts[3] = StringDecoder.restore("", (byte) 3, 68);
                            cipherTexts[4] = TextStrings.decode("", (byte) 3, 65);
                            cipherTexts[5] = ActionStrings.unscramble("", (byte) 3, 67);
                            cipherTexts[6] = ItemStrings.expand("", (byte) 3, 70);
                            cipherTexts[7] = MessageDecoder.decode("", (byte) 3, 65);
                            cipherTexts[8] = CipherStrings.restore("", (byte) 3, 68);
                            cipherTexts[9] = ActionStrings.restore("", (byte) 3, 68);
                            break;
                        case 2:
                            cipherTexts[0] = MessageFormatter.decipher("", (byte) 3, 66);
                            break;
                        case 4:
                            cipherTexts[0] = StringDecoder.expand("", (byte) 3, 70);
                            break;
                    }
            } catch (Throwable throwable1) {
                // rethrow is declared to return RuntimeException, so writing throw here lets the
                // compiler treat this path as ending, while the original Throwable propagates
                // unchanged.
                throw rethrow(throwable1);
            }
    }

    /**
     * Creates a new instance on every call, with no caching.
     */
    private static ServerVersion of(int major, int minor, int patch) {
        return new ServerVersion(major, minor, patch);
    }

    /**
     * The unchecked cast to T is erased at runtime, so the original Throwable, even a checked
     * exception, is thrown without being wrapped or declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        //noinspection unchecked
        throw (T) t;
    }

    // The bootstrap method resolves this method by its name "a", so the name must stay.
    private static String a(int index, long keySeed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {

        // Each call's seed is the caller's key XORed with two fixed constants, so the same index
        // decrypted with a different key gives different bytes.
        long seed = keySeed ^ 0x22l ^ 0x0e6ae6bc036d51efl;

        // Cache hit returns immediately, so the cipher lookup and decryption run only on the first
        // request for each index.
        if (decodedCache[index] != null) return decodedCache[index];
        byte[] key; Cipher cipher; SecretKeyFactory factory;
        try {
            cipher = Cipher.getInstance(new String(new byte[]{ }, StandardCharsets.UTF_8));
            factory = SecretKeyFactory.getInstance(new String(new byte[]{ }, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // A failure to obtain the cipher or key factory is replaced by a RuntimeException with
            // its own message; the lookup exception is not kept as the cause.
            throw new RuntimeException(ErrorStrings.reveal("", (byte) 107, 69));
        }
        key = new byte[8];
        key[0] = (byte) (seed >>> 56);
        // Same most-significant-first byte split as in decryptStrings.
        for (int j = 1; j < 8; j++) key[j] = (byte) (seed << (j * 8) >>> 56);
        SecretKey secret = factory.generateSecret(new DESKeySpec(key));
        IvParameterSpec algorithmParams = new IvParameterSpec(new byte[8]);
        cipher.init(Cipher.DECRYPT_MODE, secret, algorithmParams);
        // Base64-decodes the stored entry, decrypts it in one doFinal call, and reads the result
        // as UTF-8; a wrong key or damaged entry surfaces as BadPaddingException or
        // IllegalBlockSizeException through the throws clause.
        String decoded = new String(cipher.doFinal(Base64.getDecoder().decode(cipherTexts[index])), StandardCharsets.UTF_8);
        // Concurrent first calls may each decrypt and write this slot; a reader gets whichever
        // value is stored when it returns.
        decodedCache[index] = decoded;
        return decodedCache[index];
    }

    @Override
    public String toString() {
        // Joins the three numbers with two decoded separators; the first call decrypts them and
        // later calls read them from decodedCache.
        return major + decodeString8(firstSeparatorIndex, firstSeparatorKeyA ^ firstSeparatorKeyB) + minor + decodeString9(secondSeparatorIndex, secondSeparatorKeyA ^ secondSeparatorKeyB) + patch;
    }

    /**
     * Holds the outcome of a one-time link, either a value or the LinkageError that stopped it, so
     * later calls reuse the outcome instead of linking again.
     */
    private static final class Linkage {
        /**
         * Eleven slots: slot 1 holds the method handle from handle0, and slots 0 and 2 to 10 hold
         * the call sites of decodeString0 to decodeString9.
         */
        private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);

        private final Object value;
        private final LinkageError error;

        private Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only stores into an empty slot, and the method then returns whatever the
         * slot holds, so racing threads all end up using the first stored Linkage.
         */
        private static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * A stored error is thrown again on every call, so a failed link fails each later use in
         * the same way and is never retried.
         */
        private Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Turns a reflective failure into the matching LinkageError: a LinkageError cause is
         * returned as is; IllegalAccessException, NoSuchMethodException and NoSuchFieldException
         * map to the Error of the same kind; anything else becomes IncompatibleClassChangeError.
         */
        private static LinkageError failure(ReflectiveOperationException exception) {
            Throwable cause = exception.getCause();
            if (cause instanceof LinkageError) {
                return (LinkageError) cause;
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            // The new error's cause is the exception's own cause when it has one, otherwise the
            // exception itself.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Requires a bootstrap handle with at least two parameters whose first is a Lookup,
         * invokes it with args, and passes the result through an identity handle of the class in
         * args[2], which casts it to that class. Errors pass through unchanged; other throwables
         * are wrapped in BootstrapMethodError.
         */
        private static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Invokes the bootstrap handle with args, where args[2] is the requested MethodType.
         */
        private static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                // A result that is not a CallSite, or whose target type differs from the requested
                // type, throws an exception that the catch below turns into a
                // BootstrapMethodError.
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // This exact-type check is what makes the invokeExact(int, long) calls in the
                // decodeString helpers match their target.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Same unchecked rethrow as the outer rethrow, used to pass target exceptions out of the
         * decode helpers.
         */
        private static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            //noinspection unchecked
            throw (T) t;
        }
    }

    /**
     * Resolves the prefix text: on first use it links slot 0 from handle0 with type1, then calls
     * the target with the index and key. A LinkageError raised while linking, including
     * BootstrapMethodError, is stored so later calls rethrow it.
     */
    private static String decodeString0(int index, long key) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the static types to match type1 exactly: an int and a long in, and
            // a cast to String on the result.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Looks up, once, a static method of this class with type0's signature and caches the handle
     * in slot 1; reflective failures are stored as LinkageErrors through failure().
     */
    private static MethodHandle handle0() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ServerVersion.class, new String(new byte[ ]{ }, StandardCharsets.UTF_8),type0()), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Lookup, String, MethodType returning Object: the shape of a call-site bootstrap method,
     * matching bootstrap's parameter list.
     */
    private static MethodType type0() {
        Class<?>[] parameters = new Class<?>[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * int and long returning String: the type of a, and the exact type every decode call site must
     * have.
     */
    private static MethodType type1() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = int.class;
        parameters[1] = long.class;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking and call pattern as decodeString0, in its own slot 2; supplies the
     * missing-prefix message.
     */
    private static String decodeString1(int index, long key) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 3; supplies the end marker that bounds the version text after the prefix.
     */
    private static String decodeString2(int index, long key) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 4; supplies the separator pattern used to pick the first piece of the bounded version
     * text.
     */
    private static String decodeString3(int index, long key) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 5; supplies the regex that splits the version text into numeric pieces.
     */
    private static String decodeString4(int index, long key) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 6; supplies the opening text of the too-few-pieces message.
     */
    private static String decodeString5(int index, long key) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 7; supplies the text placed before the piece count in that message.
     */
    private static String decodeString6(int index, long key) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 8; supplies the prefix of the invalid-number message.
     */
    private static String decodeString7(int index, long key) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 9; supplies the separator that toString places between major and minor.
     */
    private static String decodeString8(int index, long key) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 10; supplies the separator that toString places between minor and patch.
     */
    private static String decodeString9(int index, long key) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }
}
