/*
 * Resolves the package name of the running Bukkit server's implementation class once, during class
 * initialization, and derives three variants from it by literal string replacement.
 * replacePlaceholders scans text with a regex and substitutes each matched placeholder name with
 * one of these four package strings. Every literal the class needs (the regex, search and
 * replacement texts, placeholder names, error text, suffix) is kept as Base64 ciphertext in
 * aliasTable and decrypted on first use by a(), which caches the plaintext in lookupCache. Each
 * decode accessor reaches a() through a MutableCallSite that bootstrapCallSite builds lazily and
 * that CallSiteLinkage stores in its own slot. The static initializer must allocate both arrays
 * and fill aliasTable before the first decode call.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Bukkit;

/**
 * Replaces placeholders in a string with packages derived from the running server's package.
 */
public final class PlaceholderReplacer {

    // packages derived from the server package
    private static final String BASE_PACKAGE;
    /**
     * Built by one replacement on the server package name, with the search and replacement texts
     * decrypted in the static initializer.
     */
    private static final String DOTTED_PACKAGE;
    /**
     * Built by two chained replacements: the first one's output is the input of the second.
     */
    private static final String SHORT_PACKAGE;

    // resolved server package
    private static final String resolvedServerPackage;

    // decrypted string cache
    private static String[] lookupCache;
    /**
     * Base64 ciphertexts filled by initEncodedTable. a() reads them at the same index it uses for
     * lookupCache.
     */
    private static String[] aliasTable;
    /**
     * Set inside initEncodedTable and folded there with a constant into the DES key bytes.
     */
    private static long cipherKey;
    /**
     * Compiled from a decrypted pattern string. The name of each match is read from group number
     * placeholderGroup.
     */
    private static final Pattern placeholderPattern;

    // regex group holding the placeholder name
    private static int placeholderGroup = (8388608 >>> 215 | 8388608 << -215);

    // table indices and keys of the encrypted strings, and the package selectors
    private static long patternKey;
    /**
     * Each literal has an index into aliasTable and a long key. Where a mask exists, the call site
     * passes key ^ mask to the accessor; otherwise it passes the key alone.
     */
    private static long discardedKey;
    private static int errorIndex;
    private static long serverNameKeyMask;
    private static long shortReplacementKey;
    private static int discardedIndex;
    private static long baseNameKeyMask;
    private static long baseReplacementKey;
    private static int shortSecondReplacementIndex;
    private static long serverNameKey;
    private static long dottedReplacementKeyMask;
    private static int shortSecondSearchIndex;
    private static int cacheSize;
    private static long dottedReplacementKey;
    private static long baseNameKey;
    private static int shortNameIndex;
    private static int serverSelector;
    private static int dottedNameIndex;
    private static int patternIndexMask;
    private static long shortNameKey;
    private static long shortSearchKey;
    private static int tableSize;
    private static int baseReplacementIndex;
    private static long shortSecondReplacementKey;
    private static long shortReplacementKeyMask;
    private static int baseNameIndex;
    private static int shortSelector;
    private static long suffixKeyMask;
    private static int dottedReplacementIndex;
    private static long errorKey;
    private static int dottedNameIndexMask;
    private static long shortSecondReplacementKeyMask;
    private static int baseSearchIndex;
    private static int patternIndex;
    /**
     * Compared with the character just after a match to decide whether the suffix is appended.
     */
    private static int packageSeparator;
    private static long baseSearchKey;
    /**
     * Starting selection for each match. It stays in place when no name matches, which leads to
     * the throwing default branch.
     */
    private static int unmatched;
    private static long dottedSearchKey;
    private static int baseSelector;
    private static long dottedNameKey;
    private static int dottedSelector;
    private static int serverNameIndex;
    private static int dottedSearchIndex;
    private static int shortSearchIndex;
    private static int suffixIndex;
    private static long errorKeyMask;
    private static long discardedKeyMask;
    private static int shortReplacementIndex;
    private static long shortNameKeyMask;
    private static long shortSecondSearchKey;
    private static long suffixKey;

