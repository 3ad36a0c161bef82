/*
 * Read-only variant of ChatMessage2: editText accepts only an empty string, and the click and
 * hover editors throw UnsupportedOperationException. The exception messages are held as Base64
 * ciphertext and produced on demand: each editor calls a private static helper with an index and a
 * key, the helper links a CallSite once through a cached bootstrap handle, and the site's target
 * decrypts that entry into the decrypted cache. The class initializer must run first because it
 * sizes both arrays and fills the ciphertext slots.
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

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;

// Component editor that rejects changes to its text and events.
class ReadOnlyTextComponent extends ChatMessage2 {

    /**
     * cacheSize sizes the decrypted cache and encryptedCount the ciphertext array; both are
     * assigned in the static initializer.
     */
    private static int cacheSize;
    private static long keySeed;
    private static long editTextKey;
    private static long clickKey;
    private static String[] decrypted;
    /**
     * Every shift and mask here works on zero, so clickIndex is 0.
     */
    private static int clickIndex = (0 >>> 27 | 0 << -27) & ~0;
    private static int encryptedCount;
    private static int hoverIndex;
    private static int editTextIndex;
    private static long hoverKey;
    private static String[] encrypted;
    private static long hoverMask;

    ReadOnlyTextComponent(String s) { super(s); }

    @Override
    public ChatMessage2 editText(String s) {
        // An empty string is accepted as a no-op and returns this; any other text throws, and a
        // null argument fails with NullPointerException from isEmpty.
        if (!s.isEmpty()) {
            throw new UnsupportedOperationException(editText(editTextIndex, editTextKey));
        }
        return this;
    }

    @Override
    public ChatMessage2 editClickEvent(ClickEvent.Action action, String s) {
        throw new UnsupportedOperationException(launchClick(clickIndex, clickKey));
    }

    @Override
    public ChatMessage2 editHoverEvent(HoverEvent.Action action, BaseComponent[] baseComponents) {
        // The seed passed on is hoverKey XORed with hoverMask, so the hover message needs both
        // static values.
        throw new UnsupportedOperationException(launchCard(hoverIndex, hoverKey ^ hoverMask));
    }

    // Bootstrap for the message call sites; links them to the decrypting method a(int, long).
    private static Object lookupSequence(final MethodHandles.Lookup lookup, String name, final MethodType type) {
        try {
            // The found static method is adapted with asType to the caller's requested type; if it
            // cannot be converted, asType throws and the catch below wraps that failure.
            MutableCallSite site = new MutableCallSite(
                    lookup.findStatic(
                            ReadOnlyTextComponent.class,
                            new String(new byte[] { 97 }, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(
                                    StringDecoderFive.decode("", (byte) 118, 66),
                                    ReadOnlyTextComponent.class.getClassLoader())
                    ).asType(type));
            return site;
        } catch (Exception e) {
            // Any linking failure becomes a RuntimeException whose message includes the requested
            // name and type.
            throw new RuntimeException(
                    StringDecoderC.decrypt("", (byte) 118, 68) + name + StringCipherI.decipher("", (byte) 118, 67) + type.toString(), e);
        }
    }

    private static void initDecodedStrings() {
        try {
            keySeed = 4995888896841391228L;
            // The seed is XORed with a fixed constant to form the 64-bit key material.
            long key = keySeed ^ 0xc3b9b5692ad76c43L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] { }, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] { }, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            // Byte i is taken from bits 63-8i down to 56-8i, so the key is laid out big-endian;
            // for example 0x0102030405060708 gives bytes 01 through 08.
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // An all-zero eight-byte initialization vector is used.
            cipher.init(Cipher.DECRYPT_MODE,
                    keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // rounds is 1, so the single pass takes case 0, which fills all three ciphertext
            // slots.
            int rounds = 1;
            for (int i = 0; i < rounds; i++) {
                switch (i) {
                    case 0: {
                        encrypted[0] = UtilStrings.deobfuscate("", (byte) 54, 69);
                        encrypted[1] = StringCipherL.decrypt("", (byte) 54, 68);
                        encrypted[2] = StringDecoderF.decode("", (byte) 54, 66);
                    } break;
                    case 1: {
                        encrypted[0] = UtilStrings.unscramble("", (byte) 54, 65);
                        encrypted[1] = HexStringDecoder.deobfuscate("", (byte) 54, 69);
                        encrypted[2] = StringDecoderSeven.deobfuscate("", (byte) 54, 69);
                    } break;
                    case 2: encrypted[0] = StringDecoderG.decrypt("", (byte) 54, 68); break;
                    case 4: encrypted[0] = StringDecoderSix.unmask("", (byte) 54, 70); break;
                }
            }
        } catch (Throwable undeclared) {
            // rethrow re-raises the original throwable unchanged, even a checked one, so class
            // initialization fails with the real cause.
            throw rethrow(undeclared);
        }
    }

    // Looked up by the name "a" in lookupSequence; decrypts and caches the message at the given index.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Differs from the key derivation in initDecodedStrings by the extra XOR with 0x7a applied
        // to the seed.
        long key = seed ^ 0x7aL ^ 0xc3b9b5692ad76c43L;
        Cipher cipher = null;
        SecretKeyFactory derivePass = null;
        // Each message is decrypted once; later calls for the same index return the cached string.
        if (decrypted[index] == null) {
            try {
                cipher = Cipher.getInstance(new String(new byte[] { }, StandardCharsets.UTF_8));
                derivePass = SecretKeyFactory.getInstance(new String(new byte[] { }, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(ByteStringDecoder.decrypt("", (byte) 57, 68));
            }
            // The unrolled shifts produce the same big-endian byte order as the loop in
            // initDecodedStrings.
            byte[] gen = new byte[8];
            gen[0] = (byte) (key >>> 8 * 7);
            key <<= 8; gen[1] = (byte) (key >>> 8 * 7);
            key <<= 8; gen[2] = (byte) (key >>> 8 * 7);
            key <<= 8; gen[3] = (byte) (key >>> 8 * 7);
            key <<= 8; gen[4] = (byte) (key >>> 8 * 7);
            key <<= 8; gen[5] = (byte) (key >>> 8 * 7);
            key <<= 8; gen[6] = (byte) (key >>> 8 * 7);
            key <<= 8; gen[7] = (byte) (key >>> 8 * 7);
            cipher.init(Cipher.DECRYPT_MODE,
                    derivePass.generateSecret(new DESKeySpec(gen)),
                    new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted and read as UTF-8; a failure here
            // surfaces as one of the declared checked exceptions.
            decrypted[index] = new String(
                    cipher.doFinal(Base64.getDecoder().decode(encrypted[index])),
                    StandardCharsets.UTF_8);
        }
        return decrypted[index];
    }

    @Override
    public com.prisarel.chat.api.util.Component clone() {
        // Delegates to ChatMessage2.copy, so the returned object's type depends on that method.
        return super.copy();
    }

    /**
     * Because T is erased, the cast is unchecked and any throwable passes through undeclared; the
     * RuntimeException return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String editText(int index, long key) {
        CallLookupX linked = CallLookupX.sites.get(0);
        if (linked == null) {
            try {
                // On first use slot 0 is empty, so a call site is built from the bootstrap handle
                // with an empty name and the (int, long) to String type.
                linked = CallLookupX.updateAndGetEdit(0,
                        CallLookupX.callPatch(bootstrapChatA(), MethodHandles.lookup(), "", method_typ()), null);
            } catch (LinkageError error) {
                // A linking error is cached too, so each later call rethrows the same error from
                // get.
                linked = CallLookupX.updateAndGetEdit(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String signature, which callPatch has
            // already checked against the site's target.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLookupX.thunkSeek(thrown);
        }
    }

    /**
     * Resolves and caches, in slot 1, a static method of this class with the bootstrap signature
     * from createMethodType.
     */
    private static MethodHandle bootstrapChatA() {
        CallLookupX linked = CallLookupX.sites.get(1);
        if (linked == null) {
            try {
                linked = CallLookupX.updateAndGetEdit(1,
                        MethodHandles.lookup()
                                .findStatic(ReadOnlyTextComponent.class, "", createMethodType()), null);
            } catch (ReflectiveOperationException ex) {
                // Reflective failures are converted to the matching LinkageError before caching.
                linked = CallLookupX.updateAndGetEdit(1, null, CallLookupX.determineCasualBootstrapForCallSite(ex));
            } catch (LinkageError ex) {
                linked = CallLookupX.updateAndGetEdit(1, null, ex);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType createMethodType() {
        Class<?>[] params = new Class<?>[] {
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class
        };
        return MethodType.methodType(Object.class, params);
    }

    private static MethodType method_typ() {
        Class<?>[] params = new Class<?>[] { int.class, long.class };
        return MethodType.methodType(String.class, params);
    }

    /**
     * Same linking steps as editText, but caches its call site in slot 2; launchCard below uses
     * slot 3.
     */
    private static String launchClick(int index, long key) {
        CallLookupX linked = CallLookupX.sites.get(2);
        if (linked == null) {
            try {
                linked = CallLookupX.updateAndGetEdit(2,
                        CallLookupX.callPatch(bootstrapChatA(), MethodHandles.lookup(), "", method_typ()), null);
            } catch (LinkageError error) {
                linked = CallLookupX.updateAndGetEdit(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLookupX.thunkSeek(thrown);
        }
    }

    private static String launchCard(int index, long key) {
        CallLookupX linked = CallLookupX.sites.get(3);
        if (linked == null) {
            try {
                linked = CallLookupX.updateAndGetEdit(3,
                        CallLookupX.callPatch(bootstrapChatA(), MethodHandles.lookup(), "", method_typ()), null);
            } catch (LinkageError error) {
                linked = CallLookupX.updateAndGetEdit(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLookupX.thunkSeek(thrown);
        }
    }

    private static final class CallLookupX {
        /**
         * Slot 0 holds the editText call site, 1 the bootstrap handle, 2 the click call site and 3
         * the hover call site.
         */
        private static final AtomicReferenceArray<CallLookupX> sites = new AtomicReferenceArray<>(4);
        private final Object value; private final LinkageError error;
        private CallLookupX(Object value, LinkageError er) { this.value = value; this.error = er; }

        private static CallLookupX updateAndGetEdit(int key, Object value, LinkageError er) {
            // compareAndSet only fills an empty slot, so threads racing on first use all return
            // whichever entry was stored first.
            sites.compareAndSet(key, null, new CallLookupX(value, er));
            return sites.get(key);
        }

        private Object get() {
            // A cached linkage error is thrown on every access instead of a value.
            if (error != null) {
                throw error;
            }
            return value;
        }

        private static Object callPatch(MethodHandle bootstrap, Object... patch) {
            try {
                Object site = bootstrap.invokeWithArguments(patch);
                // The bootstrap result must be a CallSite whose target type equals the requested
                // MethodType at patch[2]; other failures that are not Errors become
                // BootstrapMethodError.
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(patch[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error er) {
                throw er;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        private static Object byteBuffer(MethodHandle bootstrap, Object... patch) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) patch[2]).invoke(bootstrap.invokeWithArguments(patch));
            } catch (Error er) {
                throw er;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        private static LinkageError determineCasualBootstrapForCallSite(ReflectiveOperationException cause) {
            // An existing LinkageError cause is returned as is; otherwise, for example,
            // NoSuchMethodException becomes NoSuchMethodError with the exception as its cause.
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError er = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) er = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException) er = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException) er = new NoSuchFieldError(cause.getMessage());
            er.initCause(cause.getCause() == null ? cause : cause.getCause());
            return er;
        }

        /**
         * Same unchecked rethrow as rethrow, used when invoking the linked call sites.
         */
        private static <T extends Throwable> RuntimeException thunkSeek(Throwable t) throws T { throw (T) t; }
    }

    static {
        // Field order matters: both arrays must be allocated before initDecodedStrings writes into
        // encrypted, or it would fail with NullPointerException.
        clickKey = Long.reverse(6933627659720010402L);
        // Integer.reverse moves the single set bit, giving hoverIndex 1 here and editTextIndex 2
        // below.
        hoverIndex = Integer.reverse(Integer.MIN_VALUE);
        hoverKey = Long.reverse(4483669462430460578L);
        hoverMask = Long.reverse(6773413839565225984L);
        editTextIndex = Integer.reverse(1073741824);
        editTextKey = Long.reverse(6933627659720010402L);
        cacheSize = Integer.reverse(-1073741824);
        // Shift distances are taken modulo 32, so this works out to 3, the same as cacheSize,
        // giving both arrays three entries.
        encryptedCount = 98304 >>> 143 | 98304 << ~143 + 1;
        decrypted = new String[cacheSize];
        encrypted = new String[encryptedCount];
        initDecodedStrings();
    }
}
