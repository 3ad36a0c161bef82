/*
 * Carries a chat payload as raw bytes together with a numeric kind and an optional cause, and
 * exposes the bytes as UTF-8 text and as a labelled string form. The labels used by toString are
 * not kept as plain text. A static initializer fills a four-slot table of Base64 ciphertexts. Each
 * label method links a call site once, through bootstrap method c, to method a, which DES-decrypts
 * the entry for its index with a key derived from the passed long and caches the result. Linkage
 * keeps each linked site, or its linking failure, in a shared atomic array so later calls reuse
 * it.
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
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ChatPacket {

    /**
     * Indices and keys passed to the label methods by toString; the static initializer sets them
     * before loadStrings runs.
     */
    private static long prefixKey;
    private static int causeLabelIndex;
    private static int cacheSize;
    private static int kindLabelIndex;
    private static int suffixMask;
    /**
     * decrypted caches plaintext per index and is filled lazily by a; encrypted holds the Base64
     * ciphertexts that loadStrings stores.
     */
    private static String[] decrypted;
    private static int kindLabelMask;
    private static int suffixIndex;
    private static long keySeed;
    private static int encryptedCount;
    private static long suffixKey;
    private static long causeLabelKeyLeft;
    private static int falseBits;
    private static int prefixIndex;
    /**
     * Integer.reverse(Integer.MIN_VALUE) moves the top bit to bit 0, giving 1; hasKind tests its
     * low bit.
     */
    private static int trueBits = Integer.reverse(Integer.MIN_VALUE);
    private static long causeLabelKeyRight;
    private static String[] encrypted;
    private static long kindLabelKey;

    /**
     * Lombok generates getPayload, getKind, getCause and the three-argument constructor from these
     * instance fields only; the static fields are left out of both.
     */
    private final byte[] payload;
    private final int kind;
    private final Throwable cause;

    static {
        // Zero shifted either way stays zero, so falseBits is 0 and hasKind yields false for kind
        // 0.
        falseBits = 0 >>> 181 | 0 << -181;
        // Reversing 0 gives 0, so the prefix label reads slot 0.
        prefixIndex = Integer.reverse(0);
        prefixKey = Long.reverse(1308702767888256952L);
        // Reversing MIN_VALUE gives 1, and the mask is -1 because rotating all ones gives all
        // ones, so the kind label reads slot 1.
        kindLabelIndex = Integer.reverse(Integer.MIN_VALUE);
        kindLabelMask = (-1 >>> 133 | -1 << ~133 + 1) & ~0;
        kindLabelKey = Long.reverse(1308702767888256952L);
        // Reversing bit 30 gives bit 1, so the cause label reads slot 2.
        causeLabelIndex = Integer.reverse(1073741824);
        causeLabelKeyLeft = Long.reverse(-3158868062463275080L);
        causeLabelKeyRight = Long.reverse(-4179340454199820288L);
        // 192 rotated right by 198 mod 32 = 6 is 3, and the mask is -1 again, so the suffix label
        // reads slot 3.
        suffixIndex = (192 >>> 198 | 192 << -198) & ~0;
        suffixMask = Integer.reverse(-1);
        suffixKey = Long.reverse(1308702767888256952L);
        // reverse(1<<29) is 1<<2 = 4, and 1<<28 rotated left by 6 (since -122 mod 32 is 6) is also
        // 4, so both tables get four slots, indices 0 to 3.
        cacheSize = Integer.reverse(536870912);
        encryptedCount = 268435456 >>> 122 | 268435456 << -122;
        decrypted = new String[cacheSize];
        encrypted = new String[encryptedCount];
        // Must run after the arrays exist, because it writes into encrypted.
        loadStrings();
    }

    /**
     * Decodes on each call; a null payload gives null rather than an empty string, and malformed
     * UTF-8 sequences become replacement characters.
     */
    public String getText() {
        if (payload == null) return null;
        return new String(payload, StandardCharsets.UTF_8);
    }

    /**
     * True exactly when kind is non-zero, found by testing the low bit of trueBits (1) or
     * falseBits (0).
     */
    public boolean hasKind() {
        return kind != 0 ? (trueBits & 1) != 0 : (falseBits & 1) != 0;
    }

    @Override
    public String toString() {
        // Each label call sends its index and key through a linked call site into a, so the first
        // toString decrypts all four labels and later calls read the cache; the cause label's key
        // is the XOR of two stored halves.
        return prefixLabel(prefixIndex, prefixKey) + Arrays.toString(getPayload())
                + kindLabel(kindLabelIndex & kindLabelMask, kindLabelKey) + getKind()
                + causeLabel(causeLabelIndex, causeLabelKeyLeft ^ causeLabelKeyRight) + getCause()
                + suffixLabel(suffixIndex & suffixMask, suffixKey);
    }

    // Bootstrap for the string call sites; links them to the static method "a"
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        // Looks up the target using a descriptor decoded at runtime, then adapts it with asType to
        // the requested type, which for the label sites is labelType, (int, long) String; a
        // MutableCallSite lets Linkage.site read that target.
        try {
            return new MutableCallSite(lookup.findStatic(ChatPacket.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(CharShift.decode("\u04a0\u04c2\u04c4\u04a4\u04c8\u04e7\u04df\u04f5\u04e1\u04b0\u04ee\u04e4\u04f2\u04ec\u04b5\u04da\u04fc\u04fb\u04f3\u04f9\u04f3\u04c8",
                    (byte) 65, 68), ChatPacket.class.getClassLoader()))
                    .asType(methodType));
        } catch (Exception e) {
            // Lookup or adaptation failures are rethrown unchecked, with the requested name and
            // type appended to the message and the original exception kept as cause.
            throw new RuntimeException(CharMask.decode("\u0164\u0171\u0170\u0133\u0173\u016f\u016a\u0173\u017e\u016d\u013a\u016f\u0175\u016f\u0183\u013f\u04d6\u04b5\u04c4\u04af\u04db\u04b9\u04dc\u04df\u04bc\u04d3\u04db\u04e5\u04d9\u0158",
                    (byte) 65, 66) + name
                    + CharRotor.decode("\u04b2", (byte) 65, 67)
                    + methodType.toString(), e);
        }
    }

    /**
     * Builds a packet with no cause by delegating to the Lombok all-args constructor.
     */
    public ChatPacket(byte[] payload, int kind) {
        this(payload, kind, null);
    }

    // Decrypts the string at the given index once and caches it
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is mixed with two constants, so the same long always yields the same
        // DES key.
        long derivedKey = key ^ 0x63L ^ 0x198960e84d4d6d09L;
        // A filled slot is returned without touching the cipher, so each index pays for the cipher
        // setup only once.
        if (decrypted[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            // Provider lookup failures become a RuntimeException; key and padding errors from init
            // and doFinal propagate as the declared checked exceptions.
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (59 + 9), (byte) (47 + 22), (byte) (78 + 5),
                        (byte) (6 + 41), (byte) (38 + 29), (byte) (64 + 2), (byte) (19 + 48), (byte) (40 + 7),
                        (byte) (51 + 29), (byte) (72 + 3), (byte) (61 + 6), (byte) (45 + 38), (byte) (27 + 26),
                        (byte) (78 + 2), (byte) (23 + 74), (byte) (92 + 8), 100, (byte) (61 + 44), (byte) (54 + 56),
                        (byte) (65 + 38)}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (36 + 47)},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CharTable.decode("\u04e1\u04ee\u04ed\u04b0\u04f0\u04ec\u04e7\u04f0\u04fb\u04ea\u04b7\u04ec\u04f2\u04ec\u0500\u04bc\u0853\u0832\u0841\u082c\u0858\u0836\u0859\u085c\u0839\u0850\u0858\u0862\u0856",
                        (byte) 67, 67));
            }
            // Writes derivedKey big-endian: byte 0 is its top eight bits, and for byte i the left
            // shift by 8i drops the higher bytes before >>> 56 keeps the next eight, so i = 1
            // yields bits 55..48.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (derivedKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes, the DES block size.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64 text: it is decoded to bytes, decrypted, read as UTF-8,
            // and then cached.
            decrypted[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[index])), StandardCharsets.UTF_8);
        }
        return decrypted[index];
    }

    /**
     * Runs once from the static initializer and fills encrypted before any label is requested.
     */
    private static void loadStrings() {
        try {
            // keySeed is kept in a static field and XORed with the same constant that a uses.
            keySeed = 2158122745249829931L;
            long key = keySeed ^ 0x198960e84d4d6d09L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (12 + 56), (byte) (46 + 23),
                    (byte) (62 + 21), (byte) (41 + 6), (byte) (61 + 6), (byte) (31 + 35), 67, (byte) (35 + 12),
                    (byte) (26 + 54), (byte) (17 + 58), (byte) (12 + 55), (byte) (77 + 6), (byte) (29 + 24),
                    (byte) (44 + 36), (byte) (72 + 25), (byte) (89 + 11), (byte) (56 + 44), (byte) (93 + 12),
                    (byte) (99 + 11), (byte) (45 + 58)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (60 + 9),
                    (byte) (34 + 49)}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // blockCount bounds the pass over the switch; block 0 fills all four slots, indices 0
            // to 3, which the label methods read.
            int blockCount = 1;
            for (int block = 0; block < blockCount; block++) {
                switch (block) {
                    case 0:
                        encrypted[0] = CharCipher.decode("\u015e\u0159\u016e\u0165\u0167\u0168\u0169\u014b\u0187\u0178\u0178\u0156\u019b\u0185\u0177\u0187\u0167\u0187\u018b\u019b\u0175\u018f\u019e\u015e\u01a7\u0172\u0174\u019c\u01a3\u0178\u016b\u0179",
                                (byte) 75, 65);
                        encrypted[1] = CharShift.reveal("\u0550\u053b\u0577\u0564\u057e\u057e\u054e\u0576\u057e\u0588\u055a\u0566\u0564\u0582\u0581\u0585\u0590\u0569\u0581\u055c\u0585\u056d\u055a\u055b",
                                (byte) 75, 69);
                        encrypted[2] = TextShift.decode("\u0187\u0178\u0146\u0186\u017d\u0181\u0152\u0171\u0177\u018c\u0194\u0186\u018a\u0164\u0178\u0166\u0167\u017f\u0177\u017d\u0199\u017b\u0168\u0169",
                                (byte) 75, 65);
                        encrypted[3] = TextMask.decode("\u0557\u056a\u0540\u053e\u057f\u057e\u0585\u056f\u057b\u0569\u0556\u054f",
                                (byte) 75, 70);
                        break;
                    case 1:
                        encrypted[0] = TextTable.decode("\u015e\u0159\u016e\u0165\u0167\u0168\u0169\u014b\u0187\u0178\u0178\u0156\u019b\u0185\u0177\u0187\u0167\u0187\u018b\u019b\u0175\u0183\u0156\u01a5\u0171\u0160\u01a5\u01a5\u0165\u0198\u01a2\u018e",
                                (byte) 75, 66);
                        encrypted[1] = TextShift.reveal("\u015e\u0149\u0185\u0172\u018c\u018c\u015c\u0184\u018c\u0196\u0169\u0169\u0191\u0155\u0168\u014f\u015b\u0197\u0191\u0179\u017b\u0194\u019e\u01a2\u015f\u0160\u0160\u0188\u01a5\u017e\u017c\u019b",
                                (byte) 75, 66);
                        encrypted[2] = CharRotor.reveal("\u0508\u04f9\u04c7\u0507\u04fe\u0502\u04d3\u04f2\u04f8\u050d\u0515\u04e4\u04e9\u04fd\u050f\u04d8\u04f5\u04de\u04d9\u050c\u0503\u04ec\u04e9\u04ea",
                                (byte) 75, 68);
                        encrypted[3] = TextRotor.decode("\u017e\u0188\u0184\u015d\u0166\u0151\u015e\u0164\u018d\u0162\u0157\u015d",
                                (byte) 75, 66);
                        break;
                    case 2:
                        encrypted[0] = CharCipher.reveal("\u04ea\u04fc\u0506\u04cf\u0502\u050b\u04dd\u04ec\u0501\u0506\u04d4\u0505\u04e9\u04dc\u0509\u050c\u04e9\u04f8\u0518\u04f5\u04e1\u04ec\u04e9\u04ea",
                                (byte) 75, 68);
                        break;
                    case 4:
                        encrypted[0] = TextCipherHelper6.decode("\u0161\u0184\u014a\u015c\u015a\u0170\u015e\u0147\u014d\u0184\u0197\u0194\u018f\u016a\u0184\u015c\u0166\u018d\u01a0\u016d\u0195\u0191\u0168\u0169",
                                (byte) 75, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, is rethrown unchanged out of the static initializer; a
            // non-Error failure there surfaces as ExceptionInInitializerError and leaves the class
            // unusable.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows any Throwable without wrapping. The unchecked cast lets checked exceptions escape
     * without a throws clause. The RuntimeException return type exists only so callers can write
     * throw sneakyThrow(...); it never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Reads cell 0. On first use it links a site through the bootstrap handle with the lookup, a
     * one-character name and labelType, then stores either the site or the LinkageError; a stored
     * error is rethrown by get on every later call instead of retrying the link.
     */
    private static String prefixLabel(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", labelType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String shape, which holds because c adapted
            // the target to labelType and site checked it; anything the target throws is rethrown
            // unwrapped.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to c itself, shared by all four label methods; failure maps
     * reflective lookup errors to the matching LinkageError before they are stored.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(ChatPacket.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType) Object, the shape c is declared with; findStatic fails if the
     * two differ.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Signature of a and of every label call site.
     */
    private static MethodType labelType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking scheme as prefixLabel, using cell 2.
     */
    private static String kindLabel(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", labelType()), null);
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

    /**
     * Same linking scheme as prefixLabel, using cell 3.
     */
    private static String causeLabel(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", labelType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking scheme as prefixLabel, using cell 4.
     */
    private static String suffixLabel(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", labelType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites, kept once per cell
    private static final class Linkage {
        /**
         * Five cells: 0, 2, 3 and 4 hold the label call sites and 1 the bootstrap handle; a null
         * slot means not yet linked.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        /**
         * Callers set only one of these: keep gets a null error on success and a null value on
         * failure.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty cell, so if threads race, the first result
         * wins and every caller gets that same instance back from the read that follows, even if
         * its own attempt produced something else.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the same stored error instance on each call.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals arguments[2], the requested type. Errors pass through as they are; other
         * throwables, including the ClassCastException and WrongMethodTypeException raised here,
         * are wrapped in BootstrapMethodError.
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
         * Requires a bootstrap with at least two parameters whose first is a Lookup, runs it, and
         * passes the result through an identity handle for the class in arguments[2], which
         * converts or rejects it as invoke does for that type; failures are wrapped as in site.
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
         * A LinkageError cause is returned as it is. Otherwise IllegalAccessException maps to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and anything else to IncompatibleClassChangeError. The cause is set to
         * the original's cause, or to the original if it has none.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as sneakyThrow, used for failures raised by the invoked target.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
