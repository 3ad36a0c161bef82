/*
 * Adds a show-item hover to a chat component when a JSON object has a given key, and uses the
 * string under a second key as the hover text. Both key names are stored as Base64 DES ciphertext
 * in encryptedStrings. a() decrypts them lazily and caches each plaintext in decryptedStrings by
 * index. The static initializer sets the indices, key halves and array sizes, then
 * initEncryptedStrings fills the ciphertext table. a() is reached through a MutableCallSite built
 * by bootstrap, and decryptSite and decryptNameSite each link and cache their own site in
 * CallSiteLinkage.cells.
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

public class ItemHoverHelper {

    private static int nameIndex;
    /**
     * XORed with nameKeyLow to form the id passed to decryptNameSite. It holds the same value that
     * keyHigh gets.
     */
    private static long nameKeyHigh;
    private static long nameKeyLow;
    /**
     * Base64 ciphertext for each index, filled by initEncryptedStrings and read by a().
     */
    private static String[] encryptedStrings;
    private static long keyHigh;
    private static int componentCount;
    private static int encryptedCount;
    private static int siteIndex;
    private static long keyLow;
    private static int decryptedCount;
    private static long desKey;
    /**
     * Plaintext cache parallel to encryptedStrings. A null slot means that index has not been
     * decrypted yet.
     */
    private static String[] decryptedStrings;
    private static int firstIndex;

    static {
        // Integer.reverse(0) is 0 and the double complement cancels out, so decryptSite asks for
        // index 0.
        ItemHoverHelper.siteIndex = ~~Integer.reverse(0);
        ItemHoverHelper.keyHigh = ~~Long.reverse(2987969951544391115L);
        ItemHoverHelper.keyLow = ~~Long.reverse(5476377146882523136L);
        // Shift counts are taken mod 32, so this rotates 1 << 22 right by 22: the left shift by 10
        // overflows to 0 and the result is 1, a one-element hover array.
        ItemHoverHelper.componentCount = ((0x400000 >>> 86 | 0x400000 << ~86 + 1) & ~0);
        // Rotating 0 gives 0, so the hover text goes in the first slot.
        ItemHoverHelper.firstIndex = ((0 >>> 58 | 0 << ~58 + 1) & ~0);
        // Reversing Integer.MIN_VALUE moves its only set bit from bit 31 to bit 0, giving index 1
        // for decryptNameSite.
        ItemHoverHelper.nameIndex = ~~Integer.reverse(-2147483648);
        ItemHoverHelper.nameKeyHigh = ~~Long.reverse(2987969951544391115L);
        ItemHoverHelper.nameKeyLow = ~~Long.reverse(5476377146882523136L);
        // 1 << 30 shifted right by 29 (189 mod 32) is 2, and the left shift by 3 overflows to 0,
        // so both caches get two slots for indices 0 and 1.
        ItemHoverHelper.decryptedCount = ((0x40000000 >>> 189 | 0x40000000 << -189) & ~0);
        ItemHoverHelper.encryptedCount = ~~Integer.reverse(1073741824);
        ItemHoverHelper.decryptedStrings = new String[ItemHoverHelper.decryptedCount];
        ItemHoverHelper.encryptedStrings = new String[ItemHoverHelper.encryptedCount];
        // Must run after the arrays above exist, because it writes into encryptedStrings.
        initEncryptedStrings();
    }

    /**
     * Leaves component unchanged unless json has the first key. Otherwise it wraps the second
     * key's string in a TextComponent and passes it with SHOW_ITEM to editHoverEvent. org.json's
     * getString throws if that key is missing or not a string.
     */
    public static void applyItemHover(final JSONObject json, final ChatMessage2 component) {
        // After the first call, the key name comes from the decryptedStrings cache and is not
        // decrypted again.
        if (json.has(decryptSite(siteIndex, keyHigh ^ keyLow))) {
            HoverEvent.Action action = HoverEvent.Action.SHOW_ITEM;
            BaseComponent[] x = new BaseComponent[componentCount];
            x[firstIndex] = new TextComponent(json.getString(decryptNameSite(nameIndex, nameKeyLow ^ nameKeyHigh)));
            component.editHoverEvent(action, x);
        }
    }

    /**
     * Has the (Lookup, String, MethodType) shape given by bootstrapType. It finds a static method
     * of this class, adapts it with asType to the requested type, and wraps it in a
     * MutableCallSite. Any lookup failure becomes a RuntimeException that names the requested name
     * and type.
     */
    private static Object bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ItemHoverHelper.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(com.prisarel.chat.StringDecoderC.decode("", (byte)48, 69), ItemHoverHelper.class.getClassLoader())).asType(type));
        }
        catch (Exception ex) {
            throw new RuntimeException(com.prisarel.chat.StringDecoder5.decodeMessage("", (byte)48, 65) + name + com.prisarel.chat.StringDecoderG.decodeMessage("", (byte)48, 67) + type.toString(), ex);
        }
    }

    // Looked up by its name through the call site bootstrap
    private static String a(final int index, final long id) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Removes a fixed XOR mask from id, and the remaining 64 bits become the DES key bytes
        // below.
        final long key = (id ^ 0x32L ^ 0xD8464CFB777177BCL);
        // Each index is decrypted at most once, and later calls return the cached string.
        if (ItemHoverHelper.decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            }
            catch (Exception e) {
                throw new RuntimeException(com.prisarel.chat.StringDecoderH2.decode("", (byte)17, 69));
            }
            // Despite its name, iv holds the eight DES key bytes in big-endian order. Byte i is
            // the key shifted left by i*8 and then right by 56, so key 0x0102030405060708 gives
            // bytes 1 to 8.
            final byte[] iv = new byte[8];
            iv[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                iv[i] = (byte)(key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, factory.generateSecret(new DESKeySpec(iv)), new IvParameterSpec(new byte[8]));
            // Storing the UTF-8 plaintext here makes the null check above skip decryption on later
            // calls for this index.
            ItemHoverHelper.decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(ItemHoverHelper.encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return ItemHoverHelper.decryptedStrings[index];
    }

    private static void initEncryptedStrings() {
        try {
            // Fixes desKey before the key bytes are derived from it with the same mask and byte
            // layout that a() uses.
            ItemHoverHelper.desKey = -3194148825985519980L;
            final long key = ItemHoverHelper.desKey ^ 0xD8464CFB777177BCL;
            final Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            final SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            final byte[] iv = new byte[8];
            iv[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                iv[i] = (byte)(key << i * 8 >>> 56);
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(iv)), new IvParameterSpec(new byte[8]));
            // With r at 1 the loop makes one pass with j = 0, which fills slots 0 and 1.
            for (int r = 1, j = 0; j < r; ++j) {
                switch (j) {
                    case 0: {
                        ItemHoverHelper.encryptedStrings[0] = com.prisarel.chat.StringDecoderB.decode("", (byte)126, 66);
                        ItemHoverHelper.encryptedStrings[1] = ByteStringCodecTwelve.decode("", (byte)126, 69);
                        break;
                    }
                    case 1: {
                        ItemHoverHelper.encryptedStrings[0] = com.prisarel.chat.StringDecoderG.decodeCipherText("", (byte)126, 68);
                        ItemHoverHelper.encryptedStrings[1] = ModeStrings.decode("", (byte)126, 68);
                        break;
                    }
                    case 2: {
                        ItemHoverHelper.encryptedStrings[0] = StringDecoder10Helper6.decode("", (byte)126, 70);
                        break;
                    }
                    case 4: {
                        ItemHoverHelper.encryptedStrings[0] = com.prisarel.chat.StringDecoder5.decodeCipherText("", (byte)126, 69);
                        break;
                    }
                }
            }
        }
        catch (Throwable thrown) {
            // Any throwable, checked or not, leaves the static initialization as is through
            // rethrow.
            throw rethrow(thrown);
        }
    }

    /**
     * Throws t unchanged, and the unchecked cast to T lets a checked Throwable escape without a
     * throws clause. The RuntimeException return type only lets callers write "throw rethrow(t)";
     * the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }

    /**
     * Links call-site cell 0 on first use through bootstrapHandle and site, and later calls reuse
     * it. invokeExact needs the exact (int, long)String shape, which decryptType supplies and the
     * String cast matches.
     */
    private static String decryptSite(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                // keep uses compareAndSet, so if threads race, the first stored result wins and
                // all of them use it.
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (final LinkageError e) {
                // A linkage failure is cached as well, so every later call rethrows the same error
                // from get().
                linkage = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (final Throwable t) {
            // pass rethrows the target's throwable unchanged.
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 1 caches the bootstrap handle shared by both decrypt sites. failure turns reflective
     * exceptions into matching LinkageErrors before they are cached.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ItemHoverHelper.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            }
            catch (final LinkageError e2) {
                linkage = CallSiteLinkage.keep(1, null, e2);
            }
        }
        return (MethodHandle)linkage.get();
    }

    /**
     * Builds (Lookup, String, MethodType)Object, the bootstrap shape that bootstrap() has.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] array = new Class[3];
        array[0] = MethodHandles.Lookup.class;
        array[1] = String.class;
        array[2] = MethodType.class;
        return MethodType.methodType(Object.class, array);
    }

    /**
     * Builds (int, long)String, the shape of a() and of both call sites.
     */
    private static MethodType decryptType() {
        final Class<?>[] array = new Class[2];
        array[0] = Integer.TYPE;
        array[1] = Long.TYPE;
        return MethodType.methodType(String.class, array);
    }

    /**
     * Works like decryptSite but uses its own cell 2, so the two sites link and fail
     * independently.
     */
    private static String decryptNameSite(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (final LinkageError e) {
                linkage = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (final Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Holds a lazily linked value, or the LinkageError raised while linking it, in one slot of
     * cells per site. Once a slot is set it is never replaced.
     */
    private static final class CallSiteLinkage
    {
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;

        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Returns what the slot holds after the CAS, which is the new entry only if the slot was
         * still empty.
         */
        static CallSiteLinkage keep(final int index, final Object value, final LinkageError error) {
            CallSiteLinkage.cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return CallSiteLinkage.cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and requires a CallSite whose target type
         * equals args[2]. Errors pass through as they are, and any other throwable becomes a
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch (final Error e) {
                throw e;
            }
            catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap that takes at least two parameters, the first a Lookup. It runs the
         * bootstrap and passes the result through identity on args[2], which converts it to that
         * type.
         */
        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (final Error e) {
                throw e;
            }
            catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A cause that is already a LinkageError is returned directly. Otherwise the matching
         * subtype is built, with IncompatibleClassChangeError as the default when no more specific
         * case applies.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError err = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                err = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(e.getMessage());
            }
            // Keeps the underlying cause, or the reflective exception itself when it has none.
            err.initCause((e.getCause() == null) ? e : e.getCause());
            return err;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }

        static {
            // Three slots: 0 for decryptSite, 1 for bootstrapHandle and 2 for decryptNameSite.
            cells = new AtomicReferenceArray<CallSiteLinkage>(3);
        }
    }
}
