/*
 * Line-oriented text reading helpers for files and streams. Each one opens a LineReader, collects
 * its lines into a list, and the string-returning variants join that list with a separator. The
 * separator comes from a stored Base64 entry that is DES-decrypted on first use and cached by
 * index in decodedCache. The static initializer must size decodedCache and encodedStrings and fill
 * them through initStrings before any decryption. Decryption is reached through a call site that
 * is linked lazily, with the link result stored once per slot in CallSiteLinker.cells.
 */
package com.prisarel.chat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.CheckReturnValue;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringDecoder6 {

    /**
     * Integer.reverse moves bit 31 to bit 0, so this starts as 1 and selects the second stored
     * entry.
     */
    private static int stringIndex = Integer.reverse(Integer.MIN_VALUE);
    private static String[] decodedCache;
    private static long keyPartA = Long.reverse(4851205150038164365L);
    private static long keyPartB = Long.reverse(-2882303761517117440L);

    /**
     * Reversing 0 gives 0, so readFileAs joins with the first stored entry.
     */
    private static int separatorIndex = Integer.reverse(0);
    private static long cipherKey;
    private static long separatorKey = Long.reverse(-7254470648333728883L);

    private static int encodedCount;
    /**
     * Bit 30 reversed lands on bit 1, giving 2, which is the length of decodedCache.
     */
    private static int cacheSize = Integer.reverse(1073741824);
    private static String[] encodedStrings;

    /**
     * The stream's lines are joined with the decrypted entry at index 1. An empty stream yields an
     * empty list and so an empty result.
     */
    public static String readString(InputStream stream, Charset charset) throws IOException {
        List<String> lines = readStreamLines(stream, charset);
        return String.join(decryptLinkA(stringIndex, keyPartA ^ keyPartB), lines);
    }

    @CheckReturnValue
    public static LineReader openReaderUtf8(File file) {
        return openFileReader(file, StandardCharsets.UTF_8);
    }

    private static void initStrings() {
        try {
            cipherKey = -5638426290767836478L;
            long key = cipherKey ^ 0xA97271E5619EDDDDL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Byte i of the key array is byte i of the long counted from the most significant end.
            // For example, 0x0102030405060708L gives bytes 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < keyBytes.length; i++)
                keyBytes[i] = (byte) (key << (i * 8) >>> 56);

            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));

            // With count fixed at 1, only case 0 runs, and it fills both slots of encodedStrings.
            int count = 1;
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        encodedStrings[0] = TextDecoderHelper.decode("", (byte) 80, 70);
                        encodedStrings[1] = PayloadDecoder.decode("", (byte) 80, 70);
                        break;
                    case 1:
                        encodedStrings[0] = EntryDecoder.decode("", (byte) 80, 68);
                        encodedStrings[1] = DescriptorDecoder2.decrypt("", (byte) 80, 66);
                        break;
                    case 2:
                        encodedStrings[0] = TableDecoder.decode("", (byte) 80, 70);
                        break;
                    case 4:
                        encodedStrings[0] = ValueDecoderHelper.decode("", (byte) 80, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static String readFile(File file) throws IOException {
        return StringDecoder6.readFileAs(file, StandardCharsets.UTF_8);
    }

    /**
     * Same as readString, but it reads a file and joins with the entry at index 0. A missing file
     * gives the empty string, because readLines returns an empty list for it.
     */
    public static String readFileAs(File file, Charset charset) throws IOException {
        List<String> lines = StringDecoder6.readLines(file, charset);
        return String.join(decryptLinkB(separatorIndex, separatorKey), lines);
    }

    public static List<String> readLines(File file, Charset charset) throws IOException {
        List<String> strings = new ArrayList<>();
        // The exists check makes a missing file give an empty list instead of an exception. A file
        // removed between this check and the open still fails, with the RuntimeException thrown by
        // openFileReader.
        if (file.exists()) {
            try (LineReader reader = StringDecoder6.openFileReader(file, charset)) {
                String line;
                while ((line = reader.readLine()) != null) {
                    strings.add(line);
                }
            }
        }
        return strings;
    }

    @CheckReturnValue
    public static LineReader newReader(InputStream stream, Charset charset) {
        return new LineReader(stream, charset);
    }

    public static String readStringUtf8(InputStream stream) throws IOException {
        return StringDecoder6.readString(stream, StandardCharsets.UTF_8);
    }

    public static List<String> readLinesUtf8(File file) throws IOException {
        return StringDecoder6.readLines(file, StandardCharsets.UTF_8);
    }

    /**
     * FileNotFoundException is wrapped in an unchecked RuntimeException, so callers only need to
     * handle IOException from the later reads. The returned reader belongs to the caller, who must
     * close it.
     */
    @CheckReturnValue
    public static LineReader openFileReader(File file, Charset charset) {
        try {
            return StringDecoder6.newReader(new FileInputStream(file), charset);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    // Links a call site to the decrypt method, which is looked up by its name "a"
    private static Object bootstrap(MethodHandles.Lookup l, String name, MethodType type) {
        try {
            // The found method is adapted with asType to the type the call site asks for and
            // wrapped in a MutableCallSite. Any lookup or adaptation failure becomes a
            // RuntimeException whose message carries the requested name and type.
            return new MutableCallSite(l.findStatic(StringDecoder6.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder2.decode("", (byte) 16, 67), StringDecoder6.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ItemStrings.decode("", (byte) 16, 68) + name + NoticeStrings.decode("", (byte) 16, 70) + type.toString(), e);
        }
    }

    @CheckReturnValue
    public static LineReader wrapStream(InputStream stream) {
        return StringDecoder6.newReader(stream, StandardCharsets.UTF_8);
    }

    /**
     * Try-with-resources closes the reader even when a read throws, and the lines gathered so far
     * are lost with the exception.
     */
    public static List<String> readStreamLines(InputStream stream, Charset charset) throws IOException {
        List<String> lines = new ArrayList<>();
        try (LineReader reader = StringDecoder6.newReader(stream, charset)) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * Decrypts the Base64 entry at index and memoizes the plaintext, so the cipher work happens
     * once per index. Valid indexes are 0 and 1, since both arrays have length 2.
     */
    private static String a(int index, long flags) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's long is combined by XOR with two fixed values to form the 64-bit DES key
        // material.
        long key = flags ^ 0x1BL ^ 0xA97271E5619EDDDDL;
        if (decodedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory skf;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(SoundStrings.decode("", (byte) 115, 67));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < keyBytes.length; i++)
                keyBytes[i] = (byte) (key << (i * 8) >>> 56);

            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, then DES-decrypted with an all-zero 8-byte IV, and the
            // plaintext bytes are read as UTF-8.
            decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    public static List<String> readStreamLinesUtf8(InputStream stream) throws IOException {
        return StringDecoder6.readStreamLines(stream, StandardCharsets.UTF_8);
    }

    /**
     * The unchecked generic cast lets any Throwable, checked ones included, escape without a
     * throws clause. The RuntimeException return type only lets callers write "throw
     * rethrowUnchecked(t)", because the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }

    static {
        decodedCache = new String[cacheSize];
        // Shift distances on an int use only their low five bits, so 88 acts as 24 and -88 acts as
        // 8. 2^25 >>> 24 is 2, and 2^25 << 8 overflows to 0, so the count is 2.
        encodedCount = (33554432 >>> 88 | 33554432 << -88) & ~0;
        encodedStrings = new String[encodedCount];
        // This has to run after both arrays are allocated, because initStrings writes into
        // encodedStrings.
        initStrings();
    }

    /**
     * Holds the outcome of one lazy link, either a value or the LinkageError it failed with. A
     * failure is stored like a success, so a failed link is rethrown on every later use instead of
     * being retried.
     */
    private static final class CallSiteLinker {
        /**
         * Slot 0 serves decryptLinkA, slot 1 the bootstrap handle, and slot 2 decryptLinkB.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps whichever result was stored first when threads race. Every caller
         * then reads back that same stored cell rather than its own.
         */
        static CallSiteLinker keep(int i, Object value, LinkageError error) {
            cells.compareAndSet(i, null, new CallSiteLinker(value, error));
            return cells.get(i);
        }

        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        @SuppressWarnings("unchecked")
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object cs = bootstrap.invokeWithArguments(args);
                if (!(cs instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) cs).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return cs;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        @SuppressWarnings("unchecked")
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<Object>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError: IllegalAccessException to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError and NoSuchFieldException
         * to NoSuchFieldError. Any other exception becomes IncompatibleClassChangeError, and a
         * cause that is already a LinkageError is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError)
                return (LinkageError) e.getCause();
            LinkageError e2 = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                e2 = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                e2 = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                e2 = new NoSuchFieldError(e.getMessage());
            // The new error's cause is the original's cause when there is one, otherwise the
            // original exception itself.
            e2.initCause(e.getCause() == null ? e : e.getCause());
            return e2;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * On first use, links slot 0 through the bootstrap handle and the (int, long) to String type.
     * It then invokes the current target of the call site with exactly those argument types.
     */
    private static String decryptLinkA(int n, long n2) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null)
            try {
                linked = CallSiteLinker.keep(0, CallSiteLinker.site((MethodHandle) bootstrapHandle(), MethodHandles.lookup(), "", (MethodType) decryptType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(0, null, e);
            }
        try {
            // invokeExact needs an exact type match: an int and a long in, with the result cast to
            // String. Anything the target throws is rethrown unchanged through pass.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Resolves the static bootstrap method once and caches it in slot 1. Reflective failures are
     * converted by failure, so later calls rethrow the same LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null)
            try {
                linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(StringDecoder6.class, "", (MethodType) bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(1, null, e);
            }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
    }

    /**
     * Same linking as decryptLinkA but stored in slot 2, so the two join paths each keep their own
     * call site.
     */
    private static String decryptLinkB(int n, long n2) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null)
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site((MethodHandle) bootstrapHandle(), MethodHandles.lookup(), "", (MethodType) decryptType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(2, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }
}
