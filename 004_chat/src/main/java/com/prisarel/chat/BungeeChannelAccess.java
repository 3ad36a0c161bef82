/*
 * Returns the Netty Channel behind a BungeeCord pending connection by reading two private fields
 * reflectively: first the ChannelWrapper held by InitialHandler, then the Channel held by that
 * wrapper. Both Field objects are resolved once in the static initializer through
 * ReflectionHelper.findField. On failure getChannel logs a message built from encrypted constants,
 * which the method a decrypts and caches in decryptedStrings. decryptFirst and decryptSecond reach
 * a through MutableCallSites built by bootstrap. LinkCell keeps each link result or linkage error
 * in a shared three-slot array, so each slot is linked once.
 */
package com.prisarel.chat;

import io.netty.channel.Channel;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.connection.InitialHandler;
import net.md_5.bungee.netty.ChannelWrapper;

public class BungeeChannelAccess {

    /**
     * Field of InitialHandler whose type is ChannelWrapper; getChannel reads it with the
     * connection as receiver.
     */
    private static final Field handlerChannelField;
    /**
     * Field of ChannelWrapper whose type is Channel; getChannel reads it on the wrapper obtained
     * through handlerChannelField.
     */
    private static final Field wrapperChannelField;

    /**
     * Length of the empty argument array passed to Logger2.error; Integer.reverse(0) leaves it 0.
     */
    private static int maxArgCount;

    private static long keyMask;

    private static int tableSize;

    /**
     * Base64 ciphertexts filled by initStrings and indexed by the same n that a receives. There
     * are two slots, because encryptedSize comes out as 2: reversing bit 30 lands on bit 1.
     */
    private static String[] encryptedStrings;

    private static int offsetA;
    private static long offsetB;

    /**
     * Set inside initStrings and XORed with a fixed constant to give the 64 key bits.
     */
    private static long cipherKey;

    /**
     * Per-index cache of plaintexts, sized by cacheSize; a null slot means a has not yet decrypted
     * that index.
     */
    private static String[] decryptedStrings;

    private static long offsetD;

    /**
     * Passed to ReflectionHelper.findField together with the owner class and field type; both this
     * and wrapperFieldIndex evaluate to 0.
     */
    private static int handlerFieldIndex;

    private static int cacheSize;

    private static int encryptedSize;

    private static int wrapperFieldIndex;

    static {
        // Every count and offset is set before the arrays are allocated, and the arrays exist
        // before initStrings runs, since it writes into encryptedStrings.
        offsetA = (0 >>> 103 | 0 << -103) & ~0;
        // Shift distances are taken mod 32, so 197 acts as 5 and -197 acts as 27. 32 >>> 5 is 1
        // and 32 << 27 overflows to 0, giving 1.
        tableSize = 32 >>> 197 | 32 << -197;
        offsetB = Long.reverse(-6742156038939885409L);
        maxArgCount = Integer.reverse(0);
        // 205 acts as 13 and -205 as 19: 16384 >>> 13 is 2 and 16384 << 19 overflows to 0, so the
        // cache has 2 slots, as many as encryptedStrings.
        cacheSize = (16384 >>> 205 | 16384 << -205) & ~0;
        keyMask = Long.reverse(-6598040850864029537L);
        encryptedSize = Integer.reverse(1073741824);
        handlerFieldIndex = Integer.reverse(0);
        wrapperFieldIndex = Integer.reverse(0);
        offsetD = Long.reverse(432345564227567616L);
        decryptedStrings = new String[cacheSize];
        encryptedStrings = new String[encryptedSize];
        initStrings();

        // The owner class, field type and index are passed; no field name is used.
        handlerChannelField = ReflectionHelper.findField(InitialHandler.class, ChannelWrapper.class, handlerFieldIndex);
        wrapperChannelField = ReflectionHelper.findField(ChannelWrapper.class, Channel.class, wrapperFieldIndex);
    }

