/*
 * Cleans up Bukkit chat text by dropping spaces mixed into color codes at the ends of a message,
 * moving formatting codes past spaces, removing leading "§f" pairs and collecting the codes still
 * in effect at the end of a line. Some string constants these methods need (markers, sets of code
 * and hex characters, a fallback result) are not literals: each accessor links a call site once
 * through a bootstrap method, and the target `a` returns a Base64 entry from encodedStrings,
 * DES-decrypted and cached in config. The static initializer fills encodedStrings, so it has to
 * complete before any accessor is used. Linkage records each linked call site, or the error from
 * linking it, in a shared atomic array, so each one is built only once.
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
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.ChatColor;

public class TextNormalizer {

    /**
     * Holds decrypted constants by index, in parallel with encodedStrings; a null slot means `a`
     * has not decrypted that index yet.
     */
    private static String[] config;
    /**
     * Holds the Base64 cipher text for indexes 0 to 4, filled once in the static initializer and
     * read only by `a`.
     */
    private static String[] encodedStrings;
    private static long keySeed;
    /**
     * The keys passed to the accessors: keyPart ^ keyMask for indexes 0, 1 and 4, and codeKey for
     * indexes 2 and 3.
     */
    private static long keyPart = Long.reverse(-5906177478921760636L);
    private static long keyMask = Long.reverse(-6773413839565225984L);
    private static long codeKey = Long.reverse(867236360643465348L);

    static {
        // Five slots, one for each index 0 to 4 that the accessors pass to `a`.
        config = new String[5];
        encodedStrings = new String[5];
        initEncodedStrings();
    }

    private static void initEncodedStrings() {
        try {
            keySeed = 2381047611811467381L;
            // The key bytes are the big-endian bytes of seed, so a seed of 0x0102030405060708
            // would give {1, 2, 3, 4, 5, 6, 7, 8}.
            long seed = keySeed ^ 0xe47503caa3b8d327L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {},
                    StandardCharsets.UTF_8));
            byte[] keyData = new byte[8];
            keyData[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyData[i] = (byte) (seed << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
            int i = 0;
            // The loop runs once with i = 0, so case 0 fills all five slots.
            while (i < 1) {
                switch (i) {
                    case 0:
                        encodedStrings[0] = StringDecoder.unmask("", (byte) 0x38, 0x42);
                        encodedStrings[1] = StringDecoder19.reveal("", (byte) 0x38, 0x45);
                        encodedStrings[2] = ChatStringDecoder16.unscramble("", (byte) 0x38, 0x43);
                        encodedStrings[3] = StringDecoder12.unscramble("", (byte) 0x38, 0x43);
                        encodedStrings[4] = StringDecoderE.unmask("", (byte) 0x38, 0x42);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoderD.unscramble("", (byte) 0x38, 0x43);
                        encodedStrings[1] = LogStrings.unmask("", (byte) 0x38, 0x42);
                        encodedStrings[2] = ChatStringDecoder2.unmask("", (byte) 0x38, 0x42);
                        encodedStrings[3] = StringDecoderD.unmask("", (byte) 0x38, 0x42);
                        encodedStrings[4] = ChannelTextsE.reveal("", (byte) 0x38, 0x45);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoderC2.decode("", (byte) 0x38, 0x41);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoderF.resolve("", (byte) 0x38, 0x46);
                        break;
                    default:
                        break;
                }
                ++i;
            }
        } catch (Throwable thrown) {
            // Any failure leaves the static initializer, so the class fails to initialize.
            throw rethrow(thrown);
        }
    }

    /**
     * The cast to T is erased, so checked exceptions are thrown without being declared. The
     * RuntimeException return type lets callers write `throw rethrow(...)`, although the method
     * never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static String normalize(String message) {
        // Strips at both ends.
        return normalize(message, StripPosition.BOTH);
    }

    // Drops the spaces mixed into the color codes at the start and/or end of the message.
    public static String normalize(String message, StripPosition position) {
        // The message is trimmed first, so ordinary outer spaces go even when no code is present.
        // A null message throws NullPointerException here.
        message = message.trim();
        // Fast path: when neither marker occurs, the trimmed text is returned unchanged.
        if (!message.contains(firstMarker(0, keyPart ^ keyMask))
                && !message.contains(secondMarker(1, keyPart ^ keyMask))) {
            return message;
        }

        char[] cArr = message.toCharArray();
        StringBuilder stringBuilder = new StringBuilder(cArr.length);
        if (position == StripPosition.BOTH || position == StripPosition.LEADING) {
            leading:
            for (int i = 0; i < cArr.length; i++) {
                char c = cArr[i];
                // Spaces are dropped and a prefix is copied together with the character after it,
                // with i skipping that character. The first other character copies the rest as is,
                // inner spaces included. Example: "&a &b hi" gives "&a&bhi".
                switch (c) {
                    case ' ':
                        break;
                    case '&':
                    case '§':
                        stringBuilder.append(c);
                        // A prefix in the last position is copied alone.
                        if (i != cArr.length - 1) {
                            stringBuilder.append(cArr[i + 1]);
                        }
                        i++;
                        break;
                    default:
                        for (int x = i; x < cArr.length; x++) {
                            stringBuilder.append(cArr[x]);
                        }
                        break leading;
                }
            }
            // The leading result is the input to the trailing pass, and the builder is emptied so
            // it can be reused.
            cArr = stringBuilder.toString().toCharArray();
            stringBuilder.delete(0, stringBuilder.length());
        }
        if (position == StripPosition.BOTH || position == StripPosition.TRAILING) {
            // Walks backwards, so the collected text is reversed at the end.
            trailing:
            for (int i = cArr.length - 1; i >= 0; i--) {
                char ch = cArr[i];
                // Example with a and b among the code characters and x not: "x &a &b" collects
                // "b&", then "a&", skips the spaces, copies "x", and reverses to "x&a&b".
                switch (ch) {
                    case ' ':
                        break;
                    case '&':
                    case '§':
                        stringBuilder.append(ch);
                        if (i != 0) {
                            stringBuilder.append(cArr[i - 1]);
                        }
                        i--;
                        break;
                    default:
                        // A code character preceded by a prefix is kept as a pair. It is appended
                        // in reverse order so the final reversal restores prefix then code.
                        if (i != 0 && codeCharacters(2, codeKey).indexOf(ch) != -1) {
                            char c = cArr[i - 1];
                            if (c == '&' || c == '§') {
                                stringBuilder.append(ch).append(c);
                                i--;
                                break;
                            }
                        }
                        for (int x = i; x >= 0; x--) {
                            stringBuilder.append(cArr[x]);
                        }
                        break trailing;
                }
            }
        }
        // With LEADING only, the trailing pass did not run, so cArr holds the result. With
        // TRAILING only, the trailing pass read the trimmed message directly.
        return position == StripPosition.LEADING ? new String(cArr) : stringBuilder.reverse().toString();
    }

    /**
     * Removes "§f" pairs from the start, two characters at a time. Example: "§f§fhi" stops at
     * index 4 and returns "hi". Strings shorter than two characters are returned as they are.
     */
    public static String stripLeadingPairs(String line) {
        if (line.length() < 2) {
            return line;
        }
        char[] cArr = line.toCharArray();
        for (int i = 0; i < cArr.length; i += 2) {
            // The bounds test comes after the charAt check, so an odd trailing "§" stops the loop.
            // For "§f§", i = 2 fails and "§" is returned.
            if (line.charAt(i) != '§' || i >= cArr.length - 1 || cArr[i + 1] != 'f') {
                return i > 0 ? new String(Arrays.copyOfRange(cArr, i, cArr.length)) : line;
            }
        }
        // Reached only when the whole line is made of "§f" pairs.
        return strippedFallback(3, codeKey);
    }

    // Moves formatting codes behind the spaces that follow them and keeps only the codes that still apply.
    public static String stripColorCodes(String input) {
        // tmpColors holds codes waiting to be written. A color or reset replaces what is waiting,
        // and a format code adds to it.
        StringBuilder str = new StringBuilder();
        StringBuilder tmpColors = new StringBuilder();
        int inputReadPos = 0;
        int inputLength = input.length();
        while (inputReadPos < inputLength) {
            char currentChar = input.charAt(inputReadPos);
            // A prefix in the last position, or one followed by an unknown code, falls through and
            // is copied as a plain character.
            if (currentChar == ChatColor.COLOR_CHAR && inputReadPos + 1 < inputLength) {
                char posColorChar = input.charAt(inputReadPos + 1);
                // Hex color: the prefix, 'x' and six prefixed digits, 14 characters in all
                if ((posColorChar == 'x' || posColorChar == 'X') && inputLength - (inputReadPos + 1) >= 13) {
                    // The 12 characters after the x are copied without checking them.
                    tmpColors.append(input, inputReadPos, inputReadPos + 14);
                    inputReadPos += 14;
                    continue;
                }
                ChatColor chatColor = ChatColor.getByChar(posColorChar);
                if (chatColor != null) {
                    if (!chatColor.isColor() && !chatColor.equals(ChatColor.RESET)) {
                        tmpColors.append(chatColor);
                    } else {
                        // ChatColor.toString() gives the prefix and the code, so "§a§bhi" keeps
                        // only "§b" and yields "§bhi".
                        tmpColors = new StringBuilder(chatColor.toString());
                    }
                    inputReadPos += 2;
                    continue;
                }
            }
            // Spaces are written before the waiting codes. Example: "§a §lhi" becomes " §a§lhi".
            if (tmpColors.length() != 0 && currentChar != ' ') {
                str.append(tmpColors);
                tmpColors.setLength(0);
            }
            str.append(currentChar);
            inputReadPos += 1;
        }
        // Codes at the very end are kept even though no text follows them.
        if (tmpColors.length() != 0) {
            str.append(tmpColors);
        }
        return str.toString();
    }

    // Collects the formatting codes in effect at the end of the line.
    public static String stripTrailing(String line) {
        // Scans backwards and inserts each code at the front, stopping at the first color or
        // reset, because codes before it no longer apply. Example: "§a§lhi§o" collects "§o", then
        // "§l", then "§a" and stops, giving "§a§l§o".
        StringBuilder trailingColors = new StringBuilder();
        int lenPosition = line.length();
        for (int i = lenPosition - 1; i >= 0; i--) {
            if (line.charAt(i) == '§' && i < lenPosition - 1) {
                // A hex color ends here if its prefix starts 12 characters earlier
                if (i >= 12 && line.charAt(i - 12) == '§'
                        && (line.charAt(i - 11) == 'x' || line.charAt(i - 11) == 'X')) {
                    // Starts at the prefix of the first digit. The body moves varPosition onto the
                    // digit and the loop's own increment moves to the next prefix, so the digits
                    // at i-9 through i-1 are checked against hexCharacters. The last digit, at
                    // i+1, is not checked.
                    for (int varPosition = i - 10; varPosition < i && line.charAt(varPosition) == '§'; varPosition++) {
                        varPosition++;
                        if (hexCharacters(4, keyPart ^ keyMask).indexOf(line.charAt(varPosition)) == -1) {
                            break;
                        }
                        if (varPosition == i - 1) {
                            // A valid hex color is prepended and ends the scan, since a color
                            // overrides everything before it.
                            String varTag = line.substring(i - 12, i + 2);
                            trailingColors.insert(0, varTag);
                            return trailingColors.toString();
                        }
                    }
                }
                ChatColor chatColor = ChatColor.getByChar(line.charAt(i + 1));
                if (chatColor != null) {
                    trailingColors.insert(0, chatColor);
                    if (chatColor.isColor() || chatColor.equals(ChatColor.RESET)) {
                        break;
                    }
                }
            }
        }
        return trailingColors.toString();
    }

    /**
     * Makes a MutableCallSite whose target is a static method of this class, found by name with a
     * descriptor from a decoder helper and adapted to the requested type. Any failure is wrapped
     * with sig and the type in the message.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String sig, MethodType type) {
        try {
            return new MutableCallSite(lookup
                    .findStatic(TextNormalizer.class, new String(new byte[]{97}, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(StringDecoder.resolve("", (byte) 0x32, 0x46), TextNormalizer.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderG.decode("", (byte) 0x32, 0x41) + sig + AsciiStrings.unscramble("", (byte) 0x32, 0x43) + type.toString(), e);
        }
    }

    // Looked up by name from the bootstrap method.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The DES key is key ^ 0x45 ^ this constant, turned into big-endian bytes as in the static
        // initializer.
        long decriptKey = 0xe47503caa3b8d327L;
        long cipherKey = key ^ 0x45L;
        long generatedKey = cipherKey ^ decriptKey;
        // After the first call for an index, the cached value is returned and key is no longer
        // used.
        if (TextNormalizer.config[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // Not being able to obtain the cipher or the key factory ends as an unchecked
                // exception with a decoded message.
                throw new RuntimeException(StringDecoder.restore("", (byte) 0x5B, 0x44));
            }
            byte[] keyData = new byte[8];
            keyData[0] = (byte) (generatedKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyData[i] = (byte) (generatedKey << i * 8 >>> 56);
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyData)),
                    new IvParameterSpec(new byte[8]));
            TextNormalizer.config[index] = new String(
                    cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return TextNormalizer.config[index];
    }

    // Each of the following resolves an encrypted string constant through the bootstrap method.
    private static String firstMarker(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 records the handle to the bootstrap method, shared by all five accessors. Reflective
     * lookup failures are converted into the matching LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(TextNormalizer.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Lookup, name and type, returning Object: the form bootstrap has.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The (int, long)String shape of `a`, which every call site must match.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as firstMarker, using cell 2.
     */
    private static String secondMarker(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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
     * Same pattern, using cell 3; its result is the set that normalize checks code characters
     * against.
     */
    private static String codeCharacters(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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
     * Same pattern, using cell 4; its result is the set of accepted hex digits.
     */
    private static String hexCharacters(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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
     * Same pattern, using cell 5.
     */
    private static String strippedFallback(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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
     * An immutable record holding either a linked value or the error from linking it. cells has
     * six slots: 0 and 2 to 5 hold call sites, and 1 holds the bootstrap handle.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs a record only in an empty cell, so when threads race on the first
         * call, each of them returns the single record that won.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments are (lookup, name, type), so arguments[2] is the expected MethodType. A result
         * that is not a CallSite, or whose target type differs, is rejected. Errors pass through
         * unchanged and anything else becomes a BootstrapMethodError.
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
         * Requires a bootstrap method with at least two parameters and a Lookup first. Its result
         * goes through an identity handle for the class in arguments[2], which casts it to that
         * type.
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
         * A LinkageError cause is returned as it is. Otherwise the exception type picks the error,
         * IncompatibleClassChangeError being the default, and the cause is kept.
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

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