    static {
        // Integer.reverse of 0 is 0 and of -1 is -1, since all bits are equal. Here discardedIndex
        // becomes 0.
        discardedIndex = Integer.reverse(0);
        discardedKey = Long.reverse(-5790051463210879307L);
        discardedKeyMask = Long.reverse(-1441151880758558720L);
        unmatched = Integer.reverse(-1);
        baseNameIndex = Integer.reverse(Integer.MIN_VALUE);
        baseNameKey = Long.reverse(-5790051463210879307L);
        baseNameKeyMask = Long.reverse(-1441151880758558720L);
        // "~n + 1" equals -n in two's complement, so this is the same right rotation as the "<<
        // -n" form. Rotating 0 gives 0, which selects case 0 below.
        baseSelector = 0 >>> 11 | 0 << ~11 + 1;
        // "& ~0" ANDs with all ones and leaves the value unchanged.
        dottedNameIndex = (536870912 >>> 220 | 536870912 << -220) & ~0;
        // Reversing -1 gives -1, so "dottedNameIndex & dottedNameIndexMask" at the name lookup
        // equals dottedNameIndex.
        dottedNameIndexMask = Integer.reverse(-1);
        dottedNameKey = Long.reverse(4874472454402455221L);
        dottedSelector = 4 >>> 66 | 4 << ~66 + 1;
        serverNameIndex = 25165824 >>> 215 | 25165824 << ~215 + 1;
        serverNameKey = Long.reverse(-5790051463210879307L);
        serverNameKeyMask = Long.reverse(-1441151880758558720L);
        serverSelector = 1073741824 >>> 61 | 1073741824 << ~61 + 1;
        shortNameIndex = (524288 >>> 113 | 524288 << ~113 + 1) & ~0;
        shortNameKey = Long.reverse(-5790051463210879307L);
        shortNameKeyMask = Long.reverse(-1441151880758558720L);
        shortSelector = Integer.reverse(-1073741824);
        errorIndex = (671088640 >>> 59 | 671088640 << -59) & ~0;
        errorKey = Long.reverse(-5790051463210879307L);
        errorKeyMask = Long.reverse(-1441151880758558720L);
        packageSeparator = (753664 >>> 206 | 753664 << ~206 + 1) & ~0;
        suffixIndex = (1536 >>> 72 | 1536 << ~72 + 1) & ~0;
        suffixKey = Long.reverse(-5790051463210879307L);
        suffixKeyMask = Long.reverse(-1441151880758558720L);
        cacheSize = 33554432 >>> 117 | 33554432 << ~117 + 1;
        tableSize = (64 >>> 98 | 64 << ~98 + 1) & ~0;
        patternIndex = Integer.reverse(-536870912);
        patternIndexMask = Integer.reverse(-1);
        patternKey = Long.reverse(4874472454402455221L);
        baseSearchIndex = 1 >>> 221 | 1 << ~221 + 1;
        baseSearchKey = Long.reverse(4874472454402455221L);
        baseReplacementIndex = Integer.reverse(-1879048192);
        baseReplacementKey = Long.reverse(4874472454402455221L);
        dottedSearchIndex = Integer.reverse(1342177280);
        dottedSearchKey = Long.reverse(4874472454402455221L);
        dottedReplacementIndex = Integer.reverse(-805306368);
        dottedReplacementKey = Long.reverse(-5790051463210879307L);
        dottedReplacementKeyMask = Long.reverse(-1441151880758558720L);
        shortSearchIndex = (3072 >>> 104 | 3072 << -104) & ~0;
        shortSearchKey = Long.reverse(4874472454402455221L);
        shortReplacementIndex = Integer.reverse(-1342177280);
        shortReplacementKey = Long.reverse(-5790051463210879307L);
        shortReplacementKeyMask = Long.reverse(-1441151880758558720L);
        shortSecondSearchIndex = Integer.reverse(1879048192);
        shortSecondSearchKey = Long.reverse(4874472454402455221L);
        shortSecondReplacementIndex = Integer.reverse(-268435456);
        shortSecondReplacementKey = Long.reverse(-5790051463210879307L);
        shortSecondReplacementKeyMask = Long.reverse(-1441151880758558720L);
        // Both arrays must exist before initEncodedTable and the first decode call, because a()
        // indexes them directly.
        lookupCache = new String[cacheSize];
        aliasTable = new String[tableSize];
        // Must run before the pattern decode on the next line, since a() decrypts from aliasTable.
        initEncodedTable();
        String placeholderRef = decodeString(patternIndex & patternIndexMask, patternKey);
        placeholderPattern = Pattern.compile(placeholderRef);
        // getClass is called on the server object, so the class can initialize only once a server
        // is in place. A null server fails class initialization with a NullPointerException.
        resolvedServerPackage = ((Bukkit.getServer())).getClass().getPackage().getName();

        // String.replace swaps every literal occurrence, not a regex match. If the search text is
        // absent, the result equals resolvedServerPackage.
        BASE_PACKAGE = resolvedServerPackage.replace(decodeBaseSearch(baseSearchIndex, baseSearchKey), decodeBaseReplacement(baseReplacementIndex, baseReplacementKey));
        DOTTED_PACKAGE = resolvedServerPackage.replace(decodeDottedSearch(dottedSearchIndex, dottedSearchKey), decodeDottedReplacement(dottedReplacementIndex, dottedReplacementKey ^ dottedReplacementKeyMask));
        // The second replace runs on the output of the first, so its search text can match text
        // the first replacement inserted.
        SHORT_PACKAGE = resolvedServerPackage.replace(decodeShortSearch(shortSearchIndex, shortSearchKey), decodeShortReplacement(shortReplacementIndex, shortReplacementKey ^ shortReplacementKeyMask)).replace(decodeShortSecondSearch(shortSecondSearchIndex, shortSecondSearchKey), decodeShortSecondReplacement(shortSecondReplacementIndex, shortSecondReplacementKey ^ shortSecondReplacementKeyMask));
    }

