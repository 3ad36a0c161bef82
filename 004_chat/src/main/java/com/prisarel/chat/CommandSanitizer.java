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

/**
 * Every member is static; the class keeps no instance state, only the static tables and caches
 * below.
 */
public class CommandSanitizer {

    public static final char colorChar;
    public static final char sectionChar;
    public static final char upperChar;
    /**
     * Set during class initialization from entry 7; secondaryText comes from entry 8.
     */
    public static final String primaryText;
    public static final String secondaryText;
    /**
     * All four are compiled in the static block from decrypted entries. colorPattern (entry 10)
     * and hexPattern (entry 12) are used when strip is true; plainColorPattern (entry 9) and
     * plainPattern (entry 11) are used when it is false.
     */
    private static final Pattern colorPattern;
    private static final Pattern hexPattern;
    private static final Pattern plainColorPattern;
    private static final Pattern plainPattern;

    /**
     * Uppercases one character, the first that is not a space or part of a color code, and returns
     * a new string; null and empty input come back unchanged. The scan stops at the first
     * uppercased character, so if 'a' is in the entry-5 string, "&ahello world" becomes "&aHello
     * world".
     */
    public static String capitalize(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }

        char[] chars = str.toCharArray();
        capitalize:
        for (int i = 0; i < chars.length; i++) {
            switch (chars[i]) {
                case ' ':
                    continue; // we can skip spaces
                case '&':
                case '\u00a7':
                    // The prefix is the last character, so no code letter follows it; for the
                    // input "&" the loop ends and "&" is returned.
                    if (chars.length < i + 2) {
                        continue;
                    }

                    char colorChar = chars[i + 1];
                    // The '#' is left for the next iteration, where the '#' case checks the six
                    // characters after it.
                    if (colorChar == '#') {
                        continue;
                    } else if (stringSite7(5, STRING_KEY).indexOf(colorChar) > -1) {
                        i++;
                        continue;
                    }

                    // Any other character after a prefix is taken as the first visible one,
                    // uppercased in place, and ends the scan.
                    chars[i + 1] = Character.toUpperCase(colorChar);
                    break capitalize;
                case '#':
                    // The six characters after '#' are checked. The length test needs room for all
                    // six: with '#' at index 0, the string needs at least 7 characters.
                    int realLimit = i + 7;
                    if (chars.length < realLimit) {
                        // Too short for a full hex code, so the '#' is passed over and scanning
                        // continues at the next character.
                        continue;
                    }

                    // is color code?
                    for (int j = i + 1; j < realLimit; j++) {
                        // The first of the six characters not in the entry-6 string is uppercased
                        // and the scan ends; characters before it stay unchanged.
                        if (stringSite6(6, MIXED_STRING_KEY).indexOf(chars[j]) == -1) {
                            chars[j] = Character.toUpperCase(chars[j]);
                            break capitalize;
                        }
                    }

                    // All six matched, so i jumps to the last of them and the loop's i++ resumes
                    // just past the code; with '#' at index 0, scanning continues at index 7.
                    i += 6;
                    break;
                default:
                    // A plain first character is uppercased, and nothing after it is touched.
                    chars[i] = Character.toUpperCase(chars[i]);
                    break capitalize;
            }
        }
        return new String(chars);
    }

    /**
     * Runs the plainColorPattern pass before the plainPattern pass, both with strip false.
     * Swapping them changes the result wherever one replacement creates or removes text the other
     * pattern matches.
     */
    public static String formatChat(String message) {
        message = stripCodes(message);

        message = removeHexColors(message);
        return message;
    }

    public static String stripCodes(String message) {
        return replaceMatches(message, false);
    }

    public static String replaceAmpersandPrefix(String message) {
        return replaceColorCode(message, '&', sectionChar, true, false);
    }

    public static String removeHexColors(String message) {
        return replaceEncodedColors(message, false);
    }

    public static String replaceSectionPrefix(String message) {
        return replaceColorCode(message, '&', sectionChar, true, true);
    }

    public static String replaceHashPrefix(String message) {
        return replaceColorCode(message, sectionChar, '&', true, true);
    }

    /**
     * Runs only the hex branch, so single-letter codes keep their '&'.
     */
    public static String replaceSymbolPrefix(String message) {
        return replaceColorCode(message, '&', sectionChar, false, true);
    }

    /**
     * Lazily filled cache indexed like encryptedStrings; a slot stays null until a decrypts that
     * entry.
     */
    private static final String[] decryptedStrings;
    /**
     * Holds Base64 ciphertexts set once in initEncryptedStrings; both arrays hold 13 entries,
     * indices 0 to 12.
     */
    private static final String[] encryptedStrings;
    /**
     * Set in initEncryptedStrings and combined there with a constant to form the key for the
     * cipher built in that method.
     */
    private static long stringSeed;

    // keys handed to the string call sites
    private static final long STRING_KEY = Long.reverse(2801343518387753279L);
    /**
     * Long.reverse makes these initializers non-constant, so they run in textual order during
     * class initialization. They must stay above the static block that reads them; otherwise they
     * would still be 0 there.
     */
    private static final long MIXED_STRING_KEY = Long.reverse(-4692646261556752065L)
            ^ Long.reverse(-7493989779944505344L);

    static {
        // The arrays must exist and be filled before the first stringSiteN call, because a reads
        // encryptedStrings; the texts and patterns below are valid only after initEncryptedStrings
        // returns.
        decryptedStrings = new String[13];
        encryptedStrings = new String[13];
        initEncryptedStrings();
        primaryText = stringSite0(7, STRING_KEY);
        colorChar = '&';
        upperChar = '#';
        secondaryText = stringSite1(8, STRING_KEY);
        sectionChar = '\u00a7';
        // Pattern.compile throws PatternSyntaxException if a decrypted string is not a valid
        // regex, which fails class initialization and leaves every method unusable.
        plainColorPattern = Pattern.compile(stringSite2(9, STRING_KEY));
        colorPattern = Pattern.compile(stringSite3(10, MIXED_STRING_KEY));
        plainPattern = Pattern.compile(stringSite4(11, STRING_KEY));
        hexPattern = Pattern.compile(stringSite5(12, MIXED_STRING_KEY));
    }

    // Fills the encrypted string table; only the first case runs.
    private static void initEncryptedStrings() {
        // Any failure here, including the checked exceptions from the cipher lookups, is rethrown
        // unchanged through rethrowUnchecked.
        try {
            stringSeed = -249357286819362947L;
            long longKey = stringSeed ^ 0xbc2d6cc85165846fL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{
                    68, 69, 83, 47, 67, 66, 67, 47,
                    80, 75, 67, 83, 53, 80,
                    97, 100, 100, 105, 110, 103
            }, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{
                    68, 69, 83
            }, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Key bytes are taken most significant first: a key of 0x0102030405060708 gives 01 02
            // 03 04 05 06 07 08. For i = 1, shifting left by 8 drops the top byte and >>> 56 keeps
            // the next one.
            keyBytes[0] = (byte) (int) (longKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (longKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the key spec reads the eight bytes built above.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int step = 0; step < count; step++) {
                switch (step) {
                    case 0:
                        // Each entry is produced by a separate decoder helper from a literal, the
                        // byte 23 and an int; the results are the Base64 texts that a later
                        // decodes and decrypts.
                        encryptedStrings[0] = KeyTextDecoder.decode("\u0107\u00fd\u00df\u011f\u011f\u0122\u0108\u011f\u00fb\u00ee\u010c\u00f5",
                                (byte) 23, 65);
                        encryptedStrings[1] = GlyphDecoder.unmask("\u0454\u044a\u042c\u046c\u046c\u046f\u0455\u046c\u0448\u043b\u0459\u0442",
                                (byte) 23, 67);
                        encryptedStrings[2] = SymbolDecoder.reveal("\u0505\u0507\u0528\u052a\u0521\u0549\u0540\u0546\u0540\u0540\u0536\u051b",
                                (byte) 23, 69);
                        encryptedStrings[3] = RuneDecoder.reveal("\u052d\u054e\u0547\u0507\u0526\u052c\u050c\u0542\u053c\u053f\u0549\u053f\u0551\u054e\u0537\u0523\u0532\u0532\u053e\u051e\u053e\u0513\u0521\u053f\u051b\u053c\u054e\u053b\u0526\u053a\u0527\u0565",
                                (byte) 23, 69);
                        encryptedStrings[4] = GlyphDecoder.decode("\u0107\u0128\u0121\u00e1\u0100\u0106\u00e6\u011c\u0116\u0119\u0123\u0119\u012b\u0128\u0111\u00fd\u010c\u010c\u0118\u00f8\u0118\u00f2\u011b\u00f6\u013b\u012f\u0113\u00f9\u0111\u0103\u013c\u0126\u0101\u013d\u0115\u0104\u0142\u012c\u011c\u012a\u0136\u010a\u0145\u0143\u0133\u0122\u0142\u010f\u0140\u0141\u010a\u0155\u0158\u0123\u0120\u0121",
                                (byte) 23, 65);
                        encryptedStrings[5] = CodepointDecoder.reveal("\u052d\u054e\u0547\u0507\u0526\u052c\u050c\u0542\u053c\u053f\u0549\u053f\u0551\u054e\u0537\u0523\u0532\u0532\u053e\u051e\u053e\u0518\u0541\u051c\u0561\u0555\u0539\u051f\u0537\u0529\u0562\u054c\u0527\u0563\u053b\u052a\u0568\u0552\u0542\u0550\u055c\u0530\u056b\u0569\u0559\u0548\u0568\u0535\u0566\u0567\u0530\u057b\u057e\u0549\u0546\u0547",
                                (byte) 23, 69);
                        encryptedStrings[6] = CharMapDecoder.reveal("\u052d\u054e\u0547\u0507\u0526\u052c\u050c\u0542\u053c\u053f\u0549\u053f\u0551\u054e\u0537\u0523\u0532\u0532\u053e\u051e\u053e\u0513\u0521\u053f\u051b\u053c\u054e\u053b\u0526\u053a\u0527\u0565",
                                (byte) 23, 69);
                        encryptedStrings[7] = LetterDecoder.unmask("\u0454\u0475\u046e\u042e\u044d\u0453\u0433\u0469\u0463\u0466\u0470\u0466\u0478\u0475\u045e\u044a\u0459\u0459\u0465\u0445\u0465\u043a\u0448\u0466\u0442\u0463\u0475\u0462\u044d\u0461\u044e\u048c",
                                (byte) 23, 67);
                        encryptedStrings[8] = GlyphDecoder.unscramble("\u0454\u0475\u046e\u042e\u044d\u0453\u0433\u0469\u0463\u0466\u0470\u0466\u0478\u0475\u045e\u044a\u0459\u0459\u0465\u0445\u0465\u043f\u0468\u0443\u0488\u047c\u0460\u0446\u045e\u0450\u0489\u0473\u044e\u048a\u0462\u0451\u048f\u0479\u0469\u0477\u0483\u0457\u0492\u0490\u0480\u046f\u048f\u045c\u048d\u048e\u0457\u04a2\u04a5\u0470\u046d\u046e",
                                (byte) 23, 68);
                        encryptedStrings[9] = TokenDecoder.decipher("\u011d\u0126\u00f5\u0111\u0125\u0120\u00fc\u0105\u00fa\u010c\u00e2\u0104\u0125\u0102\u00ef\u00ff\u012b\u010d\u010a\u0103\u00f7\u010e\u0132\u00f9\u0112\u0134\u0116\u0120\u0101\u0142\u0136\u0102\u00fd\u0126\u0147\u012a\u0140\u011a\u0118\u0115\u011e\u0119\u0107\u0111\u010e\u0123\u014a\u0130\u011f\u0122\u014e\u0126\u0138\u0159\u0120\u0121",
                                (byte) 23, 66);
                        encryptedStrings[10] = SequenceDecoder.unscramble("\u0444\u0462\u042e\u042d\u0441\u0448\u0450\u045a\u0433\u0475\u047b\u043b\u0467\u044c\u0470\u0480\u045c\u0476\u047a\u0459\u0459\u047a\u0487\u0481\u0466\u0476\u0475\u0460\u0447\u048b\u048d\u047e\u0480\u0475\u0480\u0497\u0456\u0481\u0458\u0469\u0453\u0476\u0465\u0462",
                                (byte) 23, 68);
                        encryptedStrings[11] = ScriptDecoder.reveal("\u0537\u04ff\u0544\u054b\u0508\u052e\u054f\u0530\u051c\u050c\u052d\u052c\u054c\u0524\u050c\u0546\u0557\u0534\u052d\u0551\u055a\u0561\u055b\u0562\u051f\u0521\u0543\u053d\u0549\u055f\u0567\u0540",
                                (byte) 23, 69);
                        encryptedStrings[12] = MaskDecoder.decode("\u011f\u0125\u00f3\u00f5\u0100\u0113\u011c\u00e7\u0121\u0125\u0110\u0122\u00fe\u0120\u0105\u0129\u010f\u00f4\u0137\u010a\u012d\u012b\u0134\u010a\u0130\u0132\u0118\u00f7\u012f\u0116\u00f6\u011b",
                                (byte) 23, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = OffsetDecoder.decipher("\u00f0\u010f\u00df\u011b\u0103\u012c\u0123\u00f9\u00fa\u010e\u012a\u00f5",
                                (byte) 23, 66);
                        encryptedStrings[1] = ShiftDecoder.unscramble("\u043e\u0443\u0448\u0432\u0445\u0432\u0452\u0439\u044c\u045d\u045d\u0442",
                                (byte) 23, 68);
                        encryptedStrings[2] = SignDecoder.decode("\u0103\u0119\u00e7\u011b\u0114\u0108\u012d\u00e5\u0105\u00ef\u011c\u011b\u011f\u0129\u0106\u00f2\u0107\u012d\u00f8\u00f0\u0139\u0113\u0100\u0101",
                                (byte) 23, 65);
                        encryptedStrings[3] = MarkDecoder.restore("\u052d\u054e\u0547\u0507\u0526\u052c\u050c\u0542\u053c\u053f\u0549\u053f\u0551\u054e\u0537\u0523\u0532\u0532\u053e\u051e\u053e\u0561\u0520\u0563\u051a\u0537\u0522\u052f\u0558\u0529\u0547\u0569\u051e\u052d\u055d\u0545\u056e\u0529\u055d\u0525\u0567\u054b\u0552\u053b",
                                (byte) 23, 70);
                        encryptedStrings[4] = MaskDecoder.decode("\u0107\u0128\u0121\u00e1\u0100\u0106\u00e6\u011c\u0116\u0119\u0123\u0119\u012b\u0128\u0111\u00fd\u010c\u010c\u0118\u00f8\u0118\u00f2\u011b\u00f6\u013b\u012f\u0113\u00f9\u0111\u0103\u013c\u0126\u0101\u013d\u0115\u0104\u0142\u012c\u011c\u012a\u0136\u010a\u0143\u0130\u012b\u012e\u010a\u0156\u0150\u0145\u0148\u0155\u0147\u0133\u0120\u0121",
                                (byte) 23, 65);
                        encryptedStrings[5] = CharTableDecoder.decipher("\u0107\u0128\u0121\u00e1\u0100\u0106\u00e6\u011c\u0116\u0119\u0123\u0119\u012b\u0128\u0111\u00fd\u010c\u010c\u0118\u00f8\u0118\u00f2\u011b\u00f6\u013b\u012f\u0113\u00f9\u0111\u0103\u013c\u0126\u0101\u013d\u0115\u0104\u0142\u012c\u011c\u012a\u0136\u010a\u0144\u0111\u0127\u0142\u012e\u0152\u010e\u0114\u010e\u0156\u014b\u0123\u0120\u0121",
                                (byte) 23, 66);
                        encryptedStrings[6] = SignDecoder.unmask("\u0454\u0475\u046e\u042e\u044d\u0453\u0433\u0469\u0463\u0466\u0470\u0466\u0478\u0475\u045e\u044a\u0459\u0459\u0465\u0445\u0465\u0442\u0482\u0442\u045f\u048c\u0460\u046f\u044a\u046e\u0479\u0471\u0480\u0462\u044e\u0467\u0476\u048b\u0482\u0497\u0493\u0453\u0469\u0462",
                                (byte) 23, 67);
                        encryptedStrings[7] = FigureDecoder.reveal("\u052d\u054e\u0547\u0507\u0526\u052c\u050c\u0542\u053c\u053f\u0549\u053f\u0551\u054e\u0537\u0523\u0532\u0532\u053e\u051e\u053e\u0521\u051c\u0561\u0557\u0550\u0565\u051f\u0552\u0535\u0522\u0544\u056b\u0543\u0541\u054a\u055c\u0548\u0546\u0530\u054a\u0540\u0560\u053b",
                                (byte) 23, 69);
                        encryptedStrings[8] = BlockTextDecoder.unscramble("\u0454\u0475\u046e\u042e\u044d\u0453\u0433\u0469\u0463\u0466\u0470\u0466\u0478\u0475\u045e\u044a\u0459\u0459\u0465\u0445\u0465\u043f\u0468\u0443\u0488\u047c\u0460\u0446\u045e\u0450\u0489\u0473\u044e\u048a\u0462\u0451\u048f\u0479\u0469\u0477\u0483\u0457\u0490\u049a\u0457\u045c\u045d\u0458\u049c\u045b\u0481\u04a7\u0479\u04a6\u046d\u046e",
                                (byte) 23, 68);
                        encryptedStrings[9] = CharTableDecoder.restore("\u0543\u054c\u051b\u0537\u054b\u0546\u0522\u052b\u0520\u0532\u0508\u052a\u054b\u0528\u0515\u0525\u0551\u0533\u0530\u0529\u051d\u0534\u0558\u051f\u0538\u055a\u053c\u0546\u0527\u0568\u055c\u0528\u0523\u054c\u056d\u0550\u0566\u0540\u053e\u053b\u0544\u053f\u052d\u0529\u0570\u0533\u055b\u0532\u057a\u0535\u053e\u056b\u0561\u0559\u0546\u0547",
                                (byte) 23, 70);
                        encryptedStrings[10] = LetterDecoder.decode("\u00f7\u0115\u00e1\u00e0\u00f4\u00fb\u0103\u010d\u00e6\u0128\u012e\u00ee\u011a\u00ff\u0123\u0133\u010f\u0129\u012d\u010c\u010c\u012d\u013a\u0134\u0119\u0129\u0128\u0113\u00fa\u013e\u0140\u0131\u0133\u0123\u013a\u0128\u010a\u0143\u014a\u013e\u0145\u0101\u0144\u012e\u0131\u011e\u014d\u0147\u012b\u0150\u0157\u0153\u0110\u0123\u0120\u0121",
                                (byte) 23, 65);
                        encryptedStrings[11] = StreamTextDecoder.decode("\u0111\u00d9\u011e\u0125\u00e2\u0108\u0129\u010a\u00f6\u00e6\u0107\u0106\u0126\u00fe\u00e6\u0120\u0131\u010e\u0107\u012b\u0134\u0139\u0134\u00f4\u0138\u00fc\u010f\u00fb\u0140\u0118\u0143\u00fb\u0144\u0137\u00fe\u0114\u0102\u0115\u0144\u0116\u011f\u0129\u010f\u0115",
                                (byte) 23, 65);
                        encryptedStrings[12] = CharMapDecoder.decode("\u011f\u0125\u00f3\u00f5\u0100\u0113\u011c\u00e7\u0121\u0125\u0110\u0122\u00fe\u0120\u0105\u0129\u010f\u00f4\u0137\u010a\u012d\u0134\u0128\u00fd\u010d\u00fd\u0119\u0112\u00f9\u010e\u013e\u0142\u0136\u013a\u0114\u0100\u0120\u0141\u011c\u014d\u0127\u0109\u0146\u0115",
                                (byte) 23, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = PatternTextDecoder.unmask("\u042a\u0450\u0430\u0444\u0442\u0442\u0477\u0434\u0450\u0457\u0477\u0442",
                                (byte) 23, 67);
                        break;
                    case 4:
                        encryptedStrings[0] = CipherTextReader.restore("\u0536\u050d\u0520\u0524\u0542\u0540\u054f\u050f\u050d\u0532\u0556\u0533\u0518\u052e\u0556\u0519\u054b\u0548\u0531\u0531\u0550\u0529\u0526\u0527",
                                (byte) 23, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // The throw keyword lets the compiler see that this path ends, even though
            // rethrowUnchecked always throws on its own.
            throw rethrowUnchecked(thrown);
        }
    }

    // Bootstrap method, looked up by name "c"; links call sites to the string lookup method "a".
    private static Object c(MethodHandles.Lookup lookup, String funcName, MethodType type) {
        try {
            // findStatic needs the exact name and descriptor of the target. asType then adapts the
            // handle to the requested type, which CallSiteCache.site compares against
            // stringSiteType.
            MutableCallSite callSite = new MutableCallSite(lookup.findStatic(CommandSanitizer.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(LabelCodec.restore(
                          "\u051e\u0540\u0542\u0522\u0546\u0565\u055d\u0573\u055f\u052e\u056c\u0562\u0570\u056a\u0533\u0558\u057a\u0579\u0571\u0577\u0571\u0546",
                    (byte) 58, 70), CommandSanitizer.class.getClassLoader()))
                    .asType(type));
            // The call site keeps the single target it was created with; nothing here replaces it.
            return callSite;
        } catch (Exception e) {
            // A lookup or adaptation failure becomes a RuntimeException whose message includes
            // funcName and type; funcName is used nowhere else.
            throw new RuntimeException(ByteStringDecoder.unscramble("\u04c6\u04d3\u04d2\u0495\u04d5\u04d1\u04cc\u04d5\u04e0\u04cf\u049c\u04d1\u04d7\u04d1\u04e5\u04a1\u083b\u0825\u0830\u082d\u082e\u0841\u0814\u082c\u082c\u080f\u0823\u083a\u0827\u0814\u083b\u04bc", (byte) 58, 68) + funcName + PhraseCodec.decipher("\u012d", (byte) 58, 66) + type.toString(), e);
        }
    }

    /**
     * Returns null and empty input unchanged. Otherwise every match of hexPattern (strip true) or
     * plainPattern (strip false) is replaced with the entry-1 string, where Matcher.replaceAll
     * treats '$' and backslash as group references and escapes.
     */
    public static String replaceEncodedColors(String str, boolean strip) {
        return str != null && !str.isEmpty() ? (strip ? hexPattern : plainPattern).matcher(str).replaceAll(stringSite11(1, MIXED_STRING_KEY)) : str;
    }

    public static String rewriteHexMatches(String text, boolean strip) {
        if (text != null && !text.isEmpty()) {
            Pattern pattern = strip ? hexPattern : plainPattern;
            Matcher matcher = pattern.matcher(text);
            // The 32 extra characters of capacity leave room for the separators each rewrite adds
            // before the buffer has to grow.
            StringBuffer sb = new StringBuffer(text.length() + 32);

            while(matcher.find()) {
                String hex = matcher.group(1).toLowerCase(Locale.ROOT);
                // appendReplacement copies the text between matches and then the replacement, in
                // which '$' and backslash are interpreted, not copied literally.
                matcher.appendReplacement(sb, stringSite12(2, STRING_KEY) + hex.charAt(0) + '\u00a7' + hex.charAt(1) + '\u00a7' + hex.charAt(2) + '\u00a7' + hex.charAt(3) + '\u00a7' + hex.charAt(4) + '\u00a7' + hex.charAt(5));
            }

            // appendTail copies the text after the last match; without it the end of the message
            // would be dropped.
            return matcher.appendTail(sb).toString();
        } else {
            return text;
        }
    }

    /**
     * Has the same shape as replaceEncodedColors, using colorPattern or plainColorPattern and the
     * entry-0 replacement.
     */
    public static String replaceMatches(String str, boolean strip) {
        return str != null && !str.isEmpty() ? (strip ? colorPattern : plainColorPattern).matcher(str).replaceAll(stringSite10(0, MIXED_STRING_KEY)) : str;
    }

    /**
     * Runs the code pass before the hex pass with one strip flag for both; the order matters
     * wherever the first replacement changes text the second pattern would match.
     */
    public static String formatColors(String str, boolean strip) {
        return replaceEncodedColors(replaceMatches(str, strip), strip);
    }

    /**
     * Walks the text once and replaces a target prefix with color in two cases. When capitalize is
     * true, it handles target + '#' + six entry-3 characters. When wrap is true, it handles target
     * + an entry-4 character, which is also lowercased. Null or empty input is returned as is.
     */
    private static String replaceColorCode(String src, char target, char color, boolean wrap, boolean capitalize) {
        if (src != null && !src.isEmpty()) {
            char[] chars = src.toCharArray();
            // Stopping one short of the end guarantees chars[i + 1] exists, so a target at the
            // last index is left alone.
            int realLimit = chars.length - 1;
            block:
            for (int i = 0; i < realLimit; i++) {
                if (chars[i] != target) {
                    continue;
                }

                char modifier = chars[i + 1];
                // The test chars.length > i + 7 means index i + 7 exists: "&#a1b2c3" has 8
                // characters, and with i = 0, 8 > 7 passes.
                if (capitalize && modifier == '#' && chars.length > i + 7) {
                    int checkIndex = i + 2;
                    int checkIndexLimit = i + 7;
                    for (int j = checkIndex; j <= checkIndexLimit; j++) {
                        if (stringSite8(3, MIXED_STRING_KEY).indexOf(chars[j]) == -1) {
                            // One character outside the entry-3 string rejects the hex code and
                            // moves straight to the next index, so the single-letter branch is
                            // skipped for this prefix as well.
                            continue block;
                        }
                    }

                    // Only the prefix changes; the '#' and the six characters stay as written.
                    chars[i] = color;

                    // Together with the loop's i++, scanning resumes at i + 8, just past the code.
                    i += 7;
                    continue;
                }

                if (wrap && stringSite9(4, STRING_KEY).indexOf(modifier) > -1) {
                    chars[i] = color;
                    // Java evaluates the index ++i before the right-hand side, so both sides refer
                    // to the modifier. It is lowercased, and the loop then continues after it.
                    chars[++i] = Character.toLowerCase(chars[i]);
                }
            }

            return new String(chars);
        } else {
            return src;
        }
    }

    /**
     * Throws any Throwable without a throws clause. The cast to T is erased, and at each call T is
     * inferred as an unchecked type. The declared return type lets callers write throw
     * rethrowUnchecked(...).
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Resolves the decrypted string through a cached call site.
    private static String stringSite0(int index, long key) {
        // Cell 0 belongs to this method; the first caller links the call site and later callers
        // reuse the stored entry.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // bind supplies the handle to c, and site calls it with the lookup, a name and
                // stringSiteType; the name only ends up in c's error message.
                linked = CallSiteCache.seed(0, CallSiteCache.site(bind(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
            } catch (LinkageError error) {
                // A link failure is stored, so this call and every later one rethrow the same
                // error instead of trying to link again.
                linked = CallSiteCache.seed(0, null, error);
            }
        }
        try {
            // invokeExact requires the exact type (int, long)String, so the String cast and the
            // primitive argument types must stay as written or WrongMethodTypeException is thrown.
            return (String) ((CallSite) linked.fetch()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Checked exceptions from a, such as BadPaddingException, are rethrown unchanged
            // through relay.
            throw CallSiteCache.relay(thrown);
        }
    }

    /**
     * Caches the handle to the bootstrap method c in cell 1; all thirteen stringSiteN methods
     * obtain it here.
     */
    private static MethodHandle bind() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.seed(1,
                        MethodHandles.lookup().findStatic(CommandSanitizer.class, "c", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into the matching LinkageError, so the cache only
                // ever stores that error type.
                linked = CallSiteCache.seed(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.seed(1, null, error);
            }
        }
        return (MethodHandle) linked.fetch();
    }

    /**
     * This must match c's signature exactly for findStatic to locate it.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Matches a's (int, long)String signature; site checks the linked target's type against this
     * value.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Links the same way as stringSite0, but is cached in cell 2; the static initializer calls it
     * with index 8.
     */
    private static String stringSite1(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.seed(2, CallSiteCache.site(bind(), MethodHandles.lookup(), "\u3e83", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.seed(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.fetch()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.relay(thrown);
        }
    }

    /**
     * Cached in cell 3; the static initializer passes index 9.
     */
    private static String stringSite2(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.seed(3, CallSiteCache.site(bind(), MethodHandles.lookup(), "\u3e86", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.seed(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.fetch()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.relay(thrown);
        }
    }

    /**
     * Cached in cell 4; the static initializer passes index 10 with MIXED_STRING_KEY.
     */
    private static String stringSite3(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.seed(4, CallSiteCache.site(bind(), MethodHandles.lookup(), "\u3e89", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.seed(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.fetch()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.relay(thrown);
        }
    }

    /**
     * Cached in cell 5; the static initializer passes index 11.
     */
    private static String stringSite4(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.seed(5, CallSiteCache.site(bind(), MethodHandles.lookup(), "\u3e8c", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.seed(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.fetch()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.relay(thrown);
        }
    }

    /**
     * Cached in cell 6; the static initializer passes index 12.
     */
    private static String stringSite5(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.seed(6, CallSiteCache.site(bind(), MethodHandles.lookup(), "\u3e8f", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.seed(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.fetch()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.relay(thrown);
        }
    }

    /**
     * Cached in cell 7; capitalize passes index 6. Cell numbers and table indices differ, so they
     * must not be confused when entries are added.
     */
    private static String stringSite6(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.seed(7, CallSiteCache.site(bind(), MethodHandles.lookup(), "\u3e83", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.seed(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.fetch()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.relay(thrown);
        }
    }

    /**
     * Cached in cell 8; capitalize passes index 5.
     */
    private static String stringSite7(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.seed(8, CallSiteCache.site(bind(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.seed(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.fetch()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.relay(thrown);
        }
    }

    /**
     * Cached in cell 9; replaceColorCode passes index 3 for the hex character check.
     */
    private static String stringSite8(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.seed(9, CallSiteCache.site(bind(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.seed(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.fetch()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.relay(thrown);
        }
    }

    /**
     * Cached in cell 10; replaceColorCode passes index 4 for the single-letter check.
     */
    private static String stringSite9(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCache.seed(10, CallSiteCache.site(bind(), MethodHandles.lookup(), "\u3e83", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.seed(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.fetch()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.relay(thrown);
        }
    }

    /**
     * Cached in cell 11; replaceMatches passes index 0 as its replacement text.
     */
    private static String stringSite10(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteCache.seed(11, CallSiteCache.site(bind(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.seed(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.fetch()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.relay(thrown);
        }
    }

    /**
     * Cached in cell 12; replaceEncodedColors passes index 1.
     */
    private static String stringSite11(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteCache.seed(12, CallSiteCache.site(bind(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.seed(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.fetch()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.relay(thrown);
        }
    }

    /**
     * Cached in cell 13, the last of the 14 cells; rewriteHexMatches passes index 2.
     */
    private static String stringSite12(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteCache.seed(13, CallSiteCache.site(bind(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.seed(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.fetch()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.relay(thrown);
        }
    }

    /**
     * Holds either a link result or the LinkageError raised while linking; fetch returns the first
     * or throws the second.
     */
    private static final class CallSiteCache {

        private final Object target;

        private final LinkageError triggered;
        /**
         * Fourteen cells: 0 for stringSite0, 1 for bind, and 2 to 13 for stringSite1 to
         * stringSite12. A null cell means that slot has not been linked yet.
         */
        static final AtomicReferenceArray<CallSiteCache> cells =
                new AtomicReferenceArray<CallSiteCache>(14);

        private CallSiteCache(Object target, LinkageError triggered) {
            this.target = target;
            this.triggered = triggered;
        }

        static CallSiteCache seed(int index, Object target, LinkageError triggered) {
            // compareAndSet keeps the first entry stored. A thread that loses the race gets the
            // winner's entry from get, so all callers share one result.
            cells.compareAndSet(index, null, new CallSiteCache(target, triggered));
            return cells.get(index);
        }

        Object fetch() {
            if (triggered != null) {
                // A cached link failure is rethrown on every fetch.
                throw triggered;
            }
            return target;
        }

        /**
         * Converts a reflective exception to a LinkageError. A LinkageError cause is returned
         * directly. Otherwise IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException map to the matching Error, and anything else becomes
         * IncompatibleClassChangeError.
         */
        private static LinkageError failure(ReflectiveOperationException source) {
            Throwable cause = source;
            if (cause.getCause() instanceof LinkageError) {
                cause = source.getCause();
                return (LinkageError) cause;
            }
            LinkageError translated;
            if (cause instanceof IllegalAccessException) {
                translated = new IllegalAccessError(source.getMessage());
            } else if (cause instanceof NoSuchMethodException) {
                translated = new NoSuchMethodError(source.getMessage());
            } else if (cause instanceof NoSuchFieldException) {
                translated = new NoSuchFieldError(source.getMessage());
            } else {
                translated = new IncompatibleClassChangeError(source.getMessage());
            }
            // The new error's cause is the original exception's cause if it has one, otherwise the
            // exception itself.
            translated.initCause(source.getCause() == null ? source : source.getCause());
            return translated;
        }

        /**
         * Runs a bootstrap handle with args (lookup, name, type). The result is accepted only if
         * it is a CallSite whose target type equals args[2].
         */
        static Object site(MethodHandle mh, Object... args) {
            try {
                Object result = mh.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return result;
                }
            } catch (Error e) {
                // Errors pass through as is; any other throwable is wrapped in
                // BootstrapMethodError.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is a Lookup. The result goes
         * through MethodHandles.identity for the class in args[2], which casts it to that class or
         * throws ClassCastException.
         */
        static Object constant(MethodHandle mh, Object... args) {
            try {
                if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class<?>) args[2])
                            .invoke(mh.invokeWithArguments(args));
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Performs the same unchecked rethrow as rethrowUnchecked, placed inside the cache class
         * for the stringSiteN methods.
         */
        private static <T extends Throwable> RuntimeException relay(Throwable t) throws T {
            throw (T) t;
        }
    }

    // Target of the string call sites; looked up by name "a" in the bootstrap method.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The effective key is key ^ 0x19 ^ the constant also used in initEncryptedStrings.
        // Results are cached per index, so only the key from the first call for an index takes
        // effect.
        long longKey = key ^ 0x19L ^ 0xbc2d6cc85165846fL;
        // Only the first call for an index decrypts; every later call returns the stored string.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{
                        68, 69, 83, 47, 67, 66, 67, 47,
                        80, 75, 67, 83, 53, 80,
                        97, 100, 100, 105, 110, 103
                }, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{
                        68, 69, 83
                }, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Missing cipher or key-factory support becomes an unchecked RuntimeException.
                throw new RuntimeException(StringDecoder18.decode("\u0186\u0193\u0192\u0155\u0195\u0191\u018c\u0195\u01a0\u018f\u015c\u0191\u0197\u0191\u01a5\u0161\u04fb\u04e5\u04f0\u04ed\u04ee\u0501\u04d4\u04ec\u04ec\u04cf\u04e3\u04fa\u04e7\u04d4\u04fb", (byte) 82, 65));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (longKey >>> 56);

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (int) (longKey << i * 8 >>> 56);
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The Base64 text is decoded, decrypted and read as UTF-8. A decryption failure leaves
            // the slot null and surfaces as the declared BadPaddingException or
            // IllegalBlockSizeException.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
            return decryptedStrings[index];
        } else {
            return decryptedStrings[index];
        }
    }
}
