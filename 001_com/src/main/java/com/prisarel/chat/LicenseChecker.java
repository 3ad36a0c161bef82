/*
 * Static setup builds a table of ints, reads delimited arguments from this class's own source file
 * name, decrypts them into a string table, and derives a class name and the secretKey, configPath
 * and licenseKey defaults from those tables. Both decryptors hash a seed number followed by a key
 * seed into a cipher key, Base64-decode the data, and decrypt it. One first strips a numeric
 * offset prefix and a digit suffix. The other first XORs each character with its index, the seed
 * and the caller's class-name hash. getVersion calls a no-argument static method by reflection on
 * the derived class, and isLoaded and isVersionSupported judge that result. initialize runs after
 * static setup: it ensures a stored id in a FileStorage, then rebuilds licenseKey, lastCheckTime
 * and loaded.
 */
package com.prisarel.chat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

public class LicenseChecker {

    /**
     * Set only by initialize, from the settings file.
     */
    public static boolean loaded;
    public static boolean enabled;
    public static boolean debug;
    /**
     * Assembled once in the static block from the char table; getVersion passes it to
     * Class.forName as a fully qualified class name.
     */
    public static final String alphabetKey;
    /**
     * Inclusive lower bound for isAtLeastMinVersion: 1.7 passes, 1.69 fails.
     */
    public static final double MIN_VERSION = 1.7;
    public static String secretKey;
    public static String configPath;
    /**
     * Starts as a decrypted default; initialize overwrites it with a value built from the stored
     * id.
     */
    public static String licenseKey;
    /**
     * Wall-clock milliseconds recorded at the end of initialize.
     */
    public static long lastCheckTime;
    /**
     * Every other static step indexes through this table, so it must be filled before anything
     * else reads it.
     */
    private static int[] intConstants;
    private static int targetLength;
    /**
     * Entries stay null where decryption failed, because both decryptors return null on any
     * exception.
     */
    private static String[] stringConstants;
    /**
     * Holds the split file-name pieces only until initDecryptedStrings consumes them and clears
     * the field.
     */
    private static String[] encodedArgs;

    static {
        // Order matters: loadEncodedArgs indexes with intConstants, and initDecryptedStrings reads
        // encodedArgs. Any other order throws NullPointerException, which surfaces as
        // ExceptionInInitializerError.
        initConstants();
        loadEncodedArgs();
        initDecryptedStrings();
        targetLength = intConstants[4];
        // Characters are placed out of positional order, and several slots reuse one source entry,
        // e.g. intConstants[12] at four positions.
        char[] chars = new char[intConstants[11]];
        chars[intConstants[0]] = (char) intConstants[12];
        chars[intConstants[1]] = (char) intConstants[13];
        chars[intConstants[2]] = (char) intConstants[14];
        chars[intConstants[4]] = (char) intConstants[15];
        chars[intConstants[5]] = (char) intConstants[16];
        chars[intConstants[6]] = (char) intConstants[17];
        chars[intConstants[7]] = (char) intConstants[12];
        chars[intConstants[8]] = (char) intConstants[18];
        chars[intConstants[19]] = (char) intConstants[20];
        chars[intConstants[21]] = (char) intConstants[12];
        chars[intConstants[9]] = (char) intConstants[15];
        chars[intConstants[22]] = (char) intConstants[16];
        chars[intConstants[23]] = (char) intConstants[12];
        chars[intConstants[24]] = (char) intConstants[13];
        chars[intConstants[25]] = (char) intConstants[26];
        chars[intConstants[27]] = (char) intConstants[28];
        chars[intConstants[29]] = (char) intConstants[15];
        chars[intConstants[30]] = (char) intConstants[31];
        chars[intConstants[32]] = (char) intConstants[13];
        chars[intConstants[33]] = (char) intConstants[26];
        chars[intConstants[34]] = (char) intConstants[28];
        chars[intConstants[35]] = (char) intConstants[36];
        chars[intConstants[37]] = (char) intConstants[17];
        chars[intConstants[38]] = (char) intConstants[39];
        chars[intConstants[40]] = (char) intConstants[41];
        alphabetKey = new String(chars);
        // These read indices filled by initDecryptedStrings, so a failed decryption there leaves
        // the matching field null.
        secretKey = stringConstants[intConstants[19]];
        configPath = stringConstants[intConstants[21]];
        licenseKey = stringConstants[intConstants[9]];
    }

