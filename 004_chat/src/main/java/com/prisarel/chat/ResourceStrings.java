/*
 * Keeps a one-slot table of encrypted strings, decrypts an entry on demand with a DES key derived
 * from long constants, and uses the result as a resource name whose first line is read and parsed.
 * The static initializer sizes the tables and fills the encrypted entry, so it must complete
 * before readResourceLine can run. readResourceLine gets the name through linkSite. linkSite links
 * a MutableCallSite once via bootstrap, targeting the decrypting method a, and invokes it exactly
 * as (int, long) String. CallSiteLinkage stores the linked call site and the bootstrap handle, or
 * the LinkageError from linking either, in two atomic cells so that later calls reuse the first
 * stored result.
 */
package com.prisarel.chat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ResourceStrings {
    private static int encryptedCount;
    private static int decryptedCount;
    private static long seed;
    private static long mask;
    private static int readerIndex;
    private static long streamKey;
    /**
     * Base64 ciphertexts indexed the same way as decryptedStrings; initStrings fills them during
     * class initialization.
     */
    private static String[] encryptedStrings;
    /**
     * Java masks int shift distances to the low five bits and shifting zero gives zero, so this
     * index is 0; linkSite passes it to a as the string slot.
     */
    private static int initIndex = (0 >>> 175 | 0 << -175) & ~0;
    private static int streamNullIndex;
    /**
     * Lazily filled plaintext cache; a null slot means that entry has not been decrypted yet.
     */
    private static String[] decryptedStrings;
    private static int streamErrorIndex;
    private static int readerErrorIndex;
    private static int streamFlag;
    private static int streamIndex;

    static {
        // streamKey ^ mask forms the long that linkSite hands to a, so both constants feed the
        // derived DES key.
        streamKey = Long.reverse(-1487773165159523460L);
        mask = Long.reverse(-6629298651489370112L);
        // Shift distances reduce modulo 32: 32 >>> 5 is 1 and 32 << 27 overflows to 0, so
        // streamFlag is 1 and readResourceLine passes true to openResource.
        streamFlag = (32 >>> 165 | 32 << ~165 + 1) & ~0;
        // These indices all evaluate to 0 and feed Collections.singletonList(...).get, which
        // accepts only index 0; any other value would make every close guard throw
        // IndexOutOfBoundsException.
        readerIndex = (0 >>> 53 | 0 << ~53 + 1) & ~0;
        streamIndex = 0 >>> 229 | 0 << -229;
        readerErrorIndex = Integer.reverse(0);
        streamNullIndex = (0 >>> 241 | 0 << -241) & ~0;
        streamErrorIndex = Integer.reverse(0);
        // Integer.reverse moves the lone sign bit to bit 0, so both counts are 1; a call to a with
        // any index but 0 throws ArrayIndexOutOfBoundsException.
        decryptedCount = Integer.reverse(Integer.MIN_VALUE);
        encryptedCount = Integer.reverse(Integer.MIN_VALUE);
        // The tables must be allocated before initStrings writes encryptedStrings[0]; calling it
        // earlier would fail class initialization.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        initStrings();
    }

    // Decrypts and caches the string at the given index; the call site bootstrap looks this method up by name.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is mixed with two constants; because linkSite passes streamKey ^ mask,
        // the DES key depends on all of these values.
        long keyValue = key ^ 37L ^ 0xe069f11572d3b75eL;
        // Decryption runs only on the first call for an index; later calls return the cached
        // plaintext.
        if (decryptedStrings[index] == null) {
            SecretKeyFactory keyFactory;
            Cipher cipher;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            catch (Exception exception) {
                // Provider lookup failures are rethrown unchecked, so the declared crypto
                // exceptions can only come from init, generateSecret and doFinal.
                throw new RuntimeException(StringDecoderC.decode("", (byte)122, 67));
            }
            byte[] keyBytes = new byte[8];
            // Splits the 64-bit value big-endian: byte 0 takes bits 63–56, and for i = 1 the left
            // shift by 8 followed by the unsigned right shift by 56 isolates bits 55–48.
            keyBytes[0] = (byte)(keyValue >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(keyValue << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is a fresh 8-byte array.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it and reads the bytes as UTF-8 before
            // caching the result.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    private static void initStrings() {
        try {
            int stringIndex;
            seed = 4529339306455227095L;
            // Derives its 8-byte key with the same big-endian split that a uses.
            long key = seed ^ 0xe069f11572d3b75eL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With n = 1 the loop runs once, for stringIndex 0, so only case 0 executes; it is the
            // last label, so its missing break changes nothing.
            int n = 1;
            for (stringIndex = 0; stringIndex < n; ++stringIndex) {
                switch (stringIndex) {
                    case 1: {
                        encryptedStrings[0] = StringDecoder1.decode("", (byte)84, 66);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = StringDecoder2.decode("", (byte)84, 68);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = StringDecoder16.decode("", (byte)84, 65);
                        break;
                    }
                    case 0: {
                        encryptedStrings[0] = MessageFormatter.decode("", (byte)84, 65);
                    }
                }
            }
        }
        catch (Throwable throwable) {
            // Rethrows the original throwable unchanged, checked or not, which surfaces as an
            // ExceptionInInitializerError from the static block.
            throw ResourceStrings.sneakyThrow(throwable);
        }
    }

    @Nullable
    public static LineParser readResourceLine() {
        try {
            // The resource name comes from decrypting slot initIndex through the linked call site,
            // and the first call here also triggers call-site linking.
            InputStream stream = CacheConfigBuilder.openResource(ResourceStrings.linkSite(initIndex, streamKey ^ mask), ResourceStrings.streamFlag != 0);
            // Breaking out of this labeled block skips parsing and falls through to the
            // null-return path.
            readLine: {
                LineParser result;
                try {
                    if (stream == null) {
                        break readLine;
                    }
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
                    try {
                        // Only the first line is read; LineParser.parse receives null when the
                        // resource has no lines.
                        result = LineParser.parse(reader.readLine());
                    }
                    catch (Throwable throwable) {
                        // singletonList(x).get(0) simply yields x, so each of these guards is a
                        // null check before close.
                        if (Collections.singletonList(reader).get(readerErrorIndex) != null) {
                            reader.close();
                        }
                        // The original failure is rethrown after closing, but an exception thrown
                        // by close would replace it.
                        throw throwable;
                    }
                    // BufferedReader.close also closes the wrapped InputStreamReader and its
                    // stream, so the later stream close acts on an already closed stream.
                    if (Collections.singletonList(reader).get(readerIndex) != null) {
                        reader.close();
                    }
                }
                catch (Throwable throwable) {
                    if (Collections.singletonList(stream).get(streamErrorIndex) != null) {
                        stream.close();
                    }
                    throw throwable;
                }
                if (Collections.singletonList(stream).get(streamIndex) != null) {
                    stream.close();
                }
                return result;
            }
            // stream is null on this path, so the guard skips close and the method returns null.
            if (Collections.singletonList(stream).get(streamNullIndex) != null) {
                stream.close();
            }
            return null;
        }
        catch (IOException exception) {
            // Precise rethrow lets the catch-all blocks rethrow without declaring Throwable; only
            // IOException reaches this handler, where it is wrapped in RuntimeException.
            throw new RuntimeException(exception);
        }
    }

    // Bootstrap for the string call site: links to the decrypting method a(int, long).
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // asType adapts the found handle to the type the linker requested;
            // CallSiteLinkage.site then rejects a target whose type differs from callSiteType.
            return new MutableCallSite(lookup.findStatic(ResourceStrings.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorStrings.decodeDescriptor("", (byte)21, 70),
                            ResourceStrings.class.getClassLoader()))
                    .asType(type));
        }
        catch (Exception exception) {
            // Lookup or adaptation failures become a RuntimeException whose message includes the
            // requested name and type, with the original exception kept as cause.
            throw new RuntimeException(DescriptorStrings.decodeMessage("", (byte)21, 69) + name
                    + ErrorStrings.decode("", (byte)21, 67)
                    + type.toString(), exception);
        }
    }

    /**
     * Erasure makes the cast unchecked, so any throwable escapes without a throws clause; the
     * RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static String linkSite(int stringIndex, long randomSeed) {
        // Cell 0 caches the linked call site or the LinkageError from linking, so later calls
        // reuse it and a link failure is rethrown on every call.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                // Arguments follow the bootstrap signature: a lookup, a name, and the (int, long)
                // String call type.
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(ResourceStrings.bootstrapHandle(), MethodHandles.lookup(), "", ResourceStrings.callSiteType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types to match exactly, hence the String cast and the
            // int and long arguments.
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(stringIndex, randomSeed);
        }
        catch (Throwable throwable) {
            // Rethrows the target's throwable unchanged, including the checked crypto exceptions
            // declared by a.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap MethodHandle the same way cell 0 caches the call site.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ResourceStrings.class, "", ResourceStrings.bootstrapType()), null);
            }
            catch (ReflectiveOperationException e) {
                // Reflective failures are converted to matching LinkageError subtypes so they can
                // be cached and rethrown by get.
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] cArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, cArray);
    }

    private static MethodType callSiteType() {
        Class<?>[] cArray = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, cArray);
    }

    private static final class CallSiteLinkage {
        /**
         * Index 0 holds the call site and index 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps only the first entry stored in a cell; a thread that loses the
            // race discards its own entry and returns the winner's.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached linkage failure is rethrown on every access instead of linking again.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                // The bootstrap must return a CallSite whose target type equals arguments[2], the
                // requested MethodType; otherwise linking fails.
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch (Error error) {
                // Errors pass through unchanged, while any other throwable is wrapped in
                // BootstrapMethodError.
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a bootstrap that takes a Lookup as its first parameter and at least one
                // more parameter.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle for the Class in arguments[2] converts the bootstrap result
                // to that type; a mismatch fails and is wrapped in BootstrapMethodError.
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError cause is returned as is; otherwise IllegalAccessException maps to
            // IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException
            // to NoSuchFieldError, and anything else to IncompatibleClassChangeError.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError le = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                le = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(e.getMessage());
            }
            // The cause becomes the exception's own cause when present, else the reflective
            // exception itself.
            le.initCause(e.getCause() == null ? (Throwable)e : e.getCause());
            return le;
        }

        /**
         * Performs the same unchecked rethrow as sneakyThrow, here for throwables raised by
         * invokeExact.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
