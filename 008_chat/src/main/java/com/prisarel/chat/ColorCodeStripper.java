/*
 * Rewrites and trims Minecraft chat color codes, meaning section-sign or ampersand followed by a
 * code character, plus the fourteen-character "§x" hex form. The encode and decode entry points
 * first run EventValueEncoder and then rewrite matches of colorPattern. The stripping and
 * collapsing methods walk the characters directly. Pattern text, replacements and marker strings
 * are fetched at run time: each private helper links a MutableCallSite to the static method `a`
 * and keeps the link in its own CallSiteCache slot. `a` decrypts the Base64 entry of groupCache at
 * the requested index and caches the result, so the static block must fill groupCache before any
 * helper runs.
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

import org.bukkit.ChatColor;

/**
 * Every member is static, so all callers share groupCache, decodedCache, keySeed, colorPattern and
 * the nine CallSiteCache slots.
 */
public class ColorCodeStripper {

    /**
     * These are bit-reversed once at class load. The index 7, 6 and 0 lookups receive PRIMARY_KEY
     * ^ KEY_MASK, and the other lookups receive SECONDARY_KEY.
     */
    private static final long PRIMARY_KEY = Long.reverse(6814986229619816137L);
    private static final long SECONDARY_KEY = Long.reverse(-3128961747614239031L);
    private static final long KEY_MASK = Long.reverse(-8502796096475496448L);

    /**
     * Holds the Base64 input for each index 0 to 7. Every index passed to `a` in this class falls
     * in that range, because both arrays have length 8.
     */
    private static String[] groupCache;
    /**
     * Filled lazily by `a`; a null slot means that index has not been decrypted yet.
     */
    private static String[] decodedCache;
    private static long keySeed;
    private static final Pattern colorPattern;

    static {
        // Both arrays must exist before loadEncodedStrings writes into groupCache and before
        // patternText reaches `a`, which reads decodedCache.
        decodedCache = new String[8];
        groupCache = new String[8];
        loadEncodedStrings();
        // This must come after loadEncodedStrings, because patternText(7, …) goes through the call
        // site to `a`, which Base64-decodes groupCache[7].
        colorPattern = Pattern.compile(patternText(7, PRIMARY_KEY ^ KEY_MASK));
    }

    private static void loadEncodedStrings() {
        try {
            // keySeed is only set here, and the static block is the only place that calls this
            // method.
            keySeed = -7822939837013571206L;
            long key = keySeed ^ 0x78510603293578faL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // The key bytes are extracted big-endian: byte i is the i-th most significant byte.
            // For example, 0x0102030405060708L gives the bytes 01, 02, …, 08.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++)
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With rounds at 1 the loop runs once, with round 0, so the case 0 assignments supply
            // all eight slots.
            int rounds = 1;
            for (int round = 0; round < rounds; round++)
              {
                switch (round)
                  {
                    case 0:
                        // Each slot receives the text returned by the named helper class for that
                        // slot.
                        groupCache[0] = BirchStrings.restore("", (byte)48, 70);
                        groupCache[1] = StringBank.unmask("", (byte)48, 66);
                        groupCache[2] = DescriptorStrings.decode("", (byte)48, 68);
                        groupCache[3] = StringDecoderA.decrypt("", (byte)48, 67);
                        groupCache[4] = StringDecoderD2.restore("", (byte)48, 70);
                        groupCache[5] = StringVault.unscramble("", (byte)48, 69);
                        groupCache[6] = BlockSource.unscramble("", (byte)48, 69);
                        groupCache[7] = StringArchive.decrypt("", (byte)48, 67);
                        break;
                    case 1:
                        groupCache[0] = StringLedger.unscramble("", (byte)48, 69);
                        groupCache[1] = CharScrambler.decrypt("", (byte)48, 67);
                        groupCache[2] = StringDepot.restore("", (byte)48, 70);
                        groupCache[3] = BackupLabelStrings.unmask("", (byte)48, 66);
                        groupCache[4] = StringVault.restore("", (byte)48, 70);
                        groupCache[5] = StringDecoder15.reveal("", (byte)48, 65);
                        groupCache[6] = AlderStrings.reveal("", (byte)48, 65);
                        groupCache[7] = StringShelf.decode("", (byte)48, 68);
                        break;
                    case 2:
                        groupCache[0] = StringChest.reveal("", (byte)48, 65);
                        break;
                    case 4:
                        groupCache[0] = BirchStrings.restore("", (byte)48, 70);
                        break;
                    default:
                        break;
                  }
              }
        }
        catch (Throwable throwable)
          {
            // A checked or unchecked failure leaves the static initializer without being wrapped
            // here. The class then fails to initialize, and every public method becomes unusable.
            throw rethrowUnchecked(throwable);
          }
    }