    /**
     * Builds a decrypting Cipher from cipherKey and fills encryptedStrings. Any Throwable is
     * rethrown unchanged through rethrow and so propagates out of the static initializer.
     */
    private static void initStrings() {
        try {
            cipherKey = -503315278697793979L;
            long keyBits = cipherKey ^ 0xc9318b40a355d10cL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{},StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Unpacks keyBits big-endian, with byte i taken from the top after shifting left by
            // 8*i; for 0x0102030405060708 the bytes are 1 through 8.
            keyBytes[0] = (byte) (keyBits >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (keyBits << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int stepCount = 1;
            for (int i = 0; i < stepCount; ++i) {
                switch (i) {
                    case 0: {
                        encryptedStrings[0] = StringDecoder15.decode("", (byte) 40, 69);
                        encryptedStrings[1] = TextDecoder16.decrypt("", (byte) 40, 70);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = StringDecoderH2.decode("", (byte) 40, 69);
                        encryptedStrings[1] = StringDecoderB2.decode("", (byte) 40, 69);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = TextDecoder17.unscramble("", (byte) 40, 67);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = StringDecoder7.decrypt("", (byte) 40, 70);
                        break;
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Bootstrap for the call sites in decryptFirst and decryptSecond. It finds a static method of
     * this class, adapts it to the requested type with asType and wraps it in a MutableCallSite. A
     * lookup failure becomes a RuntimeException naming the requested name and type.
     */
    private static Object bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(BungeeChannelAccess.class, new String(new byte[]{97},StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderB2.deobfuscate("", (byte) 67, 65), BungeeChannelAccess.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            throw new RuntimeException(TextDecoder16.decode("", (byte) 67, 69) + s + TextDecoder27.unmask("", (byte) 67, 68) + methodType.toString(), e);
        }
    }

    @Nullable
    public static Channel getChannel(Object plugin, PendingConnection connection) {
        try {
            // A PendingConnection that is not an InitialHandler fails this cast; the catch below
            // turns that, like any reflective failure, into a logged null.
            InitialHandler handler = (InitialHandler) connection;
            ChannelWrapper channelWrapper = (ChannelWrapper) handlerChannelField.get(handler);
            return (Channel) wrapperChannelField.get(channelWrapper);
        } catch (Exception error) {
            // The message is the first decrypted string, then the plugin's canonical class name,
            // then the second string. decryptFirst gets index offsetA (0) and decryptSecond gets
            // index tableSize (1); the long arguments feed the key.
            Logger2.error(decryptFirst(offsetA, offsetB ^ offsetD) + plugin.getClass().getCanonicalName() + decryptSecond(tableSize, keyMask), error, new Object[maxArgCount]);
            return null;
        }
    }

    // Decrypts the string at the given index once and caches it; looked up by name from the bootstrap method.
    private static String a(final int n, final long n2) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key derivation matches initStrings: when n2 ^ 0x60 equals cipherKey, the key bits
        // are the ones used there.
        final long keyBits = n2 ^ 0x60L ^ 0xc9318b40a355d10cL;
        String result = decryptedStrings[n];
        // Decrypts only on a cache miss and stores the plaintext, so later calls with the same n
        // skip the cipher.
        if (result == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderA2.decode("", (byte) 106, 69));
            }
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyBits >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte) (keyBits << i * 8 >>> 56);
                ++i;
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored ciphertext, decrypts it and reads the resulting bytes as
            // UTF-8.
            result = decryptedStrings[n] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[n])), StandardCharsets.UTF_8);
        }
        return result;
    }

    /**
     * The generic cast is erased, so any Throwable, checked or not, leaves unwrapped; the
     * RuntimeException return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Links slot 0 of LinkCell.cells on first use through bootstrapHandle and LinkCell.site. A
     * LinkageError raised while linking is cached, so every later call rethrows it instead of
     * retrying. invokeExact needs the exact (int, long)String shape, which site checks against
     * decryptType.
     */
    private static String decryptFirst(int n, long n2) {
        LinkCell cell = LinkCell.cells.get(0);
        if (cell == null) {
            try {
                cell = LinkCell.keep(0, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Caches the bootstrap handle in slot 1, found by the signature from bootstrapType. Reflective
     * failures are mapped to a LinkageError by LinkCell.failure and cached the same way.
     */
    private static MethodHandle bootstrapHandle() {
        LinkCell cell = LinkCell.cells.get(1);
        if (cell == null) {
            try {
                cell = LinkCell.keep(1, MethodHandles.lookup().findStatic(BungeeChannelAccess.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                cell = LinkCell.keep(1, null, LinkCell.failure(exception));
            } catch (LinkageError error) {
                cell = LinkCell.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapType() {
        Class[] parameters = new Class[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        Class[] parameters = new Class[2];
        parameters[0] = Integer.TYPE;
        parameters[1] = Long.TYPE;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses the same linking as decryptFirst, but keeps its call site in slot 2.
     */
    private static String decryptSecond(int n, long n2) {
        LinkCell cell = LinkCell.cells.get(2);
        if (cell == null) {
            try {
                cell = LinkCell.keep(2, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Holds either a linked value or the LinkageError that linking raised. Slot 0 holds
     * decryptFirst's call site, slot 1 the bootstrap handle, slot 2 decryptSecond's call site.
     */
    private static final class LinkCell {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<LinkCell> cells = new AtomicReferenceArray<>(3);

        LinkCell(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkCell keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet keeps the first cell stored. A racing caller gets that cell back
            // instead of its own, so all threads share one result.
            LinkCell.cells.compareAndSet(n, null, new LinkCell(o, linkageError));
            return LinkCell.cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with lookup, name and type, then requires a CallSite whose target
         * type equals the requested MethodType in array[2]. Errors pass through unchanged; other
         * throwables are wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object made = methodHandle.invokeWithArguments(array);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(array[2])) {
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
         * Accepts only a bootstrap with at least two parameters whose first is a Lookup. Its
         * result goes through identity of the class in array[2], which casts it to that type.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() >= 2 && methodHandle.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
                }
                throw new BootstrapMethodError();
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError: IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError, and IncompatibleClassChangeError otherwise. A
         * cause that is already a LinkageError is returned as it is.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            // Keeps the original cause, or the exception itself when it has none, as the error's
            // cause.
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
