/*
 * Holds a player's UUID and name and converts them to and from an org.json object, where every
 * JSON key string is produced at run time rather than written as a literal. Each key comes from a
 * private method that, on first use, links a call site through a bootstrap method handle and
 * caches the link in CallSiteLinker.cells. It then invokes that site's target with an (idx, key)
 * pair. The helper a decrypts entry idx of encodedStrings once and caches the result in
 * decodedStrings. The static initializer must fill encodedStrings before any key is requested.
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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PlayerIdentity {
    /**
     * The int masks are folded to constants at class load and select an idx; the long keys are
     * passed, some XORed in pairs, as the key argument. Example: maskA & maskB = reverse(0) &
     * reverse(-1) = 0 & -1 = 0, the idx that uuidWriteKey receives.
     */
    private static int maskA = Integer.reverse(0);
    private static int maskB = Integer.reverse(-1);
    private static long keyC;
    /**
     * Java masks int shift counts to five bits, so 245 acts as 21 and -245 as 11. 2^21 >>> 21 is 1
     * and 2^21 << 11 overflows to 0, so maskE = 1, the idx nameWriteKey receives.
     */
    private static int maskE = 2097152 >>> 245 | 2097152 << -245;
    private static long keyD = Long.reverse(8734968791036729361L);
    private static int maskG = (512 >>> 8 | 512 << -8) & ~0;
    private static int maskH = (-1 >>> 21 | -1 << ~21+1) & ~0;
    /**
     * Both 80 and -80 act as 16, so 3·2^16 >>> 16 gives 3 and the left shift overflows to 0; with
     * maskK = -1, uuidReadKey gets idx 3.
     */
    private static int maskJ = (196608 >>> 80 | 196608 << -80) & ~0;
    private static int maskK = Integer.reverse(-1);
    private static long keyF = Long.reverse(8734968791036729361L);
    private static long keyI = Long.reverse(8734968791036729361L);
    private static long keyL = Long.reverse(8734968791036729361L);
    /**
     * Integer.reverse moves bit 29 to bit 2, so maskM = 4, the idx for uuidFallbackKey.
     */
    private static int maskM = Integer.reverse(536870912);
    private static int maskP = (20971520 >>> 182 | 20971520 << -182) & ~0;
    private static int maskS = Integer.reverse(1610612736);
    private static long keyN = Long.reverse(-3803052571562731503L);
    private static long keyO = Long.reverse(-5620492334958379008L);
    private static long keyU = Long.reverse(-5620492334958379008L);
    private static long keyR = Long.reverse(-5620492334958379008L);
    private static long keyQ = Long.reverse(-3803052571562731503L);
    /**
     * 0xC0000001 >>> 30 is 3 and 0xC0000001 << 2 keeps only 4, so maskV = 7; with maskW = -1,
     * nameFallbackKey gets idx 7.
     */
    private static int maskV = (-1073741823 >>> 94 | -1073741823 << ~94+1) & ~0;
    private static long keyT = Long.reverse(-3803052571562731503L);
    private static long keyX = Long.reverse(8734968791036729361L);
    private static int maskW = -1 >>> 165 | -1 << ~165+1;
    /**
     * Set once by the constructor and never checked, so either field may be null.
     */
    final String name;
    final UUID uuid;

    public String getName() {
        return this.name;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    /**
     * No validation is done; a null argument makes toJson drop the matching key.
     */
    public PlayerIdentity(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public static PlayerIdentity create(JSONObject object) {
        // If the first key is present the UUID is read under the second key, otherwise under the
        // fallback key (idx 2, 3 and 4). A missing read key makes getString throw JSONException,
        // and a malformed value makes UUID.fromString throw IllegalArgumentException.
        UUID uuid = UUID.fromString(object.has(uuidLookupKey(maskG & maskH,keyI))
                ? object.getString(uuidReadKey(maskJ & maskK,keyL))
                : object.getString(uuidFallbackKey(maskM,keyN ^ keyO)));
        // Same pattern for the name with idx 5, 6 and 7; maskS is reverse of bits 29 and 30, which
        // lands on bits 2 and 1, giving 6.
        String name = object.has(nameLookupKey(maskP,keyQ ^ keyR))
                ? object.getString(nameReadKey(PlayerIdentity.maskS,keyT ^ keyU))
                : object.getString(nameFallbackKey(maskV & maskW,keyX));
        return new PlayerIdentity(uuid, name);
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        // org.json's put with a null value removes the key, so a null uuid yields an object
        // without that entry rather than a JSON null.
        object.put(uuidWriteKey(maskA & maskB,keyD), this.uuid != null ? this.uuid.toString() : null);
        object.put(nameWriteKey(maskE,keyF), this.name);
        return object;
    }

    // ---------- Runtime Helpers ----------
    // The name is fixed: the bootstrap method looks this method up as "a".
    private static String a(int idx, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with a fixed constant before use; the static initializer
        // unmasks keyC with the same constant.
        key ^= 77 ^ 0x4438e1d6f9bef1bdL;
        // The cache is indexed only by idx, so the key passed on the first call for a slot fixes
        // the cached text; later calls return it without using key. Check and store are not
        // synchronized, so concurrent first calls may both decrypt.
        if (decodedStrings[idx] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] { }, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] { }, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherErrorTextCodec.B(
                        "",
                        (byte) 118,
                        66
                ));
            }
            // Splits the long big-endian: byte i is (key << 8i) >>> 56. For i = 1, bits 55..48
            // move to the top and then down to the low byte, and the (byte) cast keeps those eight
            // bits.
            byte[] keyData = new byte[8];
            keyData[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyData[i] = (byte) (key << i * 8 >>> 56);
            }
            SecretKey secretKey = factory.generateSecret(new DESKeySpec(keyData));
            // Every entry is decrypted with the same all-zero eight-byte IV.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it and reads the result as UTF-8; padding
            // or block-size errors surface as the declared checked exceptions.
            decodedStrings[idx] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[idx])), StandardCharsets.UTF_8);
        }
        return decodedStrings[idx];
    }

    /**
     * The unchecked cast lets a checked Throwable leave a method that does not declare it. Callers
     * write throw rethrow(t) so the compiler sees that path end, though this method itself never
     * returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * An immutable cell that holds either a lazily linked value or the LinkageError from linking
     * it. The nine-slot array keeps the bootstrap handle in slot 1 and the call sites of the eight
     * key methods in slots 0 and 2 to 8.
     */
    private static final class CallSiteLinker {
        static final AtomicReferenceArray<CallSiteLinker> cells;
        final Object value;
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<>(9);
        }

        private CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty slot, and the method returns whatever the slot then
         * holds. When threads race, the first stored cell wins and every caller uses it; a failure
         * is cached just like a success.
         */
        static CallSiteLinker keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinker(value, error));
            return cells.get(index);
        }

        /**
         * Rethrows the same cached LinkageError on every call, so a failed link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object constant(MethodHandle bootstrap, Object... bootstrapArgs) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) bootstrapArgs[2])
                        .invoke(bootstrap.invokeWithArguments(bootstrapArgs));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and requires a CallSite whose target type
         * equals bootstrapArgs[2]. That match lets callers use invokeExact as (int, long) →
         * String. Errors pass through unchanged; any other Throwable becomes a
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... bootstrapArgs) {
            try {
                Object callSite = bootstrap.invokeWithArguments(bootstrapArgs);
                if (!(callSite instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) callSite).getTarget().type().equals(bootstrapArgs[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as is.
         * Otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException become
         * their Error counterparts, anything else becomes IncompatibleClassChangeError, and the
         * original cause is attached.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError convertedError = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                convertedError = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                convertedError = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                convertedError = new NoSuchFieldError(error.getMessage());
            }
            convertedError.initCause(error.getCause() == null ? error : error.getCause());
            return convertedError;
        }

        /**
         * Same unchecked rethrow as the outer one, needed because invokeExact is declared to throw
         * Throwable.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
    // ---------- String Decryptors ----------
    private static int decodedCount = Integer.reverse(268435456);
    private static String[] decodedStrings = new String[decodedCount];
    /**
     * Shift counts 191 and -191 act as 31 and 1, so 4 >>> 31 is 0 and 4 << 1 is 8, matching
     * decodedStrings.
     */
    private static int encodedCount = (4 >>> 191 | 4 << -191) & ~0;
    /**
     * Static initializers run in textual order, so both arrays exist before the static block below
     * fills encodedStrings.
     */
    private static String[] encodedStrings = new String[encodedCount];

    // Each call site is linked once through the bootstrap method and then returns the decrypted string.
    private static String uuidLookupKey(int idx, long key) {
        // Uses slot 0 of cells; create passes idx 2 here. A failed link stays cached and is
        // rethrown on later calls, and any Throwable from the target is rethrown unchecked.
        CallSiteLinker linking = CallSiteLinker.cells.get(0);
        if (linking == null) {
            try {
                linking = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", intLongToStringType()), null);
            } catch (LinkageError e) {
                linking = CallSiteLinker.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) linking.get()).getTarget().invokeExact(idx, key);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }
    /**
     * Slot 2; create reads the UUID under this key, with idx 3.
     */
    private static String uuidReadKey(int idx, long key) {
        CallSiteLinker linking = CallSiteLinker.cells.get(2);
        if (linking == null) {
            try {
                linking = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", intLongToStringType()), null);
            } catch (LinkageError e) {
                linking = CallSiteLinker.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linking.get()).getTarget().invokeExact(idx, key);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }
    /**
     * Slot 3; idx 4, read only when the lookup key is absent.
     */
    private static String uuidFallbackKey(int idx, long key) {
        CallSiteLinker linking = CallSiteLinker.cells.get(3);
        if (linking == null) {
            try {
                linking = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", intLongToStringType()), null);
            } catch (LinkageError e) {
                linking = CallSiteLinker.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linking.get()).getTarget().invokeExact(idx, key);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }
    /**
     * Slot 4; idx 5, tested with has before the name is read.
     */
    private static String nameLookupKey(int idx, long key) {
        CallSiteLinker linking = CallSiteLinker.cells.get(4);
        if (linking == null) {
            try {
                linking = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", intLongToStringType()), null);
            } catch (LinkageError e) {
                linking = CallSiteLinker.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) linking.get()).getTarget().invokeExact(idx, key);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }
    /**
     * Slot 5; idx 6, read when the name lookup key is present.
     */
    private static String nameReadKey(int idx, long key) {
        CallSiteLinker linking = CallSiteLinker.cells.get(5);
        if (linking == null) {
            try {
                linking = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", intLongToStringType()), null);
            } catch (LinkageError e) {
                linking = CallSiteLinker.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) linking.get()).getTarget().invokeExact(idx, key);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }
    /**
     * Slot 6; idx 7, the name key used otherwise.
     */
    private static String nameFallbackKey(int idx, long key) {
        CallSiteLinker linking = CallSiteLinker.cells.get(6);
        if (linking == null) {
            try {
                linking = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", intLongToStringType()), null);
            } catch (LinkageError e) {
                linking = CallSiteLinker.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) linking.get()).getTarget().invokeExact(idx, key);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }
    /**
     * Slot 7; toJson passes idx 0.
     */
    private static String uuidWriteKey(int idx, long key) {
        CallSiteLinker linking = CallSiteLinker.cells.get(7);
        if (linking == null) {
            try {
                linking = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", intLongToStringType()), null);
            } catch (LinkageError e) {
                linking = CallSiteLinker.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) linking.get()).getTarget().invokeExact(idx, key);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }
    /**
     * Slot 8; toJson passes idx 1.
     */
    private static String nameWriteKey(int idx, long key) {
        CallSiteLinker linking = CallSiteLinker.cells.get(8);
        if (linking == null) {
            try {
                linking = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", intLongToStringType()), null);
            } catch (LinkageError e) {
                linking = CallSiteLinker.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) linking.get()).getTarget().invokeExact(idx, key);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }
    /**
     * Caches in slot 1 a handle to a static method of this class with the (Lookup, String,
     * MethodType) → Object shape that bootstrapType builds. Reflective failures pass through
     * CallSiteLinker.failure, so get() rethrows them as LinkageErrors.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linking = CallSiteLinker.cells.get(1);
        if (linking == null) {
            try {
                linking = CallSiteLinker.keep(
                        1,
                        MethodHandles.lookup().findStatic(PlayerIdentity.class, "", bootstrapType()),
                        null
                );
            } catch (ReflectiveOperationException e) {
                linking = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
            } catch (LinkageError e) {
                linking = CallSiteLinker.keep(1, null, e);
            }
        }
        return (MethodHandle) linking.get();
    }
    private static MethodType bootstrapType() {
        Class<?>[] params = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, params);
    }
    private static MethodType intLongToStringType() {
        Class<?>[] params = { int.class, long.class };
        return MethodType.methodType(String.class, params);
    }
    static {
        try {
            // keyC is assigned here and unmasked with the same constant that a applies, then split
            // into eight key bytes the same way.
            keyC = -8640019993755706157L;
            long key = keyC ^ 0x4438e1d6f9bef1bdL;
            Cipher cipher = Cipher.getInstance(new String(new byte[] { }, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[] { }, StandardCharsets.UTF_8));
            byte[] innerBytes = new byte[8];
            innerBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                innerBytes[i] = (byte) (key << (i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(innerBytes)), new IvParameterSpec(new byte[8]));
            // length is 1, so only part 0 runs, and its inner loop stores one entry in each of
            // slots 0 to 7, the indices the masks select.
            for (int part = 0, length = 1; part < length; part++) {
                switch (part) {
                    case 0: {
                        for (int i = 0, max = 8; i < max; i++) {
                            switch (i) {
                                case 0:
                                    encodedStrings[i] = StringDecoder5.E("", (byte) 60, 69);
                                    break;
                                case 1:
                                    encodedStrings[i] = BroadcastLiterals.A("", (byte) 60, 65);
                                    break;
                                case 2:
                                    encodedStrings[i] = StringDecryptorE.F("", (byte) 60, 70);
                                    break;
                                case 3:
                                    encodedStrings[i] = StringDecoderF.E("", (byte) 60, 69);
                                    break;
                                case 4:
                                    encodedStrings[i] = StringDecoder12Helper6.A("", (byte) 60, 65);
                                    break;
                                case 5:
                                    encodedStrings[i] = ByteStringCodecSix.C("", (byte) 60, 67);
                                    break;
                                case 6:
                                    encodedStrings[i] = StringDecoderG.B("", (byte) 60, 66);
                                    break;
                                case 7:
                                    encodedStrings[i] = ByteStringCodecNine.B("", (byte) 60, 66);
                                    break;
                            }
                        }
                    }
                    break;
                    case 1: {
                        for (int i = 0, max = 8; i < max; i++) {
                            switch (i) {
                                case 0:
                                    encodedStrings[i] = StringDecoder19Helper6.C("", (byte) 60, 67);
                                    break;
                                case 1:
                                    encodedStrings[i] = StringDecoderI.B("", (byte) 60, 66);
                                    break;
                                case 2:
                                    encodedStrings[i] = StringDecoder12Helper6.F("", (byte) 60, 70);
                                    break;
                                case 3:
                                    encodedStrings[i] = ByteStringCodecSix.F("", (byte) 60, 70);
                                    break;
                                case 4:
                                    encodedStrings[i] = StringDecoder19Helper6.C("", (byte) 60, 67);
                                    break;
                                case 5:
                                    encodedStrings[i] = StringDecoderB.E("", (byte) 60, 69);
                                    break;
                                case 6:
                                    encodedStrings[i] = StringDecoder12Helper6.A("", (byte) 60, 65);
                                    break;
                                case 7:
                                    encodedStrings[i] = BroadcastLiterals.E("", (byte) 60, 69);
                                    break;
                            }
                        }
                    }
                    break;
                    case 2: {
                        for (int i = 0, max = 1; i < max; i++) {
                            switch (i) {
                                case 0:
                                    encodedStrings[i] = ByteStringCodecTwelve.D("", (byte) 60, 68);
                            }
                        }
                    }
                    break;
                    case 4: {
                        for (int i = 0, max = 1; i < max; i++) {
                            switch (i) {
                                case 0:
                                    encodedStrings[i] = StringDecryptorE.A("", (byte) 60, 65);
                            }
                        }
                    }
                    break;
                }
            }
        } catch (Throwable t) {
            // The JVM reports this failure as ExceptionInInitializerError, or as the Error itself.
            // Later uses of the class then fail with NoClassDefFoundError.
            throw rethrow(t);
        }
    }
    /**
     * Wraps a static method of this class in a MutableCallSite and adapts it with asType to
     * callerType, so site() finds the type it checks. The method name comes from a byte array and
     * the descriptor from LiteralCodec. A lookup or descriptor failure becomes a RuntimeException
     * whose message includes the requested name and type.
     */
    private static Object createCallSite(MethodHandles.Lookup lookup, String name, MethodType callerType) {
        try {
            return new MutableCallSite(
                    lookup.findStatic(
                            PlayerIdentity.class,
                            new String(new byte[] { 97 }, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(LiteralCodec.D("", (byte) 75, 68), PlayerIdentity.class.getClassLoader())
                    ).asType(callerType)
            );
        } catch (Exception e) {
            throw new RuntimeException(BroadcastLiterals.F("", (byte) 75, 70) + name + StringDecoderA2.B("", (byte) 75, 66) + callerType.toString(), e);
        }
    }
}
