/*
 * Holds a chat template as two final strings and renders it by joining them with five fixed texts.
 * The fixed texts are kept as Base64 ciphertext and decrypted with a DES key spec on first use by
 * a(), which caches the plain text per index. Each of the five decode methods reaches a() through
 * a call site that bootstrap links once; LinkageCache stores that site, or the error that linking
 * threw, in its own cell. The static initializer must run first: it sets the indices and seeds,
 * allocates both arrays and fills the ciphertext table before any decode call.
 */
package com.prisarel.chat;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The class-level annotation generates getName() and getDetail(); the constructor takes (name,
 * detail) in field declaration order, and toString() reads them through these getters.
 */
@Getter
@RequiredArgsConstructor
public class ChatTemplate {

    /**
     * Both fields are final and set only by the generated constructor, so an instance never
     * changes after it is built.
     */
    @Getter
    private final String name, detail;

    // Decrypts and caches one text of the table; linked by name from bootstrap.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The seed arrives already XORed with a per-text mask by the caller and is XORed again
        // here before it becomes key bytes, so changing any of these constants changes the key and
        // the decryption fails.
        seed = seed ^ 0x5F ^ 0x816307D33FCFC4D2L;

        // The check and the store are not synchronized, so two threads may both decrypt the same
        // index; both get the same string, and the later store simply replaces the earlier one.
        if (textCache[index] == null) {
            Base64.Decoder base64Decoder = Base64.getDecoder();
            Cipher decryptCipher;
            SecretKeyFactory secretKeyFactory;
            try {
                decryptCipher = Cipher.getInstance("");
                secretKeyFactory = SecretKeyFactory.getInstance("");
            } catch (Exception e) {
                throw new RuntimeException(CipherErrorText.decode("", (byte) 104, 67));
            }

            // The eight key bytes are the seed in big-endian order: byte i is the seed shifted
            // left by 8·i bits and then right by 56, e.g. i = 1 drops the top byte and keeps the
            // second.
            byte[] permissionKeyC = new byte[8];
            permissionKeyC[0] = (byte) (seed >>> 56);

            for(int i = 1; i < 8; ++i) {
                permissionKeyC[i] = (byte) (seed << i * 8 >>> 56);
            }

            // DESKeySpec reads the first eight bytes of the array, which is exactly the array
            // built above; the IV is eight zero bytes.
            SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(permissionKeyC));
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // The ciphertext is Base64-decoded, decrypted in one doFinal call and read as UTF-8; a
            // wrong key or damaged text fails here with a padding or block-size exception.
            textCache[index] = new String(decryptCipher.doFinal(base64Decoder.decode(textCharCodes[index])), UTF_8);
        }

        return textCache[index];
    }

    /**
     * The text argument, with every match of the first fixed text replaced by the second, becomes
     * the name, and chatPrefix becomes the detail.
     */
    public static ChatTemplate create(String chatPrefix, String text) {
        return new ChatTemplate(
                text.replace(
                        decodePlaceholder(placeholderId, placeholderSeed ^ placeholderMask),
                        decodeReplacement(replacementId, replacementSeed ^ replacementMask)
                ),
                chatPrefix
        );
    }

    /**
     * Renders as prefix text + name + separator text + detail + suffix text, using cache indices
     * 2, 3 and 4.
     */
    @Override
    public String toString() {
        return decodePrefix(prefixId, prefixSeed ^ prefixMask) +
                getName() +
                decodeSeparator(markerChar & nameMask, nameSeed) +
                getDetail() +
                decodeSuffix(detailId & detailMask, detailSeed);
    }

    private static void initTexts() {
        try {
            cipherKey = 6792538822982327298L;
            long seed = cipherKey ^ 0x816307D33FCFC4D2L;

            Cipher decryptCipher = Cipher.getInstance("");
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("");

            byte[] permissionKeyC = new byte[8];
            permissionKeyC[0] = (byte) (seed >>> 56);

            for(int i = 1; i < 8; ++i) {
                permissionKeyC[i] = (byte) (seed << i * 8 >>> 56);
            }

            SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(permissionKeyC));
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));

            // Only the first case runs; the others are never reached.
            for(int i = 0; i < 1; ++i) {
                switch(i) {
                    case 0:
                        textCharCodes[0] = PlaceholderText.decode("", (byte) 49, 65);
                        textCharCodes[1] = ReplacementText.decode("", (byte) 49, 69);
                        textCharCodes[2] = PrefixText.decode("", (byte) 49, 65);
                        textCharCodes[3] = NameDetailTexts.separator("", (byte) 49, 65);
                        textCharCodes[4] = NameDetailTexts.suffix("", (byte) 49, 66);
                        break;
                    case 1:
                        textCharCodes[0] = DecoyPlaceholderText.decode("", (byte) 49, 66);
                        textCharCodes[1] = DecoyReplacementText.decode("", (byte) 49, 65);
                        textCharCodes[2] = DecoyNameDetailTexts.prefix("", (byte) 49, 68);
                        textCharCodes[3] = DecoySeparatorText.decode("", (byte) 49, 65);
                        textCharCodes[4] = DecoyNameDetailTexts.suffix("", (byte) 49, 67);
                        break;
                    case 2:
                        textCharCodes[0] = SecondDecoyText.decode("", (byte) 49, 67);
                        break;
                    case 4:
                        textCharCodes[0] = ThirdDecoyText.decode("", (byte) 49, 65);
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * These fields hold the cache index, seed and mask each decode call passes; they are all
     * assigned in the static block below.
     */
    private static int prefixId, markerChar, nameMask, detailId, detailMask;
    private static long prefixSeed, prefixMask, nameSeed, detailSeed, placeholderSeed, placeholderMask, replacementSeed, replacementMask;

    static {
        // Each index is computed by bit operations; this one rotates 0 and yields 0, the index of
        // the first fixed text.
        placeholderId = (0 >>> 171 | 0 << ~171 + 1) & ~0;
        placeholderSeed = Long.reverse(4628177920963101306L);
        placeholderMask = Long.reverse(-432345564227567616L);

        // Reversing the bits of Integer.MIN_VALUE (only bit 31 set) gives 1, the second text's
        // index.
        replacementId = Integer.reverse(Integer.MIN_VALUE);
        replacementSeed = Long.reverse(4628177920963101306L);
        replacementMask = Long.reverse(-432345564227567616L);

        // Shifts are taken mod 32, so 128 >>> 38 is 128 >>> 6 = 2, and 128 << 26 overflows to 0,
        // giving index 2.
        prefixId = (128 >>> 38 | 128 << -38) & ~0;
        prefixSeed = Long.reverse(4628177920963101306L);
        prefixMask = Long.reverse(-432345564227567616L);

        // 201326592 is 3 << 26; >>> 58 acts as >>> 26 giving 3, and the left shift by 6 overflows
        // to 0, so the separator index is 3 (masked with nameMask, which is -1).
        markerChar = 201326592 >>> 58 | 201326592 << ~58 + 1;
        nameMask = Integer.reverse(-1);
        nameSeed = Long.reverse(-5027539680119242118L);

        detailId = Integer.reverse(536870912);
        detailMask = Integer.reverse(-1);
        detailSeed = Long.reverse(-5027539680119242118L);

        // 335544320 is 5 << 26, so the same rotation yields 5; textCount likewise reverses bits 31
        // and 29 into bits 0 and 2, also 5, matching the five indices 0 to 4.
        cacheSize = (335544320 >>> 90 | 335544320 << ~90 + 1) & ~0;

        textCount = Integer.reverse(-1610612736);

        // The qualified name is needed because cacheSize is declared later in the class, and Java
        // forbids reading a later field by its simple name in a static initializer.
        textCache = new String[ChatTemplate.cacheSize];
        textCharCodes = new String[ChatTemplate.textCount];

        // Must come after both arrays are allocated, since initTexts writes into textCharCodes;
        // the fields declared below have no initializers, so nothing resets these values
        // afterwards.
        initTexts();
    }

    // Links each call site to the text-decrypting method of this class.
    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            // asType adapts the found method to the type the call site asked for, and
            // LinkageCache.site then checks that the resulting target type matches it exactly.
            return new MutableCallSite(caller.findStatic(
                    ChatTemplate.class,
                    new String(new byte[]{97}, UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorText.decode("", (byte) 21, 65), ChatTemplate.class.getClassLoader())
            ).asType(type));
        } catch (Exception e) {
            // A failed lookup is rethrown unchecked, with the requested name and type in the
            // message and the original exception as cause.
            throw new RuntimeException(LinkErrorText.decode("", (byte) 21, 66) + name + LinkErrorSeparator.decode("", (byte) 21, 65) +
                    type.toString(),
                    e
            );
        }
    }

    private static int cacheSize;
    private static long cipherKey;
    private static int placeholderId;
    private static int replacementId;
    private static int textCount;
    private static String[] textCache;
    private static String[] textCharCodes;

    /**
     * Holds, for each of six cells, either the linked object or the LinkageError raised while
     * linking it; cell 1 is the bootstrap handle and cells 0 and 2 to 5 are the call sites of the
     * five decode methods.
     */
    private static final class LinkageCache {

        private static final AtomicReferenceArray<LinkageCache> cells = new AtomicReferenceArray<>(6);

        private final Object value;

        private final LinkageError error;

        LinkageCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first value stored in a cell; a thread that loses a race
         * gets the winner's entry back, so every caller shares one result.
         */
        static LinkageCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new LinkageCache(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is rethrown on every call, so a cell that failed to link never retries.
         */
        Object get() {
            return error == null ? value : rethrow(error);
        }

        /**
         * arguments[2] is the requested MethodType; a result that is not a CallSite, or whose
         * target has another type, is rejected.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (made instanceof CallSite) {
                    if (((CallSite) made).getTarget().type().equals(arguments[2])) {
                        return made;
                    }
                    throw new WrongMethodTypeException();
                }
                throw new ClassCastException();
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
         * A LinkageError cause is returned as is; otherwise the exception type picks the error,
         * each later check replacing the earlier one, with IncompatibleClassChangeError as the
         * default.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error;
            error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the original exception's cause when there is one, else the exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException at the call site, so any throwable, checked or not,
         * leaves without being declared; the return type only lets callers write throw in front.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Same unchecked rethrow as LinkageCache.pass, used by initTexts to let cipher exceptions
     * escape the static initializer.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The bootstrap handle is looked up once and kept in cell 1; every decode method links its
     * call site through it.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCache linked = LinkageCache.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(
                        1,
                        MethodHandles.lookup().findStatic(
                                ChatTemplate.class,
                                "",
                                bootstrapType()
                        ),
                        null
                );
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into a LinkageError and cached, so later calls
                // fail the same way without another lookup.
                linked = LinkageCache.keep(1, null, LinkageCache.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCache.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * Lookup, name and requested type, the three arguments that bootstrap takes and that
     * LinkageCache.site passes.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(
                Object.class,
                new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class}
        );
    }

    /**
     * int index and long seed returning String; every decode call site is linked to this type.
     */
    private static MethodType decodeType() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    /**
     * Links its call site into cell 0 on first use, then calls the target for each request.
     */
    private static String decodePrefix(int id, long seed) {
        LinkageCache linked = LinkageCache.cells.get(0);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(
                        0,
                        LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()),
                        null
                );
            } catch (LinkageError error) {
                linked = LinkageCache.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the call to match the target type exactly, (int, long)String, so
            // the int and long arguments and the String cast must stay as written.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Same pattern as decodePrefix, using cell 2; toString passes index 3.
     */
    private static String decodeSeparator(int id, long seed) {
        LinkageCache linked = LinkageCache.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(
                        2,
                        LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()),
                        null
                );
            } catch (LinkageError error) {
                linked = LinkageCache.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 3; toString passes index 4.
     */
    private static String decodeSuffix(int id, long seed) {
        LinkageCache linked = LinkageCache.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(
                        3,
                        LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()),
                        null
                );
            } catch (LinkageError error) {
                linked = LinkageCache.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 4; create passes index 0 to get the text being searched for.
     */
    private static String decodePlaceholder(int id, long seed) {
        LinkageCache linked = LinkageCache.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(
                        4,
                        LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()),
                        null
                );
            } catch (LinkageError error) {
                linked = LinkageCache.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 5; create passes index 1 to get the text inserted in its place.
     */
    private static String decodeReplacement(int id, long seed) {
        LinkageCache linked = LinkageCache.cells.get(5);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(
                        5,
                        LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()),
                        null
                );
            } catch (LinkageError error) {
                linked = LinkageCache.keep(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }
}
