/*
 * Holds one set of database connection settings (key, port, host, user, password and extra
 * properties), validated once in the private constructor and then read through Lombok getters.
 * Callers build instances either directly through create or through parse, which splits an address
 * into a key part and an optional port part before delegating to create. The validation and parse
 * error messages and the address separator come from decodeSite methods. These lazily link a
 * MutableCallSite through bootstrap to the private decoder method, which decrypts a Base64 entry
 * of encryptedTable and caches the text per index in decryptedCache. The static initializer fills
 * encryptedTable before any decode runs, and CallSiteLinkage.cells keeps each linked site or its
 * linkage failure so linking happens once per site.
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
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Getter;

public class DatabaseSettingsHolder {

    /**
     * Each index field selects a slot in encryptedTable and decryptedCache. Each A/B mask pair is
     * XORed at its call site to form the decoder's mask argument, and all these pairs hold the
     * same two values.
     */
    private static int emptyKeyIndex = 0;
    private static long emptyKeyMaskA = Long.reverse(7555769147905920925L);
    private static long emptyKeyMaskB = Long.reverse(3746994889972252672L);

    /**
     * Upper bound of the accepted port range; the constructor accepts 1 through 65535 inclusive,
     * so 0 and negative ports fail as well.
     */
    private static int maxPort = 65535;

    private static int portRangeIndex = 1;
    private static long portRangeMaskA = Long.reverse(7555769147905920925L);
    private static long portRangeMaskB = Long.reverse(3746994889972252672L);

    private static int emptyHostIndex = 2;
    private static long emptyHostMaskA = Long.reverse(7555769147905920925L);
    private static long emptyHostMaskB = Long.reverse(3746994889972252672L);

    private static int nullUserIndex = 3;
    private static long nullUserMaskA = Long.reverse(7555769147905920925L);
    private static long nullUserMaskB = Long.reverse(3746994889972252672L);

    private static int nullPasswordIndex = 4;
    /**
     * ANDing with -1 leaves nullPasswordIndex at 4, so this site reads slot 4 but, unlike the
     * others, passes a single mask instead of an XORed pair.
     */
    private static int nullPasswordIndexMask = -1;
    private static long nullPasswordMask = Long.reverse(6691078019450785693L);

    private static int splitIndex = 5;
    private static long splitMaskA = Long.reverse(7555769147905920925L);
    private static long splitMaskB = Long.reverse(3746994889972252672L);

    /**
     * parse reads a port only when the split yields more than minPartsCount parts, taking it from
     * portPartIndex; a bad port is reported by quoting the part at badPortPartIndex, the same
     * slot.
     */
    private static int minPartsCount = 1;
    private static int portPartIndex = 1;

    private static int badPortIndex = 6;
    private static long badPortMaskA = Long.reverse(7555769147905920925L);
    private static long badPortMaskB = Long.reverse(3746994889972252672L);
    private static int badPortPartIndex = 1;

    private static int keyPartIndex = 0;

    /**
     * Both arrays hold one slot per index constant, 0 through 6; a cache slot stays null until the
     * first successful decode of that index.
     */
    private static int cacheSize = 7;
    private static int tableSize = 7;

    private static long keySeed;

    /**
     * These arrays are declared before the static block, so they already exist when initTables
     * writes into encryptedTable.
     */
    private static String[] decryptedCache = new String[cacheSize];
    private static String[] encryptedTable = new String[tableSize];

    static {
        initTables();
    }

    /**
     * All six values are final, set only by the constructor after validation, and exposed through
     * Lombok-generated getters; properties is stored as passed and is never checked.
     */
    @Getter
    private final String key;
    @Getter
    private final int port;
    @Getter
    private final String host;
    @Getter
    private final String user;
    @Getter
    private final String password;
    @Getter
    private final Properties properties;

    private DatabaseSettingsHolder(
            String key, int port, String host, String user, String password, Properties properties) {

        // Checks run in a fixed order (key, port, host, user, then password), so the first failing
        // check decides the message. Empty user and password strings are accepted; only null fails
        // for them.
        if (key != null && !key.isEmpty()) {
            if (port > 0 && port <= maxPort) {
                if (host != null && !host.isEmpty()) {
                    if (user == null) {
                        throw new IllegalArgumentException(decodeSite2(nullUserIndex, nullUserMaskA ^ nullUserMaskB));
                    }
                    if (password == null) {
                        throw new IllegalArgumentException(decodeSite3(nullPasswordIndex & nullPasswordIndexMask, nullPasswordMask));
                    }

                    this.key = key;
                    this.port = port;
                    this.host = host;
                    this.user = user;
                    this.password = password;
                    this.properties = properties;
                } else {
                    throw new IllegalArgumentException(decodeSite4(emptyHostIndex, emptyHostMaskA ^ emptyHostMaskB));
                }
            } else {
                // The rejected port is appended to the message, so port 70000 yields the decoded
                // text followed by 70000.
                throw new IllegalArgumentException(decodeSite5(portRangeIndex, portRangeMaskA ^ portRangeMaskB) + port);
            }
        } else {
            throw new IllegalArgumentException(decodeSite6(emptyKeyIndex, emptyKeyMaskA ^ emptyKeyMaskB));
        }
    }

    /**
     * Runs once from the static block: it sets keySeed, derives key bytes from it and fills
     * encryptedTable. Any throwable, checked or not, escapes unchanged through rethrow and so
     * fails class initialization.
     */
    private static void initTables() {
        long maskedKey;
        Cipher cipher;
        SecretKeyFactory factory;
        byte[] keyData;
        keySeed = -5047528578309235946L;
        maskedKey = keySeed ^ 0xc8dbf6192451e6ddL;
        try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // DES key bytes taken from the masked seed, most significant byte first
            keyData = new byte[8];
            keyData[0] = (byte) (maskedKey >>> 56);
            int k = 1;
            while (k < 8) {
                // Shifting left by k*8 drops the k higher bytes, then >>> 56 keeps the next one;
                // for k = 1 that is bits 55 through 48.
                keyData[k] = (byte) (maskedKey << (k * 8) >>> 56);
                ++k;
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
            int switchModulo = 1;
            int i = 0;
            while (i < switchModulo) {
                switch(i) {
                    case 0: {
                        encryptedTable[0] = CipherStringDecoder.restore("", (byte) 86, 69);
                        encryptedTable[1] = StringDecryptorM.decode("", (byte) 86, 65);
                        encryptedTable[2] = CipherStringDecoder.restore("", (byte) 86, 69);
                        encryptedTable[3] = StringCipherC.reveal("", (byte) 86, 70);
                        encryptedTable[4] = FormatStringDecoderD.decrypt("", (byte) 86, 66);
                        encryptedTable[5] = CharScrambler.decrypt("", (byte) 86, 66);
                        encryptedTable[6] = FormatStringDecoderB.decode("", (byte) 86, 65);
                        break;
                    }
                    case 1: {
                        encryptedTable[0] = FormatStringDecoderC.unscramble("", (byte) 86, 68);
                        encryptedTable[1] = BirchStrings.restore("", (byte) 86, 69);
                        encryptedTable[2] = MethodDescriptorDecoder.unmask("", (byte) 86, 67);
                        encryptedTable[3] = BackupLabelStrings.unmask("", (byte) 86, 67);
                        encryptedTable[4] = BackupLabelStrings.unmask("", (byte) 86, 67);
                        encryptedTable[5] = StringDecoder20.unmask("", (byte) 86, 67);
                        encryptedTable[6] = FormatStringDecoderD.unscramble("", (byte) 86, 68);
                        break;
                    }
                    case 2: {
                        encryptedTable[0] = StringDecryptorM.decode("", (byte) 86, 65);
                        break;
                    }
                    case 4: {
                        encryptedTable[0] = FormatStringDecoderC.unscramble("", (byte) 86, 68);
                        break;
                    }
                    default:
                        break;
                }
                ++i;
            }
        } catch (Throwable throwable) {
            throw DatabaseSettingsHolder.rethrow(throwable);
        }
    }

    public static DatabaseSettingsHolder create(
            String key, int port, String host, String user, String password, Properties properties) {
        return new DatabaseSettingsHolder(key, port, host, user, password, properties);
    }

    /**
     * The parameter order differs from create: port comes last here and serves only as the default
     * when address carries none.
     */
    public static DatabaseSettingsHolder parse(
            String address, String host, String user, String password, Properties properties, int port) {
        // String.split treats the decoded separator as a regular expression and drops trailing
        // empty parts; a null address throws NullPointerException here.
        String[] splitStrings = address.split(decodeSite0(splitIndex, splitMaskA ^ splitMaskB));

        int portValue;
        try {
            // When address splits into two or more parts, part 1 must parse as an int and any
            // parts beyond it are ignored. Range checking of the result is left to the
            // constructor.
            portValue = splitStrings.length > minPartsCount ? Integer.parseInt(splitStrings[portPartIndex]) : port;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(decodeSite1(badPortIndex, badPortMaskA ^ badPortMaskB) + splitStrings[badPortPartIndex]);
        }
        // An address made only of separator matches splits into zero parts, so the whole address
        // becomes the key.
        String domain = splitStrings.length > 0 ? splitStrings[keyPartIndex] : address;
        return DatabaseSettingsHolder.create(domain, portValue, host, user, password, properties);
    }

    // Looked up by name from bootstrap
    private static String a(int index, long maskedKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's mask is XORed with 44 and with this constant, and the eight bytes of the
        // result, high byte first, form the decryption key for this index.
        long masterKey = 0xc8dbf6192451e6ddL;
        long suffix = 44L;
        long maskedKey2 = maskedKey ^ suffix ^ masterKey;
        // Decryption runs only while the slot is empty. A result is cached only after doFinal
        // succeeds, so a failed decrypt is attempted again on the next call.
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherStringDecoder.decrypt("", (byte) 32, 66));
            }
            byte[] keyData = new byte[8];
            keyData[0] = (byte) (maskedKey2 >>> 56);
            int k = 1;
            while (k < 8) {
                keyData[k] = (byte) (maskedKey2 << (k * 8) >>> 56);
                ++k;
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
            // The table entry is Base64-decoded, decrypted and read as UTF-8; key or padding
            // errors propagate as the declared checked exceptions.
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedTable[index])), StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    /**
     * Throws its argument unchanged while the compiler treats it as unchecked. The
     * RuntimeException return type lets callers write throw rethrow(t) so the statement visibly
     * ends control flow.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Builds a MutableCallSite around a static method of this class, found by a name and a
     * descriptor decoded here, and adapts it with asType to the requested type. Its parameters
     * follow the shape of bootstrapType.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(DatabaseSettingsHolder.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(FormatStringDecoderD.decode("", (byte) 31, 65),
                            DatabaseSettingsHolder.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // A lookup failure becomes a RuntimeException naming the requested site name and type;
            // CallSiteLinkage.site then wraps it in a BootstrapMethodError, which decodeSite
            // stores as a LinkageError.
            throw new RuntimeException(BootstrapMessageDecoder.reveal("", (byte) 31, 70) + name
                    + FormatStringDecoderB.reveal("", (byte) 31, 70) + type.toString(), e);
        }
    }

    /**
     * Uses cell 0; decodeSite1 to decodeSite6 use cells 2 to 7, and cell 1 holds the bootstrap
     * handle. The first call links the site and stores it, or stores the LinkageError so every
     * later call rethrows that same error.
     */
    private static String decodeSite0(int index, long mask) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type. site has already checked that
            // the target type equals decodeType, so the cast and argument types here must stay
            // exactly as written.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            // Any throwable from the target, checked or not, passes out unchanged.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Looks up, once, a static method of this class with the shape from bootstrapType and keeps it
     * in cell 1. A reflective failure is converted by failure into the matching LinkageError and
     * kept instead.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage cacheLink = CallSiteLinkage.cells.get(1);
        if (cacheLink == null) {
            try {
                cacheLink = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(DatabaseSettingsHolder.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cacheLink = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                cacheLink = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) cacheLink.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] arrayOfType = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, arrayOfType);
    }

    /**
     * The (int, long)String shape shared by every decodeSite method and the decoder they link to.
     */
    private static MethodType decodeType() {
        Class<?>[] arrayOfType = { int.class, long.class };
        return MethodType.methodType(String.class, arrayOfType);
    }

    /**
     * Same pattern as decodeSite0 on cell 2; supplies the bad-port message in parse.
     */
    private static String decodeSite1(int index, long mask) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern on cell 3; supplies the null-user message.
     */
    private static String decodeSite2(int index, long mask) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern on cell 4; supplies the null-password message.
     */
    private static String decodeSite3(int index, long mask) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern on cell 5; supplies the empty-host message.
     */
    private static String decodeSite4(int index, long mask) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern on cell 6; supplies the port-range message.
     */
    private static String decodeSite5(int index, long mask) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern on cell 7; supplies the empty-key message.
     */
    private static String decodeSite6(int index, long mask) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Immutable result of one linking attempt, holding either a value or a LinkageError. cells has
     * eight slots: one per decodeSite method plus one for the bootstrap handle.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first result into a cell. When two threads link at once,
            // both go on with the same stored outcome and the later value is dropped.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored failure is rethrown on every call rather than retried.
         */
        Object get() {
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        /**
         * arguments[2] is the requested MethodType. A bootstrap result that is not a CallSite, or
         * whose target type differs, fails here. Errors pass unchanged, and any other throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with Lookup first. It invokes that
         * bootstrap and passes the result through identity on the Class in arguments[2], which
         * casts it to that type.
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
         * Maps a reflective exception to the matching LinkageError. A LinkageError cause is
         * returned as is; otherwise IllegalAccess, NoSuchMethod and NoSuchField map to their
         * errors, and anything else maps to IncompatibleClassChangeError, keeping the message.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException)
                linkageError = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException)
                linkageError = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException)
                linkageError = new NoSuchFieldError(thrown.getMessage());
            // The recorded cause is the original cause when there is one, else the exception
            // itself.
            linkageError.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return linkageError;
        }

        /**
         * The same unchecked rethrow as the outer rethrow, used by the decodeSite methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
