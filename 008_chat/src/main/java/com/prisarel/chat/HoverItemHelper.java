/*
 * Adds an item hover to a chat component when a JSON chat line carries a certain key, with both
 * key names produced at run time rather than written as literals. addHoverItem asks resolveHasKey
 * and resolveGetKey for those names. Each resolver links a call site once through the bootstrap
 * method, whose handle is found by bootstrapHandle, and keeps the site or the linking error in the
 * shared Linkage cells. The static initializer fills the zero table with Base64 cipher text. The
 * decrypting method a then decodes that text with a DES key built from a long seed and caches the
 * result per index.
 */
package com.prisarel.chat;

import org.json.JSONObject;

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

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

public class HoverItemHelper {
    /**
     * These int and long fields are the index and key arguments that addHoverItem passes to the
     * resolvers; each pair of long keys is XORed first, and both pairs have identical
     * initializers, so both XORs give the same key.
     */
    private static int formats = (0 >>> 8 | 0 << ~8 + 1) & ~(0);

    private static long zeroKey = Long.reverse(137230008208481651L);

    private static long oneKey = Long.reverse(6629298651489370112L);
    private static int one = Integer.reverse(Integer.MIN_VALUE);
    private static int two = (0 >>> 228 | 0 << -228) & ~(0);
    private static int three = (2 >>> 65 | 2 << ~65 + 1);
    private static long keyC = Long.reverse(137230008208481651L);
    private static long keyD = Long.reverse(6629298651489370112L);
    private static int zeroIndex = Integer.reverse(1073741824);
    private static int zeroSize = (64 >>> 5 | 64 << ~5 + 1) & ~(0);
    /**
     * cache holds decrypted strings and zero holds Base64 cipher text, both indexed alike, so any
     * index passed to a must fit both arrays.
     */
    private static String[] cache = new String[zeroIndex];
    private static String[] zero = new String[zeroSize];

    /**
     * Set only inside initialize0, where it is mixed into that method's key seed.
     */
    private static long twoKey;

    static {
        // Runs before any static method can be called, so zero is filled before a reads from it.
        initialize0();
    }

    /**
     * Looks up a static method of this class, adapts it to the requested call-site type with
     * asType and wraps it in a MutableCallSite; any lookup or adaptation failure is rethrown as a
     * RuntimeException whose message includes the call-site name and type.
     */
    private static final Object bootstrapStaticMethod(final MethodHandles.Lookup lookup, final String name,
            final MethodType methodType) {
        try {
            return new MutableCallSite(
                    lookup.findStatic(
                            HoverItemHelper.class,
                            new String(new byte[] { 97 }, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(
                                    FormatStringDecoderB
                                            .decode("", (byte) 124,
                                                    70),
                                    HoverItemHelper.class.getClassLoader())).asType(methodType));
        } catch (final Exception e) {
            throw new RuntimeException(
                    StringCipherG.decode("", (byte) 124, 66) + name
                            + FormatStringDecoderD.decode("", (byte) 124, 66) + methodType.toString(),
                            e);
        }
    }

    /**
     * On a cache hit the key is ignored and the stored string is returned, so only the first call
     * per index does any cryptographic work.
     */
    private static final String a(final int index, final long key) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Initialize decryption key
        long seed = (key ^ 58L ^ 0x6b08abb5a61cc4d5L);

        // Decrypt and cache the string on first use
        if (HoverItemHelper.cache[index] == null) {
            // Set ciphers with respective algorithms
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // The cause is dropped, so only this message reports why the cipher or key factory
                // could not be obtained.
                throw new RuntimeException(FormatStringDecoderC.decode(
                        "",
                        (byte) 8, 65));
            }
            byte[] keyBytes = new byte[8];

            // Set key
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((long) (seed << i * 8) >>> 56);
            }
            // The IV is eight zero bytes, so decryption depends only on the key bytes and the
            // stored cipher text.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));

            // Get cipher text
            byte[] cipherText = Base64.getDecoder().decode(HoverItemHelper.zero[index]);

