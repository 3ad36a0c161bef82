/*
 * Rewrites chat color codes in text. It can swap a marker character before plain or hex codes,
 * strip codes with regular expressions, expand hex codes into per-digit sequences, or upper-case
 * the first visible character. Every pattern, marker, prefix and character set these methods use
 * comes from a string table. The static initializer fills that table, and a(int, long) decrypts
 * each entry on first use, reached through method-handle call sites that are linked once and kept
 * in Linkage.cells. The static block's order matters: index and key fields first, then both string
 * arrays, then the table, and only then the markers and compiled patterns that read it. Callers
 * share only the decrypted-string cache and the linkage cells.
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
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatTextFormatter {
    /**
     * Read as a boolean, where any non-zero value means true, by replaceStandardCodes to choose
     * between codePattern and altCodePattern.
     */
    private static int standardCodeFlag = Integer.reverse(0);
    private static int hexGroup;
    private static int redHighIndex;
    private static int codeReplacementIndex = Integer.reverse(0);
    private static long capitalizeHexCharsKeyB;
    private static int sepAfterRedHigh;
    private static long codePatternKey;
    private static int altHexPatternIndex;
    private static int sectionCharCode;
    private static int ampersandHexOnlyPlainFlag;
    private static long altCodePatternKeyA;
    private static int capitalizeHexMissing;
    private static int hexCharCode;
    private static int greenHighIndex;
    private static int codePatternIndex;
    private static long translateCodeCharsKeyA;
    private static int capitalizeHexEnd;
    private static long hexPrefixKeyA;
    private static long hexPatternKeyA;
    private static int hexReplacementIndex;
    private static int ampersandMarkerIndex;
    private static int ampersandPlainOnlyTo;
    private static int capitalizeUpperOffset;
    private static int translateHexCharsIndex;
    private static int ampersandHexFlag;
    /**
     * Compiled once in the static block from a decrypted table entry and used by replaceCodes when
     * alternate is true.
     */
    private static final Pattern altCodePattern;
    private static int altCodePatternIndex;
    private static long hexReplacementKeyB;
    private static long altHexPatternKey;
    private static int sepAfterRedLow;
    /**
     * Length of encryptedStrings. loadEncryptedTable writes slots 0 through 12, so it must be at
     * least 13.
     */
    private static int encryptedCount;
    private static int translateCodeCharsIndex;
    private static int ampersandHexOnlyFrom;
    private static int capitalizeStart;
    private static int sectionTo;
    private static long ampersandMarkerKeyA;
    private static long translateCodeCharsKeyB;
    private static int blueHighIndex;
    private static int sectionHexFlag;
    private static int ampersandHexOnlyHexFlag;
    private static int capitalizeHexMarker;
    private static long codeReplacementKeyA = Long.reverse(8425842712509601246L);
    private static long translateHexCharsKey;
    /**
     * Length of the decryptedStrings cache. a(int, long) uses the same index in both arrays, so
     * every index passed in must be below this count and below encryptedCount.
     */
    private static int decryptedCount;
    private static int sectionMarkerIndex;
    private static int translateCodeMissing;
    private static int sepAfterBlueHigh;
    private static int capitalizeHexExtra;
    private static final Pattern codePattern;
    private static long ampersandMarkerKeyB;
    /**
     * Base64 ciphertexts written by loadEncryptedTable and read by a(int, long) when a slot is
     * first decrypted.
     */
    private static String[] encryptedStrings;
    private static int sectionFrom;
    private static int translateHexLength;
    private static int sectionPlainFlag;
    private static int ampersandHexOnlyTo;
    private static int hexBufferExtra;
    private static long altCodePatternKeyB;
    private static int translateHexMissing;
    /**
     * Set in the static block by casting hexCharCode to char. Public, so other classes read it
     * after this class has initialized.
     */
    public static final char HEX_CHAR;
    private static int translateNextOffset;
    public static final String SECTION_MARKER;
    private static int ampersandPlainOnlyFrom;
    private static int greenLowIndex;
    private static int hexPrefixIndex;
    private static int ampersandTo;
    public static final String AMPERSAND_MARKER;
    private static long codeReplacementKeyB = Long.reverse(6485183463413514240L);
    private static int capitalizeCodeCharsIndex;
    private static long capitalizeCodeCharsKeyA;
    private static int ampersandPlainFlag;
    private static long capitalizeHexCharsKeyA;
    private static long sectionMarkerKeyB;
    private static int ampersandFrom;
    private static int translateStart;
    private static final Pattern hexPattern;
    private static int capitalizeNextOffset;
    /**
     * Read as a boolean by replaceStandardHexCodes to choose between hexPattern and altHexPattern.
     */
    private static int standardHexFlag = (0 >>> 8 | 0 << ~8 + 1) & ~0;
    private static int sepAfterGreenLow;
    private static long capitalizeCodeCharsKeyB;
    /**
     * Cache of decrypted table entries. A null slot means that entry has not been decrypted yet,
     * and a(int, long) fills it on first request.
     */
    private static String[] decryptedStrings;
    private static int translateHexFirst;
    public static final char AMPERSAND_CHAR;
    private static int capitalizeHexCharsIndex;
    private static int capitalizeCodeMissing;
    private static int hexPatternIndex;
    private static int redLowIndex;
    private static int translateTailReserve;
    private static long sectionMarkerKeyA;
    private static int ampersandCharCode;
    private static int ampersandPlainOnlyPlainFlag;
    private static long hexPrefixKeyB;
    private static long hexReplacementKeyA;
    public static final char SECTION_CHAR;
    private static long hexPatternKeyB;
    private static int ampersandPlainOnlyHexFlag;
    private static int translateHexMarker;
    private static int translateHexLast;
    /**
     * Written once by loadEncryptedTable and then XORed with a fixed constant to build that
     * method's key seed.
     */
    private static long tableSeed;
    private static int blueLowIndex;
    private static int sepAfterGreenHigh;
    private static int capitalizeCodeLength;
    private static final Pattern altHexPattern;
    private static int capitalizeHexFirst;

    static {
        // Each string the class needs is located by an index field and a key. Where two key fields
        // exist, callers XOR them at the call site to form the single long passed to the loader.
        hexReplacementIndex = (16384 >>> 142 | 16384 << -142) & ~0;
        hexReplacementKeyA = Long.reverse(8425842712509601246L);
        hexReplacementKeyB = Long.reverse(6485183463413514240L);
        sectionFrom = 175112192 >>> 212 | 175112192 << -212;
        sectionTo = Integer.reverse(1677721600);
        sectionPlainFlag = 134217728 >>> 27 | 134217728 << ~27 + 1;
        sectionHexFlag = Integer.reverse(Integer.MIN_VALUE);
        ampersandFrom = Integer.reverse(1677721600);
        ampersandTo = (171008 >>> 170 | 171008 << ~170 + 1) & ~0;
        ampersandPlainFlag = Integer.reverse(Integer.MIN_VALUE);
        ampersandHexFlag = Integer.reverse(Integer.MIN_VALUE);
        ampersandPlainOnlyFrom = Integer.reverse(1677721600);
        ampersandPlainOnlyTo = Integer.reverse(-452984832);
        ampersandPlainOnlyPlainFlag = Integer.MIN_VALUE >>> 31 | Integer.MIN_VALUE << ~31 + 1;
        ampersandPlainOnlyHexFlag = (0 >>> 54 | 0 << -54) & ~0;
        ampersandHexOnlyFrom = Integer.reverse(1677721600);
        ampersandHexOnlyTo = -1073741783 >>> 126 | -1073741783 << ~126 + 1;
        ampersandHexOnlyPlainFlag = 0 >>> 86 | 0 << -86;
        ampersandHexOnlyHexFlag = Integer.reverse(Integer.MIN_VALUE);
        hexBufferExtra = (262144 >>> 173 | 262144 << ~173 + 1) & ~0;
        hexGroup = Integer.reverse(Integer.MIN_VALUE);
        hexPrefixIndex = Integer.reverse(1073741824);
        hexPrefixKeyA = Long.reverse(8425842712509601246L);
        hexPrefixKeyB = Long.reverse(6485183463413514240L);
        redHighIndex = (0 >>> 163 | 0 << -163) & ~0;
        sepAfterRedHigh = (2672 >>> 132 | 2672 << -132) & ~0;
        redLowIndex = (33554432 >>> 89 | 33554432 << -89) & ~0;
        sepAfterRedLow = Integer.reverse(-452984832);
        greenHighIndex = Integer.reverse(1073741824);
        sepAfterGreenHigh = (10944512 >>> 144 | 10944512 << -144) & ~0;
        greenLowIndex = (3 >>> 128 | 3 << ~128 + 1) & ~0;
        sepAfterGreenLow = (1879048202 >>> 60 | 1879048202 << -60) & ~0;
        blueHighIndex = (67108864 >>> 152 | 67108864 << ~152 + 1) & ~0;
        sepAfterBlueHigh = (1879048202 >>> 252 | 1879048202 << ~252 + 1) & ~0;
        blueLowIndex = Integer.reverse(-1610612736);
        translateStart = 0 >>> 24 | 0 << -24;
        translateTailReserve = Integer.reverse(Integer.MIN_VALUE);
        translateNextOffset = Integer.reverse(Integer.MIN_VALUE);
        translateHexMarker = 8960 >>> 104 | 8960 << -104;
        translateHexLength = Integer.reverse(-536870912);
        translateHexFirst = (1 >>> 31 | 1 << ~31 + 1) & ~0;
        translateHexLast = Integer.reverse(-536870912);
        translateHexCharsIndex = (402653184 >>> 187 | 402653184 << -187) & ~0;
        translateHexCharsKey = Long.reverse(3381811129854645726L);
        translateHexMissing = Integer.reverse(-1);
        translateCodeCharsIndex = 128 >>> 101 | 128 << -101;
        translateCodeCharsKeyA = Long.reverse(8425842712509601246L);
        translateCodeCharsKeyB = Long.reverse(6485183463413514240L);
        translateCodeMissing = Integer.reverse(-1);
        capitalizeStart = (0 >>> 254 | 0 << ~254 + 1) & ~0;
        capitalizeCodeLength = 32 >>> 100 | 32 << ~100 + 1;
        capitalizeNextOffset = Integer.reverse(Integer.MIN_VALUE);
        capitalizeHexMarker = Integer.reverse(-1006632960);
        capitalizeCodeCharsIndex = 5242880 >>> 116 | 5242880 << -116;
        capitalizeCodeCharsKeyA = Long.reverse(8425842712509601246L);
        capitalizeCodeCharsKeyB = Long.reverse(6485183463413514240L);
        capitalizeCodeMissing = -1 >>> 175 | -1 << -175;
        capitalizeUpperOffset = Integer.reverse(Integer.MIN_VALUE);
        capitalizeHexEnd = 29360128 >>> 182 | 29360128 << ~182 + 1;
        capitalizeHexExtra = 8192 >>> 45 | 8192 << ~45 + 1;
        capitalizeHexFirst = Integer.reverse(Integer.MIN_VALUE);
        capitalizeHexCharsIndex = (402653184 >>> 122 | 402653184 << -122) & ~0;
        capitalizeHexCharsKeyA = Long.reverse(8425842712509601246L);
        capitalizeHexCharsKeyB = Long.reverse(6485183463413514240L);
        capitalizeHexMissing = -1 >>> 7 | -1 << -7;
        decryptedCount = Integer.reverse(-1342177280);
        encryptedCount = (52 >>> 2 | 52 << -2) & ~0;
        sectionCharCode = Integer.reverse(-452984832);
        sectionMarkerIndex = Integer.reverse(-536870912);
        sectionMarkerKeyA = Long.reverse(8425842712509601246L);
        sectionMarkerKeyB = Long.reverse(6485183463413514240L);
        ampersandMarkerIndex = (8 >>> 160 | 8 << -160) & ~0;
        ampersandMarkerKeyA = Long.reverse(8425842712509601246L);
        ampersandMarkerKeyB = Long.reverse(6485183463413514240L);
        ampersandCharCode = (1216 >>> 229 | 1216 << ~229 + 1) & ~0;
        hexCharCode = Integer.reverse(-1006632960);
        codePatternIndex = 603979776 >>> 58 | 603979776 << -58;
        codePatternKey = Long.reverse(3381811129854645726L);
        altCodePatternIndex = Integer.reverse(1342177280);
        altCodePatternKeyA = Long.reverse(8425842712509601246L);
        altCodePatternKeyB = Long.reverse(6485183463413514240L);
        hexPatternIndex = (352 >>> 37 | 352 << ~37 + 1) & ~0;
        hexPatternKeyA = Long.reverse(8425842712509601246L);
        hexPatternKeyB = Long.reverse(6485183463413514240L);
        altHexPatternIndex = (50331648 >>> 214 | 50331648 << ~214 + 1) & ~0;
        altHexPatternKey = Long.reverse(3381811129854645726L);
        // Both arrays must exist before loadEncryptedTable writes into encryptedStrings and before
        // any loader reaches a(int, long). Moving these lines below the marker or pattern lines
        // would fail class initialization.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        loadEncryptedTable();
        // Markers and patterns are built only after the table is filled. A failing decrypt or an
        // invalid regex here throws during class initialization, and the class then cannot be
        // used.
        SECTION_CHAR = (char) sectionCharCode;
        SECTION_MARKER = loadSectionMarker(sectionMarkerIndex, sectionMarkerKeyA ^ sectionMarkerKeyB);
        AMPERSAND_MARKER = loadAmpersandMarker(ampersandMarkerIndex, ampersandMarkerKeyA ^ ampersandMarkerKeyB);
        AMPERSAND_CHAR = (char) ampersandCharCode;
        HEX_CHAR = (char) hexCharCode;
        // Patterns are compiled once and kept in final fields, so later calls reuse them without
        // decrypting again.
        codePattern = Pattern.compile(loadCodePattern(codePatternIndex, codePatternKey));
        altCodePattern = Pattern.compile(loadAltCodePattern(altCodePatternIndex, altCodePatternKeyA ^ altCodePatternKeyB));
        hexPattern = Pattern.compile(loadHexPattern(hexPatternIndex, hexPatternKeyA ^ hexPatternKeyB));
        altHexPattern = Pattern.compile(loadAltHexPattern(altHexPatternIndex, altHexPatternKey));
    }

    // Bootstrap for the string call sites; links them to the decryptor a(int, long).
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Finds a static method by name and descriptor, adapts it with asType to the type the call
        // site asks for, and wraps it in a MutableCallSite. Any failure is rethrown as a
        // RuntimeException whose message includes the requested name and type.
        try {
            return new MutableCallSite(lookup.findStatic(ChatTextFormatter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorStrings.decode("",
                    (byte) 98, 66), ChatTextFormatter.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(LinkErrorStrings.unmask("",
                    (byte) 98, 68) + name + LinkErrorDetailStrings.decode("", (byte) 98, 66)
                    + type.toString(), e);
        }
    }

    /**
     * Uses the default hex pattern choice held in standardHexFlag.
     */
    public static String replaceStandardHexCodes(String text) {
        return replaceHexCodes(text, standardHexFlag != 0);
    }

    /**
     * Plain codes are replaced first and hex codes second. Each replacement works on the output of
     * the one before it.
     */
    public static String replaceAllStandardCodes(String text) {
        return replaceStandardHexCodes(replaceStandardCodes(text));
    }

    // Decrypts and caches the table entry at the given index.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The per-entry key seed mixes the caller's key with two constants. Different keys
        // therefore give different DES keys even for the same index.
        long seed = key ^ 0x5aL ^ 0xd86fb46b10f153b1L;
        // Only the first request for an index decrypts. Every later request returns the cached
        // string without touching the cipher.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failure to obtain the cipher or key factory becomes an unchecked
                // RuntimeException, so checked lookup exceptions never reach callers.
                throw new RuntimeException(CipherErrorStrings.unscramble("",
                        (byte) 56, 69));
            }
            // The seed is split big-endian into the 8 key bytes: byte 0 takes the top 8 bits, and
            // byte i takes the top 8 bits after a left shift of i*8. For example, seed
            // 0x0102030405060708 gives bytes 01, 02, 03, 04, 05, 06, 07, 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (seed << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64-decoded, decrypted, and read as UTF-8 before it is
            // cached.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * Uses the ampersand settings for plain codes only: the ampersandPlainOnly from, to and flag
     * fields.
     */
    public static String translateAmpersandPlainCodes(String text) {
        return translateCodes(text, (char) ampersandPlainOnlyFrom, (char) ampersandPlainOnlyTo, ampersandPlainOnlyPlainFlag != 0, ampersandPlainOnlyHexFlag != 0);
    }

    /**
     * Fills encryptedStrings from the string helper classes. It must run before any loader asks
     * a(int, long) for an entry.
     */
    private static void loadEncryptedTable() {
        try {
            tableSeed = 8911302223315171118L;
            // The cipher is built here from the same byte-splitting scheme as a(int, long), with
            // tableSeed as the seed.
            long seed = tableSeed ^ 0xd86fb46b10f153b1L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (seed << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With count set to 1, the loop runs only step 0. Only the case 0 assignments, slots 0
            // through 12, ever reach encryptedStrings.
            int count = 1;
            for (int step = 0; step < count; step++) {
                switch (step) {
                    case 0:
                        encryptedStrings[0] = AnchorStrings.decode("",
                                (byte) 37, 66);
                        encryptedStrings[1] = BeaconStrings.unscramble("",
                                (byte) 37, 69);
                        encryptedStrings[2] = CedarStrings.decode("",
                                (byte) 37, 66);
                        encryptedStrings[3] = DuneStrings.restore("",
                                (byte) 37, 70);
                        encryptedStrings[4] = EmberStrings.decipher("",
                                (byte) 37, 67);
                        encryptedStrings[5] = FjordStrings.reveal("",
                                (byte) 37, 65);
                        encryptedStrings[6] = GroveStrings.decipher("",
                                (byte) 37, 67);
                        encryptedStrings[7] = HarborStrings.unmask("",
                                (byte) 37, 68);
                        encryptedStrings[8] = CipherErrorStrings.decipher("",
                                (byte) 37, 67);
                        encryptedStrings[9] = IsletStrings.reveal("",
                                (byte) 37, 65);
                        encryptedStrings[10] = JadeStrings.reveal("",
                                (byte) 37, 65);
                        encryptedStrings[11] = CedarStrings.unscramble("",
                                (byte) 37, 69);
                        encryptedStrings[12] = DescriptorStrings.unmask("",
                                (byte) 37, 68);
                        break;
                    case 1:
                        encryptedStrings[0] = CipherErrorStrings.decipher("",
                                (byte) 37, 67);
                        encryptedStrings[1] = GroveStrings.restore("",
                                (byte) 37, 70);
                        encryptedStrings[2] = CipherErrorStrings.decode("",
                                (byte) 37, 66);
                        encryptedStrings[3] = KestrelStrings.decipher("",
                                (byte) 37, 67);
                        encryptedStrings[4] = LagoonStrings.decipher("",
                                (byte) 37, 67);
                        encryptedStrings[5] = MesaStrings.reveal("",
                                (byte) 37, 65);
                        encryptedStrings[6] = CipherErrorStrings.unscramble("",
                                (byte) 37, 69);
                        encryptedStrings[7] = BeaconStrings.unmask("",
                                (byte) 37, 68);
                        encryptedStrings[8] = NimbusStrings.reveal("",
                                (byte) 37, 65);
                        encryptedStrings[9] = OasisStrings.unmask("",
                                (byte) 37, 68);
                        encryptedStrings[10] = CipherErrorStrings.decipher("",
                                (byte) 37, 67);
                        encryptedStrings[11] = DescriptorStrings.reveal("",
                                (byte) 37, 65);
                        encryptedStrings[12] = PineStrings.reveal("",
                                (byte) 37, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = QuarryStrings.decipher("",
                                (byte) 37, 67);
                        break;
                    case 4:
                        encryptedStrings[0] = LagoonStrings.reveal("",
                                (byte) 37, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Returns null or empty input unchanged. Otherwise each match of the chosen hex pattern is
     * rewritten with the decrypted prefix followed by the six captured digits.
     */
    public static String translateHexCodes(String text, boolean alternate) {
        if (text != null && !text.isEmpty()) {
            Matcher matcher = (alternate ? altHexPattern : hexPattern).matcher(text);
            // The buffer starts at the input length plus hexBufferExtra, because every match grows
            // the text.
            StringBuffer buffer = new StringBuffer(text.length() + hexBufferExtra);
            while (matcher.find()) {
                // Lower-cases with Locale.ROOT so the output does not depend on the default
                // locale. The red, green and blue index fields pick the characters out of this
                // group.
                String hex = matcher.group(hexGroup).toLowerCase(Locale.ROOT);
                // Each hex digit is written out followed by a separator character.
                matcher.appendReplacement(buffer,
                        loadHexPrefix(hexPrefixIndex, hexPrefixKeyA ^ hexPrefixKeyB) + hex.charAt(redHighIndex) + (char) sepAfterRedHigh + hex.charAt(redLowIndex) + (char) sepAfterRedLow + hex.charAt(greenHighIndex)
                        + (char) sepAfterGreenHigh + hex.charAt(greenLowIndex) + (char) sepAfterGreenLow + hex.charAt(blueHighIndex) + (char) sepAfterBlueHigh + hex.charAt(blueLowIndex));
            }
            // appendTail copies everything after the last match. Without it, the text after the
            // final hex code would be lost.
            return matcher.appendTail(buffer).toString();
        }
        return text;
    }

    /**
     * Uses the ampersand settings for hex codes only: the ampersandHexOnly from, to and flag
     * fields.
     */
    public static String translateAmpersandHexCodes(String text) {
        return translateCodes(text, (char) ampersandHexOnlyFrom, (char) ampersandHexOnlyTo, ampersandHexOnlyPlainFlag != 0, ampersandHexOnlyHexFlag != 0);
    }

    /**
     * Null or empty text is returned as it is. Otherwise every match of the chosen pattern is
     * replaced with one decrypted replacement string. replaceAll reads '$' and '\' in that string
     * as group references and escapes.
     */
    public static String replaceHexCodes(String text, boolean alternate) {
        return text != null && !text.isEmpty() ? (alternate ? altHexPattern : hexPattern).matcher(text).replaceAll(loadHexReplacement(hexReplacementIndex, hexReplacementKeyA ^ hexReplacementKeyB)) : text;
    }

    /**
     * Uses the general ampersand settings. Whether plain codes, hex codes or both are translated
     * depends on ampersandPlainFlag and ampersandHexFlag.
     */
    public static String translateAmpersandCodes(String text) {
        return translateCodes(text, (char) ampersandFrom, (char) ampersandTo, ampersandPlainFlag != 0, ampersandHexFlag != 0);
    }

    /**
     * Plain codes are stripped before hex codes, and the same alternate flag picks the pattern for
     * both passes.
     */
    public static String replaceAllCodes(String text, boolean alternate) {
        return replaceHexCodes(replaceCodes(text, alternate), alternate);
    }

    // Upper-cases the first visible character, skipping spaces and color codes.
    public static String capitalize(String text) {
        // Works on a copy of the characters, so the input string is never changed. Null or empty
        // input is returned unchanged.
        if (text != null && !text.isEmpty()) {
            char[] chars = text.toCharArray();
            // The loop is labelled so that a case can stop the whole scan right after upper-casing
            // a single character.
            scan: for (int index = capitalizeStart; index < chars.length; index++) {
                switch (chars[index]) {
                    // Spaces are passed over and the scan moves to the next character.
                    case ' ':
                        break;
                    case '#':
                        {
                            // If fewer characters remain than capitalizeHexEnd requires, the break
                            // leaves only the switch. The '#' is then passed over and the next
                            // character is examined normally.
                            int end = index + capitalizeHexEnd;
                            if (chars.length < end) {
                                break;
                            }
                            // The first character in the hex range that is not in the decrypted
                            // hex set is upper-cased, and the scan ends there.
                            for (int pos = index + capitalizeHexFirst; pos < end; pos++) {
                                char digit = chars[pos];
                                if (loadCapitalizeHexChars(capitalizeHexCharsIndex, capitalizeHexCharsKeyA ^ capitalizeHexCharsKeyB).indexOf(digit) == capitalizeHexMissing) {
                                    chars[pos] = Character.toUpperCase(chars[pos]);
                                    break scan;
                                }
                            }
                            // When every character in the range is valid, index moves ahead by 6
                            // and the loop adds 1. The scan resumes 7 characters after the '#',
                            // past the whole hex code.
                            index += 6;
                            break;
                        }
                    case '&':
                    case '\u00a7':
                        {
                            // A marker too close to the end is skipped without upper-casing
                            // anything.
                            if (chars.length < index + capitalizeCodeLength) {
                                break;
                            }
                            char code = chars[index + capitalizeNextOffset];
                            // A marker followed by the hex marker is not upper-cased here. The
                            // scan moves on by one, and the following characters are examined on
                            // their own.
                            if (code == capitalizeHexMarker) {
                                break;
                            }
                            // A known code character is skipped together with its marker: index++
                            // here plus the loop's own increment move past both.
                            if (loadCapitalizeCodeChars(capitalizeCodeCharsIndex, capitalizeCodeCharsKeyA ^ capitalizeCodeCharsKeyB).indexOf(code) > capitalizeCodeMissing) {
                                index++;
                                break;
                            }
                            // The character after a marker that is not a code is treated as the
                            // first visible character and upper-cased.
                            chars[index + capitalizeUpperOffset] = Character.toUpperCase(code);
                            break scan;
                        }
                    default:
                        // Any other character is the first visible one, so it is upper-cased and
                        // scanning stops.
                        chars[index] = Character.toUpperCase(chars[index]);
                        break scan;
                }
            }
            return new String(chars);
        }
        return text;
    }

    /**
     * Uses the section-sign settings: sectionFrom, sectionTo and their two flags.
     */
    public static String translateSectionCodes(String text) {
        return translateCodes(text, (char) sectionFrom, (char) sectionTo, sectionPlainFlag != 0, sectionHexFlag != 0);
    }

    public static String replaceStandardCodes(String text) {
        // Uses the default plain-pattern choice held in standardCodeFlag.
        return replaceCodes(text, standardCodeFlag != 0);
    }

    /**
     * Replaces the from character with to wherever it starts a valid code, leaving all other
     * characters untouched. Null or empty input is returned unchanged.
     */
    private static String translateCodes(String text, char from, char to, boolean plainCodes, boolean hexCodes) {
        if (text != null && !text.isEmpty()) {
            char[] chars = text.toCharArray();
            // The loop stops translateTailReserve characters before the end, so that reading index
            // + translateNextOffset stays inside the array.
            scan: for (int index = translateStart; index < chars.length - translateTailReserve; index++) {
                if (chars[index] == from) {
                    char next = chars[index + translateNextOffset];
                    // The hex branch is taken only when hex codes are enabled, the next character
                    // is the hex marker, and the array is longer than index + translateHexLength.
                    if (hexCodes && next == translateHexMarker && chars.length > index + translateHexLength) {
                        for (int pos = index + translateHexFirst; pos <= index + translateHexLast; pos++) {
                            char digit = chars[pos];
                            // One invalid digit abandons this marker completely. continue scan
                            // skips the plain-code check for this index as well.
                            if (loadTranslateHexChars(translateHexCharsIndex, translateHexCharsKey).indexOf(digit) == translateHexMissing) {
                                continue scan;
                            }
                        }
                        chars[index] = to;
                        // index += 7 plus the loop increment move 8 characters ahead, past the
                        // marker and the whole hex code.
                        index += 7;
                        continue;
                    }
                    // For a plain code, the marker becomes to and the code character is
                    // lower-cased and skipped. For example, with from X and to Y, the text "XAhi"
                    // becomes "Yahi" when 'A' is in the code set.
                    if (plainCodes && loadTranslateCodeChars(translateCodeCharsIndex, translateCodeCharsKeyA ^ translateCodeCharsKeyB).indexOf(next) > translateCodeMissing) {
                        chars[index] = to;
                        index++;
                        chars[index] = Character.toLowerCase(chars[index]);
                    }
                }
            }
            return new String(chars);
        }
        return text;
    }

    /**
     * Null or empty text is returned unchanged. Otherwise every match of the chosen plain-code
     * pattern is replaced with the decrypted replacement string.
     */
    public static String replaceCodes(String text, boolean alternate) {
        return text != null && !text.isEmpty() ? (alternate ? altCodePattern : codePattern).matcher(text).replaceAll(loadCodeReplacement(codeReplacementIndex, codeReplacementKeyA ^ codeReplacementKeyB)) : text;
    }

    /**
     * The unchecked cast is erased, so the original throwable is thrown without wrapping. The
     * RuntimeException return type lets callers write "throw sneakyThrow(...)" so the compiler
     * sees that the path ends.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 holds this loader's call site, linked on first use through bootstrapHandle. A link
     * failure is stored, so every later call rethrows the same LinkageError.
     */
    private static String loadSectionMarker(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact static type (int, long) returning String, which is why
            // the result is cast straight to String and the arguments are passed without
            // conversion.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Linkage.pass rethrows whatever the target threw, unchanged and unwrapped.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap method handle that all fourteen loaders share. A reflective
     * failure is turned into a matching LinkageError before it is stored.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(ChatTextFormatter.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the parameter list of bootstrap: a Lookup, a name and a MethodType, returning
     * Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Each loader's call site has this type. Linkage.site rejects any bootstrap result whose
     * target type differs from it.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2. This loader is used once, in the static block, for AMPERSAND_MARKER.
     */
    private static String loadAmpersandMarker(int index, long key) {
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
     * Cell 3. This loader supplies the regex source that the static block compiles into
     * codePattern.
     */
    private static String loadCodePattern(int index, long key) {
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
     * Cell 4. This loader supplies the source for altCodePattern.
     */
    private static String loadAltCodePattern(int index, long key) {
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
     * Cell 5. This loader supplies the source for hexPattern.
     */
    private static String loadHexPattern(int index, long key) {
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
     * Cell 6. This loader supplies the source for altHexPattern.
     */
    private static String loadAltHexPattern(int index, long key) {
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
     * Cell 7. translateHexCodes calls this loader for every match, but after the first decrypt it
     * only reads the cached string.
     */
    private static String loadHexPrefix(int index, long key) {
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
     * Cell 8. This loader supplies the replacement string for replaceHexCodes.
     */
    private static String loadHexReplacement(int index, long key) {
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
     * Cell 9. This loader supplies the set of characters that capitalize accepts inside a hex
     * code.
     */
    private static String loadCapitalizeHexChars(int index, long key) {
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
     * Cell 10. This loader supplies the set of code characters that capitalize skips after a
     * marker.
     */
    private static String loadCapitalizeCodeChars(int index, long key) {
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
     * Cell 11. This loader supplies the set of hex digits that translateCodes accepts.
     */
    private static String loadTranslateHexChars(int index, long key) {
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
     * Cell 12. This loader supplies the set of plain code characters that translateCodes accepts.
     */
    private static String loadTranslateCodeChars(int index, long key) {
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
     * Cell 13. This loader supplies the replacement string for replaceCodes.
     */
    private static String loadCodeReplacement(int index, long key) {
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

    // Lazily resolved call sites and handles, one cell each; a linkage failure is kept and rethrown.
    private static final class Linkage {
        /**
         * Fourteen slots, matching cells 0 through 13 used above. A null slot means that cell has
         * not been linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores an entry only if the slot is still empty. If two threads link the
         * same cell at once, both return the entry that was stored first.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is rethrown on every access, so a failed link fails the same way each
         * time instead of being retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with the lookup, name and type. The result must be a CallSite whose
         * target type equals arguments[2]. Errors pass through as they are, and any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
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

        /**
         * Requires a bootstrap that takes at least two parameters, the first being a Lookup. The
         * result is passed through an identity handle for the class in arguments[2], which checks
         * it against that class.
         */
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
         * Returns an existing LinkageError cause directly. Otherwise it maps the reflective
         * exception to the matching LinkageError: access, method and field failures get their own
         * types, and anything else becomes IncompatibleClassChangeError. The original cause is
         * kept.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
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

        /**
         * Like sneakyThrow: it rethrows the given throwable unchanged, and callers write "throw
         * Linkage.pass(...)".
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
