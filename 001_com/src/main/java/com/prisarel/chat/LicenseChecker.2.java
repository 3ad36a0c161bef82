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

    public static String configPath, secretKey, licenseKey;
    public static boolean enabled, loaded, debug;

    public static final int targetLength;

    public static final String alphabetKey;

    public static final double MIN_VERSION = 1.7;

    public static long lastCheckTime;

    static String[] encodedArgs;

    static int[] constants;
    static String[] str;

    static {
        initConstants();
        loadEncodedArgs();
        initDecryptedStrings();

        targetLength = constants[4];

        // class name looked up by getVersion()
        char[] classNameChars = new char[constants[11]];
        classNameChars[constants[0]] = (char) constants[12];
        classNameChars[constants[1]] = (char) constants[13];
        classNameChars[constants[2]] = (char) constants[14];
        classNameChars[constants[4]] = (char) constants[15];
        classNameChars[constants[5]] = (char) constants[16];
        classNameChars[constants[6]] = (char) constants[17];
        classNameChars[constants[7]] = (char) constants[12];
        classNameChars[constants[8]] = (char) constants[18];
        classNameChars[constants[19]] = (char) constants[20];
        classNameChars[constants[21]] = (char) constants[12];
        classNameChars[constants[9]] = (char) constants[15];
        classNameChars[constants[22]] = (char) constants[16];
        classNameChars[constants[23]] = (char) constants[12];
        classNameChars[constants[24]] = (char) constants[13];
        classNameChars[constants[25]] = (char) constants[26];
        classNameChars[constants[27]] = (char) constants[28];
        classNameChars[constants[29]] = (char) constants[15];
        classNameChars[constants[30]] = (char) constants[31];
        classNameChars[constants[32]] = (char) constants[13];
        classNameChars[constants[33]] = (char) constants[26];
        classNameChars[constants[34]] = (char) constants[28];
        classNameChars[constants[35]] = (char) constants[36];
        classNameChars[constants[37]] = (char) constants[17];
        classNameChars[constants[38]] = (char) constants[39];
        classNameChars[constants[40]] = (char) constants[41];
        alphabetKey = new String(classNameChars);

        secretKey = str[constants[19]];
        configPath = str[constants[21]];
        licenseKey = str[constants[9]];
    }

    // Reads the encoded string arguments embedded in this class's source file name.
    static void loadEncodedArgs() {
        // The frame at index constants[0] is taken from a fresh exception, so the file name comes
        // from wherever this method's caller sits in the stack. Calling it from another class or
        // file changes what is parsed.
        Throwable throwable = new Exception();
        StackTraceElement[] elements = throwable.getStackTrace();
        String fileName = elements[constants[0]].getFileName();
        int startIndex = fileName.indexOf(ByteTextHelper.decodeA("\u0163", (byte) 25, 65)) + constants[1];
        int endIndex = fileName.lastIndexOf(LengthProbeD.decodeA("\u017b", (byte) 25, 65));
        // Takes the text between the first start marker and the last end marker. If either marker
        // is absent, indexOf or lastIndexOf returns -1 and substring throws.
        String args = fileName.substring(startIndex, endIndex);
        encodedArgs = args.split(MarkerCodec.decodeShift127Alt("\u0175", (byte) 25, 65));
    }

    public static boolean isVersionSupported() {
        return isAtLeastMinVersion(getVersion());
    }

    public static boolean isAtLeastMinVersion(double version) {
        return compareDoubles(version, MIN_VERSION) >= 0;
    }

    public static double getVersion() {
        try {
            // The class name is assembled in the static block. If that class is not on the
            // classpath, the lookup returns the -1.0 sentinel rather than throwing.
            Class<?> byteBufSerializer = Class.forName(alphabetKey);
            Method getProjectVersion = byteBufSerializer.getMethod(str[constants[0]], new Class[constants[0]]);
            Object version = getProjectVersion.invoke(null, new Object[constants[0]]);
            // The reflected method must return a String holding a decimal number. Any other return
            // type or format throws here, because only reflection errors are caught.
            return Double.parseDouble((String) version);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException ex) {
            return -1.0;
        } catch (InvocationTargetException ex) {
            return -1.0;
        }
    }

    public static boolean isLoaded() {
        // -1.0 is the sentinel for an unavailable version, so any real version other than -1.0
        // counts as loaded.
        return compareDoubleValues(getVersion(), -1.0) != 0;
    }

    public static void initialize(@NonNull FileStorage settings) {
        String entryKey = str[constants[2]];
        // The stored id is regenerated when the file is missing, the entry is absent, or its
        // length differs from constants[3]. Regenerating also resets the boolean flag and saves
        // immediately.
        if (!settings.exists() || !settings.contains(entryKey) || settings.read(entryKey).length() != constants[3]) {
            settings.set(str[constants[4]], UuidCodec.decode2(UUID.randomUUID().toString()));
            settings.set(str[constants[5]], Boolean.valueOf(constants[0] != 0));
            settings.save();
        }

        // Builds a prefix from two slices of the entry name, then upper-cases it for the license
        // key.
        String keyPrefix = entryKey.substring(constants[0], constants[7]) + entryKey.substring(constants[8], constants[9]);
        licenseKey = str[constants[6]] + keyPrefix.toUpperCase() + str[constants[7]] + ((char) constants[10]) + settings.read(entryKey);
        lastCheckTime = System.currentTimeMillis();
        // Reads the flag with a false default, so a missing entry leaves loaded false.
        loaded = settings.getBoolean(str[constants[8]], constants[0] != 0);
    }

    static int compareDoubles(double d1, double d2) {
        // NaN compares as neither greater nor equal, so it yields -1 and fails the minimum-version
        // check.
        return d1 > d2 ? 1 : d1 == d2 ? 0 : -1;
    }

    static int compareDoubleValues(double d1, double d2) {
        return d1 > d2 ? 1 : d1 == d2 ? 0 : -1;
    }

    // Fills the table of integer constants used throughout this class.
    static void initConstants() {
        constants = new int[57];
        constants[0] = (0x7b ^ 0x32) & ~(0xe4 ^ 0xad);
        constants[1] = CharLengthHelper.unshiftChars1212("\u04dc", (byte) 126, 71).length();
        constants[2] = LengthProbeJ.probeA("\u009f\u00a0", (byte) 126, 65).length();
        constants[3] = 0x1d ^ 0x60 ^ (0xfe ^ 0xc3);
        constants[4] = PaddingHelperD.padF("\u04dc\u04dd\u04de", (byte) 126, 70).length();
        constants[5] = 0x4b ^ 0x77 ^ (0x3f ^ 7);
        constants[6] = 0x8b ^ 0x8e;
        constants[7] = 0x11 ^ 0x17;
        constants[8] = 0xb ^ 0xc;
        constants[9] = 0xa4 ^ 0xae;
        constants[10] = 16 + 128 - 17 + 43 ^ 90 + 98 - 162 + 118;
        constants[11] = 0x1e ^ 7;
        constants[12] = 0x57 ^ 0x34;
        constants[13] = 77 + 176 - 208 + 151 ^ 169 + 123 - 191 + 70;
        constants[14] = 229 + 182 - 323 + 164 ^ 121 + 51 - 42 + 15;
        constants[15] = 0xfe ^ 0x96 ^ (0xdf ^ 0x99);
        constants[16] = 0xac ^ 0xc2;
        constants[17] = 0x35 ^ 0x43 ^ (0xa4 ^ 0xbb);
        constants[18] = 0x39 ^ 0x75 ^ (0x67 ^ 0x40);
        constants[19] = 0x50 ^ 4 ^ (0xfa ^ 0xa6);
        constants[20] = 0x36 ^ 0x43;
        constants[21] = 0xe ^ 0x63 ^ (0xa ^ 0x6e);
        constants[22] = 0x7f ^ 0x56 ^ (0xe1 ^ 0xc3);
        constants[23] = 105 + 11 - 9 + 41 ^ 107 + 120 - 199 + 124;
        constants[24] = 0xaf ^ 0xa2;
        constants[25] = 4 ^ 0xa;
        constants[26] = 0x24 ^ 0x69 ^ (0x8d ^ 0xb2);
        constants[27] = 0xf ^ 0;
        constants[28] = 174 + 61 - 146 + 151 ^ 109 + 35 - 42 + 47;
        constants[29] = 17 + 64 - 10 + 64 ^ 25 + 44 - -41 + 41;
        constants[30] = 0xd3 ^ 0xc2;
        constants[31] = 0x1d ^ 0x5e;
        constants[32] = 0xa2 ^ 0xba ^ (0x1f ^ 0x15);
        constants[33] = 0x99 ^ 0xbb ^ (0x88 ^ 0xb9);
        constants[34] = 0x21 ^ 0x3d ^ (0x2c ^ 0x24);
        constants[35] = 80 + 103 - 63 + 46 ^ 120 + 28 - 8 + 39;
        constants[36] = 198 + 185 - 303 + 154 ^ 92 + 154 - 107 + 27;
        constants[37] = 0x1a ^ 0xc;
        constants[38] = 0xd3 ^ 0x97 ^ (0x3b ^ 0x68);
        constants[39] = 160 + 185 - 203 + 54 ^ 110 + 101 - 147 + 102;
        constants[40] = 0x15 ^ 0x6d ^ (0xe2 ^ 0x82);
        constants[41] = 0xa8 ^ 0xc3 ^ (0x77 ^ 0x6f);
        constants[42] = 0x7e ^ 9;
        constants[43] = 0xd4 ^ 0xb4 ^ (0xc0 ^ 0xc6);
        constants[44] = 0x23 ^ 0x67;
        constants[45] = 54 + 26 - 39 + 94 ^ 152 + 39 - 70 + 57;
        constants[46] = 0x13 ^ 0x7b;
        constants[47] = 120 + 99 - 65 + 87 ^ 23 + 92 - 51 + 124;
        constants[48] = 0xaa ^ 0xc6;
        constants[49] = 0x86 ^ 0xc4;
        constants[50] = 0xde ^ 0xa8 ^ (8 ^ 0x4c);
        constants[51] = 0xc ^ 0x35;
        constants[52] = 72 + 28 - 25 + 63 ^ 30 + 134 - 44 + 69;
        constants[53] = -DelimiterProbeB.decodeAscii("\u009f", (byte) 126, 67).length();
        constants[54] = 0x8e ^ 0x9a ^ (0x7e ^ 0x56);
        constants[55] = 221 + 104 - 135 + 44 ^ 123 + 177 - 231 + 116;
        constants[56] = ByteTextHelper.decodeG("\u04dc\u04dd", (byte) 126, 71).length() ^ (0xd5 ^ 0x92);
    }

    // Decrypts the string table from the encoded arguments.
    static void initDecryptedStrings() {
        str = new String[constants[22]];
        // Each entry pairs two encodedArgs slots with its own base key. The indices and the long
        // values must stay in step with the encoded file name, or the entry decrypts to garbage or
        // null.
        str[constants[0]] = decryptWithKey(encodedArgs[constants[0]], encodedArgs[constants[1]], 8950227951970897883L);
        str[constants[1]] = decryptWithKey(encodedArgs[constants[2]], encodedArgs[constants[4]], -1818236599876403735L);
        str[constants[2]] = decryptWithCallerKey(encodedArgs[constants[5]], encodedArgs[constants[6]], -8333014647817440403L);
        str[constants[4]] = decryptWithCallerKey(encodedArgs[constants[7]], encodedArgs[constants[8]], 1337529121966801081L);
        str[constants[5]] = decryptWithKey(encodedArgs[constants[19]], encodedArgs[constants[21]], -5764241748624215206L);
        str[constants[6]] = decryptWithCallerKey(encodedArgs[constants[9]], encodedArgs[constants[22]], -5386084442729669434L);
        str[constants[7]] = decryptWithCallerKey(encodedArgs[constants[23]], encodedArgs[constants[24]], 5916237366175746821L);
        str[constants[8]] = decryptWithCallerKey(encodedArgs[constants[25]], encodedArgs[constants[27]], -2531971749278708289L);
        str[constants[19]] = decryptWithCallerKey(encodedArgs[constants[29]], encodedArgs[constants[30]], -553395105751630663L);
        str[constants[21]] = decryptWithKey(encodedArgs[constants[32]], encodedArgs[constants[33]], -1349883348543887088L);
        str[constants[9]] = decryptWithKey(encodedArgs[constants[34]], encodedArgs[constants[35]], 166330104778926735L);
        // Cleared once the table is built, so neither decrypt method can read encodedArgs after
        // class initialisation.
        encodedArgs = null;
    }

    public static String decryptWithCallerKey(String encryptedMessage, String encodedKey, long baseKey) {

        try {
            // The key depends on the class at this stack depth. Calls must come directly from the
            // static initialiser path shown; adding a wrapper method shifts the frame and breaks
            // every caller-keyed string.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[constants[2]];
            caller.getLineNumber();
            String className = caller.getClassName();

            // the calling class name is mixed into the character key
            int callerHash = className != null ? className.hashCode() : 0;
            // Mixes both the message length and the caller's class-name hash into the XOR key. The
            // same ciphertext therefore decodes differently when the length or the caller class
            // changes.
            int keyVariation = (encryptedMessage.length() % constants[6]) + callerHash;
            long variedKey = baseKey ^ keyVariation;

            char[] decodedChars = new char[encryptedMessage.length()];
            // The loop pre-increments before writing, so the first character lands at
            // constants[53] + 1. That sum must be 0 for the buffer to fill from the start without
            // overflowing.
            int index = constants[53];

            for (char c : encryptedMessage.toCharArray()) {
                decodedChars[++index] = (char) (c ^ index ^ variedKey);
            }

            Charset charset = StandardCharsets.UTF_8;

            byte[] digestNameBytes = new byte[constants[4]];
            digestNameBytes[constants[1]] = (byte) constants[44];
            digestNameBytes[constants[2]] = (byte) constants[45];
            new String(digestNameBytes, charset);
            String keyEncodedStr2 = new String(decodedChars);
            digestNameBytes[constants[0]] = (byte) constants[47];
            String digestName = new String(digestNameBytes, charset);

            byte[] cipherNameBytes = new byte[constants[4]];
            cipherNameBytes[constants[2]] = (byte) constants[55];
            cipherNameBytes[constants[0]] = (byte) constants[44];
            cipherNameBytes[constants[1]] = (byte) constants[56];
            String cipherName = new String(cipherNameBytes, charset);

            MessageDigest digest = MessageDigest.getInstance(digestName);
            byte[] hash = digest.digest((baseKey + encodedKey).getBytes(charset));
            // Only the first constants[19] bytes of the digest form the key, which fixes the key
            // length the cipher receives.
            byte[] keyBytes = Arrays.copyOf(hash, constants[19]);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, cipherName);

            Cipher cipher = Cipher.getInstance(cipherName);
            // The mode constant must match the decrypt mode expected by the Cipher API; a
            // different value makes doFinal fail or encrypt instead.
            cipher.init(constants[2], secretKey);
            byte[] decoded = Base64.getDecoder().decode(keyEncodedStr2.getBytes(charset));
            return new String(cipher.doFinal(decoded), charset);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static String decryptWithKey(String encryptedMessage, String encodedKey, long secretKey) {

        try {
            byte[] cipherNameBytes = new byte[constants[19]];
            Charset charset = StandardCharsets.UTF_8;
            cipherNameBytes[constants[6]] = (byte) constants[17];
            cipherNameBytes[constants[4]] = (byte) constants[42];
            cipherNameBytes[constants[5]] = (byte) constants[43];
            byte[] digestNameBytes = new byte[constants[4]];
            digestNameBytes[constants[1]] = (byte) constants[44];
            digestNameBytes[constants[2]] = (byte) constants[45];
            cipherNameBytes[constants[7]] = (byte) constants[41];
            cipherNameBytes[constants[8]] = (byte) constants[46];
            new String(digestNameBytes, charset);
            digestNameBytes[constants[0]] = (byte) constants[47];
            String digestName = new String(digestNameBytes, charset);
            cipherNameBytes[constants[1]] = (byte) constants[48];
            cipherNameBytes[constants[0]] = (byte) constants[49];
            cipherNameBytes[constants[2]] = (byte) constants[13];
            String cipherName = new String(cipherNameBytes, charset);
            MessageDigest digest = MessageDigest.getInstance(digestName);
            byte[] hash = digest.digest((secretKey + encodedKey).getBytes(charset));
            // Unlike decryptWithCallerKey, the whole digest is used as the key, so its length
            // depends on the digest algorithm.
            SecretKeySpec keySpec = new SecretKeySpec(hash, cipherName);

            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(constants[2], keySpec);

            String message = encryptedMessage;
            int len = encryptedMessage.length();
            char[] digitChars = new char[constants[2]];
            digitChars[constants[0]] = (char) constants[50];
            digitChars[constants[1]] = (char) constants[51];
            String digits = new String(digitChars);
            int offset = constants[52];
            // the first character decides whether the trailing offset has one or two digits
            boolean valid = message.charAt(len + len * constants[53])
                    == (char) (constants[54] / (Integer.parseInt(digits) + constants[1]) * constants[9] + constants[21]) + offset;
            int longSuffix = constants[2];
            int shortSuffix = longSuffix - constants[1];
            int suffixLength = valid ? longSuffix : shortSuffix;
            // The trailing one or two characters hold the decimal start offset of the payload. A
            // non-digit tail throws NumberFormatException, which the catch turns into null.
            int start = Integer.parseInt(message.substring(message.length() - suffixLength));
            message = message.substring(start);
            encryptedMessage.length();
            int endTrim = valid ? longSuffix : shortSuffix;
            // The payload skips constants[1] leading characters and drops as many trailing
            // characters as the offset suffix used, so the suffix length must match on both ends.
            byte[] payload = message.substring(constants[1], message.length() - endTrim).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }
}