    /**
     * Returns null instead of throwing when the input is malformed or the key is wrong.
     */
    public static String decryptWithKey(String data, String aesKeySeed, long randomSeed) {
        try {
            byte[] keyBytes = new byte[intConstants[19]];
            Charset charset = StandardCharsets.UTF_8;
            keyBytes[intConstants[6]] = (byte) intConstants[17];
            keyBytes[intConstants[4]] = (byte) intConstants[42];
            byte[] secondData = new byte[intConstants[4]];
            keyBytes[intConstants[5]] = (byte) intConstants[43];
            secondData[intConstants[1]] = (byte) intConstants[44];
            secondData[intConstants[2]] = (byte) intConstants[45];
            keyBytes[intConstants[7]] = (byte) intConstants[41];
            keyBytes[intConstants[8]] = (byte) intConstants[46];
            new String(secondData, charset);
            secondData[intConstants[0]] = (byte) intConstants[47];
            String s = new String(secondData, charset);
            keyBytes[intConstants[1]] = (byte) intConstants[48];
            keyBytes[intConstants[0]] = (byte) intConstants[49];
            keyBytes[intConstants[2]] = (byte) intConstants[13];
            String algorithm = new String(keyBytes, charset);
            MessageDigest digest = MessageDigest.getInstance(s);
            // The digest input is the decimal seed followed by the key seed; seed -5 with key seed
            // "ab" hashes the text "-5ab".
            byte[] aesKeyHash = digest.digest(String.valueOf(new StringBuilder().append(randomSeed).append(aesKeySeed)).getBytes(charset));
            // The whole digest becomes the key, unlike decryptWithCallerKey, which cuts it to a
            // fixed byte count. So the digest length must be a key size the cipher accepts.
            SecretKeySpec secretKey = new SecretKeySpec(aesKeyHash, algorithm);
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(intConstants[2], secretKey);
            String strippedBase64 = data;
            int minLength = data.length();
            char[] digits = new char[intConstants[2]];
            digits[intConstants[0]] = (char) intConstants[50];
            digits[intConstants[1]] = (char) intConstants[51];
            String digitString = new String(digits);
            int charOffset = intConstants[52];
            // A marker in the first character selects a two-digit offset suffix
            int markerFlag;
            // An index outside the string throws StringIndexOutOfBoundsException, which the catch
            // turns into a null result.
            if (strippedBase64.charAt(minLength + minLength * intConstants[53])
                    == (char) (intConstants[54] / (Integer.parseInt(digitString) + intConstants[1]) * intConstants[9]
                    + intConstants[21]) + charOffset) {
                markerFlag = intConstants[1];
                "".length();
                if ((0x18 ^ 0x1c) < 0) {
                    return null;
                }
            } else {
                markerFlag = intConstants[0];
            }
            int marked = markerFlag;
            // The marker picks the wider suffix; otherwise the suffix is one digit shorter.
            int wideSuffix = intConstants[2];
            int narrowSuffix = wideSuffix - intConstants[1];
            String source = strippedBase64;
            int sourceLength = strippedBase64.length();
            int suffixLengthDigits;
            if (marked != 0) {
                suffixLengthDigits = wideSuffix;
                "".length();
                if (LegacyStringDecoder6.decodeExtended("\u03d5", (byte) 40, 69).length()
                        == StringShiftDecoder.decodeShiftCompact("\u009f\u00a0\u00a1", (byte) 40, 67).length()) {
                    return null;
                }
            } else {
                suffixLengthDigits = narrowSuffix;
            }
            // The trailing digits hold the start offset of the payload
            String baseNumber = source.substring(sourceLength - suffixLengthDigits);
            // A non-digit suffix makes parseInt throw NumberFormatException, which is caught and
            // yields null.
            int actualStartIndex = Integer.parseInt(baseNumber);
            double unusedFactor = 25.6737373474;
            // Everything before the parsed offset is dropped, but the digit suffix is still at the
            // end and is removed below.
            strippedBase64 = strippedBase64.substring(actualStartIndex);
            data.length();
            String trimmed = strippedBase64;
            int startIndex = intConstants[1];
            int suffixIndex = strippedBase64.length();
            int endTrim;
            if (marked != 0) {
                endTrim = wideSuffix;
                "".length();
                if (StringShiftDecoder.decodeShiftBasic("\u009f", (byte) 40, 65).length() <= 0) {
                    return null;
                }
            } else {
                endTrim = narrowSuffix;
            }
            // Cuts from intConstants[1] up to the suffix, so leading characters and the trailing
            // digits are both excluded from the Base64 text. For example, with a two-digit suffix
            // "05", the first five characters go at the earlier substring, and the last two here.
            byte[] finalDataBytes = trimmed.substring(startIndex, suffixIndex - endTrim).getBytes(charset);
            java.util.Base64.Decoder decoder = Base64.getDecoder();
            // doFinal throws on bad padding or a wrong key; the catch below turns that into null.
            byte[] decryptedData = cipher.doFinal(decoder.decode(finalDataBytes));
            return new String(decryptedData, charset);
        } catch (Exception e) {
            // Failures are printed and swallowed, so callers such as initDecryptedStrings store
            // null rather than abort.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True when getVersion did not return its -1.0 sentinel. A target that really reports -1.0
     * also counts as not loaded.
     */
    public static boolean isLoaded() {
        int loadedFlag;
        double version = getVersion();
        // compareDoubles tests exact equality here, so only the exact sentinel value reads as
        // missing.
        if (LicenseChecker.compareDoubles(version, -1.0) != 0) {
            loadedFlag = intConstants[1];
            "".length();
            if (LegacyStringDecoder6.decodeExtended("\u03d5\u03d6", (byte) 89, 69).length() > (0x1e ^ 0x1a)) {
                return ((0x2e ^ 0x6a) & ~(0xce ^ 0x8a) & 1) != 0;
            }
        } else {
            loadedFlag = intConstants[0];
        }
        return (loadedFlag & 1) != 0;
    }

    // This method initializes the integer constants array
    private static void initConstants() {
        // Indices 0 to 56 are all assigned below; some entries come from the lengths of strings
        // returned by other classes, so those entries depend on that code.
        intConstants = new int[57];
        intConstants[0] = (0x7b ^ 0x32) & ~(0xe4 ^ 0xad);
        intConstants[1] = StringDecoder15.decodeHigh("\u04dc", (byte) 49, 70).length();
        intConstants[2] = StringDecoder18.unshiftCharsAlt127("\u009f\u00a0", (byte) 49, 65).length();
        intConstants[3] = 0x1d ^ 0x60 ^ (0xfe ^ 0xc3);
        intConstants[4] = StringDecoder7.decodeNarrow("\u03d5\u03d6\u03d7", (byte) 49, 68).length();
        intConstants[5] = 0x4b ^ 0x77 ^ (0x3f ^ 7);
        intConstants[6] = 0x8b ^ 0x8e;
        intConstants[7] = 0x11 ^ 0x17;
        intConstants[8] = 0xb ^ 0xc;
        intConstants[9] = 0xa4 ^ 0xae;
        intConstants[10] = 16 + 128 - 17 + 43 ^ 90 + 98 - 162 + 118;
        intConstants[11] = 0x1e ^ 7;
        intConstants[12] = 0x57 ^ 0x34;
        intConstants[13] = 77 + 176 - 208 + 151 ^ 169 + 123 - 191 + 70;
        intConstants[14] = 229 + 182 - 323 + 164 ^ 121 + 51 - 42 + 15;
        intConstants[15] = 0xfe ^ 0x96 ^ (0xdf ^ 0x99);
        intConstants[16] = 0xac ^ 0xc2;
        intConstants[17] = 0x35 ^ 0x43 ^ (0xa4 ^ 0xbb);
        intConstants[18] = 0x39 ^ 0x75 ^ (0x67 ^ 0x40);
        intConstants[19] = 0x50 ^ 4 ^ (0xfa ^ 0xa6);
        intConstants[20] = 0x36 ^ 0x43;
        intConstants[21] = 0xe ^ 0x63 ^ (0xa ^ 0x6e);
        intConstants[22] = 0x7f ^ 0x56 ^ (0xe1 ^ 0xc3);
        intConstants[23] = 105 + 11 - 9 + 41 ^ 107 + 120 - 199 + 124;
        intConstants[24] = 0xaf ^ 0xa2;
        intConstants[25] = 4 ^ 0xa;
        intConstants[26] = 0x24 ^ 0x69 ^ (0x8d ^ 0xb2);
        intConstants[27] = 0xf ^ 0;
        intConstants[28] = 174 + 61 - 146 + 151 ^ 109 + 35 - 42 + 47;
        intConstants[29] = 17 + 64 - 10 + 64 ^ 25 + 44 - -41 + 41;
        intConstants[30] = 0xd3 ^ 0xc2;
        intConstants[31] = 0x1d ^ 0x5e;
        intConstants[32] = 0xa2 ^ 0xba ^ (0x1f ^ 0x15);
        intConstants[33] = 0x99 ^ 0xbb ^ (0x88 ^ 0xb9);
        intConstants[34] = 0x21 ^ 0x3d ^ (0x2c ^ 0x24);
        intConstants[35] = 80 + 103 - 63 + 46 ^ 120 + 28 - 8 + 39;
        intConstants[36] = 198 + 185 - 303 + 154 ^ 92 + 154 - 107 + 27;
        intConstants[37] = 0x1a ^ 0xc;
        intConstants[38] = 0xd3 ^ 0x97 ^ (0x3b ^ 0x68);
        intConstants[39] = 160 + 185 - 203 + 54 ^ 110 + 101 - 147 + 102;
        intConstants[40] = 0x15 ^ 0x6d ^ (0xe2 ^ 0x82);
        intConstants[41] = 0xa8 ^ 0xc3 ^ (0x77 ^ 0x6f);
        intConstants[42] = 0x7e ^ 9;
        intConstants[43] = 0xd4 ^ 0xb4 ^ (0xc0 ^ 0xc6);
        intConstants[44] = 0x23 ^ 0x67;
        intConstants[45] = 54 + 26 - 39 + 94 ^ 152 + 39 - 70 + 57;
        intConstants[46] = 0x13 ^ 0x7b;
        intConstants[47] = 120 + 99 - 65 + 87 ^ 23 + 92 - 51 + 124;
        intConstants[48] = 0xaa ^ 0xc6;
        intConstants[49] = 0x86 ^ 0xc4;
        intConstants[50] = 0xde ^ 0xa8 ^ (8 ^ 0x4c);
        intConstants[51] = 0xc ^ 0x35;
        intConstants[52] = 72 + 28 - 25 + 63 ^ 30 + 134 - 44 + 69;
        intConstants[53] = -StringShiftDecoder.decodeShiftMinus1212Alt("\u04dc", (byte) 49, 70).length();
        intConstants[54] = 0x8e ^ 0x9a ^ (0x7e ^ 0x56);
        intConstants[55] = 221 + 104 - 135 + 44 ^ 123 + 177 - 231 + 116;
        intConstants[56] = LegacyStringDecoder6.decodeShift127("\u009f\u00a0", (byte) 49, 67).length() ^ (0xd5 ^ 0x92);
    }

    // The encoded arguments are read from this class's source file name
    private static void loadEncodedArgs() {
        // Uses the source file name recorded in the stack frame. When classes are built without
        // source-file info, getFileName returns null and indexOf throws, which fails class
        // initialization.
        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        String fileName = stackTrace[intConstants[0]].getFileName();
        // Arguments lie after the first occurrence of one marker and before the last occurrence of
        // another; if the end marker comes first, substring throws.
        int startIndex = fileName.indexOf(LegacyChatStringDecoder.decodeShift127Alt("\u0163", (byte) 30, 65));
        startIndex = startIndex + intConstants[1];
        int endIndex = fileName.lastIndexOf(StringShiftDecoder2.decodeOffset127("\u017b", (byte) 30, 65));
        String argsString = fileName.substring(startIndex, endIndex);
        String regexDelimiter = CharStringDecoder.decode("\u0175", (byte) 30, 65);
        // String.split takes a regular expression, so the delimiter is read as a regex, and
        // trailing empty pieces are dropped.
        encodedArgs = argsString.split(regexDelimiter);
    }

    /**
     * NaN on either side makes both tests false, so the result is -1 (for example,
     * compareDoubles(NaN, 1.0) is -1).
     */
    static int compareDoubles(double first, double second) {
        return first > second ? 1 : (first == second ? 0 : -1);
    }

    private static void initDecryptedStrings() {
        // Eleven slots are filled from consecutive pairs of encoded arguments (data, then key
        // seed), each pair with its own fixed seed.
        stringConstants = new String[intConstants[22]];
        stringConstants[intConstants[0]] = decryptWithKey(encodedArgs[intConstants[0]], encodedArgs[intConstants[1]], 8950227951970897883L);
        stringConstants[intConstants[1]] = decryptWithKey(encodedArgs[intConstants[2]], encodedArgs[intConstants[4]], -1818236599876403735L);
        // decryptWithCallerKey mixes in the class of the stack frame it inspects, so moving these
        // calls into another class would change that seed.
        stringConstants[intConstants[2]] = decryptWithCallerKey(encodedArgs[intConstants[5]], encodedArgs[intConstants[6]], -8333014647817440403L);
        stringConstants[intConstants[4]] = decryptWithCallerKey(encodedArgs[intConstants[7]], encodedArgs[intConstants[8]], 1337529121966801081L);
        stringConstants[intConstants[5]] = decryptWithKey(encodedArgs[intConstants[19]], encodedArgs[intConstants[21]], -5764241748624215206L);
        stringConstants[intConstants[6]] = decryptWithCallerKey(encodedArgs[intConstants[9]], encodedArgs[intConstants[22]], -5386084442729669434L);
        stringConstants[intConstants[7]] = decryptWithCallerKey(encodedArgs[intConstants[23]], encodedArgs[intConstants[24]], 5916237366175746821L);
        stringConstants[intConstants[8]] = decryptWithCallerKey(encodedArgs[intConstants[25]], encodedArgs[intConstants[27]], -2531971749278708289L);
        stringConstants[intConstants[19]] = decryptWithCallerKey(encodedArgs[intConstants[29]], encodedArgs[intConstants[30]], -553395105751630663L);
        stringConstants[intConstants[21]] = decryptWithKey(encodedArgs[intConstants[32]], encodedArgs[intConstants[33]], -1349883348543887088L);
        stringConstants[intConstants[9]] = decryptWithKey(encodedArgs[intConstants[34]], encodedArgs[intConstants[35]], 166330104778926735L);
        // Released after use; nothing later in the class may read encodedArgs.
        encodedArgs = null;
    }

    /**
     * A missing target class yields -1.0, which fails the minimum-version check.
     */
    public static boolean isVersionSupported() {
        double version = getVersion();
        return isAtLeastMinVersion(version);
    }

    public static String decryptWithCallerKey(String data, String keySeed, long randomSeed) {
        try {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[intConstants[2]];
            caller.getLineNumber();
            String className = caller.getClassName();
            // combinedSeed keeps the original seed for the key digest; only the character XOR
            // below uses the mixed seed.
            long combinedSeed = randomSeed;
            long baseSeed = randomSeed;
            int dataLengthModulo = data.length() % intConstants[6];
            String finalClassName;
            if (className != null) {
                finalClassName = className;
                "".length();
                if (((0xea ^ 0xb3) & ~(0xd1 ^ 0x88)) != 0) {
                    return null;
                }
            } else {
                finalClassName = "";
            }
            // The caller's class name is mixed into the per-character XOR seed
            randomSeed = baseSeed ^ dataLengthModulo + finalClassName.hashCode();
            char[] transformedChars = new char[data.length()];
            // indexOffset is pre-incremented before each write, so the writes start at
            // intConstants[53] + 1. Any start that overruns transformedChars throws and is caught,
            // returning null.
            int indexOffset = intConstants[53];
            char[] dataChars = data.toCharArray();
            int charCount = dataChars.length;
            int charIndex = intConstants[0];
            while (charIndex < charCount) {
                char originalChar = dataChars[charIndex];
                indexOffset++;
                // The long XOR is cast to char, keeping only its low 16 bits.
                transformedChars[indexOffset] = (char) (int) (originalChar ^ indexOffset ^ randomSeed);
                charIndex++;
                "".length();
                if (null != null) {
                    return null;
                }
            }
            Charset charset = StandardCharsets.UTF_8;
            byte[] utf8Bytes = new byte[intConstants[4]];
            utf8Bytes[intConstants[1]] = (byte) intConstants[44];
            utf8Bytes[intConstants[2]] = (byte) intConstants[45];
            new String(utf8Bytes, charset);
            String transformedString = new String(transformedChars);
            utf8Bytes[intConstants[0]] = (byte) intConstants[47];
            String hashAlgorithm = new String(utf8Bytes, charset);
            byte[] cipherBytes = new byte[intConstants[4]];
            cipherBytes[intConstants[2]] = (byte) intConstants[55];
            cipherBytes[intConstants[0]] = (byte) intConstants[44];
            cipherBytes[intConstants[1]] = (byte) intConstants[56];
            String cipherTransformation = new String(cipherBytes, charset);
            MessageDigest digest = MessageDigest.getInstance(hashAlgorithm);
            String inputForDigest = String.valueOf(new StringBuilder().append(combinedSeed).append(keySeed));
            byte[] digestInputBytes = inputForDigest.getBytes(charset);
            byte[] digestOutput = digest.digest(digestInputBytes);
            int aesKeyBytesCount = intConstants[19];
            // Arrays.copyOf truncates the digest to intConstants[19] bytes, or pads it with zeros
            // if the digest is shorter.
            byte[] aesKeyBytes = Arrays.copyOf(digestOutput, aesKeyBytesCount);
            SecretKeySpec secretKey = new SecretKeySpec(aesKeyBytes, cipherTransformation);
            Cipher cipher = Cipher.getInstance(cipherTransformation);
            int decryptMode = intConstants[2];
            cipher.init(decryptMode, secretKey);
            byte[] encryptedDataBytes = transformedString.getBytes(charset);
            byte[] decodedBytes = Base64.getDecoder().decode(encryptedDataBytes);
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);

            return new String(decryptedBytes, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Inclusive comparison, so a version equal to MIN_VERSION is supported.
     */
    public static boolean isAtLeastMinVersion(double version) {
        return compareDoubles(version, MIN_VERSION) >= 0;
    }

    /**
     * Invokes the method with an empty parameter list and a null receiver, which works only for a
     * static method.
     */
    public static double getVersion() {
        try {
            Class<?> byteBufSerializer = Class.forName(alphabetKey);
            Method getProjectVersion = byteBufSerializer.getMethod(stringConstants[intConstants[0]], new Class[intConstants[0]]);
            Object version = getProjectVersion.invoke(null, new Object[intConstants[0]]);
            // A non-String result, a null result or unparsable text throws ClassCastException,
            // NullPointerException or NumberFormatException. These are not caught here and reach
            // the caller.
            return Double.parseDouble((String) version);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException ex) {
            // Lookup or access failure maps to the same -1.0 sentinel that isLoaded tests for.
            return -1.0;
        } catch (InvocationTargetException ex) {
            return -1.0;
        }
    }

    public static void initialize(@NonNull FileStorage settings) {
        String entryKey = stringConstants[intConstants[2]];
        // The stored id is regenerated when the file is missing, the entry is absent, or its
        // length differs from intConstants[3]. Regenerating also resets the boolean flag and saves
        // immediately.
        if (!settings.exists() || !settings.contains(entryKey) || settings.getString(entryKey).length() != intConstants[3]) {
            // A fresh random UUID string is passed through UuidCodec.decode2 before storing, and
            // save() persists it immediately.
            settings.set(stringConstants[intConstants[4]], UuidCodec.decode2(UUID.randomUUID().toString()));
            settings.set(stringConstants[intConstants[5]], Boolean.valueOf(intConstants[0] != 0));
            settings.save();
        }

        // Built from two slices of the entry key's own name, not its stored value; substring
        // throws if that name is shorter than the indices require.
        String keyPrefix = entryKey.substring(intConstants[0], intConstants[7]) + entryKey.substring(intConstants[8], intConstants[9]);
        // Layout: a fixed prefix string, the uppercased slices, a second fixed string, one
        // separator character, and then the stored id.
        licenseKey = stringConstants[intConstants[6]] + keyPrefix.toUpperCase() + stringConstants[intConstants[7]] + ((char) intConstants[10]) + settings.getString(entryKey);
        lastCheckTime = System.currentTimeMillis();
        // The default comes from the same expression written at regeneration, so a missing entry
        // and a freshly reset one read alike.
        loaded = settings.getBoolean(stringConstants[intConstants[8]], intConstants[0] != 0);
    }

    /**
     * Same ordering as compareDoubles, including -1 for any NaN operand.
     */
    static int compareDoubleValues(double d1, double d2) {
        return d1 > d2 ? 1 : d1 == d2 ? 0 : -1;
    }
}