    // Resolved by name from the call-site bootstrap; decrypts and caches the string at the given index.
    private static String a(int index, long key)
      throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException
      {
        long mask = 0x51;
        // The caller's key is XORed with 0x51 and with the same constant used in
        // loadEncodedStrings. The result is split into eight bytes the same way.
        long keyValue = key ^ mask ^ 0x78510603293578faL;
        // Decryption happens only on the first request for an index; later calls return the cached
        // string. Two threads racing on a first request would both decrypt the same input and
        // store equal results.
        if (decodedCache[index] == null)
          {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try
              {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
              }
            catch (Exception ex)
              {
                // Any lookup failure is reported as a RuntimeException whose message comes from
                // BirchStrings, and the cause is dropped.
                throw new RuntimeException(BirchStrings.restore("", (byte) 93, 70));
              }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyValue >>> 56);
            for (int i = 1; i < 8; i++)
                keyBytes[i] = (byte) (keyValue << i * 8 >>> 56);
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // groupCache[index] must be valid Base64, otherwise the decoder throws
            // IllegalArgumentException before the cipher runs.
            byte[] dec = Base64.getDecoder().decode(groupCache[index]);
            // The cipher runs with an all-zero IV, and the plaintext bytes are read as UTF-8.
            decodedCache[index] = new String(cipher.doFinal(dec), StandardCharsets.UTF_8);
          }
        return decodedCache[index];
      }

    private static String replaceColorPattern(String subject) {
        // Null and empty input come back unchanged. Otherwise every match is replaced with the
        // slot 6 text, in which replaceAll treats '$' and '\' as group references and escapes.
        return subject != null && !subject.isEmpty() ? colorPattern.matcher(subject).replaceAll(patternReplacement(6, PRIMARY_KEY ^ KEY_MASK)) : subject;
    }

    public static String decode(String subject) {
        // EventValueEncoder.replaceDefault runs first, so the pattern only sees its output.
        return replaceColorPattern(EventValueEncoder.replaceDefault(subject));
    }

    public static String transformColorCodes(String subject) {
        if (subject == null || subject.isEmpty())
            return subject;
        Matcher matcher = colorPattern.matcher(subject);
        StringBuffer buffer = new StringBuffer(subject.length() + 32);
        while (matcher.find()) {
            // Locale.ROOT keeps the lowercasing free of locale-specific rules such as Turkish
            // dotted and dotless i. Group 1 must have at least six characters, or charAt throws.
            String match = matcher.group(1).toLowerCase(Locale.ROOT);
            // Each match becomes the slot 5 prefix followed by the six characters separated by
            // '§'. For example, group "A1B2C3" becomes prefix + "a§1§b§2§c§3". appendReplacement
            // also interprets '$' and '\' in this text.
            matcher.appendReplacement(buffer, replacementPrefix(5, SECONDARY_KEY) + match.charAt(0) + '§' + match.charAt(1) + '§' + match.charAt(2) + '§' + match.charAt(3) + '§' + match.charAt(4) + '§' + match.charAt(5));
        }
        return matcher.appendTail(buffer).toString();
    }

    /**
     * Its parameter list matches bootstrapType, so CallSiteCache.site can invoke it with a lookup,
     * a name and the (int,long)String site type.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType desc) {
        try {
            // Looks up the static method named by the single byte, with the descriptor text from
            // StringDecoder15. asType adapts it to the requested type, and the result is wrapped
            // in a MutableCallSite whose target CallSiteCache.site later checks against siteType.
            return new MutableCallSite(lookup.findStatic(ColorCodeStripper.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder15.unscramble("", (byte)38, 69), ColorCodeStripper.class.getClassLoader())).asType(desc));
        }
        catch (Exception e) {
            // The message joins the StringDecoderC3 and AlderStrings texts with the requested name
            // and type, and keeps the original failure as the cause.
            throw new RuntimeException(StringDecoderC3.unscramble("", (byte)38, 69) + name + AlderStrings.reveal("", (byte)38, 65) + desc.toString(), e);
        }
    }

    /**
     * Returns the string at `index` from slot 0. The first call links the site; a LinkageError is
     * stored, so later calls rethrow that same error instead of retrying.
     */
    private static String patternText(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int,long)String type. CallSiteCache.site checked this
            // when it linked the site, and the cast to String keeps the call's descriptor
            // matching.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            // pass rethrows any throwable, checked ones included, without wrapping, and the throw
            // keyword satisfies the compiler that this path ends.
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Returns the bootstrap MethodHandle cached in slot 1, shared by every call-site helper.
     * Reflective failures are turned into matching LinkageErrors by failure, so each later call
     * rethrows them through get.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ColorCodeStripper.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveError) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(reflectiveError));
            }
            catch (LinkageError bootstrapError) {
                linked = CallSiteCache.keep(1, null, bootstrapError);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * This is the signature of `a`. Every site is built and invoked with it.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Works like patternText but with slot 2. stripLeadingPairs uses it for the result when the
     * whole input is "§f" pairs.
     */
    private static String strippedResult(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 3; cleanColorCodes uses it for the first marker it searches for.
     */
    private static String firstMarker(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 4; cleanColorCodes uses it for the second marker it searches for.
     */
    private static String secondMarker(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 5; the trailing pass of cleanColorCodes uses it as the set of code characters that may
     * follow '&' or '§'.
     */
    private static String codeChars(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 6; replaceColorPattern uses it for the replacement text.
     */
    private static String patternReplacement(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 7; transformColorCodes uses it for the prefix put before each rewritten match.
     */
    private static String replacementPrefix(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 8; lastColorPrefix uses it as the set of characters allowed after each '§' inside a hex
     * sequence.
     */
    private static String validChars(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * An immutable record of one linking attempt, holding either the linked value or the
     * LinkageError it produced, never replaced once stored.
     */
    private static final class CallSiteCache {

        /**
         * Nine slots: slot 1 holds the bootstrap handle, and slots 0 and 2 to 8 hold one call site
         * per helper.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(9);

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int cell, Object callSite, LinkageError error) {
            // compareAndSet lets only the first writer win. Reading the cell back means racing
            // threads all use that winner, even if their own attempt differed.
            cells.compareAndSet(cell, null, new CallSiteCache(callSite, error));
            return cells.get(cell);
        }

        Object get() {
            // The stored error is thrown again on every access, so a failed link stays failed.
            if (error != null)
                throw error;
            return value;
        }

        /**
         * arguments are the lookup, the name and the MethodType, in that order, which is why
         * arguments[2] is compared with the target type.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return result;
            }
            catch (Error error) {
                // Errors, including LinkageErrors, pass through as they are; any other throwable
                // becomes a BootstrapMethodError.
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * The bootstrap must take at least two parameters with a Lookup first. Its result is
         * passed through identity of the class in arguments[2], which casts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError of the same kind: IllegalAccessException
         * gives IllegalAccessError, NoSuchMethodException gives NoSuchMethodError,
         * NoSuchFieldException gives NoSuchFieldError, and anything else gives
         * IncompatibleClassChangeError. A cause that is already a LinkageError is returned
         * directly.
         */
        static LinkageError failure(ReflectiveOperationException original) {
            if (original.getCause() instanceof LinkageError)
                return (LinkageError) original.getCause();

            LinkageError bootstrapError = new IncompatibleClassChangeError(original.getMessage());
            if (original instanceof IllegalAccessException)
                bootstrapError = new IllegalAccessError(original.getMessage());
            if (original instanceof NoSuchMethodException)
                bootstrapError = new NoSuchMethodError(original.getMessage());
            if (original instanceof NoSuchFieldException)
                bootstrapError = new NoSuchFieldError(original.getMessage());
            bootstrapError.initCause(original.getCause() == null ? original : original.getCause());
            return bootstrapError;
        }

        /**
         * T is erased, so the cast does nothing at run time and the original throwable escapes
         * unchanged. The RuntimeException return type only lets callers write "throw pass(…)".
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    public static String stripColors(String subject) {
        // Trims spaces and color codes from both ends.
        return cleanColorCodes(subject, EditDefaults.BOTH);
    }

    public static String encode(String s) {
        // EventValueEncoder.replaceSpecialA runs before the per-match rewriting.
        return transformColorCodes(EventValueEncoder.replaceSpecialA(s));
    }

    /**
     * Removes leading "§f" pairs. For example, "§f§fHi" becomes "Hi". Input without a leading pair
     * comes back as the same instance; null input throws.
     */
    public static String stripLeadingPairs(String source) {
        if (source.length() < 2)
            return source;
        char[] data = source.toCharArray();
        // Steps two characters at a time, checking for '§' followed by 'f' at each even position.
        for (int index = 0; index < data.length; index++, index++) {
            // An odd-length string ending in '§' stops here. For example, "§f§" returns "§".
            if (source.charAt(index) != '§' || index >= data.length - 1 || data[index + 1] != 'f')
                return index > 0 ? new String(Arrays.copyOfRange(data, index, data.length)) : source;
        }
        // Reached only when the input is made entirely of "§f" pairs.
        return strippedResult(3, SECONDARY_KEY);
    }

    /**
     * Holds back color codes until the next non-space character, so codes written before spaces
     * move up to the following text. For example, "§a §lHi" becomes " §a§lHi". Codes still pending
     * at the end are appended.
     */
    public static String collapseColors(String target) {
        StringBuilder buffer = new StringBuilder();
        StringBuilder color = new StringBuilder();
        int length = target.length();
        for (int i = 0; i < length; ++i) {
            char currentChar = target.charAt(i);
            if (currentChar == '§'
             && i + 1 < length) {
                char speicialColor = target.charAt(i + 1);
                // hex colour: section sign, 'x' and six section-sign/digit pairs
                if ((speicialColor == 'x' || speicialColor == 'X')
                 && length - (i + 1) >= 13) {
                    color.append(target, i, i + 14);
                    i += 13;
                    continue;
                }
                ChatColor parsedColor = ChatColor.getByChar(speicialColor);
                if (parsedColor != null) {
                    // Formatting codes stack onto the pending codes. A color or reset replaces
                    // everything pending, since it overrides earlier formatting.
                    if (!parsedColor.isColor() && !parsedColor.equals(ChatColor.RESET)) {
                        color.append(parsedColor);
                    } else {
                        color = new StringBuilder(parsedColor.toString());
                    }
                    ++i;
                    continue;
                }
            }
            // Flushing is skipped for spaces, which is what lets pending codes move past them. An
            // unknown code character falls through here, so its '§' is kept as ordinary text.
            if (color.length() != 0
             && currentChar != ' ') {
                buffer.append(color);
                color.setLength(0);
            }
            buffer.append(currentChar);
        }
        if (color.length() != 0) {
            buffer.append(color);
        }
        return buffer.toString();
    }

    public static String cleanColorCodes(String subject, EditDefaults defaults) {
        // Null input throws here. If neither marker occurs in the trimmed text, it is returned as
        // is.
        String result = subject.trim();
        boolean containsColoredCodes = result.contains(firstMarker(0, PRIMARY_KEY ^ KEY_MASK));
        if (!containsColoredCodes && !result.contains(secondMarker(1, SECONDARY_KEY)))
            return result;
        char[] chars = result.toCharArray();
        StringBuilder builder = new StringBuilder(chars.length);
        if (defaults == EditDefaults.BOTH || defaults == EditDefaults.LEADING) {
            // The leading pass drops spaces and keeps each '&' or '§' with the character after it,
            // copying the rest from the first other character. For example, "§a  §lHi" becomes
            // "§a§lHi".
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                switch (c) {
                    case ' ':
                        continue;
                    case '§':
                    case '&':
                        builder.append(c);
                        if (i != chars.length - 1)
                            builder.append(chars[i + 1]);
                        // A marker in the last position is kept alone, and i moves past the end.
                        i++;
                        continue;
                }
                for (int k = i; k < chars.length; k++)
                    builder.append(chars[k]);
                break;
            }
            // The trailing pass works on the leading pass's output. For BOTH the builder is
            // cleared first; for LEADING its contents are the final result.
            chars = builder.toString().toCharArray();
            if (defaults != EditDefaults.LEADING)
                builder.delete(0, builder.length());
        }
        // the trailing pass collects characters backwards and is reversed at the end
        if (defaults == EditDefaults.BOTH || defaults == EditDefaults.DEFAULT_EDIT) {
            for (int i = chars.length - 1; i >= 0; i--) {
                char c = chars[i];
                switch (c) {
                    case ' ':
                        continue;
                    case '§':
                    case '&':
                        builder.append(c);
                        if (i != 0)
                            builder.append(chars[i - 1]);
                        i--;
                        continue;
                }
                // A code character from the slot 5 set preceded by '&' or '§' is kept as a pair,
                // so trailing pairs survive while the spaces between them are dropped.
                if (i != 0 && codeChars(2, SECONDARY_KEY).indexOf(c) != -1) {
                    char charBackwards = chars[i - 1];
                    if (charBackwards == '&'
                     || charBackwards == '§') {
                        // The pair is appended backwards, because the whole builder is reversed at
                        // the end.
                        builder.append(c).append(charBackwards);
                        i--;
                        continue;
                    }
                }
                for (int k = i; k >= 0; k--)
                    builder.append(chars[k]);
                break;
            }
        }
        // LEADING output was built forwards and is returned directly; the trailing pass built its
        // output backwards and needs the reverse.
        builder = defaults == EditDefaults.LEADING ? builder : builder.reverse();
        return builder.toString();
    }

    /**
     * Collects the codes still in effect at the end of the text. For example, "§aHi§l§oX" gives
     * "§a§l§o". Scanning stops at the first color or reset found going backwards, since those
     * override anything earlier.
     */
    public static String lastColorPrefix(String s) {
        StringBuilder builder = new StringBuilder();
        int length = s.length();
        for (int i = length - 1; i >= 0; i--) {
            char current = s.charAt(i);
            // A '§' in the last position has no code character after it, so it is skipped.
            if (current != '§' || i >= length - 1)
                continue;
            if (i >= 12 && s.charAt(i - 12) == '§' && (s.charAt(i - 11) == 'x' || s.charAt(i - 11) == 'X')) {
                // Checks that positions i-10, i-8, …, i-2 are '§', each followed by a character
                // from the slot 8 set. When all five pairs pass, the fourteen characters from the
                // "§x" through i+1 are returned at once.
                for (int j = i - 10; j < i && s.charAt(j) == '§'; j++) {
                    if (validChars(4, SECONDARY_KEY).indexOf(s.charAt(++j)) == -1)
                        break;
                    if (j == i - 1) {
                        builder.insert(0, s.substring(i - 12, i + 2));
                        return builder.toString();
                    }
                }
            }
            // Unknown code characters are ignored, and a hex check that fails also ends up here.
            ChatColor color = ChatColor.getByChar(s.charAt(i + 1));
            if (color == null)
                continue;
            builder.insert(0, color);
            if (color.isColor() || color.equals(ChatColor.RESET))
                break;
        }
        return builder.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
