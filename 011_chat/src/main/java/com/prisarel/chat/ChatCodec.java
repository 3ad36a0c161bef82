/*
 * Builds outgoing chat request bodies: buildQuery turns alternating key/value arguments into a
 * URL-encoded UTF-8 byte body, and compress adds one key/value entry to a MessageBuilder and then
 * gzips a payload. The separators, charset name, null placeholder and error messages these methods
 * use are not source literals but entries of an encrypted string table. The static initializer
 * sizes the tables and fills the encrypted one. Each stringSiteN method lazily links a call site
 * through bootstrap, whose target is a, which decrypts an entry by index and caches the text in
 * decryptedStrings. Linkage keeps, per slot, the first linked result or linking error, so later
 * calls reuse it.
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

public class ChatCodec {

    /**
     * XOR mask shared by a and webstrings; both combine it with another long to get the 64-bit
     * value that is split into the eight key bytes.
     */
    private static final long DECRYPTED_SEED = 0x158899d6fe71c080L;

    /**
     * Length of encryptedStrings; it must cover every index that webstrings writes and that the
     * string sites pass to a.
     */
    private static int encryptedPoolSize;

    /**
     * Length of decryptedStrings, the plaintext cache indexed the same way as encryptedStrings.
     */
    private static int poolSize;

    /**
     * Divisor used by buildQuery to check the argument count.
     */
    private static int pairSize = Integer.reverse(1073741824);

    private static int startIndex;

    private static int oddLengthKeyIndex = 0 >>> 122 | 0 << -122;

    /**
     * Each index/key field below is paired by use: an int index picks the table entry and one
     * long, or the XOR of two longs, is passed with it to a stringSite method.
     */
    private static long oddLengthKey = Long.reverse(8865556116853628106L);

    private static int pairSeparatorIndex;

    private static long pairSeparatorKey;

    private static long pairSeparatorMask;

    private static int nullCheckIndex;

    private static long nullCheckKeyJ;

    private static long nullCheckKey;

    private static int initIndexL;

    private static long nullKeyM;

    private static long seedN;

    private static int keyValueSeparatorIndex;

    private static long keyValueSepKey;

    private static long keyValueMaskQ;

    private static int nullValueIndex;

    private static long nullValueKeyS;

    private static int valueEncodeIndex;

    private static long valueKeyU;

    private static long valueEncodeKey;

    private static int keyIndexW;

    private static long gzipKeyX;

    private static int gzipIndexY;

    private static long keyZ;

    private static long gzipKeyAa;

    private static int gzipErrorIndex;

    private static long gzipErrorKey;

    private static long gzipErrorMask;

    /**
     * Set inside webstrings before the key is derived, so its value only matters once that method
     * runs.
     */
    private static long stringKeySeed;

    /**
     * A null slot means the entry has not been decrypted yet; a fills it on first request.
     */
    private static String[] decryptedStrings;

    /**
     * Base64 ciphertext per index, written by webstrings and read by a.
     */
    private static String[] encryptedStrings;

    static {
        // All fields are assigned before the arrays are allocated, and the arrays are allocated
        // before webstrings runs, because webstrings writes into encryptedStrings and would fail
        // on a null array.
        startIndex = Integer.reverse(0);
        pairSeparatorIndex = Integer.reverse(Integer.MIN_VALUE);
        pairSeparatorKey = Long.reverse(5118561226881375434L);
        pairSeparatorMask = Long.reverse(4323455642275676160L);
        nullCheckIndex = (2097152 >>> 84 | 2097152 << ~84 + 1) & ~0;
        nullCheckKeyJ = Long.reverse(5118561226881375434L);
        nullCheckKey = Long.reverse(4323455642275676160L);
        initIndexL = Integer.reverse(-1073741824);
        nullKeyM = Long.reverse(5118561226881375434L);
        seedN = Long.reverse(4323455642275676160L);
        keyValueSeparatorIndex = 1024 >>> 72 | 1024 << -72;
        keyValueSepKey = Long.reverse(5118561226881375434L);
        keyValueMaskQ = Long.reverse(4323455642275676160L);
        nullValueIndex = Integer.reverse(-1610612736);
        nullValueKeyS = Long.reverse(8865556116853628106L);
        valueEncodeIndex = Integer.reverse(1610612736);
        valueKeyU = Long.reverse(5118561226881375434L);
        valueEncodeKey = Long.reverse(4323455642275676160L);
        keyIndexW = Integer.reverse(-536870912);
        gzipKeyX = Long.reverse(8865556116853628106L);
        gzipIndexY = Integer.reverse(268435456);
        keyZ = Long.reverse(5118561226881375434L);
        gzipKeyAa = Long.reverse(4323455642275676160L);
        gzipErrorIndex = Integer.reverse(-1879048192);
        gzipErrorKey = Long.reverse(5118561226881375434L);
        gzipErrorMask = Long.reverse(4323455642275676160L);
        poolSize = (671088640 >>> 90 | 671088640 << -90) & ~0;
        encryptedPoolSize = Integer.reverse(1342177280);
        decryptedStrings = new String[poolSize];
        encryptedStrings = new String[encryptedPoolSize];
        // Runs last in class initialization; if it throws, the class fails to initialize and every
        // later use of ChatCodec fails too.
        webstrings();
    }

    // Looked up by name from the bootstrap method; decrypts and caches the string table entry at index.
    private static String a(int index, long encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The per-call long is XORed with a constant and with DECRYPTED_SEED, so each call site
        // can carry a different-looking value that still yields the key for its entry.
        long decryptedSeed = encrypted ^ 60L ^ DECRYPTED_SEED;
        // Decryption happens only once per index; later calls return the cached text without
        // touching the cipher.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A missing cipher or key factory is reported as an unchecked exception, so
                // callers of the string sites never see a checked exception from the lookup.
                throw new RuntimeException(Base64Util.decode("", (byte) 79, 65));
            }

            byte[] keyBytes = new byte[8];
            // The key is the eight bytes of decryptedSeed, most significant first; for a seed of
            // 0x0102030405060708 the bytes come out as 01, 02, ..., 08.
            keyBytes[0] = (byte) ((int) (decryptedSeed >>> 56));

            int i;
            for (i = 1; i < 8; ++i) {
                // Shifting left by i*8 drops the i higher bytes, and the unsigned shift right by
                // 56 then leaves byte i alone in the low eight bits; for i = 2 and the example
                // seed this yields 03.
                keyBytes[i] = (byte) ((int) (decryptedSeed << i * 8 >>> 56));
            }

            // The IV is eight zero bytes, so the same ciphertext and key always decrypt to the
            // same text.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[
                    Long.BYTES]));
            // The stored entry is Base64, so it is decoded to raw bytes before decryption and the
            // result is read as UTF-8.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    public static byte[] compress(MessageBuilder builder, byte[] data) {
        // The entry goes into the builder before compression starts, so it is added even when the
        // gzip step later throws.
        builder.put(stringSite0(keyIndexW, gzipKeyX), stringSite1(gzipIndexY, keyZ ^ gzipKeyAa));

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Closing the gzip stream in try-with-resources writes the final block and trailer
            // into baos; reading baos before the close would give a truncated stream.
            try (GZIPOutputStream gos = new GZIPOutputStream(baos)) {
                gos.write(data);
            }

            return baos.toByteArray();
        } catch (IOException e) {
            // IOException is wrapped in an unchecked exception with a table message, keeping the
            // cause for the stack trace.
            throw new RuntimeException(stringSite2(gzipErrorIndex, gzipErrorKey ^ gzipErrorMask), e);
        }
    }

    // Encodes alternating key/value arguments as a URL-encoded query body.
    public static byte[] buildQuery(Object... pairs) {
        // The loop reads a key and then a value in each pass, so a count that is not a multiple of
        // pairSize is rejected before any output is built; an empty argument list passes and
        // yields an empty byte array.
        if (pairs.length % pairSize != 0) {
            throw new IllegalArgumentException(stringSite3(oddLengthKeyIndex, oddLengthKey));
        } else {
            StringBuilder query = new StringBuilder();
            for (int i = startIndex; i < pairs.length; ) {
                // The pair separator is written only between pairs: the first pass finds an empty
                // builder, and every later pass finds at least the key/value separator already
                // written.
                if (query.length() > 0) {
                    query.append(stringSite4(pairSeparatorIndex, pairSeparatorKey ^ pairSeparatorMask));
                }

                // i is moved past the key here and past the value at the bottom of the loop, so
                // each pass consumes exactly two entries.
                Object key = pairs[i++];
                // A null key has nothing to encode and aborts the whole call; nothing partial is
                // returned.
                if (key == null) {
                    throw new IllegalArgumentException(stringSite5(nullCheckIndex, nullCheckKeyJ ^ nullCheckKey));
                }

                Object value = pairs[i];
                try {
                    // Key and value are each encoded separately with the charset name from the
                    // table, so separators inside either one are escaped and cannot split a pair.
                    // A null value is replaced by a fixed placeholder string from the table before
                    // encoding instead of failing.
                    query.append(URLEncoder.encode(key.toString(),
                                    stringSite9(initIndexL, nullKeyM ^ seedN)))
                            .append(stringSite8(keyValueSeparatorIndex, keyValueSepKey ^ keyValueMaskQ))
                            .append(URLEncoder.encode(value == null ? stringSite6(nullValueIndex, nullValueKeyS) : value.toString(),
                                    stringSite7(valueEncodeIndex, valueKeyU ^ valueEncodeKey)));
                    ++i;
                } catch (UnsupportedEncodingException e) {
                    // The encoding exception is checked, so it is wrapped unchanged in an
                    // unchecked one.
                    throw new RuntimeException(e);
                }
            }
            // URL encoding leaves only characters that UTF-8 writes one byte each, so the byte
            // length equals the string length.
            return query.toString().getBytes(StandardCharsets.UTF_8);
        }
    }

    /**
     * Used as a bootstrap handle by the string sites: it finds a static method of this class whose
     * type is parsed from a descriptor, adapts it with asType to the type the site asks for, and
     * wraps it in a MutableCallSite. Any lookup or adaptation failure is rethrown unchecked with
     * the site name and type in the message.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(
                    lookup.findStatic(ChatCodec.class,
                            new String(new byte[]{97}, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(MessageStrings.expand("", (byte) 110, 70), ChatCodec.class
                                    .getClassLoader()))
                            .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder16Helper.resolve("", (byte) 110, 69) + name + ItemStrings.expand("", (byte) 110, 70) + type.toString(), e);
        }
    }

    // Fills the encrypted string table.
    private static void webstrings() {
        try {
            stringKeySeed = 5996642480682111202L;
            // plain is the 64-bit value that is split into eight key bytes below, most significant
            // byte first.
            long plain = stringKeySeed ^ DECRYPTED_SEED;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[Long.BYTES];
            keyBytes[0] = (byte) ((int) (plain >>> 56));

            for (int j = 1; j < Long.BYTES; ++j) {
                keyBytes[j] = (byte) ((int) (plain << j * 8 >>> 56));
            }

            // Mode 2 is Cipher.DECRYPT_MODE; the cipher is initialized here with a zero IV,
            // matching the setup in a.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[Long.BYTES]));
            int idx = 0;

            // The loop bound limits which switch cases run; each case assigns fixed indices, and a
            // later pass through an index overwrites an earlier one.
            for (int limit = 1; idx < limit; ++idx) {
                switch (idx) {
                    case 0: {
                        encryptedStrings[0] = StringDecoder3Helper.unmask("",
                                (byte) 86, 68);
                        encryptedStrings[1] = ErrorStrings.decrypt("",
                                (byte) 86, 66);
                        encryptedStrings[2] = NoticeStrings.unmask("",
                                (byte) 86, 68);
                        encryptedStrings[3] = StringDecoderM.decode("",
                                (byte) 86, 65);
                        encryptedStrings[4] = ErrorStrings.unscramble("",
                                (byte) 86, 67);
                        encryptedStrings[5] = StringCipherHelper.decode("",
                                (byte) 86, 65);
                        encryptedStrings[6] = DescriptorDecoder2.unmask("",
                                (byte) 86, 68);
                        encryptedStrings[7] = StringDecoderEHelper.unscramble("",
                                (byte) 86, 67);
                        encryptedStrings[8] = DescriptorDecoder2.decrypt("",
                                (byte) 86, 66);
                        encryptedStrings[9] = MessageDecoderHelper.unscramble("",
                                (byte) 86, 67);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = MessageStrings.decode("",
                                (byte) 86, 65);
                        encryptedStrings[1] = StringDecoderEHelper.unscramble("",
                                (byte) 86, 67);
                        encryptedStrings[2] = ServerStrings.unmask("",
                                (byte) 86, 68);
                        encryptedStrings[3] = ExceptionMessages.decrypt("",
                                (byte) 86, 66);
                        encryptedStrings[4] = CommandStrings.unscramble("",
                                (byte) 86, 67);
                        encryptedStrings[5] = SoundStrings.unscramble("",
                                (byte) 86, 67);
                        encryptedStrings[6] = Base64Util.expand("",
                                (byte) 86, 70);
                        encryptedStrings[7] = ChatChannelStrings.decode("",
                                (byte) 86, 65);
                        encryptedStrings[8] = DescriptorDecoder2.unmask("",
                                (byte) 86, 68);
                        encryptedStrings[9] = ActionStrings.unscramble("",
                                (byte) 86, 67);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = ChatStringsHelper.decrypt("",
                                (byte) 86, 66);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = ItemStrings.resolve("",
                                (byte) 86, 69);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // Every failure, checked or not, leaves through rethrow unwrapped, so the static
            // initializer sees the original throwable.
            throw rethrow(throwable);
        }
    }

    /**
     * Generic cast trick: T is erased, so the cast does nothing at run time and any throwable,
     * including checked ones, is thrown as is while the compiler sees only an unchecked throws
     * clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 caches the linked call site. On first use the bootstrap handle is invoked with a
     * fresh lookup and the (int, long) -> String type; a LinkageError is stored instead, so every
     * later call rethrows the same error rather than linking again.
     */
    private static String stringSite0(int key1, long key2) {
        var set = Linkage.cells.get(0);
        if (set == null) {
            try {
                set = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                set = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the exact (int, long) -> String type; Linkage.site has already
            // checked that the target has it.
            return (String) ((CallSite) set.get()).getTarget().invokeExact(key1, key2);
        } catch (Throwable t) {
            // Errors from the target, including checked exceptions thrown by a, pass through
            // unwrapped.
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 1 holds the handle to bootstrap, shared by every string site; a reflective failure is
     * turned into the matching LinkageError so it can be stored and rethrown like the others.
     */
    private static MethodHandle bootstrapHandle() {
        var set = Linkage.cells.get(1);
        if (set == null) {
            try {
                set = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ChatCodec.class,
                                "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                set = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                set = Linkage.keep(1, null, e);
            }
        }
        // Throws the stored error if linking the handle failed.
        return (MethodHandle) set.get();
    }

    /**
     * Parameter list must match the bootstrap signature (Lookup, String, MethodType) with an
     * Object result, or findStatic fails.
     */
    private static MethodType bootstrapType() {
        Class[] params = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, params);
    }

    /**
     * Type shared by all string sites; it is also the type passed to bootstrap, which adapts its
     * target to it.
     */
    private static MethodType stringSiteType() {
        Class[] params = new Class[]{int.class, long.class};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Same pattern as stringSite0, using cell 2; each site has its own cell and so its own call
     * site.
     */
    private static String stringSite1(int key1, long key2) {
        var set = Linkage.cells.get(2);
        if (set == null) {
            try {
                set = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                set = Linkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) set.get()).getTarget().invokeExact(key1, key2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 3.
     */
    private static String stringSite2(int key1, long key2) {
        var set = Linkage.cells.get(3);
        if (set == null) {
            try {
                set = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                set = Linkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) set.get()).getTarget().invokeExact(key1, key2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 4.
     */
    private static String stringSite3(int key1, long key2) {
        var set = Linkage.cells.get(4);
        if (set == null) {
            try {
                set = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                set = Linkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) set.get()).getTarget().invokeExact(key1, key2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 5.
     */
    private static String stringSite4(int key1, long key2) {
        var set = Linkage.cells.get(5);
        if (set == null) {
            try {
                set = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                set = Linkage.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) set.get()).getTarget().invokeExact(key1, key2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 6.
     */
    private static String stringSite5(int key1, long key2) {
        var set = Linkage.cells.get(6);
        if (set == null) {
            try {
                set = Linkage.keep(6,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                set = Linkage.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) set.get()).getTarget().invokeExact(key1, key2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 7.
     */
    private static String stringSite6(int key1, long key2) {
        var set = Linkage.cells.get(7);
        if (set == null) {
            try {
                set = Linkage.keep(7,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                set = Linkage.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) set.get()).getTarget().invokeExact(key1, key2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 8.
     */
    private static String stringSite7(int key1, long key2) {
        var set = Linkage.cells.get(8);
        if (set == null) {
            try {
                set = Linkage.keep(8,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                set = Linkage.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) set.get()).getTarget().invokeExact(key1, key2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 9.
     */
    private static String stringSite8(int key1, long key2) {
        var set = Linkage.cells.get(9);
        if (set == null) {
            try {
                set = Linkage.keep(9,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                set = Linkage.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) set.get()).getTarget().invokeExact(key1, key2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 10, the last slot of cells.
     */
    private static String stringSite9(int key1, long key2) {
        var set = Linkage.cells.get(10);
        if (set == null) {
            try {
                set = Linkage.keep(10,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                set = Linkage.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) set.get()).getTarget().invokeExact(key1, key2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // Holds, per slot, either the linked value or the error raised while linking it.
    private static final class Linkage {

        /**
         * Eleven slots: index 1 holds the bootstrap handle and indices 0 and 2 through 10 hold one
         * call site each.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(11);

        final Object value;

        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object object, LinkageError error) {
            // compareAndSet lets only the first result into a slot; a thread that loses the race
            // returns the value already stored, so every caller sees the same call site or the
            // same error.
            cells.compareAndSet(index, null, new Linkage(object, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                // Rethrowing the recorded error makes a failed link fail the same way on every
                // call.
                throw error;
            }
            return this.value;
        }

        /**
         * arguments are the lookup, name and type in that order; the result must be a CallSite
         * whose target type equals arguments[2], otherwise linking fails.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            Object site;
            try {
                site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Constant-style linking: the bootstrap must take a Lookup first and at least two
         * parameters; its result is passed through an identity handle of the class in
         * arguments[2], which casts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise the default
         * IncompatibleClassChangeError is replaced by the closer error type, with later checks
         * taking precedence.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the reflective exception's own cause when it has one, else the
            // exception itself, so the original failure stays in the chain.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Same erased-generic throw as rethrow, used to pass a call-site failure on unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
