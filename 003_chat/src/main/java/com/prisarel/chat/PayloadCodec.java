/*
 * Builds URL-encoded form bodies from alternating key and value arguments and gzip-compresses byte
 * arrays. Separators, charset names, the null placeholder and error messages are not literals:
 * each comes from a string table by index and key. The static initializer sets the index and key
 * fields, sizes the plain and encrypted tables and fills the encrypted one. Each string accessor
 * links a MutableCallSite once per slot of CallSiteLinker.cells and invokes its (int, long)
 * target. Method a, which has that signature, decrypts a Base64 entry with DES and caches the
 * plain text by index.
 */
package com.prisarel.chat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PayloadCodec {
    /**
     * Length of decryptedStrings, set in the static initializer before either table is allocated.
     */
    private static int decryptedCount;
    /**
     * Cache of plain strings, parallel to encryptedStrings; a null slot means a has not yet
     * decrypted that index.
     */
    private static String[] decryptedStrings;
    private static int gzipErrorIndex;
    private static int nullValueIndex;
    private static int pairSeparatorIndex;
    private static long gzipErrorKeyPart;
    private static int sourceMethodNameIndex;
    private static int nullKeyMessageIndex;
    private static long sourceMethodDescriptorKeyPart;
    private static int sourceMethodDescriptorIndex;
    /**
     * Base64 ciphertexts filled by loadEncryptedStrings; any index a reads must be filled here
     * first or the Base64 decode fails.
     */
    private static String[] encryptedStrings;
    private static long sourceMethodNameKey;
    private static int keyValueSeparatorIndex;
    private static long valueEncodingKeyMask;
    /**
     * Integer.reverse(1073741824) is 2, because 1073741824 is 2^30 and bit 30 moves to bit 1;
     * encodeFormData therefore requires arguments in key/value pairs.
     */
    private static int pairLength = Integer.reverse(1073741824);
    private static long oddArgumentsKey;
    private static long pairSeparatorKeyMask;
    private static long keySeed;
    private static long sourceMethodDescriptorKeyMask;
    private static long pairSeparatorKeyPart;
    private static int valueEncodingIndex;
    private static int encryptedCount;
    private static long gzipErrorKeyMask;
    private static long nullKeyMessageKeyMask;
    private static int keyEncodingMask;
    private static long keyEncodingKey;
    private static int startIndex;
    private static long nullValueKey;
    private static long keyValueSeparatorKeyPart;
    private static long nullKeyMessageKeyPart;
    /**
     * Rotating 0 by any amount gives 0, and & ~0 keeps every bit, so this index is 0.
     */
    private static int oddArgumentsIndex = (0 >>> 31 | 0 << -31) & ~0;
    private static int keyEncodingIndex;
    private static long keyValueSeparatorKeyMask;
    /**
     * Integer.reverse(-1) is -1, all bits set, so masking oddArgumentsIndex with it in
     * encodeFormData leaves the index unchanged.
     */
    private static int oddArgumentsMask = Integer.reverse(-1);
    private static long valueEncodingKeyPart;

    static {
        // Each string gets an index and either a single key or a key part and mask that the caller
        // XORs together at the point of use.
        oddArgumentsKey = Long.reverse(8874954428995937924L);
        startIndex = 0 >>> 190 | 0 << -190;
        pairSeparatorIndex = (32 >>> 197 | 32 << -197) & ~0;
        pairSeparatorKeyPart = Long.reverse(4407383598644405892L);
        pairSeparatorKeyMask = Long.reverse(5044031582654955520L);
        nullKeyMessageIndex = (33554432 >>> 88 | 33554432 << -88) & ~0;
        nullKeyMessageKeyPart = Long.reverse(4407383598644405892L);
        nullKeyMessageKeyMask = Long.reverse(5044031582654955520L);
        keyEncodingIndex = Integer.reverse(-1073741824);
        // Rotating -1 gives -1 again, so this mask keeps keyEncodingIndex unchanged.
        keyEncodingMask = -1 >>> 9 | -1 << ~9 + 1;
        keyEncodingKey = Long.reverse(8874954428995937924L);
        keyValueSeparatorIndex = Integer.reverse(536870912);
        keyValueSeparatorKeyPart = Long.reverse(4407383598644405892L);
        keyValueSeparatorKeyMask = Long.reverse(5044031582654955520L);
        nullValueIndex = Integer.reverse(-1610612736);
        nullValueKey = Long.reverse(8874954428995937924L);
        valueEncodingIndex = Integer.reverse(1610612736);
        valueEncodingKeyPart = Long.reverse(4407383598644405892L);
        valueEncodingKeyMask = Long.reverse(5044031582654955520L);
        sourceMethodNameIndex = -2147483645 >>> 31 | -2147483645 << -31;
        sourceMethodNameKey = Long.reverse(8874954428995937924L);
        sourceMethodDescriptorIndex = Integer.reverse(268435456);
        sourceMethodDescriptorKeyPart = Long.reverse(4407383598644405892L);
        sourceMethodDescriptorKeyMask = Long.reverse(5044031582654955520L);
        gzipErrorIndex = 72 >>> 227 | 72 << -227;
        gzipErrorKeyPart = Long.reverse(4407383598644405892L);
        gzipErrorKeyMask = Long.reverse(5044031582654955520L);
        // Integer.reverse(1342177280) is 10: 1342177280 is 0x50000000, and bits 30 and 28 move to
        // bits 1 and 3. Both tables get ten slots, matching indices 0 to 9 in
        // loadEncryptedStrings.
        decryptedCount = Integer.reverse(1342177280);
        encryptedCount = Integer.reverse(1342177280);
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        // Must run after both arrays are allocated, because it stores into encryptedStrings.
        loadEncryptedStrings();
    }

    /**
     * Returns the UTF-8 bytes of every pair, written as key, separator, value, with pairs joined
     * by another separator. For example ("a", 1, "b", null) yields two pairs, and the second value
     * is replaced by the table's null string. A three-element call throws, because 3 % 2 is 1.
     */
    public static byte[] encodeFormData(Object... args) {
        if (args.length % pairLength != 0) {
            throw new IllegalArgumentException(oddArgumentsMessage(oddArgumentsIndex & oddArgumentsMask, oddArgumentsKey));
        } else {
            StringBuilder formData = new StringBuilder();
            // i advances twice per pair: once by args[i++] for the key and once by the loop update
            // after the value.
            for(int i = startIndex; i < args.length; i++) {
                // Testing the builder's length rather than i puts the pair separator between
                // pairs, not before the first one.
                if (formData.length() > 0) {
                    formData.append(pairSeparator(pairSeparatorIndex, pairSeparatorKeyPart ^ pairSeparatorKeyMask));
                }

                Object key = args[i++];
                // A null key is rejected; a null value is allowed and replaced below.
                if (key == null) {
                    throw new IllegalArgumentException(nullKeyMessage(nullKeyMessageIndex, nullKeyMessageKeyPart ^ nullKeyMessageKeyMask));
                }

                Object value = args[i];

                // URLEncoder.encode(String, String) throws UnsupportedEncodingException when the
                // charset name read from the table is unknown; the catch wraps it as unchecked.
                try {
                    formData.append(URLEncoder.encode(key.toString(), keyEncoding(keyEncodingIndex & keyEncodingMask,
                            keyEncodingKey))).append(keyValueSeparator(keyValueSeparatorIndex,
                            keyValueSeparatorKeyPart ^ keyValueSeparatorKeyMask))
                            .append(URLEncoder.encode(value == null ? nullValueString(nullValueIndex, nullValueKey) : value.toString(), valueEncoding(valueEncodingIndex, valueEncodingKeyPart ^ valueEncodingKeyMask)));
                } catch (UnsupportedEncodingException ex) {
                    throw new RuntimeException(ex);
                }
            }

            // URLEncoder output is ASCII only, so the UTF-8 bytes match the characters one to one.
            return formData.toString().getBytes(StandardCharsets.UTF_8);
        }
    }

    // Fills the table of encrypted strings; the loop only ever runs its first case.
    private static void loadEncryptedStrings() {
        try {
            // The DES key bytes come from this seed XORed with a fixed constant.
            keySeed = 2406233197105140924L;
            long derivedKey = keySeed ^ 0x6cb56856fd9577caL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Splits the 64-bit key big-endian: byte i is taken from bits 63-8i down to 56-8i.
            keyBytes[0] = (byte) (int) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 drops the higher bytes, and >>> 56 then keeps the byte that
                // has moved to the top. For i = 1 that is bits 55 to 48.
                keyBytes[i] = (byte) (int) (derivedKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        encryptedStrings[0] = StringPool.restore("", (byte) 55, 70);
                        encryptedStrings[1] = TextPool.decipher("", (byte) 55, 68);
                        encryptedStrings[2] = LiteralPool.restore("", (byte) 55, 70);
                        encryptedStrings[3] = MessagePool.unmask("", (byte) 55, 66);
                        encryptedStrings[4] = PhrasePool.decipher("", (byte) 55, 68);
                        encryptedStrings[5] = WordPool.restore("", (byte) 55, 70);
                        encryptedStrings[6] = TokenPool.restore("", (byte) 55, 70);
                        encryptedStrings[7] = SymbolPool.reveal("", (byte) 55, 65);
                        encryptedStrings[8] = CharPool.unscramble("", (byte) 55, 69);
                        encryptedStrings[9] = TokenPool.decode("", (byte) 55, 67);
                        break;
                    case 1:
                        encryptedStrings[0] = GlyphPool.unscramble("", (byte) 55, 69);
                        encryptedStrings[1] = LetterPool.unscramble("", (byte) 55, 69);
                        encryptedStrings[2] = StringPool.decode("", (byte) 55, 67);
                        encryptedStrings[3] = TextPool.decode("", (byte) 55, 67);
                        encryptedStrings[4] = ScriptPool.decipher("", (byte) 55, 68);
                        encryptedStrings[5] = NotePool.unmask("", (byte) 55, 66);
                        encryptedStrings[6] = LabelPool.decode("", (byte) 55, 67);
                        encryptedStrings[7] = LabelPool.decode("", (byte) 55, 67);
                        encryptedStrings[8] = TextPool.decipher("", (byte) 55, 68);
                        encryptedStrings[9] = TermPool.restore("", (byte) 55, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = QuotePool.decode("", (byte) 55, 67);
                        break;
                    case 4:
                        encryptedStrings[0] = LinePool.decode("", (byte) 55, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions from the cipher setup leave the static initializer
            // without being declared or wrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Decrypts slot index on first use and returns the cached text afterwards. The key is the
     * argument XORed with two constants, split into eight DES key bytes. The Base64 entry is
     * decoded, then deciphered with a zero IV and read as UTF-8. The index must lie between 0 and
     * 9, or the array access throws.
     */
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Every caller passes its own key, so the DES key differs per string even though the
        // constants are shared.
        long nk = key ^ 0x62L ^ 0x6cb56856fd9577caL;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failing to obtain the cipher or the key factory is turned into an unchecked
                // exception whose message also comes from a string pool.
                throw new RuntimeException(SignPool.restore("", (byte) 56, 70));
            }

            byte[] key1 = new byte[8];
            // Same big-endian split as in loadEncryptedStrings, applied to nk.
            key1[0] = (byte) (int) (nk >>> 56);

            for(int i = 1; i < 8; i++) {
                key1[i] = (byte) (int) (nk << i * 8 >>> 56);
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(key1)), new IvParameterSpec(new byte[8]));
            // The result is stored before it is returned, so later calls with this index skip the
            // cipher.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return decryptedStrings[index];
    }

    /**
     * Bootstrap with the (Lookup, String, MethodType) shape that bootstrapType describes. It finds
     * a static method of this class, adapts it with asType to the requested site type and wraps it
     * in a MutableCallSite.
     */
    private static Object indyBootstrap(MethodHandles.Lookup caller, String invokedName, MethodType invokedType) {
        try {
            return new MutableCallSite(caller.findStatic(PayloadCodec.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(CodePool.reveal("", (byte) 87, 65),
                            PayloadCodec.class.getClassLoader())).asType(invokedType));
        } catch (Exception e) {
            // The failure message includes the requested name and type, to show which link failed.
            throw new RuntimeException(SymbolPool.restore("", (byte) 87, 70) + invokedName
                    + LinePool.unmask("", (byte) 87, 66)
                    + invokedType.toString(), e);
        }
    }

    /**
     * Records a method name and descriptor on plugin before compressing; a null plugin fails there
     * with NullPointerException.
     */
    public static byte[] gzipCompress(FileSource plugin, byte[] bytes) {
        plugin.record(sourceMethodName(sourceMethodNameIndex, sourceMethodNameKey), sourceMethodDescriptor(sourceMethodDescriptorIndex, sourceMethodDescriptorKeyPart ^ sourceMethodDescriptorKeyMask));

        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            // try-with-resources closes the GZIP stream, which finishes the deflater and writes
            // the trailer. Reading os before the close would give truncated output.
            try (GZIPOutputStream gos = new GZIPOutputStream(os)) {
                gos.write(bytes);
            }

            return os.toByteArray();
        } catch (IOException e) {
            // ByteArrayOutputStream itself does not throw IOException, so this catch covers the
            // GZIP stream's own declared failures.
            throw new RuntimeException(gzipErrorMessage(gzipErrorIndex, gzipErrorKeyPart ^ gzipErrorKeyMask), e);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, and the cast is erased, so any Throwable
     * is rethrown unchanged without a throws clause. The return type lets callers write throw
     * rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Each of the following resolves an encrypted string through a lazily linked call site.
    private static String oddArgumentsMessage(int index, long key) {
        // The first caller links slot 0. keep uses compareAndSet, so threads that lose a race
        // adopt the winner's entry.
        CallSiteLinker link = CallSiteLinker.cells.get(0);
        if (link == null) {
            try {
                link = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                // A linkage failure is cached too, so every later call rethrows the same error
                // through get instead of linking again.
                link = CallSiteLinker.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String type; the cast and the argument types
            // match siteType, and any difference throws WrongMethodTypeException.
            return (String) ((CallSite) link.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cached in slot 1; the other accessors reach the bootstrap method through it.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker link = CallSiteLinker.cells.get(1);
        if (link == null) {
            try {
                link = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(PayloadCodec.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // failure turns reflective lookup errors into the LinkageError that get will later
                // rethrow.
                link = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
            } catch (LinkageError e) {
                link = CallSiteLinker.keep(1, null, e);
            }
        }
        return (MethodHandle) link.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] ptypes = { MethodHandles.Lookup.class, String.class, MethodType.class };
        // Returns Object rather than CallSite, so CallSiteLinker.site checks the result type
        // itself.
        return MethodType.methodType(Object.class, ptypes);
    }

    private static MethodType siteType() {
        // The (int, long) to String type shared by all ten string accessors and checked against
        // each linked target.
        Class<?>[] ptypes = { int.class, long.class };
        return MethodType.methodType(String.class, ptypes);
    }

    private static String pairSeparator(int index, long key) {
        // Same pattern as oddArgumentsMessage, using slot 2.
        CallSiteLinker link = CallSiteLinker.cells.get(2);
        if (link == null) {
            try {
                link = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                link = CallSiteLinker.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String nullKeyMessage(int index, long key) {
        // Slot 3, same pattern.
        CallSiteLinker link = CallSiteLinker.cells.get(3);
        if (link == null) {
            try {
                link = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                link = CallSiteLinker.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String nullValueString(int index, long key) {
        // Slot 4, same pattern.
        CallSiteLinker link = CallSiteLinker.cells.get(4);
        if (link == null) {
            try {
                link = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                link = CallSiteLinker.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String valueEncoding(int index, long key) {
        // Slot 5, same pattern.
        CallSiteLinker link = CallSiteLinker.cells.get(5);
        if (link == null) {
            try {
                link = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                link = CallSiteLinker.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String keyValueSeparator(int index, long key) {
        // Slot 6, same pattern.
        CallSiteLinker link = CallSiteLinker.cells.get(6);
        if (link == null) {
            try {
                link = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                link = CallSiteLinker.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String keyEncoding(int index, long key) {
        // Slot 7, same pattern.
        CallSiteLinker link = CallSiteLinker.cells.get(7);
        if (link == null) {
            try {
                link = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                link = CallSiteLinker.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String sourceMethodName(int index, long key) {
        // Slot 8, same pattern.
        CallSiteLinker link = CallSiteLinker.cells.get(8);
        if (link == null) {
            try {
                link = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                link = CallSiteLinker.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String sourceMethodDescriptor(int index, long key) {
        // Slot 9, same pattern.
        CallSiteLinker link = CallSiteLinker.cells.get(9);
        if (link == null) {
            try {
                link = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                link = CallSiteLinker.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String gzipErrorMessage(int index, long key) {
        // Slot 10 is the last of the eleven cells, which covers slots 0 to 10.
        CallSiteLinker link = CallSiteLinker.cells.get(10);
        if (link == null) {
            try {
                link = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                link = CallSiteLinker.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * One link result per slot: either a value or the LinkageError raised while producing it. A
     * stored entry is never replaced.
     */
    private static final class CallSiteLinker {

        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(11);

        final Object value;

        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int i, Object obj, LinkageError err) {
            // Only the first store into an empty slot succeeds; reading the slot back returns
            // whichever entry won.
            cells.compareAndSet(i, null, new CallSiteLinker(obj, err));
            return cells.get(i);
        }

        /**
         * A failed link throws its stored error on every call; a successful one returns the call
         * site or handle.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and requires a CallSite whose target type
         * equals args[2]. Errors pass through unchanged, and any other Throwable becomes a
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bsm, Object... args) {
            try {
                Object candidate = bsm.invokeWithArguments(args);
                if (!(candidate instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) candidate).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return candidate;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Treats the bootstrap result as a constant of the type in args[2]. The bootstrap must
         * take at least two parameters, with Lookup first. The identity handle converts the result
         * to that type.
         */
        static Object constant(MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount() < 2
                    || bsm.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2])
                                    .invoke(bsm.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError: a LinkageError cause is
         * returned as is. Otherwise the later instanceof checks override the
         * IncompatibleClassChangeError default. For example, a NoSuchMethodException with no cause
         * becomes a NoSuchMethodError whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException roe) {
            if ((roe.getCause() instanceof LinkageError)) {
                return (LinkageError) roe.getCause();
            }
            LinkageError exception = new IncompatibleClassChangeError(roe.getMessage());
            if (roe instanceof IllegalAccessException) {
                exception = new IllegalAccessError(roe.getMessage());
            }
            if (roe instanceof NoSuchMethodException) {
                exception = new NoSuchMethodError(roe.getMessage());
            }
            if (roe instanceof NoSuchFieldException) {
                exception = new NoSuchFieldError(roe.getMessage());
            }
            exception.initCause(roe.getCause() == null ? roe : roe.getCause());
            return exception;
        }

        /**
         * Same unchecked-rethrow device as PayloadCodec.rethrow, used to pass call-site failures
         * through unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

}
