/*
 * Reads text from streams and files as line lists, LineReaders or joined strings, defaulting to
 * UTF-8. The separator each join method uses is not held as plain text. The static initializer
 * fills encodedStrings, and each join resolves its separator through a lazily linked
 * MutableCallSite whose target decrypts one entry by index and caches it. CallSiteCache keeps, in
 * three lanes, either each linked object or the LinkageError from linking it, so a failed link is
 * rethrown on every later call. The static initializer must run before any join, because it sizes
 * the arrays the decoder reads.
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

public class TextLoader {

    /**
     * Assigned only inside initCipher and folded into its key. The other key longs are set by the
     * static initializer.
     */
    private static long keyBitsA;
    private static long keyBitsB;
    /**
     * Evaluates to 1 and selects the slot that readStreamString joins with.
     */
    private static int separatorCode;
    private static long keyBitsC;
    private static long keyBitsD;
    /**
     * cacheSize and stringCount both evaluate to 2, so 0 and 1 are the only valid decode indexes.
     */
    private static int cacheSize;
    private static int stringCount;
    private static String[] decodedCache;
    private static String[] encodedStrings;
    /**
     * connectionState is 0 and separatorShift is -1, so connectionState & separatorShift gives
     * index 0 for readFileJoined.
     */
    private static int connectionState;
    private static int separatorShift;

    @CheckReturnValue
    public static LineReader openLineReader(InputStream inputStream) {
        return openLineReader(inputStream, StandardCharsets.UTF_8);
    }

    public static String readString(InputStream inputStream) throws IOException {
        return readStreamString(inputStream, StandardCharsets.UTF_8);
    }

    public static String readFileString(File file) throws IOException {
        return readFileJoined(file, StandardCharsets.UTF_8);
    }

    @CheckReturnValue
    public static LineReader openLineReader(File file) {
        return openLineReader(file, StandardCharsets.UTF_8);
    }

    @CheckReturnValue
    public static LineReader openLineReader(File file, Charset charset) {
        // FileNotFoundException is wrapped unchecked because this overload declares no
        // IOException. The opened stream is handed to the LineReader and is not closed here.
        try {
            return openLineReader(new FileInputStream(file), charset);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    static {
        connectionState = Integer.reverse(0);
        // Shift counts use only their low five bits. -1 >>> 9 is 0x007FFFFF and -1 << 23 is
        // 0xFF800000, so the OR is -1.
        separatorShift = (-1 >>> 73 | -1 << ~73 + 1);
        keyBitsB = Long.reverse(1051954837912976447L);
        // MIN_VALUE >>> 31 is 1 and MIN_VALUE << 1 overflows to 0, so separatorCode is 1.
        separatorCode = (Integer.MIN_VALUE >>> 95 | Integer.MIN_VALUE << ~95 + 1) & ~0;
        keyBitsC = Long.reverse(2060761154443967551L);
        keyBitsD = Long.reverse(1297036692682702848L);
        // 1073741824 >>> 29 is 2, and << 3 overflows to 0, so cacheSize is 2. Reversing bit 30
        // gives bit 1, so stringCount is also 2.
        cacheSize = 1073741824 >>> 29 | 1073741824 << -29;
        stringCount = Integer.reverse(1073741824);
        decodedCache = new String[cacheSize];
        encodedStrings = new String[stringCount];
        // Must come after the array allocations, since initCipher writes into encodedStrings.
        initCipher();
    }

    public static List<String> readLines(InputStream inputStream) throws IOException {
        return readStreamLines(inputStream, StandardCharsets.UTF_8);
    }

    private static void initCipher() {
        keyBitsA = -270654131502147272L;
        long keyBits = keyBitsA ^ 0xef73450d9dab7004L;
        try {
            Cipher decryptCipher = Cipher.getInstance(new String(new byte[]{(byte) (10 + 58), (byte) (24 + 45), (byte) (54 + 29), (byte) (32 + 15), (byte) (31 + 36), (byte) (31 + 35), (byte) (9 + 58), (byte) (34 + 13), (byte) (16 + 64), (byte) (56 + 19), (byte) (26 + 41), (byte) (68 + 15), (byte) (40 + 13), 80, (byte) (94 + 3), (byte) (22 + 78), (byte) (17 + 83), 105, (byte) (48 + 62), (byte) (50 + 53)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (19 + 50), 83}, StandardCharsets.UTF_8));
            // the eight key bytes are taken from the long, most significant first
            byte[] keyData = new byte[8];
            keyData[0] = (byte) (keyBits >>> 56);

            for(int i = 1; i < 8; ++i) {
                // Shifting left by i*8 and then right by 56 isolates byte i. For i = 1 that is
                // bits 48 to 55.
                keyData[i] = (byte) (keyBits << i * 8 >>> 56);
            }

            decryptCipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
            // An actionType of 1 gives a single pass with i = 0, which runs case 0 and fills slots
            // 0 and 1.
            byte actionType = 1;

            for(int i = 0; i < actionType; ++i) {
                switch(i) {
                    case 0:
                        encodedStrings[0] = StringUnmasker.unmask("\u055c\u0567\u0571\u056f\u0549\u0551\u055f\u0579\u057b\u0554\u053e\u054c", (byte) 72, 70);
                        encodedStrings[1] = TextUnmasker.unmask("\u0167\u0172\u017c\u017a\u0154\u015c\u016a\u0184\u0186\u015f\u0149\u0157", (byte) 72, 65);
                        break;
                    case 1:
                        encodedStrings[0] = LiteralDecoder.decode("\u04bc\u04db\u04d8\u0504\u04d6\u04bd\u04db\u050a\u04f6\u050d\u050e\u04d5", (byte) 72, 67);
                        encodedStrings[1] = ConstantDecoder.decode("\u0141\u018a\u0166\u015b\u018a\u0148\u0179\u015f\u016d\u0188\u0188\u0157", (byte) 72, 66);
                        break;
                    case 2:
                        encodedStrings[0] = KeyTextDecoder.decode("\u0187\u018a\u0148\u018c\u0144\u0176\u015e\u016a\u0148\u016b\u014d\u0163\u014e\u018d\u0170\u018a\u014e\u0184\u0159\u0185\u0198\u018b\u0162\u0163", (byte) 72, 66);
                        break;
                    case 4:
                        encodedStrings[0] = StringUnmasker.reveal("\u04e6\u04fd\u04ba\u04d9\u04de\u04da\u04cc\u050c\u04e0\u04c8\u04e1\u0510\u04cd\u04c5\u04ce\u04f5\u050c\u04e5\u0513\u04fa\u04e6\u050c\u04e4\u04eb\u04db\u04df\u04d8\u04ef\u04d8\u0517\u04f5\u04f0", (byte) 72, 67);
                        break;
                }
            }
        } catch (Throwable t) {
            // rethrow lets any Throwable, checked ones included, leave initCipher unwrapped. The
            // JVM then wraps a non-Error in ExceptionInInitializerError.
            throw rethrow(t);
        }
    }

    // looked up by this name from the call-site bootstrap c
    private static String a(int index, long keyMix) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key comes from keyMix, the constant 72 and the same mask initCipher uses. Callers
        // pass keyBitsB for slot 0 and keyBitsC ^ keyBitsD for slot 1.
        long effectiveKeyBits = keyMix ^ 72L ^ 0xef73450d9dab7004L;
        // Each slot is decrypted once and then served from decodedCache. The index must be below
        // cacheSize and stringCount, both 2.
        if (decodedCache[index] == null) {
            Cipher decryptCipher;
            SecretKeyFactory keyFactory;
            try {
                decryptCipher = Cipher.getInstance(new String(new byte[]{(byte) (41 + 27), (byte) (41 + 28), (byte) (6 + 77), (byte) (24 + 23), 67, (byte) (8 + 58), (byte) (49 + 18), (byte) (5 + 42), (byte) (13 + 67), (byte) (67 + 8), (byte) (62 + 5), (byte) (30 + 53), 53, (byte) (53 + 27), (byte) (15 + 82), (byte) (78 + 22), (byte) (36 + 64), (byte) (51 + 54), (byte) (64 + 46), (byte) (14 + 89)}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (4 + 65), 83}, StandardCharsets.UTF_8));
            }
            catch (Exception e) {
                // Failure to obtain the cipher or key factory becomes unchecked. The declared
                // checked exceptions therefore come only from building the key, init and doFinal.
                throw new RuntimeException(ConstantDecoder.reveal("\u0448\u0455\u0454\u0417\u0457\u0453\u044e\u0457\u0462\u0451\u041e\u0453\u0459\u0453\u0467\u0423\u07b1\u0799\u07b5\u07b7\u07b4\u07c2\u07b2\u0790\u07bb\u07b1\u07c4\u07a6\u07be", (byte) 16, 67));
            }
            byte[] keyData = new byte[8];
            keyData[0] = (byte) (effectiveKeyBits >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyData[i] = (byte) (effectiveKeyBits << i * 8 >>> 56);
            }
            decryptCipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64 text. Its decoded bytes are decrypted and the result is
            // read as UTF-8.
            decodedCache[index] = new String(decryptCipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    public static String readFileJoined(File file, Charset charset) throws IOException {
        List<String> lines = readFileLinesWithCharset(file, charset);
        // Lines are joined with no trailing separator. A missing or empty file gives an empty
        // string.
        return String.join(decodeCall(connectionState & separatorShift, keyBitsB), lines);
    }

    @CheckReturnValue
    public static LineReader openLineReader(InputStream inputStream, Charset charset) {
        return new LineReader(inputStream, charset);
    }

    private static String decodeCall(int code, long keyBits) {
        // Lane 0 holds this call site. Across racing threads the first one stored by keep wins,
        // and a stored LinkageError is rethrown by get on every later call.
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
            }
            catch (LinkageError error) {
                cache = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String shape, which site checked against
            // decodeType while linking.
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, keyBits);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    public static List<String> readFileLines(File file) throws IOException {
        return readFileLinesWithCharset(file, StandardCharsets.UTF_8);
    }

    private static MethodHandle bootstrapHandle() {
        // Lane 1 caches the handle to c, and both decode call sites share it. failure turns
        // reflective exceptions into matching LinkageErrors.
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(TextLoader.class, "c", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            }
            catch (LinkageError error) {
                cache = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) cache.get();
    }

    /**
     * Bootstrap method. It binds a MutableCallSite to a static TextLoader method found by name and
     * descriptor, adapted with asType to the requested call-site type. Any failure is rethrown
     * with the call-site name and type appended to the message.
     */
    private static Object c(MethodHandles.Lookup callerLookup, String callSiteName, MethodType callSiteType) {
        try {
            return new MutableCallSite(callerLookup.findStatic(TextLoader.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(SignatureDecoder.decode("\u053c\u055e\u0560\u0540\u0564\u0583\u057b\u0591\u057d\u054c\u058a\u0580\u058e\u0588\u0551\u0576\u0598\u0597\u058f\u0595\u058f\u0564", (byte) 88, 69), TextLoader.class.getClassLoader())).asType(callSiteType));
        }
        catch (Exception e) {
            throw new RuntimeException(MessageDecoderHelper3.decode("\u0192\u019f\u019e\u0161\u01a1\u019d\u0198\u01a1\u01ac\u019b\u0168\u019d\u01a3\u019d\u01b1\u016d\u04fb\u04e3\u04ff\u0501\u04fe\u050c\u04fc\u04da\u0505\u04fb\u050e\u04f0\u0508\u0186", (byte) 88, 65) + callSiteName + MessagePartDecoder.decode("\u0169", (byte) 88, 65) + callSiteType.toString(), e);
        }
    }

    public static List<String> readStreamLines(InputStream inputStream, Charset charset) throws IOException {
        List<String> lines = new ArrayList<>();
        // try-with-resources closes the LineReader once reading ends or fails.
        try (LineReader reader = openLineReader(inputStream, charset)) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }

        return lines;
    }

    public static String readStreamString(InputStream inputStream, Charset charset) throws IOException {
        List<String> lines = readStreamLines(inputStream, charset);
        // Uses the slot 1 separator, keyed by keyBitsC ^ keyBitsD. An empty stream yields an empty
        // string.
        return String.join(decodeCallSecond(separatorCode, keyBitsC ^ keyBitsD), lines);
    }

    public static List<String> readFileLinesWithCharset(File file, Charset charset) throws IOException {
        List<String> lines = new ArrayList<>();
        // A missing file is not an error: it yields an empty list.
        if (file.exists()) {
            try (LineReader reader = openLineReader(file, charset)) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The cast is erased, so any Throwable, checked ones included, is thrown as it is. The
        // RuntimeException return type only lets callers write throw.
        throw (T) t;
    }

    private static String decodeCallSecond(int code, long keyBits) {
        // Same scheme as decodeCall but in lane 2, so each join method links its own call site.
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
            }
            catch (LinkageError error) {
                cache = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, keyBits);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static MethodType bootstrapType() {
        Class<?>[] paramTypes = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, paramTypes);
    }

    /**
     * Must match the decode target's (int, long) parameters and String result, or site rejects the
     * linked target.
     */
    private static MethodType decodeType() {
        Class<?>[] paramTypes = { Integer.TYPE, Long.TYPE };
        return MethodType.methodType(String.class, paramTypes);
    }

    private static final class CallSiteCache {
        /**
         * Three lanes: 0 and 2 for the two decode call sites, 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        static LinkageError failure(ReflectiveOperationException error) {
            // A cause that is already a LinkageError is reused. Otherwise the later instanceof
            // checks replace the default IncompatibleClassChangeError; for example,
            // NoSuchMethodException becomes NoSuchMethodError.
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                result = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(error.getMessage());
            }
            // The new error's cause is the original cause when there is one, otherwise the
            // reflective exception itself.
            result.initCause(error.getCause() == null ? error : error.getCause());
            return result;
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires at least two parameters with Lookup first. The result passes through
                // identity for the class in args[2], which casts it to that type.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // args holds lookup, name and type, so args[2] is the expected MethodType. A
                // result that is not a CallSite, or a target of another type, is rejected.
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Same unchecked rethrow as TextLoader.rethrow, so failures from the invoked handle reach
         * decode callers unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }

        static CallSiteCache keep(int lane, Object value, LinkageError error) {
            // compareAndSet installs only into an empty lane, so racing threads all get back the
            // first entry stored, whether a value or an error.
            cells.compareAndSet(lane, null, new CallSiteCache(value, error));
            return cells.get(lane);
        }

        CallSiteCache(Object value, LinkageError linkageError) {
            this.value = value;
            error = linkageError;
        }

        Object get() {
            // A cached linkage failure is rethrown on every access instead of retrying the link.
            if (error != null) {
                throw error;
            }
            return value;
        }
    }

}