            // Decrypt
            HoverItemHelper.cache[index] = new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
        }

        return HoverItemHelper.cache[index];
    }

    /**
     * Sets a SHOW_ITEM hover only when the line has the first resolved key; otherwise the
     * component is left unchanged.
     */
    public static void addHoverItem(JSONObject line, BungeeComponent component) {
        if (line.has(resolveHasKey(HoverItemHelper.formats, HoverItemHelper.zeroKey ^ HoverItemHelper.oneKey))) {
            BaseComponent[] components = new BaseComponent[HoverItemHelper.one];
            // The hover text is the line's string under the second resolved key, and getString
            // throws if that key is absent.
            components[HoverItemHelper.two] = new TextComponent(
                    line.getString(resolveGetKey(HoverItemHelper.three, HoverItemHelper.keyC ^ HoverItemHelper.keyD)));
            component.editHoverEvent(HoverEvent.Action.SHOW_ITEM, components);
        }
    }

    /**
     * Builds and initializes a cipher from twoKey the same way a does, then fills entries of the
     * zero table. Any Throwable is rethrown unchanged, so a failure here surfaces as a failure to
     * initialize the class.
     */
    private static void initialize0() {
        try {
            HoverItemHelper.twoKey = -3550433250930202752L;
            long seed = (HoverItemHelper.twoKey ^ 0x6b08abb5a61cc4d5L);
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];

            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((long) (seed << i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));

            for (int i = 0, count = 1; i < count; ++i) {
                switch (i) {
                case 0: {
                    HoverItemHelper.zero[0] = FormatStringDecoder18.decode(
                            "", (byte) 84, 68);
                    HoverItemHelper.zero[1] = AltEncodedFirstEntry.decode("", (byte) 84, 66);
                    break;
                }
                case 1: {
                    HoverItemHelper.zero[0] = CipherStringDecoder.decode(
                            "", (byte) 84, 65);
                    HoverItemHelper.zero[1] = StringCipherG
                            .decode("", (byte) 84, 66);
                    break;
                }
                case 2: {
                    HoverItemHelper.zero[0] = StringCipherG.decodeAlternate(
                            "", (byte) 84, 69);
                    break;
                }
                case 4: {
                    HoverItemHelper.zero[0] = AltEncodedFirstEntry.decode(
                            "", (byte) 84, 68);
                    break;
                }
                }
            }

            return;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The unchecked cast lets a checked Throwable escape without a throws clause; the
     * RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    // Resolves the key checked with has() through its lazily linked call site
    private static String resolveHasKey(int index, long key) {
        // Cell 0 holds this resolver's call site. The first call links it, and a LinkageError is
        // stored so that every later call rethrows the same error instead of relinking.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type; Linkage.site already checked
            // that the target has decodeType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap method handle, which both resolvers share; reflective lookup
        // failures are turned into LinkageErrors by failure so they can be stored.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(HoverItemHelper.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the (Lookup, String, MethodType)Object signature of bootstrapStaticMethod.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The call-site type both resolvers invoke with: an int index and a long key returning a
     * String.
     */
    private static MethodType decodeType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    // Resolves the key read with getString() through its lazily linked call site
    private static String resolveGetKey(int index, long key) {
        // Same linking scheme as resolveHasKey, but it uses cell 2, so each key name has its own
        // call site.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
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

    // Holds each linked call site or handle, or the error raised while linking it
    private static final class Linkage {
        /**
         * Cell 0 is the has() key site, cell 1 the bootstrap handle and cell 2 the getString() key
         * site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer store a value; racing callers all read back
         * that same entry, so one site or error is shared.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every access rather than retrying the link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap method with a lookup, a name and a type, and accepts the result only
         * if it is a CallSite whose target type equals the requested type in arguments[2].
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
         * Requires a bootstrap method whose first parameter is a Lookup and which takes at least
         * two parameters. It passes the result through an identity handle of the class in
         * arguments[2], so the value is converted to that type.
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
         * Maps a reflective exception to the matching linkage error; for example, a
         * NoSuchMethodException becomes a NoSuchMethodError, and other kinds become an
         * IncompatibleClassChangeError.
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
            // The original cause is preferred, and the reflective exception itself is used when it
            // has none.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Used by the resolvers to rethrow anything from invokeExact, checked exceptions included,
         * without wrapping it.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