    /**
     * Decrypts and caches the string stored at {@code index} of the table.
     *
     * @param index   position in the string table
     * @param bootKey key from which the cipher key is derived
     */
    private static String a(int index, long bootKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two fixed constants. Only this derived value feeds the
        // cipher key.
        long cryptKey = bootKey ^ 0x37L ^ 0x272f2620b8c7a245L;
        // Only the first request for an index decrypts. Later requests return the cached plaintext
        // without touching the cipher.
        if (lookupCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Any failure to obtain the cipher or key factory becomes an unchecked
                // RuntimeException whose message is decoded by a helper.
                throw new RuntimeException(StringDecoder20.decode("", (byte) 89, 66));
            }

            // Splits the 64-bit key into eight bytes, most significant first. For i = 1, "<< 8"
            // drops the top byte and ">>> 56" keeps the next one, so keyBytes[1] is the
            // second-highest byte.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (cryptKey >>> 56);

            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte) (cryptKey << i * 8 >>> 56);
                ++i;
            }

            // Mode 2 is Cipher.DECRYPT_MODE. The key comes from a DESKeySpec over the eight bytes,
            // with an eight-byte IV.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it and reads the bytes as UTF-8. Padding
            // or block-size errors propagate as the declared checked exceptions.
            lookupCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(aliasTable[index])), StandardCharsets.UTF_8);
        }
        return lookupCache[index];
    }

    /**
     * Private and empty, so the class is used only through its static members.
     */
    private PlaceholderReplacer() {
    }

    /**
     * Replaces each placeholder in {@code input} with the package it names.
     */
    public static String replacePlaceholders(String input) {
        // appendReplacement and appendTail write the rebuilt text into this buffer.
        StringBuffer sb = new StringBuffer();
        // A null input throws a NullPointerException here.
        Matcher matcher = placeholderPattern.matcher(input);

        while (matcher.find()) {
            // Reads the placeholder name from the configured capture group of the current match.
            String group = matcher.group(placeholderGroup);
            // result is not used
            decodeIgnored(discardedIndex, discardedKey ^ discardedKeyMask);
            // Any name that matches none of the four cases below keeps this value, and the default
            // branch of the next switch throws.
            int selection = unmatched;
            // The hash code narrows the choice to one candidate, and equals then compares against
            // the decrypted name. A different name with the same hash fails the equals check and
            // stays unmatched.
            switch (group.hashCode()) {
                case 3519:
                    if (group.equals(decodeDottedName(dottedNameIndex & dottedNameIndexMask, dottedNameKey))) {
                        selection = dottedSelector;
                    }
                    break;
                case 109204:
                    if (group.equals(decodeBaseName(baseNameIndex, baseNameKey ^ baseNameKeyMask))) {
                        selection = baseSelector;
                    }
                    break;
                case 109808:
                    if (group.equals(decodeServerName(serverNameIndex, serverNameKey ^ serverNameKeyMask))) {
                        selection = serverSelector;
                    }
                    break;
                case 351608024:
                    if (group.equals(decodeShortName(shortNameIndex, shortNameKey ^ shortNameKeyMask))) {
                        selection = shortSelector;
                    }
                    break;
                default:
                    break;
            }

            String resolved;
            // Maps selection 0 to 3 onto the four package strings computed in the static
            // initializer.
            switch (selection) {
                case 0 ->
                        resolved = BASE_PACKAGE;
                case 1 ->
                        resolved = DOTTED_PACKAGE;
                case 2 ->
                        resolved = resolvedServerPackage;
                case 3 ->
                        resolved = SHORT_PACKAGE;
                default ->
                        throw new IllegalArgumentException(decodeErrorMessage(errorIndex, errorKey ^ errorKeyMask) + group);
            }

            // The suffix is added only if three conditions hold: the package string is non-empty,
            // the match does not end the input, and the next character is not packageSeparator. A
            // placeholder at the very end of the input never gets the suffix.
            if (!resolved.isEmpty() && matcher.end() < input.length() && input.charAt(matcher.end()) != packageSeparator) {
                resolved += decodeSuffix(suffixIndex, suffixKey ^ suffixKeyMask);
            }

            // quoteReplacement escapes '$' and '\', so the package text is inserted literally
            // instead of being read as group references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(resolved));
        }

        // Copies the text after the last match. Input with no matches comes back unchanged.
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Bootstrap of the string call sites: links them to {@link #a(int, long)}.
     *
     * @param lookup         the lookup object produced by the JVM at the indy site
     * @param bootstrapName  the name at the indy site
     * @param methodType     the method type at the indy site
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String bootstrapName, MethodType methodType) {
        // Bootstrap for every decode accessor. It receives the lookup, an empty name and
        // decodeType() from CallSiteLinkage.site.
        try {
            // Looks up a static method of this class by its name and a descriptor string from
            // StringDecoderF2.unscramble, resolved with this class's loader.
            MethodHandle decoder = lookup.findStatic(PlaceholderReplacer.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderF2.unscramble("", (byte) 46, 67), PlaceholderReplacer.class.getClassLoader()));
            // asType adapts the handle to the requested type. CallSiteLinkage.site later checks
            // that the target type equals that request.
            return new MutableCallSite(decoder.asType(methodType));
        } catch (Exception e) {
            // Any lookup or adaptation failure is rethrown with the requested name and type in the
            // message, keeping the original as cause.
            throw new RuntimeException(ChatStrings.reveal("", (byte) 46, 70) + bootstrapName + StringDecoderA2.unmask("", (byte) 46, 68) + methodType.toString(), e);
        }
    }

    private static void initEncodedTable() {
        try {
            // Sets the shared cipherKey field. This method runs from the static initializer before
            // any decrypt call.
            cipherKey = -5949914741796657675L;
            long tableKey = cipherKey ^ 0x272f2620b8c7a245L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (tableKey >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte) (tableKey << i * 8 >>> 56);
                ++i;
            }
            // Same key-byte derivation and decrypt-mode setup as in a(), here from tableKey.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // only the first pass runs, so the later cases are never reached
            int m = 1;
            int k = 0;
            while (k < m) {
                switch (k) {
                    case 0:
                        // Fills slots 0 to 15 of aliasTable with strings returned by helper
                        // methods. a() later Base64-decodes and decrypts them by index.
                        aliasTable[0] = StringDecoderA.decrypt("", (byte) 57, 65);
                        aliasTable[1] = StringDecoderF.decrypt("", (byte) 57, 65);
                        aliasTable[2] = ChatStringDecoder21.reveal("", (byte) 57, 70);
                        aliasTable[3] = StringDecoderB.unmask("", (byte) 57, 68);
                        aliasTable[4] = ChatStringDecoder21.reveal("", (byte) 57, 70);
                        aliasTable[5] = StringDecoderF.decode("", (byte) 57, 66);
                        aliasTable[6] = ChannelTextsJ.unmask("", (byte) 57, 68);
                        aliasTable[7] = StringDecoderE.decrypt("", (byte) 57, 65);
                        aliasTable[8] = ChatStringDecoder21.decode("", (byte) 57, 66);
                        aliasTable[9] = ChatStringDecoder7.deobfuscate("", (byte) 57, 69);
                        aliasTable[10] = StringDecoderC.unmask("", (byte) 57, 68);
                        aliasTable[11] = ChatStringDecoder19.unscramble("", (byte) 57, 67);
                        aliasTable[12] = AsciiStrings.unscramble("", (byte) 57, 67);
                        aliasTable[13] = BootstrapErrorStrings.deobfuscate("", (byte) 57, 69);
                        aliasTable[14] = ChannelTextsC.reveal("", (byte) 57, 70);
                        aliasTable[15] = AnsiDecoder.decrypt("", (byte) 57, 65);
                        break;
                    case 1:
                        aliasTable[0] = StringDecoderE.unscramble("", (byte) 57, 67);
                        aliasTable[1] = StringDecoderF.unscramble("", (byte) 57, 67);
                        aliasTable[2] = StringDecoderB.decrypt("", (byte) 57, 65);
                        aliasTable[3] = ChatStrings.reveal("", (byte) 57, 70);
                        aliasTable[4] = StringDecoderB.unscramble("", (byte) 57, 67);
                        aliasTable[5] = ChatStrings.deobfuscate("", (byte) 57, 69);
                        aliasTable[6] = ChatStringDecoder4.reveal("", (byte) 57, 70);
                        aliasTable[7] = StringDecoderF.decrypt("", (byte) 57, 65);
                        aliasTable[8] = ChatStringDecoder4.unscramble("", (byte) 57, 67);
                        aliasTable[9] = AnsiDecoder.decode("", (byte) 57, 66);
                        aliasTable[10] = ErrorMessages.decode("", (byte) 57, 66);
                        aliasTable[11] = BootstrapMessages.unmask("", (byte) 57, 68);
                        aliasTable[12] = StringDecoderF2.decrypt("", (byte) 57, 65);
                        aliasTable[13] = StringDecoderE.unscramble("", (byte) 57, 67);
                        aliasTable[14] = ConfigStrings.unscramble("", (byte) 57, 67);
                        aliasTable[15] = StringDecoderA.decode("", (byte) 57, 66);
                        break;
                    case 2:
                        aliasTable[0] = StringDecoderD.deobfuscate("", (byte) 57, 69);
                        break;
                    case 4:
                        aliasTable[0] = StringDecoder.deobfuscate("", (byte) 57, 69);
                        break;
                    default:
                        break;
                }
                ++k;
            }
        } catch (Throwable t) {
            // Any throwable, checked or not, leaves this method unchanged through rethrow and so
            // fails class initialization.
            throw rethrow(t);
        }
    }

    /**
     * The unchecked cast to the erased T lets checked exceptions escape without a throws clause.
     * The RuntimeException return type lets callers write "throw rethrow(t)" so flow analysis sees
     * the method ends.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // ---------------------------------------------------------------------
    // Call sites of the encrypted strings
    // ---------------------------------------------------------------------

    private static String decodeString(int index, long bootKey) {
        // Slot 0 holds the call site for the pattern string. The first caller links it, and later
        // calls reuse the stored cell.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                // A linkage failure is stored too, so every later call rethrows the same error
                // instead of retrying.
                linkage = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type. The cast to String and the
            // argument types match decodeType(), which site() has verified against the target.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, bootKey);
        } catch (Throwable t) {
            // Rethrows whatever the target threw, checked or not, without wrapping.
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the bootstrap method handle that every accessor passes to
        // CallSiteLinkage.site.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                // Looks up a static method of this class whose type is bootstrapType().
                MethodHandle handle = MethodHandles.lookup().findStatic(PlaceholderReplacer.class, "", bootstrapType());
                linkage = CallSiteLinkage.keep(1, handle, null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup failures are turned into the matching LinkageError before
                // being cached.
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(1, null, e);
            }
        }
        // Throws the cached LinkageError if the lookup failed, on this and every later call.
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // Matches the parameter list of bootstrapCallSite and its Object return type.
        Class<?>[] args = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, args);
    }

    private static MethodType decodeType() {
        // Matches the signature of a(int, long) and the invokeExact calls in the accessors.
        Class<?>[] args = {int.class, long.class};
        return MethodType.methodType(String.class, args);
    }

    private static String decodeBaseSearch(int index, long bootKey) {
        // Slot 2: search text for the base package replacement.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, bootKey);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String decodeBaseReplacement(int index, long bootKey) {
        // Slot 3: replacement text for the base package.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, bootKey);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String decodeDottedSearch(int index, long bootKey) {
        // Slot 4: search text for the dotted package replacement.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, bootKey);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String decodeDottedReplacement(int index, long bootKey) {
        // Slot 5: replacement text for the dotted package.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, bootKey);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String decodeShortSecondSearch(int index, long bootKey) {
        // Slot 6: search text of the second replacement for the short package.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, bootKey);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String decodeShortSecondReplacement(int index, long bootKey) {
        // Slot 7: replacement text of the second replacement for the short package.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, bootKey);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String decodeShortSearch(int index, long bootKey) {
        // Slot 8: search text of the first replacement for the short package.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, bootKey);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String decodeShortReplacement(int index, long bootKey) {
        // Slot 9: replacement text of the first replacement for the short package.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, bootKey);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String decodeIgnored(int index, long bootKey) {
        // Slot 10: reached once per match in replacePlaceholders, so it is linked on the first
        // match.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, bootKey);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String decodeDottedName(int index, long bootKey) {
        // Slot 11: placeholder name that selects the dotted package.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(11, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, bootKey);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String decodeBaseName(int index, long bootKey) {
        // Slot 12: placeholder name that selects the base package.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, bootKey);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String decodeServerName(int index, long bootKey) {
        // Slot 13: placeholder name that selects the unmodified server package.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(13, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, bootKey);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String decodeShortName(int index, long bootKey) {
        // Slot 14: placeholder name that selects the short package.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(14, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, bootKey);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String decodeErrorMessage(int index, long bootKey) {
        // Slot 15: prefix of the message for unknown placeholder names.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(15, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, bootKey);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String decodeSuffix(int index, long bootKey) {
        // Slot 16: suffix appended after a resolved package.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(16, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, bootKey);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Holds the outcome of one linkage, either a value or a LinkageError. The value is a CallSite
     * for the decode accessors and a MethodHandle for bootstrapHandle.
     */
    private static final class CallSiteLinkage {
        /**
         * Seventeen slots, indexed 0 to 16, one per accessor. Each slot is written at most once.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(17);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Same unchecked-cast technique as rethrow, used by the accessors to pass on target
         * exceptions.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet installs a cell only while the slot is empty. A thread that loses a
            // race gets the winner's cell from the read below, so all callers share one call site
            // per slot.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                // A stored error is thrown on every call, so one failed linkage permanently
                // disables that slot.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle handle, Object... args) {
            try {
                // Calls the bootstrap handle with (lookup, name, type), in the order the accessors
                // pass them.
                Object result = handle.invokeWithArguments(args);
                if (!(result instanceof CallSite site)) throw new ClassCastException();
                // args[2] is the MethodType requested by the accessor. The target's type must
                // equal it, because invokeExact relies on that.
                if (!site.getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                // Errors pass through unchanged. Any other throwable is wrapped in a
                // BootstrapMethodError.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle handle, Object... args) {
            try {
                // The handle must take at least two parameters, the first being a
                // MethodHandles.Lookup. Otherwise the call fails before invoking anything.
                if (handle.type().parameterCount() < 2
                        || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Invokes the handle and passes the result through an identity handle of the class
                // in args[2], which casts it to that class.
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(handle.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError cause is returned as is, without creating a new error.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            // Defaults to IncompatibleClassChangeError. Narrower types replace it: an
            // IllegalAccessException becomes IllegalAccessError, and a NoSuchMethodException
            // becomes NoSuchMethodError with the same message.
            LinkageError linkage = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                linkage = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                linkage = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                linkage = new NoSuchFieldError(e.getMessage());
            }
            // The new error's cause is the exception's own cause if it has one, otherwise the
            // exception itself.
            linkage.initCause(e.getCause() == null ? e : e.getCause());
            return linkage;
        }
    }
}
