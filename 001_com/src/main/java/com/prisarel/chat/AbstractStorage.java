/*
 * Keyed storage with typed getters, where subclasses supply only the raw lookups get and hasKey.
 * Every public getter funnels through getTyped, getTypedChecked and getWithDefault, which fall
 * back to the caller's default when the key is absent. A static initializer runs three steps in a
 * fixed order, because each reads the table the step before it filled. First it builds an int
 * table, then it cuts encrypted parts out of a source file name from the stack trace, then it
 * decrypts those parts into decryptedStrings.
 */
package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public abstract class AbstractStorage {

    /**
     * Nearly every array index, byte and char below is read from this table, so it must be filled
     * before any other static step runs.
     */
    static int[] intConstants;
    /**
     * Holds the pieces split from the file name, read in consecutive pairs of value and key text;
     * cleared once decryption is done.
     */
    static String[] fileNameParts;
    /**
     * Decrypted results, passed to Preconditions.checkNotNull together with the key by several
     * getters.
     */
    static String[] decryptedStrings;

    /**
     * Fills 29 entries, some from literal arithmetic and some from the lengths of strings that
     * helper decoders return for empty input, so those entries depend on the helpers.
     */
    static void initIntConstants() {
        intConstants = new int[29];
        intConstants[0] = (0x6b ^ 0x4e ^ (0xb2 ^ 0xc0)) & (0xf3 ^ 0x9e ^ (0x7c ^ 0x46) ^ -OldStringDecoder.unpack("", (byte) 51, 71).length());
        intConstants[1] = TextDecoder.unshift("", (byte) 51, 69).length();
        intConstants[2] = AltLowShiftDecoder.decode("", (byte) 51, 65).length();
        intConstants[3] = PackedStringDecoder.decode("", (byte) 51, 65).length();
        intConstants[4] = 0x52 ^ 0x76 ^ (0x9b ^ 0xbb);
        intConstants[5] = 0x51 ^ 0x4b ^ (0 ^ 0x1f);
        intConstants[6] = 0x67 ^ 0x61;
        intConstants[7] = 88 ^ 95;
        intConstants[8] = -ByteCountProbe.unpack("", (byte) 51, 71).length();
        intConstants[9] = 0x5f ^ 0x1b;
        intConstants[10] = 51 + 114 - 82 + 87 ^ 111 + 121 - 102 + 29;
        intConstants[11] = 243 ^ 190;
        intConstants[12] = 0x72 ^ 0x21;
        intConstants[13] = 0xe7 ^ 0xa2;
        intConstants[14] = 100 + 56 - 150 + 122 ^ 47 + 28 - 50 + 111;
        intConstants[15] = StringDecoder16.unscramble("", (byte) 51, 70).length() ^ 62 ^ 84;
        intConstants[16] = 0x6c ^ 0x1b;
        intConstants[17] = 0xca ^ 0xac;
        intConstants[18] = 0x1d ^ 0x6e;
        intConstants[19] = StringDecoder18.unmask("", (byte) 51, 68).length() ^ (0xcd ^ 0xa4);
        intConstants[20] = 0x75 ^ 0x19;
        intConstants[21] = 186 + 158 - 307 + 166 ^ 12 + 81 - -19 + 25;
        intConstants[22] = 0xa6 ^ 0xc2 ^ (0xf ^ 4);
        intConstants[23] = 0x38 ^ 0xa;
        intConstants[24] = 0x55 ^ 0x59 ^ (0x6b ^ 0x5e);
        intConstants[25] = StringDecoderB.unpack("", (byte) 51, 71).length() ^ (0x18 ^ 0x2c);
        intConstants[26] = 157 + 63 - 103 + 70 ^ 94 + 75 - 88 + 54;
        intConstants[27] = 36 + 4 - -54 + 56 ^ 134 + 86 - 110 + 46;
        intConstants[28] = 0x49 ^ 0x40;
    }

    /**
     * Reads the file name of a stack frame, keeps the text between the first match of one marker
     * and the last match of another, then splits it on a separator.
     */
    static void loadFileNameParts() {
        // The encrypted string table is packed into this class's source file name.
        String fileName = new Exception().getStackTrace()[intConstants[0]].getFileName();
        // If the start computed from the markers lies past the end, substring throws and class
        // initialization fails.
        fileNameParts = fileName.substring(fileName.indexOf(StringDecoder16.unmask("", (byte) 57, 68)) + intConstants[1], fileName.lastIndexOf(SuffixDecoder.unmask("", (byte) 57, 68)))
            .split(BitArrayDecoder.unscramble("", (byte) 57, 70));
    }

    /**
     * Decrypts four entries from four pairs of parts, each with its own long key; the third entry
     * uses the suffixed format.
     */
    static void initDecryptedStrings() {
        decryptedStrings = new String[intConstants[4]];
        decryptedStrings[intConstants[0]] = aesDecrypt(fileNameParts[intConstants[0]], fileNameParts[intConstants[1]], 7025999353763773867L);
        decryptedStrings[intConstants[1]] = aesDecrypt(fileNameParts[intConstants[2]], fileNameParts[intConstants[3]], 6695360810107205496L);
        decryptedStrings[intConstants[2]] = aesDecryptSuffixed(fileNameParts[intConstants[4]], fileNameParts[intConstants[5]], 8189417882185256038L);
        decryptedStrings[intConstants[3]] = aesDecrypt(fileNameParts[intConstants[6]], fileNameParts[intConstants[7]], -6422641832364007116L);
        // Runs only once, from the static block; afterwards the parts are gone, so this method
        // cannot be repeated.
        fileNameParts = null;
    }

    /**
     * Removes a per-character XOR mask, Base64-decodes the result, then decrypts it with a key
     * derived from key and fileName. Any exception is printed and yields null.
     */
    public static String aesDecrypt(String value, String fileName, long key) {
        try {
            // The class name of this stack frame feeds the mask, so the same arguments give a
            // different mask when reached through a different call path.
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[intConstants[2]];
            stackTraceElement.getLineNumber();
            String fileRefString = stackTraceElement.getClassName();
            long originalKeyValue = key;
            long keyValue;
            int length = value.length();
            int resultLength = intConstants[5];
            int key2xor = length % resultLength;
            String hashSource;
            if (fileRefString != null) {
                hashSource = fileRefString;
                "".length();
                if (GuardDecoder.unscramble("", (byte) 28, 70).length() == 0) {
                    return null;
                }
            } else {
                hashSource = "";
            }
            // The character mask also depends on the calling class name.
            keyValue = originalKeyValue ^ key2xor + hashSource.hashCode();
            char[] encryptedChars = new char[value.length()];
            // The counter is incremented before each write, so it is both the array index and the
            // position part of the mask; it must start one below the first index.
            int encryptedLength = intConstants[8];
            for (char encryptedChar : value.toCharArray()) {
                ++encryptedLength;
                // The int XOR with the long keyValue yields a long, and the cast to char keeps
                // only its low 16 bits.
                char xoredChar = (char) (((int) encryptedChar ^ encryptedLength) ^ keyValue);
                encryptedChars[encryptedLength] = xoredChar;
                "".length();
                if ((0x66 ^ 0x62) < 0) {
                    return null;
                }
            }
            Charset charset = StandardCharsets.UTF_8;
            byte[] digestBytes = new byte[intConstants[3]];
            digestBytes[intConstants[1]] = (byte) intConstants[9];
            digestBytes[intConstants[2]] = (byte) intConstants[10];
            new String(digestBytes, charset);
            String payload = new String(encryptedChars);
            digestBytes[intConstants[0]] = (byte) intConstants[11];
            String aesName = new String(digestBytes, charset);
            byte[] aesDigestBytes = new byte[intConstants[3]];
            aesDigestBytes[intConstants[2]] = (byte) intConstants[12];
            aesDigestBytes[intConstants[0]] = (byte) intConstants[9];
            aesDigestBytes[intConstants[1]] = (byte) intConstants[13];
            String hmacName = new String(aesDigestBytes, charset);
            // The long is added as decimal text ahead of fileName before hashing, so key 5 and
            // "ab" give the UTF-8 bytes of "5ab".
            byte[] keyBytes = MessageDigest.getInstance(aesName).digest((originalKeyValue + fileName).getBytes(charset));
            // Arrays.copyOf truncates or zero-pads the digest to exactly intConstants[14] bytes,
            // which becomes the key length.
            keyBytes = Arrays.copyOf(keyBytes, intConstants[14]);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, hmacName);
            Cipher cipher = Cipher.getInstance(hmacName);
            cipher.init(intConstants[2], secretKey);
            // Malformed Base64 throws IllegalArgumentException, which the catch turns into null.
            byte[] decodedPayload = Base64.getDecoder().decode(payload.getBytes(charset));
            byte[] decryptedBytes = cipher.doFinal(decodedPayload);
            return new String(decryptedBytes, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Handles a second format: there is no character mask, and the real payload sits inside the
     * string at an offset written as trailing digits. The key is the full, untruncated digest.
     */
    public static String aesDecryptSuffixed(String value, String fileName, long key) {
        try {
            Charset charset = StandardCharsets.UTF_8;
            byte[] hmacBytes = new byte[intConstants[14]];
            hmacBytes[intConstants[5]] = (byte) intConstants[15];
            hmacBytes[intConstants[3]] = (byte) intConstants[16];
            byte[] digestBytes = new byte[intConstants[3]];
            hmacBytes[intConstants[4]] = (byte) intConstants[17];
            digestBytes[intConstants[1]] = (byte) intConstants[9];
            digestBytes[intConstants[2]] = (byte) intConstants[10];
            hmacBytes[intConstants[6]] = (byte) intConstants[18];
            hmacBytes[intConstants[7]] = (byte) intConstants[19];
            new String(digestBytes, charset);
            digestBytes[intConstants[0]] = (byte) intConstants[11];
            String aesName = new String(digestBytes, charset);
            hmacBytes[intConstants[1]] = (byte) intConstants[20];
            hmacBytes[intConstants[0]] = (byte) intConstants[21];
            hmacBytes[intConstants[2]] = (byte) intConstants[22];
            String hmacName = new String(hmacBytes, charset);
            // Unlike aesDecrypt, the digest is not resized here, so its full output length is the
            // key size.
            byte[] keyBytes = MessageDigest.getInstance(aesName).digest((key + fileName).getBytes(charset));
            SecretKeySpec hmacKey = new SecretKeySpec(keyBytes, hmacName);
            Cipher hmacCipher = Cipher.getInstance(hmacName);
            hmacCipher.init(intConstants[2], hmacKey);
            value.length();
            char[] digitChars = new char[intConstants[2]];
            digitChars[intConstants[0]] = (char) intConstants[23];
            digitChars[intConstants[1]] = (char) intConstants[24];
            String markerDigits = new String(digitChars);
            int charOffset = intConstants[25];
            int wideSuffix;
            // Compares one character, found at an index computed from the length, with a computed
            // char; the result decides whether the digit suffix is the wider form.
            if (value.charAt(value.length() + value.length() * intConstants[8]) == (char) (intConstants[26] / (Integer.parseInt(markerDigits) + intConstants[1]) * intConstants[27] + intConstants[28]) + charOffset) {
                wideSuffix = intConstants[1];
                "".length();
                if (GuardDecoder.decode("", (byte) 1, 65).length() <= 0) {
                    return null;
                }
            } else {
                wideSuffix = intConstants[0];
            }
            int padLength = wideSuffix;
            int shortPad = intConstants[2];
            int longPad = shortPad - intConstants[1];
            int padSize;
            // Chooses between shortPad and one less than shortPad for the width of the digit
            // suffix.
            if (padLength != 0) {
                padSize = shortPad;
                "".length();
                if ((0xc5 ^ 0xc1) < 0) {
                    return null;
                }
            } else {
                padSize = longPad;
            }
            // The trailing digits give the offset at which the payload starts.
            String padString = value.substring(value.length() - padSize);
            // Non-digit characters throw NumberFormatException, and an offset past the end makes
            // the following substring throw; both end in null.
            int padValue = Integer.parseInt(padString);
            double filler = 25.6737373474;
            String trimmedValue = value.substring(padValue);
            value.length();
            int prefixSize;
            // The same flag sizes the part cut from the end here, so the digits stripped match
            // those parsed above.
            if (padLength != 0) {
                prefixSize = shortPad;
                "".length();
                if (((0x3a ^ 0xb) & ~(0x2a ^ 0x1b)) <= -StringDecoderB.unshift("", (byte) 1, 69).length()) {
                    return null;
                }
            } else {
                prefixSize = longPad;
            }
            // Drops intConstants[1] leading characters and the trailing digit run, which leaves
            // only the Base64 text.
            String decodedValue = trimmedValue.substring(intConstants[1], trimmedValue.length() - prefixSize);
            byte[] encryptedBytes = decodedValue.getBytes(charset);
            byte[] decodedBytes = Base64.getDecoder().decode(encryptedBytes);
            byte[] decryptedBytes = hmacCipher.doFinal(decodedBytes);
            return new String(decryptedBytes, charset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the stored value with an unchecked cast to the caller's T, so a type mismatch
     * surfaces as a ClassCastException at the call site.
     */
    @Nullable
    protected abstract <T> T get(@Nonnull String key);

    protected abstract boolean hasKey(@Nonnull String key);

    @Nullable
    public <T> T getWithDefault(@Nonnull String key, @Nullable T defaultValue) {
        Preconditions.checkNotNull(decryptedStrings[intConstants[0]], key);
        if (this.hasKey(key)) {
            defaultValue = this.get(key);
            "".length();
            if ((0x85 ^ 0x80) == 0) {
                return null;
            }
        }
        return defaultValue;
    }

    @Nullable
    public <T> T getTyped(@Nonnull String key, @Nonnull Class<T> clazz, @Nullable T defaultValue) {
        Preconditions.checkNotNull(decryptedStrings[intConstants[3]], key);
        return this.getTypedChecked(key, clazz, defaultValue, intConstants[1] != 0);
    }

    @Nullable
    public String getString(@Nonnull String key) {
        return (String)this.getTyped(key, String.class, null);
    }

    @Nullable
    public String getStringWithDefault(@Nonnull String key, @Nullable String defaultValue) {
        return (String)this.getTyped(key, String.class, defaultValue);
    }

    public int getInt(@Nonnull String key, int defaultValue) {
        // Unboxing throws NullPointerException when the key is present but holds null; the other
        // primitive getters below behave the same way.
        return ((Integer)this.getTyped(key, Integer.class, defaultValue));
    }

    public int getIntWithDefault(@Nonnull String key) {
        // Takes no default argument and passes intConstants[0] as the fallback.
        return this.getInt(key, intConstants[0]);
    }

    public long getLong(@Nonnull String key, long defaultValue) {
        return (Long)this.getTyped(key, Long.class, defaultValue);
    }

    public long getLongWithDefault(@Nonnull String key) {
        return this.getLong(key, 0L);
    }

    public short getShort(@Nonnull String key) {
        // Falls back to intConstants[0], narrowed to short.
        return this.getShortWithDefault(key, (short)intConstants[0]);
    }

    public short getShortWithDefault(@Nonnull String key, short defaultValue) {
        return ((Short)this.getTyped(key, Short.class, defaultValue));
    }

    public double getDouble(@Nonnull String key) {
        return this.getDoubleWithDefault(key, 0.0);
    }

    public double getDoubleWithDefault(@Nonnull String key, double defaultValue) {
        return ((Double)this.getTyped(key, Double.class, defaultValue));
    }

    public boolean getBoolean(@Nonnull String key, boolean defaultValue) {
        return (Boolean)this.getTyped(key, Boolean.class, defaultValue);
    }

    public boolean getBoolean(@Nonnull String key) {
        // The fallback is intConstants[0] != 0.
        return this.getBoolean(key, intConstants[0] != 0);
    }

    @Nullable
    public <T> T getTypedValue(@Nonnull String key, @Nonnull Class<T> clazz) {
        Preconditions.checkNotNull(decryptedStrings[intConstants[1]], key);
        Preconditions.checkNotNull(decryptedStrings[intConstants[2]], clazz);
        return this.getTyped(key, clazz, null);
    }

    @Nullable
    public <T> T getTypedChecked(@Nonnull String key, @Nonnull Class<T> clazz, @Nullable T defaultValue, boolean enforceType) {
        T typed = this.getWithDefault(key, defaultValue);
        if (enforceType && typed != null && !typed.getClass().isAssignableFrom(clazz)) {
            return defaultValue;
        }
        "".length();
        if ((0x3e ^ 0x3a) == 0) {
            return null;
        }
        return typed;
    }

    /**
     * Arrays.asList gives a fixed-size list that all callers share, so add or remove on it throws
     * UnsupportedOperationException.
     */
    static final List<?> emptyObjectList;

    @Nonnull
    public List<?> getList(@Nonnull String key) {
        List<?> list = this.getListWithDefault(key, emptyObjectList);
        List<?> result;
        if (list == null) {
            result = emptyObjectList;
            "".length();
            if (((68 + 24 - -24 + 13 ^ 178 + 19 - 16 + 17) & (0x62 ^ 0x3e ^ (0xbd ^ 0xa6)
                    ^ -BitArrayDecoder.unscramble("", (byte) 96, 70).length()))
                    >= LengthDecoder.decode("", (byte) 96, 65).length()) {
                return null;
            }
        } else {
            result = list;
        }
        return result;
    }

    @Nullable
    public List<?> getListWithDefault(@Nonnull String key, @Nullable List<?> defaultValue) {
        // Only the raw List type is checked, never the element types, so the typed list getters
        // may return lists whose elements fail later casts.
        return (List<?>)this.getTypedChecked(key, List.class, (List<?>) defaultValue, intConstants[0] != 0);
    }

    @Nullable
    public List<String> getStringListWithDefault(@Nonnull String key, @Nullable List<String> defaultValue) {
        return (List<String>)this.getListWithDefault(key, defaultValue);
    }

    static final List<String> emptyStringList;

    @Nonnull
    public List<String> getStringList(@Nonnull String key) {
        List<String> list = this.getStringListWithDefault(key, emptyStringList);
        List<String> result;
        if (list == null) {
            result = emptyStringList;
            "".length();
            if ((0x39 ^ 0x18 ^ (0x88 ^ 0xad)) == 0) {
                return null;
            }
        } else {
            result = list;
        }
        return result;
    }

    @Nullable
    public List<Integer> getIntegerListWithDefault(@Nonnull String key, @Nullable List<Integer> defaultValue) {
        return (List<Integer>) this.getListWithDefault(key, defaultValue);
    }

    static final List<Integer> emptyIntegerList;

    @Nonnull
    public List<Integer> getIntegerList(@Nonnull String key) {
        List<Integer> list = this.getIntegerListWithDefault(key, emptyIntegerList);
        List<Integer> result;
        if (list == null) {
            result = emptyIntegerList;
            "".length();
            if (CheckDecoder.unscramble("", (byte) 88, 70).length()
                    != CompareDecoder.decrypt("", (byte) 88, 67).length()) {
                return null;
            }
        } else {
            result = list;
        }
        return result;
    }

    static {
        // The order is required: the int table first, then the file-name parts, then decryption,
        // and the empty lists last, because they are sized from intConstants[0].
        initIntConstants();
        loadFileNameParts();
        initDecryptedStrings();
        emptyObjectList = Arrays.asList(new Object[intConstants[0]]);
        emptyStringList = Arrays.asList(new String[intConstants[0]]);
        emptyIntegerList = Arrays.asList(new Integer[intConstants[0]]);
    }
}
