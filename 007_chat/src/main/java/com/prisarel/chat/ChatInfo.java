/*
 * Holds a chat's name, version, extra entries and optional path, and renders them in toString with
 * separator text that is kept as Base64 ciphertext and decrypted on first use. Class
 * initialization fills encryptedStrings, so the ciphertext is in place before any decryption runs.
 * Each of the five part methods links, once, a call site through bootstrap to the static
 * decrypting method, which derives an 8-byte DES key from a long, decrypts one entry and caches
 * the plain text in strings. CallSiteLinkage keeps each link result or link error in a shared
 * six-slot atomic array so later calls reuse it.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatInfo {

    private final String name;
    private final String version;
    private final List<String> extras;
    private final @Nullable Path path;

    /**
     * Stores the given references as they are, with no null checks or copies, so later changes to
     * the caller's extras list show up in getExtras and toString.
     */
    public ChatInfo(String name, String version, List<String> extras, @Nullable Path path) {
        this.name = name;
        this.version = version;
        this.extras = extras;
        this.path = path;
    }

    @Override
    public String toString() {
        // Each part call returns one decrypted fragment placed between the getter values; a null
        // path is printed as "null" by string concatenation, and four of the five keys are XORed
        // with a mask before the call.
        return firstPart(removeIndex, removeKey ^ magicConstant) + this.getName() + secondPart(secondIndex, secondKey ^ secondKeyMask) + this.getVersion() + thirdPart(thirdIndex, thirdKey) + this.getExtras()
                + fourthPart(fourthIndex, fourthKey ^ fourthKeyMask) + this.getPath() + fifthPart(fifthIndex & indexMask, fifthKey);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public @Nullable Path getPath() {
        return path;
    }

    public List<String> getExtras() {
        return extras;
    }

    /**
     * Seed for the key built in initStrings, XORed there with the same constant that a() uses.
     */
    private static long seedKey = 364370911512333716L;
    // Index and key pairs of the encrypted parts used by toString()
    private static int removeIndex = Integer.reverse(0);
    private static long removeKey = Long.reverse(3004381281648734368L);
    private static long magicConstant = Long.reverse(-2882303761517117440L);
    private static int secondIndex = 1 >>> 160 | 1 << -160;
    private static long secondKey = Long.reverse(3004381281648734368L);
    private static long secondKeyMask = Long.reverse(-2882303761517117440L);
    private static int thirdIndex = 512 >>> 136 | 512 << ~136 + 1;
    private static long thirdKey = Long.reverse(-1030843984475230048L);
    private static int fourthIndex = (196608 >>> 16 | 196608 << -16) & ~0;
    private static long fourthKey = Long.reverse(3004381281648734368L);
    private static long fourthKeyMask = Long.reverse(-2882303761517117440L);
    private static int fifthIndex = (64 >>> 68 | 64 << ~68 + 1) & ~0;
    /**
     * ANDed with fifthIndex before the call in toString.
     */
    private static int indexMask = Integer.reverse(-1);
    private static long fifthKey = Long.reverse(-1030843984475230048L);
    /**
     * Sizes the plain-text cache, so it must be larger than every index passed to a().
     */
    private static int count = Integer.reverse(-1610612736);
    private static int encryptedCount = (1073741825 >>> 30 | 1073741825 << ~30 + 1) & ~0;
    /**
     * Cache of decrypted fragments; a null slot means that index has not been decrypted yet.
     */
    private static String[] strings = new String[count];
    /**
     * Holds the Base64 ciphertext read by a(); the case 0 branch writes slots 0 to 4, so it needs
     * at least five entries.
     */
    private static String[] encryptedStrings = new String[encryptedCount];

    static {
        initStrings();
    }

    private static void initStrings() {
        try {
            // Runs from the static initializer, so it completes before any fragment can be
            // decrypted.
            long saltedSeedKey = seedKey ^ 0xa9a533fb11377731L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory salt = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Splits the long into bytes with the most significant first: for 0x0102030405060708,
            // byte 0 is 0x01, and byte 3 is the value shifted left 24 and then right 56, giving
            // 0x04.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (saltedSeedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (saltedSeedKey << (8 * i) >>> 56);
            }
            // Uses an all-zero 8-byte IV, the same as a(), so the two setups match.
            cipher.init(Cipher.DECRYPT_MODE, salt.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With stringCount at 1 the loop runs once with i equal to 0, so only the case 0
            // branch stores its five strings.
            int stringCount = 1;
            for (int i = 0; i < stringCount; i++) {
                switch (i) {
                    case 4:
                        encryptedStrings[0] = (LabelStringDecryptor.A("", (byte) 63, 65));
                        break;
                    case 1:
                        encryptedStrings[0] = (CommandStringDecryptor.F("", (byte) 63, 70));
                        encryptedStrings[1] = (ErrorTextDecoder.B("", (byte) 63, 66));
                        encryptedStrings[2] = (HoverStringDecryptor.A("", (byte) 63, 65));
                        encryptedStrings[3] = (MessageDecryptor.A("", (byte) 63, 65));
                        encryptedStrings[4] = (HoverStringDecryptor.F("", (byte) 63, 70));
                        break;
                    case 0:
                        encryptedStrings[0] = (KeyDecoder.C("", (byte) 63, 67));
                        encryptedStrings[1] = (StringDecoderM.D("", (byte) 63, 68));
                        encryptedStrings[2] = (StringDecoder12.B("", (byte) 63, 66));
                        encryptedStrings[3] = (MessageDecryptor.E("", (byte) 63, 69));
                        encryptedStrings[4] = (StringDecoder29.D("", (byte) 63, 68));
                        break;
                    case 2:
                        encryptedStrings[0] = (StringDecoder26.D("", (byte) 63, 68));
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // Passes any failure out unchanged; an exception leaving the static initializer
            // reaches callers as ExceptionInInitializerError, while an Error propagates as it is.
            throw rethrow(throwable);
        }
    }

    // Looked up by its name from bootstrap(); decrypts and caches the string at the given index
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key used is the fixed constant XOR 0x1b XOR the caller's key, so a caller must pass
        // the value that, after both XORs, gives the right key.
        long magicNumber = 0x1b ^ key;
        long decryptionKey_ = 0xa9a533fb11377731L ^ magicNumber;
        // Only the first call for an index pays for cipher setup and decryption; later calls
        // return the cached string.
        if (strings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Turns a failed cipher or key factory lookup into an unchecked exception, so
                // callers see no checked lookup error.
                throw new RuntimeException(CipherErrorDecoder.F("", (byte) 52, 70));
            }
            byte[] decryptionKey = new byte[8];
            decryptionKey[0] = (byte) (decryptionKey_ >>> 56);
            for (int i_ = 1; i_ < 8; i_++) {
                decryptionKey[i_] = (byte) (decryptionKey_ << (8 * i_) >>> 56);
            }
            DESKeySpec desKeySpec = new DESKeySpec(decryptionKey);
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
            // The index must name a filled slot of encryptedStrings; the Base64 text is decoded
            // first and its bytes are then decrypted as a whole.
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index]));
            strings[index] = new String(decryptedBytes, StandardCharsets.UTF_8);
        }
        return strings[index];
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Finds the static decrypting method by name and descriptor and adapts it with asType
            // to the requested type, so the site's target type equals type, which
            // CallSiteLinkage.site checks.
            MutableCallSite site = new MutableCallSite(lookup.findStatic(ChatInfo.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.B("", (byte) 112, 66), ChatInfo.class.getClassLoader())).asType(type));
            return site;
        } catch (Exception e) {
            // Wraps the failure with a message built from the requested name and type, keeping the
            // original as the cause.
            throw new RuntimeException(BootstrapErrorDecoder.E("", (byte) 112, 69) + name + StringDecoder29.D("", (byte) 112, 68) + type.toString(), e);
        }
    }

    /**
     * The cast to T is erased and not checked at run time, so the original throwable, checked or
     * not, is thrown without being declared; the RuntimeException return type lets callers write
     * throw rethrow(...) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static String firstPart(int index, long key) {
        // Slot 0 holds this method's call site; slot 1 holds the bootstrap handle shared by all
        // five part methods.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                // Invokes bootstrap with a lookup, a name and the (int, long) String type, and
                // stores the resulting call site.
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(ChatInfo.bootstrapHandle(), MethodHandles.lookup(), "", ChatInfo.decryptType()), null);
            } catch (LinkageError error) {
                // A link failure is stored too, so each later call rethrows the same error instead
                // of trying again.
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call type to equal the target type exactly, which holds
            // because site() has checked it against decryptType().
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Resolves the bootstrap method once and shares the handle; a reflective failure is turned
     * into a LinkageError so that it can be stored in the slot.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatInfo.class, "", ChatInfo.bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Matches bootstrap's signature, (Lookup, String, MethodType) returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Matches the part methods and a(): (int, long) returning String.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Works like firstPart, using slot 2.
     */
    private static String secondPart(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(ChatInfo.bootstrapHandle(), MethodHandles.lookup(), "", ChatInfo.decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Works like firstPart, using slot 3.
     */
    private static String thirdPart(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(ChatInfo.bootstrapHandle(), MethodHandles.lookup(), "", ChatInfo.decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Works like firstPart, using slot 4.
     */
    private static String fourthPart(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(ChatInfo.bootstrapHandle(), MethodHandles.lookup(), "", ChatInfo.decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Works like firstPart, using slot 5.
     */
    private static String fifthPart(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(ChatInfo.bootstrapHandle(), MethodHandles.lookup(), "", ChatInfo.decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Result of one link attempt: either a value or a LinkageError, never changed after it is
     * built.
     */
    private static final class CallSiteLinkage {
        /**
         * Six slots: 0 and 2 to 5 for the part methods, 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(6);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // Only the first result stored for a slot is kept; a thread that loses the race gets
            // the winner's value, so all threads use one linkage.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // A stored error is rethrown on each call.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * The arguments are the lookup, the name and the MethodType, so arguments[2] is the type
         * that the returned site must match.
         */
        static Object site(MethodHandle handle, Object ... arguments) {
            try {
                Object result = handle.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Checking the target type here keeps invokeExact in the callers from failing
                // later with a less clear error.
                if (!((CallSite)result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                // Errors pass through unchanged; any other throwable from the bootstrap method is
                // wrapped as BootstrapMethodError.
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle handle, Object ... arguments) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)arguments[2]).invoke(handle.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            // A cause that is already a LinkageError is returned as it is.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError)exception.getCause();
            }
            // IncompatibleClassChangeError is the default; each of the three exception types that
            // follow maps to its matching LinkageError subclass, and at most one of them can
            // apply.
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            // The cause is the exception's own cause when it has one, otherwise the exception
            // itself.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Uses the same erased cast as rethrow, so a failure inside a linked target reaches the
         * caller unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
