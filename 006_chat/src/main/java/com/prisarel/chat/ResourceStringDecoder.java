/*
 * Decrypts stored strings on demand and reads the first line of a classpath resource whose name
 * comes from that decryption. The static block sizes the tables and fills the encoded table.
 * readResourceLine then asks callSite for the resource name. callSite links a MutableCallSite
 * through bootstrap, whose target is the DES-decrypting method a, and invokes it. CallSiteCell
 * caches the linked bootstrap handle and call site, or the LinkageError that linking raised, in a
 * two-slot atomic array, so the first stored result is reused by all later calls.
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

public class ResourceStringDecoder {

    /**
     * Both shifts of zero give zero, so readResourceLine always asks callSite for index 0.
     */
    private static int seedOffset = 0 >>> 125 | 0 << -125;
    private static long keyBits;
    private static long keyMask;
    private static int readerCloseIndex;
    private static int streamCloseIndex;
    private static int readerErrorCloseIndex;
    private static int missingStreamCloseIndex;
    private static int streamErrorCloseIndex;

    private static String[] encodedStringTable;
    private static String[] decodedStrings;
    private static long encodedStrings;
    private static int encodedCount;
    private static int cacheSize;

    static {
        // Shift distances are masked to five bits, so this is 2^20 >>> 20 | 2^20 << 12, which is 1
        // | 0 (the left shift overflows), giving a cache of one slot.
        cacheSize = 1048576 >>> 116 | 1048576 << -116;
        keyBits = Long.reverse(6724291693352836231L);
        keyMask = Long.reverse(6917529027641081856L);
        readerCloseIndex = Integer.reverse(0);
        streamCloseIndex = Integer.reverse(0);
        readerErrorCloseIndex = Integer.reverse(0);
        missingStreamCloseIndex = Integer.reverse(0);
        streamErrorCloseIndex = Integer.reverse(0);
        // Reversing the bits of Integer.MIN_VALUE moves bit 31 to bit 0, so the encoded table also
        // has one slot, matching the cache size.
        encodedCount = Integer.reverse(Integer.MIN_VALUE);
        encodedStringTable = new String[encodedCount];
        decodedStrings = new String[cacheSize];
        initStrings();
    }

    private static void initStrings() {
        try {

            encodedStrings = -2216925328488625478L;
            // The base key; method a rebuilds a per-string key from its own argument, not from
            // this value.
            long storageKey = encodedStrings ^ 0xaf5d67c747fc3605L;

            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));

            // DES key bytes are taken from the long, most significant byte first
            byte[] keyData = new byte[8];
            keyData[0] = (byte) (storageKey >>> 56L);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 and then unsigned right by 56 isolates byte i; for i = 1
                // this keeps bits 55 to 48.
                keyData[i] = (byte) (storageKey << i * 8 >>> 56L);
            }

            DESKeySpec keySpec =
                    new DESKeySpec(keyData);
            java.security.Key secretKey = keyFactory.generateSecret(keySpec);
            IvParameterSpec ivSpec =
                    new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKey, ivSpec);

            int total = 1;

            // With total at 1 only entry 0 runs, so slot 0 is filled through
            // StringDecoderA2.create.
            for (int entry = 0; entry < total; entry++) {
                switch (entry) {
                    case 0: encodedStringTable[0] = StringDecoderA2.create("", (byte) 100, 65); break;
                    case 1: encodedStringTable[0] = StringDecoderA2.createPlain("", (byte) 100, 70); break;
                    case 2: encodedStringTable[0] = ChatTextDecoderTen.createPlain("", (byte) 100, 70); break;
                    case 4: encodedStringTable[0] = StringDecoderK.decodeAlt("", (byte) 100, 67); break;
                    default: break;
                }
            }
        } catch (Throwable t) {
            // Rethrows the original throwable unchanged; escaping the static initializer, it
            // reaches callers as ExceptionInInitializerError.
            throw sneakyThrow(t);
        }
    }

    private static Object bootstrap(java.lang.invoke.MethodHandles.Lookup caller, String invokedName,
                                   java.lang.invoke.MethodType invokedType) {
        try {

            // Resolves a static method of this class through the caller's lookup, with a
            // descriptor built at run time, and adapts it to the requested call type so
            // CallSiteCell.site's type check passes.
            MethodHandle methodHandle =
                    caller.findStatic(ResourceStringDecoder.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderA2.decodeText("", (byte) 59, 69),
                            ResourceStringDecoder.class.getClassLoader()));
            CallSite callSite = new MutableCallSite(methodHandle.asType(invokedType));
            return callSite;
        } catch (Exception ex) {
            // Wraps any lookup or descriptor failure, adding the requested name and type to the
            // message and keeping the cause.
            throw new RuntimeException(StringDecoderF.decodeText("", (byte) 59, 69) + invokedName +
                    ChannelTextDecoder.createPlain("", (byte) 59, 70) + invokedType.toString(), ex);
        }
    }

    // Keeps the name "a": the bootstrap method looks this method up by that name.
    private static String a(int index, long baseKey) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {

        // Each call derives its key from the caller's baseKey, mixed with 6 and the same constant
        // initStrings uses.
        long perStringKey = baseKey ^ 6L ^ 0xaf5d67c747fc3605L;
        // The cache is checked first, so a slot is decrypted at most once per filled entry; index
        // must be below one, the size of both tables.
        if (decodedStrings[index] != null) {
            return decodedStrings[index];
        }

        Cipher cipher;
        SecretKeyFactory keyFactory;
        try {
            cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        } catch (Exception ex) {
            // The provider failure is replaced without its cause.
            throw new RuntimeException(StringDecryptorE.createPlain("", (byte) 101, 70));
        }

        byte[] keyData = new byte[8];
        keyData[0] = (byte) (perStringKey >>> 56L);
        for (int i = 1; i < 8; i++) {
            keyData[i] = (byte) (perStringKey << i * 8 >>> 56L);
        }

        DESKeySpec keySpec =
                new DESKeySpec(keyData);
        java.security.Key secretKey = keyFactory.generateSecret(keySpec);
        IvParameterSpec ivSpec =
                new IvParameterSpec(new byte[8]);
        cipher.init(2, secretKey, ivSpec);

        // The stored entry is Base64 text; its bytes are decrypted, read as UTF-8 and kept in the
        // cache slot of the same index.
        decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStringTable[index])), StandardCharsets.UTF_8);

        return decodedStrings[index];
    }

    /**
     * Returns null when the resource cannot be found.
     */
    @Nullable
    public static ResourceLine readResourceLine() {
        try {
            long rk = keyBits ^ keyMask;
            // Looks in the parent of this class's loader, not in this class's own loader.
            InputStream is = ResourceStringDecoder.class.getClassLoader().getParent().getResourceAsStream(callSite(seedOffset, rk));

            ResourceLine line;
            try {
                if (is == null) {
                    // singletonList(x).get(0) is just x, so each of these checks means "x is not
                    // null"; here x is null, so no close happens before returning.
                    if (Collections.singletonList(is).get(missingStreamCloseIndex) != null) {
                        is.close();
                    }
                    return null;
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));

                try {
                    // Only the first line is read; an empty resource passes null to
                    // ResourceLine.create.
                    line = ResourceLine.create(reader.readLine());
                } catch (Throwable readError) {
                    if (Collections.singletonList(reader).get(readerErrorCloseIndex) != null) {
                        reader.close();
                    }
                    // After the reader is closed the error goes on to the outer catch, which also
                    // closes the stream.
                    throw readError;
                }
                // Closing the reader also closes the wrapped stream.
                if (Collections.singletonList(reader).get(readerCloseIndex) != null) {
                    reader.close();
                }
            } catch (Throwable streamError) {
                if (Collections.singletonList(is).get(streamErrorCloseIndex) != null) {
                    is.close();
                }
                throw streamError;
            }
            if (Collections.singletonList(is).get(streamCloseIndex) != null) {
                is.close();
            }

            return line;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The unchecked cast lets a checked throwable leave without a throws clause; the
     * RuntimeException return type lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String callSite(int index, long key) {
        // Slot 0 holds the linked call site, or the LinkageError that linking raised, so later
        // calls rethrow that error instead of linking again.
        CallSiteCell linked = CallSiteCell.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(0, null, error);
            }

        }

        try {
            // invokeExact needs the target type to be exactly (int, long) to String, which
            // siteType supplies and site checks.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the bootstrap method handle the same way.
        CallSiteCell linked = CallSiteCell.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(ResourceStringDecoder.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into the matching LinkageError before being
                // cached.
                linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(1, null, error);
            }

        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's parameters: lookup, name and requested type, returning Object.
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        // Matches method a: an int index and a long key, returning String.
        Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Holds either a linked value or the error from linking; only one of the two is set by the
     * callers here.
     */
    private static final class CallSiteCell {
        final Object value;
        final LinkageError error;
        /**
         * Index 0 is the call site and index 1 the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(2);

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCell keep(int index, Object value, LinkageError error) {
            // Only the first cell stored in a slot is kept; a thread that loses the race gets the
            // winner's cell back.
            cells.compareAndSet(index, null, new CallSiteCell(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                // A cached failure is rethrown on every get.
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrapMethod, Object... args) {
            try {
                Object callSite = bootstrapMethod.invokeWithArguments(args);
                if (callSite instanceof CallSite) {
                    // args[2] is the requested MethodType; a call site whose target has any other
                    // type is rejected.
                    if (!((CallSite) callSite).getTarget().type().equals(args[2])) {
                        throw new WrongMethodTypeException();
                    } else {
                        return callSite;
                    }
                } else {
                    throw new ClassCastException();
                }
            } catch (Error error) {
                // Errors pass through unchanged while any other throwable is wrapped, so callers
                // see a LinkageError either way.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrapMethod, Object... args) {
            try {
                // Only bootstraps taking a Lookup first and at least two parameters are accepted.
                if (bootstrapMethod.type().parameterCount() >= 2 && bootstrapMethod.type().parameterType(0) == MethodHandles.Lookup.class) {
                    // The identity handle for the class in args[2] casts the bootstrap's result to
                    // that class.
                    return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrapMethod.invokeWithArguments(args));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException error) {
            // A LinkageError cause is returned as is; otherwise, for example, a
            // NoSuchMethodException becomes a NoSuchMethodError carrying the same message and
            // cause.
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            } else {
                LinkageError failure = new IncompatibleClassChangeError(error.getMessage());
                if (error instanceof IllegalAccessException) {
                    failure = new IllegalAccessError(error.getMessage());
                }

                if (error instanceof NoSuchMethodException) {
                    failure = new NoSuchMethodError(error.getMessage());
                }

                if (error instanceof NoSuchFieldException) {
                    failure = new NoSuchFieldError(error.getMessage());
                }

                Throwable source = error.getCause() == null ? error : error.getCause();
                failure.initCause(source);
                return failure;
            }
        }

        /**
         * Same unchecked rethrow as sneakyThrow, for use inside this nested class.
         */
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }
}
