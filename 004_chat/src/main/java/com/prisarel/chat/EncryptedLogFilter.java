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
import java.util.logging.Filter;
import java.util.logging.LogRecord;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class EncryptedLogFilter implements Filter {

    /**
     * Per-index input texts, Base64 text that a() decodes and decrypts; decode() fills slots 0 and
     * 1 during static initialisation.
     */
    private static String[] encryptedTexts;
    /**
     * Per-index cache of decrypted texts; an entry stays null until a() first decrypts that index
     * and is then reused.
     */
    private static String[] decodedStrings;

    /**
     * Assigned in decode() and XORed with DES_KEY_SEED there to form the 64-bit value whose bytes
     * become the DES key.
     */
    private static long desKeySeed;
    private final Filter delegate;
    /**
     * Set when a CacheLogger filter throws and failureMarker is nonzero; from then on isLoggable
     * skips the CacheLogger filters and uses only the delegate branch.
     */
    private boolean filterFailed;

    private static int delegateRejectFlag;
    /**
     * Like the other flag fields, only its lowest bit is read: isLoggable returns (flag & 1) != 0
     * for its branch.
     */
    private static int defaultAcceptFlag = 2048 >>> 107 | 2048 << ~107 + 1;
    private static int filterAcceptFlag;
    private static int filterRejectFlag;
    private static int messageSiteIndex;
    private static long messageKey;
    private static long messageMask;
    private static int messageReplacedResult;
    private static int errorSiteIndex;
    private static long cipherKey;
    private static long cipherMask;
    private static int errorArgsSize;
    private static int failureMarker;
    private static int filterFailedResult;
    private static int decodedStringsSize;
    private static int textTableSize;
    private static int emptyParametersSize;
    private static final Object[] PARAM_0;

    static {
        // Sizes and flags are assigned before the arrays are allocated, and the arrays before
        // decode() runs, because decode() writes into encryptedTexts.
        delegateRejectFlag = Integer.reverse(0);
        filterAcceptFlag = (32 >>> 165 | 32 << -165) & ~0;
        filterRejectFlag = 0 >>> 24 | 0 << ~24 + 1;
        messageSiteIndex = Integer.reverse(0);
        messageKey = Long.reverse(-2723029208593795011L);
        messageMask = Long.reverse(2594073385365405696L);
        messageReplacedResult = (0 >>> 140 | 0 << ~140 + 1) & ~0;
        errorSiteIndex = Integer.reverse(Integer.MIN_VALUE);
        cipherKey = Long.reverse(-2723029208593795011L);
        cipherMask = Long.reverse(2594073385365405696L);
        errorArgsSize = 0 >>> 11 | 0 << -11;
        failureMarker = Integer.reverse(Integer.MIN_VALUE);
        filterFailedResult = 0 >>> 39 | 0 << -39;
        decodedStringsSize = Integer.reverse(1073741824);
        textTableSize = 67108864 >>> 217 | 67108864 << -217;
        emptyParametersSize = Integer.reverse(0);
        // decode() stores into slots 0 and 1, so textTableSize must be at least two;
        // decodedStrings must have a slot for every index passed to a().
        decodedStrings = new String[decodedStringsSize];
        encryptedTexts = new String[textTableSize];
        decode();
        // Shared parameter array of length emptyParametersSize, passed to filters in place of a
        // null parameter array.
        PARAM_0 = new Object[emptyParametersSize];
    }

    @Override
    public boolean isLoggable(LogRecord record) {
        // Records that are null, have no message, or arrive after a filter failure skip the
        // CacheLogger filters and go straight to the delegate branch at the end.
        if (record != null && record.getMessage() != null && !filterFailed) {
            Object[] args = record.getParameters();
            // noneMatch stops at the first filter that returns true, so later filters are not
            // called once one matches.
            if (CacheLogger.getFilters().stream().noneMatch(filter -> {
                try {
                    return filter.filter(record.getLoggerName(), record.getMessage(), args == null ? PARAM_0 : args);
                } catch (Throwable t) {
                    // A filter that throws is reported through CacheLogger.logError with a
                    // decrypted text and an empty argument array of errorArgsSize length, and
                    // counts as matching only if filterFailedResult is nonzero.
                    CacheLogger.logError(decryptText(errorSiteIndex, cipherKey ^ cipherMask), t, new Object[errorArgsSize]);
                    filterFailed = failureMarker != 0;
                    return filterFailedResult != 0;
                }
            })) {
                // No filter matched: a present delegate that rejects the record yields the low bit
                // of filterRejectFlag; otherwise the low bit of filterAcceptFlag.
                return delegate != null && !delegate.isLoggable(record) ? (filterRejectFlag & 1) != 0 : (filterAcceptFlag & 1) != 0;
            }
            // A filter matched: the message is overwritten with the decrypted text at
            // messageSiteIndex, and the result comes from messageReplacedResult.
            record.setMessage(invokeMessage(messageSiteIndex, messageKey ^ messageMask));
            return messageReplacedResult != 0;
        }
        // A null delegate counts as accepting, so only a rejecting delegate selects
        // delegateRejectFlag.
        return delegate != null && !delegate.isLoggable(record) ? (delegateRejectFlag & 1) != 0 : (defaultAcceptFlag & 1) != 0;
    }


    /**
     * Sets up a DES decrypting cipher and fills encryptedTexts; any failure is rethrown unchanged,
     * so it surfaces as an error in class initialisation.
     */
    private static void decode() {
        try {
            desKeySeed = -4891187143145444261L;
            long key = desKeySeed ^ DES_KEY_SEED;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Splits the 64-bit key into eight bytes, most significant first: byte i is bits (63 -
            // 8i) down to (56 - 8i), taken by shifting left 8i and then right 56.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 0x38);
            for (int i = 0x01; i < 0x08; i++) {
                keyBytes[i] = (byte) (key << (i * 0x08) >>> 0x38);
            }
            // The IV is eight zero bytes, the same IV that a() uses.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // dim is 1 << 0, which is 1, so the loop runs only with ir = 0 and only case 0 stores
            // texts; the other cases are never reached.
            int dim = 0x01 << 0;
            for (int ir = 0x0; ir < dim; ir++) {
                switch (ir) {
                    case 0:
                        encryptedTexts[0] = StringDecoder4.decode("", (byte) 83, 70);
                        encryptedTexts[1] = StringDecoderM.decode("", (byte) 83, 69);
                        break;

                    case 1:
                        encryptedTexts[0] = StringDecoder15.decode("", (byte) 83, 66);
                        encryptedTexts[1] = ErrorTextDecoder.decode("", (byte) 83, 70);
                        break;

                    case 2:
                        encryptedTexts[0] = StringDecoder12.decode("", (byte) 83, 66);
                        break;

                    case 4:
                        encryptedTexts[0] = SpareTextDecoder.decode("", (byte) 83, 66);
                        break;

                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            // rethrow never returns normally; writing throw lets the compiler treat this path as
            // ending the method.
            throw rethrow(t);
        }
    }

    // Decrypts and caches the text at the given index; reached through the bootstrapped call sites.
    private static String a(int id, long keyu) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher;
        SecretKeyFactory keyFactory;
        // The key is the caller's keyu XORed with both constants; callers pass messageKey ^
        // messageMask or cipherKey ^ cipherMask.
        long key = keyu ^ CIPHER_KEYU ^ DES_KEY_SEED;
        // Only the first request for an index builds a cipher and decrypts; later calls return the
        // cached string.
        if (decodedStrings[id] == null) {
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ByteStringDecoder.decode("", (byte) 76, 69));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 0x38);
            for (int i = 0x01; i < 0x08; i++) {
                keyBytes[i] = (byte) (key << (i * 0x08) >>> 0x38);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored text, decrypts it with DES, and reads the plaintext bytes
            // as UTF-8.
            decodedStrings[id] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedTexts[id])), StandardCharsets.UTF_8);
        }
        return decodedStrings[id];
    }

    private static final int CIPHER_KEYU = 0x24;
    private static final long DES_KEY_SEED = 0xb9d87faf83588654L;

    /**
     * Throws any Throwable, checked or not, without wrapping, because the unchecked cast to T is
     * erased at runtime.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Bootstrap method: looks up a static method of this class by a name built from bytes and a
     * descriptor from DescriptorDecoder, adapts it to the requested methodType, and wraps it in a
     * MutableCallSite.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType methodType) {
        try {
            return new MutableCallSite(
                    lookup.findStatic(
                                    EncryptedLogFilter.class,
                                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                                    MethodType.fromMethodDescriptorString(
                                            DescriptorDecoder.decode("", (byte) 9, 65),
                                            EncryptedLogFilter.class.getClassLoader()))
                            .asType(methodType));
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes a RuntimeException whose message includes
            // the method name and type.
            throw new RuntimeException(StringDecoder16.decode("", (byte) 9, 70) + methodName + LinkErrorDecoder.decode("", (byte) 9, 69) + methodType.toString(), e);
        }
    }

    /**
     * Links call-site slot 0 on first use, or records the link error there, then calls its target
     * with (id, keyu); the target's type must be exactly (int, long)String for invokeExact.
     */
    private static String decryptText(int id, long keyu) {
        CallSiteLinkage linked = CallSiteLinkage.linkages.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // get() rethrows a stored LinkageError, so a failed link fails again on every later
            // call.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, keyu);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Resolves the bootstrap method handle once into slot 1; reflective failures are converted to
     * LinkageError by failure() and cached like link errors.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.linkages.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(EncryptedLogFilter.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException e) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the bootstrap signature (Lookup, String, MethodType)Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The (int, long)String type that both call sites are linked to and checked against.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking as decryptText but kept in slot 2, so the message text and the error text use
     * separate call sites.
     */
    private static String invokeMessage(int id, long keyu) {
        CallSiteLinkage linked = CallSiteLinkage.linkages.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, keyu);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }


    /**
     * Holds either a linked value or the LinkageError raised while linking, one per slot.
     */
    private static final class CallSiteLinkage {
        /**
         * Three slots: 0 for decryptText's call site, 1 for the bootstrap handle, 2 for
         * invokeMessage's call site.
         */
        static final AtomicReferenceArray<CallSiteLinkage> linkages = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first entry stored in a slot; a thread that loses the race
         * gets the winner's entry back, so every caller of a slot sees one outcome.
         */
        static CallSiteLinkage keep(int id, Object value, LinkageError error) {
            linkages.compareAndSet(id, null, new CallSiteLinkage(value, error));
            return linkages.get(id);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and requires a CallSite whose target
         * type equals args[2], the requested type; Errors pass through and anything else becomes
         * BootstrapMethodError.
         */
        static Object site(MethodHandle mh, Object... args) {
            try {
                Object result = mh.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Checks that the handle takes a Lookup first and at least two parameters, then returns
         * the bootstrap result passed through an identity handle for the class in args[2].
         */
        static Object constant(MethodHandle mh, Object... args) {
            try {
                if (mh.type().parameterCount() < 2
                        || mh.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>)args[2]).invoke(mh.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise the exception type picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, defaulting to
         * IncompatibleClassChangeError.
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
            // The new error's cause is the original cause when one exists, otherwise the exception
            // itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, so throw CallSiteLinkage.pass(t) rethrows
         * exceptions from invokeExact unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }

    }

}
