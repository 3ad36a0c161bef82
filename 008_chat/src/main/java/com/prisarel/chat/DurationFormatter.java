/*
 * Provides text helpers: brace placeholder substitution, text progress bars, joining, repetition,
 * hex output, DecimalFormat number formatting, case-insensitive replacement and capitalization.
 * Fixed text fragments are not kept as literals. Each one is fetched through a textSiteN method,
 * which links a call site once and calls it with a string index and a mask; the call ends in a(),
 * which decrypts the Base64 entry of encodedStrings at that index and caches it in decryptedCache.
 * The static block must fill encodedStrings before any fragment is requested, so formats and
 * defaultFormat are built only after initTables. Linkage cells keep the first linked site, or its
 * failure, for each textSite method.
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DurationFormatter {

    // Key parts handed to the text call sites together with the string index.
    private static final long SITE_KEY = Long.reverse(8713029147634091571L);
    /**
     * SITE_KEY ^ SITE_SALT and SITE_KEY_SALTED are the only two mask values the text sites pass;
     * a() folds the mask with further constants before using it as a key.
     */
    private static final long SITE_SALT = Long.reverse(-4611686018427387904L);
    private static final long SITE_KEY_SALTED = Long.reverse(-5122028907648072141L);

    /**
     * Cached formats: index k holds the pattern for precision k + 1. The static block assigns them
     * after initTables, because building them already fetches text fragments.
     */
    private static final DecimalFormat[] formats;

    /**
     * Builds count formats so precisions 1..count sit at indexes 0..count-1; buildFormats(5)
     * yields precisions 1 to 5.
     */
    private static DecimalFormat[] buildFormats(int count) {
        DecimalFormat[] arr = new DecimalFormat[count];
        for (int i = 0; i < arr.length; i++) arr[i] = buildDecimalFormat(i + 1);
        return arr;
    }

    /**
     * Used by formatLong and the one-argument formatDouble. Its pattern is a fetched fragment, and
     * because it is built without explicit symbols it follows the default locale, unlike the
     * precision formats.
     */
    private static final DecimalFormat defaultFormat;

    // Resolved by name from the call-site bootstrap.
    private static String a(int idx, long mask) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The mask is xored with two constants into a 64-bit key, whose eight bytes, most
        // significant first, become the cipher key below.
        long key = mask ^ 3L ^ 0x87134dce686a3ef1L;

        // Each index is decrypted once, and later calls return the cached string; concurrent first
        // calls may both decrypt and store the same result.
        String string = DurationFormatter.decryptedCache[idx];
        if (string == null) {
            final Cipher desCipher;
            final SecretKeyFactory keyFactory;
            try {
                // Cipher and key factory are created on each cache miss. Failing to obtain either
                // is reported as a RuntimeException with a decoded message in place of the
                // original exception.
                desCipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(StringDecoder.D("", (byte) 80, 68));
            }

            // Splits key into big-endian bytes: shifting left by j*8 and then unsigned right by 56
            // isolates byte j, so a key of 0x0102030405060708 gives {1,2,3,4,5,6,7,8}.
            byte[] desKey = new byte[8];
            desKey[0] = (byte) (key >>> 56);
            for (int j = 1; j < 8; j++) {
                desKey[j] = (byte) (key << (j * 8) >>> 56);
            }
            desCipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(desKey)), new IvParameterSpec(new byte[8]));

            // The entry is Base64 text; decoding and then decrypting it yields the UTF-8 bytes of
            // the fragment. An index outside 0..13 has already failed at the cache lookup.
            byte[] encryptedBytes = Base64.getDecoder().decode(DurationFormatter.encodedStrings[idx]);
            string = new String(desCipher.doFinal(encryptedBytes), StandardCharsets.UTF_8);

            DurationFormatter.decryptedCache[idx] = string;
        }

        return string;
    }

    public static String format(String format, Object... args) {
        // With null or no arguments, placeholders are left as written, so format("{0}") returns
        // "{0}".
        if(args == null || args.length <= 0) return format;

        int len = format.length();
        StringBuilder buf = new StringBuilder(len);

        // Copies characters one at a time and replaces {n} with args[n]; a null argument appends
        // "null". For format("{0} and {1}", "x", "y"), at i = 0 the inner loop finds '}' at j = 2,
        // appends "x" and sets i to 2, so the outer ++i resumes after the brace and the result is
        // "x and y".
        outer:
        for(int i = 0; i < len; ++i) {
            char c = format.charAt(i);
            scan:
            if (c == '{') {
                for(int j = i + 1; j < len; ++j) {
                    char d = format.charAt(j);
                    if (d == '}') {
                        // At least one character must sit between the braces; "{}" reaches break
                        // scan and its '{' is copied as plain text.
                        if (j - i >= 2) {
                            String name = format.substring(i + 1, j);
                            Integer id = NumberParser.parseInteger(name);
                            if (id == null) {
                                // A name that NumberParser.parseInteger rejects aborts the whole
                                // call with a message quoting the name, the format and the brace
                                // position i.
                                throw new IllegalArgumentException(textSite1(2, SITE_KEY_SALTED) + name + textSite2(3, SITE_KEY ^ SITE_SALT) + format + textSite3(4, SITE_KEY_SALTED) + i);
                            }

                            // An index beyond the arguments, such as {5} with two args, is not an
                            // error: the '{' is kept and scanning resumes at the next character,
                            // so "{5}" stays in the output.
                            if (id < args.length) {
                                buf.append(args[id]);
                                // Same as i = j; the loop's ++i then steps past the closing brace.
                                i += j - i;
                                continue outer;
                            }
                        }
                        break scan;
                    }

                    // The search for a closing brace stops at the first character
                    // NumberParser.containsChar rejects, and the '{' is then copied literally.
                    if (!NumberParser.containsChar(d)) break scan;
                }
                // no closing brace: keep the rest unchanged
                buf.append(format.substring(i));
                break;
            }
            buf.append(c);
        }

        return buf.toString();
    }

    public static String gradientBar(double cur, double max, int len, String c) {
        // fill is the truncated percentage: cur 30 of max 100 gives 30, which picks '2' below. A
        // cur above max gives more than 100 and lands on '4'.
        int fill = (int) (cur * 100.0 / max);
        // code character picked by the filled percentage
        int ch1;
        if (fill <= 20) ch1 = 'a';
        else if (fill <= 40) ch1 = '2';
        else if (fill <= 60) ch1 = '6';
        else if (fill <= 80) ch1 = 'c';
        else ch1 = '4';
        // Filled cell count, truncated: cur 30, max 100, len 20 gives 6 copies of c followed by
        // 14.
        int progress = (int)(cur * len / max);
       // Joins a fetched prefix, the chosen code character, the filled run, a second fragment and
       // the empty run. When cur exceeds max, len - progress is negative and repeat returns its
       // fallback fragment for the empty run.
       return textSite4(11, SITE_KEY ^ SITE_SALT) + (char)ch1 + repeat(c, progress) + textSite5(12, SITE_KEY ^ SITE_SALT) + repeat(c, len - progress);
    }

    public static String plainBar(double cur, double max, int len, String c) {
        // Same split as gradientBar without the code character: cur 5, max 10, len 20 gives 10
        // filled and 10 empty.
        int progress = (int)(cur * len / max);
       return textSite6(9, SITE_KEY ^ SITE_SALT) + repeat(c, progress) + textSite7(10, SITE_KEY ^ SITE_SALT) + repeat(c, len - progress);
    }

    public static String join(String... strings) {
        StringBuilder buf = new StringBuilder();
        // The separator goes only between elements, so no strings give "" and a single string
        // comes back alone.
        for(int i = 0; i < strings.length; ++i) {
            buf.append(strings[i]);
            if(i != strings.length - 1) buf.append(textSite8(7, SITE_KEY_SALTED));
        }
        return buf.toString();
    }

    public static String repeat(String str, int num) {
        // A zero or negative count returns a fetched fragment instead of building an array.
        if(num <= 0) return textSite9(6, SITE_KEY ^ SITE_SALT);
        int len = str.length();
        // An empty str with a positive num gives a zero-length array, so the loop never computes i
        // % 0 and "" is returned.
        char[] arr = new char[len * num];
        char[] org = str.toCharArray();
        // Fills cyclically: repeat("ab", 3) makes a 6-char array, and org[i % 2] writes "ababab".
        for(int i = 0; i < arr.length; ++i) {
            arr[i] = org[i % len];
        }
        return new String(arr);
    }

    public static String toHex(int number) {
       // Integer.toHexString treats the int as unsigned, so -1 gives "FFFFFFFF". Upper-casing with
       // an English locale keeps 255 as "FF" whatever the default locale.
       return textSite10(5, SITE_KEY ^ SITE_SALT) + Integer.toHexString(number).toUpperCase(Locale.ENGLISH);
    }

    private static String[] encodedStrings;

    private static String[] decryptedCache;

    static {
        // Order matters: both arrays must exist, and initTables must fill encodedStrings before
        // buildFormats or defaultFormat fetch fragments through a(). Size 14 covers the indexes
        // 0..13 the text sites pass.
        decryptedCache = new String[14];
        encodedStrings = new String[14];
        initTables();
        formats = buildFormats(5);
        defaultFormat = new DecimalFormat(textSite0(13, SITE_KEY ^ SITE_SALT));
    }

    public static String formatLong(long number) { return defaultFormat.format(number); }

    public static String formatDouble(double number) { return defaultFormat.format(number); }

    public static String formatDouble(double number, int precision) {
        // Only precisions 1..4 hit the cache, because the test is precision >= formats.length (5).
        // Precision 5, 0 or a negative value builds a fresh format each call, and a precision
        // below 1 gets repeat's fallback fragment instead of repeated digits.
        DecimalFormat f = precision >= formats.length || precision < 1 ? buildDecimalFormat(precision) : formats[precision - 1];
        return f.format(number);
    }

    /**
     * The pattern is one fragment followed by precision copies of another. English symbols fix the
     * separators regardless of the default locale.
     */
    private static DecimalFormat buildDecimalFormat(int precision) { return new DecimalFormat(textSite11(0, SITE_KEY ^ SITE_SALT) + DurationFormatter.repeat(textSite12(1, SITE_KEY_SALTED), precision), DecimalFormatSymbols.getInstance(Locale.ENGLISH)); }

    public static String replaceIgnoreCase(String str, String src, String replace) {
        // Matching runs on lowered copies while edits go to a builder of the original, so
        // unmatched text keeps its case.
        String string = str.toLowerCase();
        String find = src.toLowerCase();
        // An empty search term would match at every index, so the input is returned as is.
        if (find.isEmpty()) return str;

        // shift maps positions in the lowered text to the builder after earlier replacements
        int idx = 0, len = find.length(), shift = 0;
        StringBuilder sb = new StringBuilder(str);
        // Matches do not overlap, because idx jumps past each one, so "aa" in "aaa" replaces only
        // the first two. For "aXa", "x", "yy", the match at 1 gives "ayya", shift becomes 1 and no
        // further match follows.
        while ((idx = string.indexOf(find, idx)) != -1) {
            sb.replace(idx + shift, idx + shift + len, replace);
            shift += replace.length() - len;
            idx += len;
        }

        return sb.toString();
    }

    /**
     * Twenty cells, with one fetched fill string used for both runs.
     */
    public static String defaultBar(double cur, double max) {return plainBar(cur, max, 20, textSite13(8, SITE_KEY_SALTED));}

    /**
     * Only the first char is upper-cased and the rest keep their case; an empty string is returned
     * unchanged.
     */
    public static String capitalize(String string) {if(!string.isEmpty()){char[] stringArray = string.toCharArray();stringArray[0] = Character.toUpperCase(stringArray[0]);return new String(stringArray);}return string;}

    private static void initTables() {
        try {
            long maskSeed = -3719029391076403426L;
            // Builds the key the same way as a(): the seed is xored with the constant, then split
            // big-endian into eight bytes below.
            byte xorKey = 106; long key = maskSeed ^ 0x87134dce686a3ef1L;
            final Cipher desCipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] desKey = new byte[8];
            desKey[0] = (byte) (key >>> 56);
            for(int i = 1; i < 8; ++i) desKey[i] = (byte) (key << i*8 >>> 56);
            desCipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(desKey)), new IvParameterSpec(new byte[8]));
            // With cycles at 1, the body runs once with epoch 0, whose case fills all 14 entries.
            int cycles = 1, epoch = 0; do { switch(epoch) {
                case 0: {
                    encodedStrings[0] = StringCipherF.F("", (byte) xorKey, 70);
                    encodedStrings[1] = StringDecryptorI.B("", (byte) xorKey, 66);
                    encodedStrings[2] = FormatStringDecoderE.E("", (byte) xorKey, 69);
                    encodedStrings[3] = StringDecoder18.C("", (byte) xorKey, 67);
                    encodedStrings[4] = StringCipherF.F("", (byte) xorKey, 70);
                    encodedStrings[5] = StringDecoder15.A("", (byte) xorKey, 65);
                    encodedStrings[6] = StringCipherG.E("", (byte) xorKey, 69);
                    encodedStrings[7] = FormatStringDecoderA.F("", (byte) xorKey, 70);
                    encodedStrings[8] = StringCipherG.B("", (byte) xorKey, 66);
                    encodedStrings[9] = StringDecoder20.D("", (byte) xorKey, 68);
                    encodedStrings[10] = FormatStringDecoderC.B("", (byte) xorKey, 66);
                    encodedStrings[11] = StringDecoder20.D("", (byte) xorKey, 68);
                    encodedStrings[12] = StringDecryptorB.B("", (byte) xorKey, 66);
                    encodedStrings[13] = StringDecryptorM.E("", (byte) xorKey, 69);
                } break;
                case 1: {
                    encodedStrings[0] = StringDecryptorI.A("", (byte) xorKey, 65);
                    encodedStrings[1] = StringPoolD.F("", (byte) xorKey, 70);
                    encodedStrings[2] = FormatStringDecoderC.A("", (byte) xorKey, 65);
                    encodedStrings[3] = StringDecryptor.B("", (byte) xorKey, 66);
                    encodedStrings[4] = StringCipherF.C("", (byte) xorKey, 67);
                    encodedStrings[5] = StringDecoderK.B("", (byte) xorKey, 66);
                    encodedStrings[6] = StringPoolH.D("", (byte) xorKey, 68);
                    encodedStrings[7] = StringDecryptor.A("", (byte) xorKey, 65);
                    encodedStrings[8] = StringDecoder19.C("", (byte) xorKey, 67);
                    encodedStrings[9] = CipherStringDecoder.F("", (byte) xorKey, 70);
                    encodedStrings[10] = StringDecoder2.B("", (byte) xorKey, 66);
                    encodedStrings[11] = StringDecryptor.B("", (byte) xorKey, 66);
                    encodedStrings[12] = FormatStringDecoderE.C("", (byte) xorKey, 67);
                    encodedStrings[13] = StringDecryptor.D("", (byte) xorKey, 68);
                } break;
                case 2: {
                    encodedStrings[0] = StringDecoder2.E("", (byte) xorKey, 69);
                } break;
                case 4: {
                    encodedStrings[0] = FormatStringDecoderB.E("", (byte) xorKey, 69);
                } break;
            } } while(++epoch < cycles); } catch(Throwable t) { throw rethrow(t); }
    }

    /**
     * Bootstrap for every text site: it finds a static method of this class named by a one-byte
     * array, whose type is parsed from a decoded descriptor, and wraps it in a MutableCallSite.
     * asType(type) adapts the target to the requested (int,long)String type so the exact type
     * check in Linkage.site passes.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(DurationFormatter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringCipherF.B("", (byte) 26, 66),
                            DurationFormatter.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // A lookup failure becomes a RuntimeException naming the requested site name and type,
            // with the cause kept.
            throw new RuntimeException(StringPoolH.F("", (byte) 26, 70) + name
                    + StringDecoderL.D("", (byte) 26, 68)
                    + type.toString(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each textSite method caches its call site in one Linkage cell, links it on first use through
     * bootstrapHandle, and then calls the target with the string index and mask. After textSite0,
     * cell numbers run one ahead of textSite numbers, because cell 1 holds the bootstrap handle.
     */
    private static String textSite0(int p0, long p1) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Links with this class's lookup, an empty name and the (int,long)String type. A
                // linking failure is stored, so every later call rethrows the same error.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs an exact type match: int and long arguments with a String result
            // cast, which the asType in bootstrap provides.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // Anything the target throws, including a cached LinkageError, reaches the caller
            // unchanged.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by every text site; cell 1 holds either the handle or the LinkageError its lookup
     * produced.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(DurationFormatter.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflection failures are turned into the matching LinkageError so they can be
                // cached like linking errors.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap(Lookup, String, MethodType), which returns Object.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType textSiteType() {
        // (int,long)String is the type of every textSite method and of a(idx, mask) after
        // adaptation.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2; this fragment opens the bad-placeholder message in format.
     */
    private static String textSite1(int p0, long p1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3; middle fragment of the bad-placeholder message.
     */
    private static String textSite2(int p0, long p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4; fragment placed before the brace position in that message.
     */
    private static String textSite3(int p0, long p1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5; prefix that gradientBar puts before the code character.
     */
    private static String textSite4(int p0, long p1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6; fragment that separates the filled and empty runs in gradientBar.
     */
    private static String textSite5(int p0, long p1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7; prefix of plainBar.
     */
    private static String textSite6(int p0, long p1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8; fragment that separates the filled and empty runs in plainBar.
     */
    private static String textSite7(int p0, long p1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; separator placed between the elements in join.
     */
    private static String textSite8(int p0, long p1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; value repeat returns for counts of zero or less.
     */
    private static String textSite9(int p0, long p1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11; prefix that toHex puts before the digits.
     */
    private static String textSite10(int p0, long p1) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12; leading part of each precision pattern.
     */
    private static String textSite11(int p0, long p1) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13; part repeated once per digit of precision.
     */
    private static String textSite12(int p0, long p1) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14; fill string used by defaultBar.
     */
    private static String textSite13(int p0, long p1) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, one cell each.
    private static final class Linkage {
        /**
         * Fifteen cells: 0 and 2..14 for textSite0..13, and 1 for bootstrapHandle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(15);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null keeps the first result stored for a cell. A thread that lost
            // the race reads the winner's entry, so all callers share one call site per cell.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A failed link is never retried: the stored error is thrown on every access.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are lookup, name and type, so arguments[2] is the type the target
                // must match exactly.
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
            // A LinkageError cause is reused directly. Otherwise the error defaults to
            // IncompatibleClassChangeError, and IllegalAccessException, NoSuchMethodException and
            // NoSuchFieldException map to their Error counterparts.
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
            // The cause is the underlying cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
