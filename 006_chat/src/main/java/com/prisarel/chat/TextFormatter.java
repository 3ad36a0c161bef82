/*
 * Static text helpers for chat output: case-insensitive replacement, joining and repeating
 * strings, bars that show a ratio, brace placeholders and number formatting. The fixed text these
 * helpers add (separators, bar prefixes, number patterns, error message parts) comes from
 * decryptString. decryptString turns a Base64 entry of encryptedStrings into text through a key
 * derived from a long, then caches the result in decryptedStrings. The static initializer must run
 * initCipher first, because the formats table and plainFormat are built through decryptString,
 * which reads the entries that initCipher stores. All state is static and shared by every caller.
 */
package com.prisarel.chat;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.InvalidKeySpecException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TextFormatter {

    // Call-site bootstrap that binds to the static method named "a" of this class.
    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            // Finds the static method by a descriptor resolved against this class's loader; asType
            // then adapts the handle to the type the call site asks for, so the call site may
            // differ from the found method by any conversion asType accepts.
            return new MutableCallSite(caller.findStatic(TextFormatter.class, new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringTableHelper6.decipher("\u052d\u054f\u0551\u0531\u0555\u0574\u056c\u0582\u056e\u053d\u057b\u0571\u057f\u0579\u0542\u0567\u0589\u0588\u0580\u0586\u0580\u0555",
                            (byte) 112, 68), TextFormatter.class.getClassLoader()))
                    .asType(type));
        } catch (Exception ex) {
            // A failed lookup or adaptation becomes an unchecked RuntimeException whose message
            // carries the requested name and type, with the original exception kept as the cause.
            throw new RuntimeException(StringTableHelper6.decode("\u0568\u0575\u0574\u0537\u0577\u0573\u056e\u0577\u0582\u0571\u053e\u0573\u0579\u0573\u0587\u0543\u08d2\u08bc\u08c9\u08d2\u08d2\u08e2\u08e4\u08d2\u08df\u08d3\u08de\u08d5\u08da\u055c",
                    (byte) 112, 67) + name + TextKeys.decode("\u053f", (byte) 112, 67) + type.toString(), ex);
        }
    }

    public static String replaceIgnoreCase(String string, String oldString, String newString) {
        // The search runs on lowercased copies, while the edits go into a builder that holds the
        // original text, so text outside the matches keeps its case.
        String lowerString = string.toLowerCase();
        String lowerOldString = oldString.toLowerCase();
        // An empty search string returns the input unchanged; otherwise indexOf("") would match at
        // lastIndex on every pass without advancing, and the loop would never end.
        if (lowerOldString.isEmpty()) return string;
        int lastIndex = 0;
        // positions in the builder shift by the length difference of each replacement
        int offset = 0;
        StringBuilder builder = new StringBuilder(string);
        int index;
        while ((index = lowerString.indexOf(lowerOldString, lastIndex)) != -1) {
            // Indices come from the unedited lowercase text, so offset maps them into the edited
            // builder. Example: "XbX", old "x", new "" gives a first match at 0 and the builder
            // "bX" with offset -1; the second match at 2 edits builder positions 1 to 2, leaving
            // "b".
            builder.replace(index + offset, index + offset + lowerOldString.length(), newString);
            offset += newString.length() - lowerOldString.length();
            // Searching resumes after the whole match, so matches never overlap: "aaa" with old
            // "aa" is replaced once.
            lastIndex = index + lowerOldString.length();
        }
        return builder.toString();
    }

    /**
     * Entry i holds a format with i + 1 repetitions of the decimal part; createFormats fills it in
     * the static block.
     */
    private static final DecimalFormat[] formats;
    /**
     * Built from entry 13 and shared by formatLong and formatDecimal.
     */
    private static final DecimalFormat plainFormat;

    private static DecimalFormat newFormat(int decimals) {
        // The pattern is entry 0 followed by entry 1 repeated decimals times; a decimals value of
        // zero or less gives entry 0 plus repeat's result for a non-positive count. English
        // symbols keep the separators the same whatever the default locale is.
        return new DecimalFormat(
                decryptString(0, COMBINED_KEY) + repeat(decryptString(1, BASE_KEY), decimals),
                DecimalFormatSymbols.getInstance(Locale.ENGLISH)
        );
    }

    public static String join(String... elements) {
        StringBuilder sb = new StringBuilder();
        int length = elements.length;
        // The separator from entry 7 goes between elements but not after the last one: ("a", "b")
        // gives a, separator, b. No arguments gives an empty string.
        for (int i = JOIN_FIRST_ELEMENT_INDEX; i < length; i++) {
            sb.append(elements[i]);
            if (i != length - JOIN_LAST_ELEMENT_INDEX)
                sb.append(decryptString(7, COMBINED_KEY));
        }
        return sb.toString();
    }

    public static String repeat(String string, int times) {
        // A non-positive count returns entry 6. This also catches the negative remainders that the
        // bar methods pass when a value exceeds its maximum.
        if (times <= 0)
            return decryptString(6, BASE_KEY);
        int len = string.length();
        // The result is filled by cycling through the source characters: ("ab", 3) gives "ababab".
        // An empty source gives a zero-length array, so the loop body and its modulo by zero never
        // run.
        char[] s = new char[len * times];
        char[] charArray = string.toCharArray();
        for (int i = REPEAT_START_INDEX; i < s.length; i++)
            s[i] = charArray[i % len];
        return new String(s);
    }

    public static String progressBar(double percent, double maxPercent, int total, String str) {
        char color;
        // The ratio is scaled to 0–100 and truncated; the colour char is then picked from bands of
        // 20, with upper bounds included. Example: 30 of 50 gives n = 60, so PROGRESS_BAR_COLOR_2
        // is used.
        int n = (int) (percent * MAX_PERCENT_MULTIPLIER / maxPercent);
        if (n <= 20)
            color = (char) PROGRESS_BAR_COLOR_0;
        else if (n <= 40)
            color = (char) PROGRESS_BAR_COLOR_1;
        else if (n <= 60)
            color = (char) PROGRESS_BAR_COLOR_2;
        else if (n <= 80)
            color = (char) PROGRESS_BAR_COLOR_3;
        else
            color = (char) PROGRESS_BAR_COLOR_4;
        // The number of filled units is truncated toward zero: 30 of 50 with total 10 gives 6
        // filled and 4 remaining units. A percent above its maximum makes progress exceed total.
        int progress = (int) (percent * total / maxPercent);
        // The layout is prefix entry 11, then the colour char, the filled units, entry 12, and the
        // remaining units, all made of the same unit string.
        return decryptString(11, BASE_KEY) + color +
                repeat(str, progress) +
                decryptString(12, COMBINED_KEY) +
                repeat(str, total - progress);
    }

    private static DecimalFormat[] createFormats(int size) {
        DecimalFormat[] fs = new DecimalFormat[size];
        // Index i gets i + 1 decimals, which lines up with the decimals - 1 lookup in
        // formatWithDigits.
        for (int i = FORMAT_START_INDEX; i < size; i++)
            fs[i] = newFormat(i + 1);
        return fs;
    }

    public static String formatLong(long obj) {
        // A long is passed straight to DecimalFormat.format, so large values keep full precision
        // instead of being turned into a double by this code.
        return plainFormat.format(obj);
    }

    public static String formatDecimal(double obj) {
        return plainFormat.format(obj);
    }

    /**
     * A decimals value from 1 to below formats.length reuses the cached entry at decimals - 1. Other
     * values build a new DecimalFormat on every call.
     */
    public static String formatWithDigits(double obj, int decimals) {
        // A zero or negative decimals value also falls through to newFormat and is never looked up
        // in the table.
        return (formats.length <= decimals || decimals < 1 ? newFormat(decimals) : formats[decimals - 1]).format(obj);
    }

    public static String capitalize(String text) {
        if (!text.isEmpty()) {
            char[] array = text.toCharArray();
            // Both index constants are 0, so the uppercased first char is written back into its
            // own slot; all other chars are left as they are.
            array[CAPITALIZE_NUMBER] = Character.toUpperCase(array[CAPITALIZE_FIRST_CHAR_INDEX]);
            return new String(array);
        }
        return text;
    }

    public static String percent(double percent, double max) {
        // The bar is 20 units long and uses entry 8 as the unit: 50 of 100 gives 10 filled and 10
        // remaining.
        return ratioBar(percent, max, PERCENT_TOTAL_CHARS, decryptString(8, BASE_KEY));
    }

    public static String hexCode(int code) {
        // Integer.toHexString treats the value as unsigned: 255 gives "FF" after the prefix, and
        // -1 gives "FFFFFFFF".
        return decryptString(5, COMBINED_KEY) + Integer.toHexString(code).toUpperCase(Locale.ENGLISH);
    }

    public static String ratioBar(double percent, double max, int total, String str) {
        // Same truncation as progressBar but without a colour char: 25 of 100 with total 20 gives
        // 5 filled and 15 remaining. A percent above max gives a negative remainder, which repeat
        // turns into entry 6.
        int progress = (int) ((percent * total) / max);
        return decryptString(9, COMBINED_KEY) +
                repeat(str, progress) +
                decryptString(10, COMBINED_KEY) +
                repeat(str, total - progress);
    }

    public static String format2(String message, Object... args) {
        // With null or empty args the message comes back untouched, so no placeholder is parsed
        // and no parse error can happen.
        if (args == null || args.length <= 0)
            return message;
        int length = message.length();
        StringBuilder result = new StringBuilder(length);
        chars:
        for (int i = FORMAT2_START_INDEX; i < length; i++) {
            char c = message.charAt(i);
            // Each path that leaves this block through break literal falls through to append the
            // current char, so the brace is kept as plain text.
            literal:
            {
                if (c == FORMAT2_NUMBER_MARKER) {
                    // The scan starts after the brace and ends at the first closing brace or at
                    // the first char rejected by EncryptedStrings2.isDelimiter.
                    for (int endIndex = i + FORMAT2_NUMBER_MARKER_OFFSET; endIndex < length; endIndex++) {
                        char verify = message.charAt(endIndex);
                        if (verify == FORMAT2_NUMBER_END_MARKER) {
                            // At least one char must sit between the braces: "{}" has a distance
                            // of 1, so both braces are copied as plain text.
                            if (endIndex - i >= 2) {
                                String sub = message.substring(i + FORMAT2_NUMBER_START_OFFSET, endIndex);
                                Integer idx = EncryptedStrings2.parseInteger(sub);
                                // An unparsable index aborts the whole call with an
                                // IllegalArgumentException naming the text, the message and the
                                // brace position.
                                if (idx == null)
                                    throw new IllegalArgumentException(decryptString(2, COMBINED_KEY) + sub + decryptString(3, BASE_KEY) + message + decryptString(4, COMBINED_KEY) + i);
                                // An index at or beyond args.length leaves the placeholder as
                                // plain text instead of failing.
                                if (idx < args.length) {
                                    result.append(args[idx]);
                                    // This sets i to the closing brace; the loop's i++ then steps
                                    // past it.
                                    i += endIndex - i;
                                    continue chars;
                                }
                            }
                            break literal;
                        }
                        if (!EncryptedStrings2.isDelimiter(verify))
                            break literal;
                    }
                    // unterminated placeholder: the rest is copied as it is
                    result.append(message.substring(i));
                    // This break ends the outer loop, since the rest is already copied: "x{" comes
                    // back as "x{".
                    break;
                }
            }
            result.append(c);
        }
        return result.toString();
    }

    // Resolves an encrypted string; exceptions from the cipher pass through unchanged.
    private static String decryptString(int idx, long key) {
        try {
            // The first call for an index decrypts and caches it; later calls return the cached
            // string.
            return a(idx, key);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static String a(int idx, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher;
        SecretKeyFactory keyFactory;
        // The long passed in is mixed with two fixed values to get the key that the DES key bytes
        // are taken from.
        long newKey = key ^ 0x31L ^ 0x598ed891f60c2309L;
        // Both tables have 14 entries, so idx must be 0 to 13 or the array access throws.
        if (decryptedStrings[idx] != null)
            return decryptedStrings[idx];
        try {
            cipher = Cipher.getInstance(new String(new byte[]{(byte) (47 + 21), (byte) (21 + 48), (byte) (8 + 75),
                    (byte) (2 + 45), (byte) (62 + 5), (byte) (4 + 62), (byte) (5 + 62), 47, (byte) (64 + 16),
                    (byte) (8 + 67), (byte) (5 + 62), (byte) (6 + 77), (byte) (49 + 4), (byte) (50 + 30),
                    (byte) (79 + 18), (byte) (21 + 79), 100, (byte) (100 + 5), (byte) (63 + 47), (byte) (42 + 61)},
                    StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (63 + 5), 69, 83},
                    StandardCharsets.UTF_8));
        } catch (Exception any) {
            // This wraps a failure to create the cipher or key factory without keeping the cause.
            throw new RuntimeException(SymbolMap.decipher("\u0442\u044f\u044e\u0411\u0451\u044d\u0448\u0451\u045c\u044b\u0418\u044d\u0453\u044d\u0461\u041d\u07ac\u0796\u07a3\u07ac\u07ac\u07bc\u07be\u07ac\u07b9\u07ad\u07b8\u07af\u07b4",
                    (byte) 14, 68));
        }
        byte[] keyBytes = new byte[8];
        // The key is split big-endian: 0x0102030405060708 gives bytes 01 through 08, with the
        // shift pair isolating byte i from the top.
        keyBytes[0] = (byte) (newKey >>> 56);
        for (int i = 1; i < 8; i++)
            keyBytes[i] = (byte) (newKey << i * 8 >>> 56);
        Key secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
        // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
        cipher.init(2, secretKey, new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0}));
        // The stored entry is Base64-decoded and decrypted, and the plaintext bytes are read as
        // UTF-8.
        String result = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[idx])), StandardCharsets.UTF_8);
        decryptedStrings[idx] = result;
        return result;
    }

    private static void initCipher() {
        try {
            // The key is derived with the same byte split and key factory steps that a uses.
            long encryptionKey = -4049129079630738361L;
            long newKey = encryptionKey ^ 0x598ed891f60c2309L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (53 + 15), (byte) (42 + 27),
                    (byte) (36 + 47), (byte) (29 + 18), (byte) (60 + 7), (byte) (33 + 33), (byte) (31 + 36),
                    (byte) (28 + 19), (byte) (47 + 33), (byte) (50 + 25), (byte) (65 + 2), (byte) (33 + 50),
                    (byte) (44 + 9), 80, (byte) (69 + 28), (byte) (58 + 42), (byte) (38 + 62), 105, (byte) (6 + 104),
                    (byte) (11 + 92)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (59 + 10),
                    (byte) (60 + 23)}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (newKey >>> 56);
            for (int i = 1; i < 8; i++)
                keyBytes[i] = (byte) (newKey << i * 8 >>> 56);
            Key secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(2, secretKey, new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0}));
            // count is 1, so the loop body runs only for length 0, and the case 0 branch fills
            // entries 0 through 13.
            int count = 1;
            for (int length = 0; length < count; length++)
                switch (length) {
                    case 0:
                        // Each entry is the result of a helper call on an encoded literal with the
                        // same byte argument and a small int; a Base64-decodes these results
                        // later.
                        encryptedStrings[0] = CharShifter.unmask("\u0160\u017d\u0180\u017d\u01a0\u0175\u0199\u0167\u01a3\u0179\u019a\u0175",
                                (byte) 87, 65);
                        encryptedStrings[1] = TextKeys.reveal("\u0587\u0544\u0544\u058d\u057f\u0543\u058d\u054a\u0568\u057e\u0572\u055b",
                                (byte) 87, 69);
                        encryptedStrings[2] = SymbolMap.reveal("\u0566\u0568\u0583\u0565\u057a\u058d\u054c\u0551\u054e\u058a\u0550\u056a\u0591\u059a\u0572\u0571\u0576\u055c\u055a\u055b\u057b\u0572\u0581\u0593\u0582\u0595\u0574\u0591\u0570\u0578\u0569\u0589\u0567\u0597\u0585\u05a2\u05a7\u0571\u05a7\u057f\u0583\u057d\u0590\u05af\u0573\u0578\u058f\u05b5\u058d\u059d\u0591\u05bb\u05b0\u05b1\u05a0\u0581\u0599\u05bb\u0586\u05b7\u0588\u0592\u05b7\u059b",
                                (byte) 87, 69);
                        encryptedStrings[3] = GlyphCodec.decode("\u0533\u04f1\u0532\u0536\u0517\u0504\u052b\u0503\u0531\u053b\u0532\u0508\u0512\u04f8\u0542\u052e\u0510\u0513\u0532\u050f\u0518\u0536\u050d\u050e",
                                (byte) 87, 67);
                        encryptedStrings[4] = LetterMask.unshift("\u0162\u0192\u01a6\u0164\u0166\u017f\u0165\u017f\u01a7\u0184\u01ae\u0175",
                                (byte) 87, 66);
                        encryptedStrings[5] = StringTableHelper6.reveal("\u0576\u0584\u0581\u0549\u056e\u0586\u058b\u055b\u0561\u056f\u0551\u055b",
                                (byte) 87, 69);
                        encryptedStrings[6] = RuneTable.reveal("\u0581\u0546\u0548\u0559\u0587\u0567\u0563\u057e\u0551\u058b\u0555\u055b",
                                (byte) 87, 69);
                        encryptedStrings[7] = TokenVault.reveal("\u0559\u0568\u054d\u0579\u0558\u0549\u0565\u054d\u055f\u0595\u0566\u055b",
                                (byte) 87, 69);
                        encryptedStrings[8] = WordMask.reveal("\u055f\u0544\u0580\u058c\u058a\u0551\u0548\u0564\u0569\u0560\u056a\u055b",
                                (byte) 87, 69);
                        encryptedStrings[9] = CodePoints.decode("\u0508\u052c\u0522\u04ee\u051f\u052d\u0525\u052b\u0533\u04f4\u051d\u0502",
                                (byte) 87, 67);
                        encryptedStrings[10] = CharTable.unscramble("\u057a\u058e\u055e\u055a\u0547\u0561\u054e\u0594\u054b\u0587\u056a\u055b",
                                (byte) 87, 70);
                        encryptedStrings[11] = TextVault.unmask("\u01a5\u019d\u0160\u017c\u0180\u01ab\u0183\u01a4\u0160\u016f\u019a\u0175",
                                (byte) 87, 65);
                        encryptedStrings[12] = CodePoints.unscramble("\u057a\u058e\u055e\u055a\u0547\u0561\u054e\u0594\u054b\u0587\u056a\u055b",
                                (byte) 87, 70);
                        encryptedStrings[13] = SignCodec.decipher("\u04f1\u0524\u052f\u04f6\u0534\u0513\u04f9\u050d\u050b\u050d\u0511\u0502",
                                (byte) 87, 68);
                        break;
                    case 1:
                        encryptedStrings[0] = TextKeys.unmask("\u0179\u0182\u0188\u01a7\u01a2\u016a\u0165\u01a6\u01ab\u0187\u01ae\u0175",
                                (byte) 87, 65);
                        encryptedStrings[1] = GlyphTable.decipher("\u04ee\u04eb\u0532\u0500\u0505\u0501\u0501\u0519\u052f\u0524\u0515\u0502",
                                (byte) 87, 68);
                        encryptedStrings[2] = CharCodec.unshift("\u0180\u0182\u019d\u017f\u0194\u01a7\u0166\u016b\u0168\u01a4\u016a\u0184\u01ab\u01b4\u018c\u018b\u0190\u0176\u0174\u0175\u0195\u018c\u019b\u01ad\u019c\u01af\u018e\u01ab\u018a\u0192\u0183\u01a3\u0181\u01b1\u019f\u01bc\u01c1\u018b\u01c1\u0199\u019d\u0197\u01aa\u01c9\u018d\u0192\u01a9\u01cf\u01a7\u01b7\u01ab\u01d5\u01ca\u01ca\u0196\u01cc\u01d4\u01b2\u01d5\u01b7\u01e1\u01cf\u01b4\u01cf\u01a5\u01d8\u01c2\u01bb\u01df\u01e9\u01a3\u01c7\u01eb\u01df\u01af\u01b5",
                                (byte) 87, 66);
                        encryptedStrings[3] = LetterTable.decode("\u0533\u04f1\u0532\u0536\u0517\u0504\u052b\u0503\u0531\u053b\u052f\u052a\u051a\u051e\u0541\u051f\u0544\u053c\u04fe\u0504\u050f\u0510\u050d\u050e",
                                (byte) 87, 67);
                        encryptedStrings[4] = TextCodec.unshift("\u015e\u0170\u0167\u017c\u018b\u0174\u017f\u0185\u019f\u0181\u019e\u0189\u0183\u017d\u019e\u019d\u018c\u0186\u0190\u0176\u0198\u01b9\u0180\u0181",
                                (byte) 87, 66);
                        encryptedStrings[5] = TextKeys.unmask("\u015e\u0191\u019a\u015b\u01a6\u0197\u0189\u019a\u018e\u0188\u0178\u0175",
                                (byte) 87, 65);
                        encryptedStrings[6] = LetterMask.decipher("\u0506\u051d\u052d\u0531\u04e9\u0534\u050d\u04f0\u0530\u0534\u04f8\u0502",
                                (byte) 87, 68);
                        encryptedStrings[7] = TextCodec.unmask("\u0198\u017e\u0188\u01a9\u017c\u0165\u018a\u019a\u018f\u0199\u0162\u01ad\u019c\u019e\u01a4\u018e\u01a6\u01a1\u01a7\u0174\u01b1\u01a9\u0180\u0181",
                                (byte) 87, 65);
                        encryptedStrings[8] = StringTableHelper6.unscramble("\u0546\u054a\u056f\u0582\u0561\u055c\u0562\u0584\u0563\u0560\u0594\u055b",
                                (byte) 87, 70);
                        encryptedStrings[9] = ScriptMask.unshift("\u0195\u019f\u017f\u01a5\u017b\u0164\u015e\u019e\u0166\u01ad\u017c\u0175",
                                (byte) 87, 66);
                        encryptedStrings[10] = CharTable.reveal("\u0574\u0569\u0545\u057b\u0584\u055c\u0583\u0552\u058f\u056f\u055e\u055b",
                                (byte) 87, 69);
                        encryptedStrings[11] = TextCodec.reveal("\u058b\u054a\u0580\u0545\u058a\u054a\u0565\u054d\u057f\u056d\u0562\u055b",
                                (byte) 87, 69);
                        encryptedStrings[12] = CharShifter.decode("\u052f\u0511\u052b\u0502\u0514\u0531\u0518\u0513\u0510\u0507\u0505\u0502",
                                (byte) 87, 67);
                        encryptedStrings[13] = SymbolCodec.decipher("\u04f3\u04ec\u0509\u0505\u050d\u050c\u0535\u0534\u0503\u053c\u050b\u053a\u052e\u052c\u053e\u0511\u0524\u04fa\u0531\u053a\u052f\u0520\u050d\u050e",
                                (byte) 87, 68);
                        break;
                    case 2:
                        encryptedStrings[0] = TokenTable.unshift("\u0186\u0166\u0183\u017f\u019f\u0194\u0162\u01a5\u01aa\u019a\u018c\u0175",
                                (byte) 87, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = StringTableHelper6.reveal("\u0578\u0579\u0562\u0563\u056f\u055b\u0573\u055b\u0586\u0583\u058e\u0560\u0590\u0554\u0564\u056f\u0584\u057c\u0578\u0575\u05a0\u059f\u0566\u0567",
                                (byte) 87, 69);
                        break;
                    default:
                        break;
                }
        } catch (Throwable thrown) {
            // Any failure is rethrown unchanged. Because this runs inside the static initializer,
            // class initialization then fails.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so a checked throwable goes out unwrapped. Callers write
        // throw sneakyThrow(...) so the compiler sees that the path ends.
        throw (T) thrown;
    }

    private static final int REPEAT_START_INDEX = 0;
    private static final int JOIN_FIRST_ELEMENT_INDEX = 0;
    private static final int JOIN_LAST_ELEMENT_INDEX = 1;
    /**
     * This sets the number of cached formats: decimals 1 through 5 are built once during class
     * initialization.
     */
    private static final int PATTERN_COUNT = 5;
    /**
     * This scales the ratio to 0–100 for the colour bands in progressBar.
     */
    private static final double MAX_PERCENT_MULTIPLIER = 100.0;
    private static final int PROGRESS_BAR_COLOR_1 = '2';
    /**
     * Band order: 0 covers up to 20, 1 up to 40, 2 up to 60, 3 up to 80, and 4 anything above.
     */
    private static final int PROGRESS_BAR_COLOR_0 = 'a';
    private static final int FORMAT_START_INDEX = 0;
    private static final int CAPITALIZE_NUMBER = 0;
    private static final int CAPITALIZE_FIRST_CHAR_INDEX = 0;
    private static final int PROGRESS_BAR_COLOR_2 = '6';
    private static final int PROGRESS_BAR_COLOR_3 = 'c';
    private static final int PROGRESS_BAR_COLOR_4 = '4';
    /**
     * This is the unit count of the bar that percent builds.
     */
    private static final int PERCENT_TOTAL_CHARS = 20;
    /**
     * The scan for the closing brace starts one char after the opening brace.
     */
    private static final int FORMAT2_NUMBER_MARKER_OFFSET = 1;
    private static final int FORMAT2_START_INDEX = 0;
    private static final char FORMAT2_NUMBER_MARKER = '{';
    /**
     * The index text also starts one char after the opening brace, so the braces themselves are
     * never parsed.
     */
    private static final int FORMAT2_NUMBER_START_OFFSET = 1;
    private static final char FORMAT2_NUMBER_END_MARKER = '}';
    // keys handed to the string decryption for the individual entries
    private static final long COMBINED_KEY = Long.reverse(-2147118178741160989L) ^ Long.reverse(-8358680908399640576L);
    private static final long BASE_KEY = Long.reverse(7940944986568750051L);
    /**
     * Indices 0 through 13 are the only valid arguments to decryptString.
     */
    private static final int encryptedCount = 14;
    /**
     * Each entry stays null until the first decryptString call for that index.
     */
    private static String[] decryptedStrings = new String[encryptedCount];
    /**
     * Holds the Base64 inputs for a; it is empty until initCipher has run.
     */
    private static String[] encryptedStrings = new String[encryptedCount];

    static {
        // These fields are declared above this block, so the arrays and keys exist before
        // initCipher and decryptString use them. An exception here makes class initialization fail
        // with ExceptionInInitializerError.
        initCipher();
        formats = createFormats(PATTERN_COUNT);
        // Without explicit symbols this format follows the default locale's separators, unlike the
        // table built by newFormat.
        plainFormat = new DecimalFormat(decryptString(13, COMBINED_KEY));
    }
}
