/*
 * A Log4j filter, added to the root logger by install, that suppresses log messages which any of
 * ChatLogger's filters match. Each filter overload reduces its input to a logger name, formatted
 * text and parameters, then hands them to evaluate, which answers DENY on a match and NEUTRAL
 * otherwise. If a filter throws, the error is logged with a message text taken from a static
 * encrypted table and this instance stops filtering. That text is decrypted on demand by method a,
 * reached through a method handle that is linked lazily and cached in CallSiteLinkage cells. The
 * static initializer sets the counters, allocates the tables and then fills the encrypted one.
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
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.filter.AbstractFilter;
import org.apache.logging.log4j.message.Message;

public final class LogMessageFilter2 extends AbstractFilter {

    private static long seed;
    /**
     * encryptedStrings holds Base64 ciphertext filled by initStrings. decryptedStrings caches the
     * plain text for each index and is filled lazily by a.
     */
    private static String[] encryptedStrings;
    private static String[] decryptedStrings;
    private static final Object[] emptyArgs;
    private static int flagEnabled;
    private static int stringCount;
    private static int encryptedCount;
    private static int argCount;
    private static long keyHigh;
    private static long keyLow;
    private static int denyValue;
    /**
     * Once true, evaluate returns NEUTRAL for every later message on this instance without calling
     * any filter.
     */
    private boolean failed;
    private static int stringIndex = Integer.reverse(0);

    /**
     * A null message or a failed instance gives NEUTRAL at once. Otherwise anyMatch stops at the
     * first filter that returns true and the event is denied. Null params become emptyArgs, so
     * filters never receive null.
     */
    private Filter.Result evaluate(String loggerName, String message, Object[] params) {
        return message != null && !this.failed && ((ChatLogger.getFilters().stream()).anyMatch((filter) -> {
            try {
                return filter.filter(loggerName, message, params == null ? emptyArgs : params);
            } catch (Throwable e) {
                // The message text is entry stringIndex, which is 0, of the encrypted table,
                // decrypted with keyHigh ^ keyLow as key material.
                ChatLogger.error(invokeDecrypt(stringIndex, keyHigh ^ keyLow), e);
                // Stop filtering after the first failure
                this.failed = LogMessageFilter2.flagEnabled != 0;
                // With denyValue 0 an exception counts as no match, so the remaining filters still
                // run for this event.
                return denyValue != 0;
            }
        })) ? Filter.Result.DENY : Filter.Result.NEUTRAL;
    }

    private Filter.Result evaluateMessage(String loggerName, Message message, Object[] params) {
        // The filters get the already formatted text along with the original parameters.
        return message != null ? this.evaluate(loggerName, message.getFormattedMessage(), params) : Filter.Result.NEUTRAL;
    }

    public static void install() {
        ((Logger)LogManager.getRootLogger()).addFilter(new LogMessageFilter2());
    }

    public Filter.Result filter(Logger logger, Level level, Marker marker, Object msg, Throwable t) {
        // Object messages go through toString and carry no parameters.
        return msg == null ? Filter.Result.NEUTRAL : this.evaluate(logger.getName(), msg.toString(), emptyArgs);
    }

    public Filter.Result filter(Logger logger, Level level, Marker marker, String msg, Object... params) {
        return this.evaluate(logger.getName(), msg, params);
    }

    // Decrypts and caches a string; resolved by name through the bootstrap method below.
    private static String a(int i, long keyPart)
        throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException
    {
        // The caller's key part is mixed with constants, and the eight bytes of the result, most
        // significant first, form the DES key.
        long key = keyPart ^ 2L ^ 0x3f348cb43da89405L;
        // Decryption happens only the first time an index is asked for; later calls return the
        // cached text.
        if (decryptedStrings[i] == null) {
            String cipherAlg;
            String keyAlg;
            Cipher cipher;
            SecretKeyFactory skf;
            try {
                cipherAlg = new String(new byte[0], StandardCharsets.UTF_8);
                keyAlg = new String(new byte[0], StandardCharsets.UTF_8);
                cipher = Cipher.getInstance(cipherAlg);
                skf = SecretKeyFactory.getInstance(keyAlg);
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderC2.decodeMessage("", (byte) 99, 67));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (key >>> 56));
            // Each byte is moved to the top by shifting left idx * 8 bits and then brought down by
            // 56. For example, key 0x0102030405060708 gives the bytes 01 02 03 04 05 06 07 08.
            for (int idx = 1; idx < 8; idx++) {
                keyBytes[idx] = (byte) ((int) (key << idx * 8 >>> 56));
            }
            KeySpec des = new DESKeySpec(keyBytes);
            SecretKey key1 = skf.generateSecret(des);
            AlgorithmParameterSpec iv = new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE, used with an eight-byte IV.
            cipher.init(2, key1, iv);
            // The stored text is Base64, decoded before decryption, and the plain bytes are read
            // as UTF-8.
            decryptedStrings[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[i])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[i];
    }

    static {
    // Integer.reverse(Integer.MIN_VALUE) is 1 and Integer.reverse(0) is 0. This gives flagEnabled
    // 1, encryptedCount 1, denyValue 0 and argCount 0, so a failing filter marks the instance
    // failed.
    keyHigh = Long.reverse(5196734497274359209L);
    keyLow = Long.reverse(4611686018427387904L);
    flagEnabled = Integer.reverse(Integer.MIN_VALUE);
    denyValue = Integer.reverse(0);
    // This is a rotation written with shifts. Java masks int shift counts to five bits, so 186
    // shifts by 26 and -186 by 6. 2^26 >>> 26 is 1 and 2^26 << 6 overflows to 0, so stringCount is
    // 1.
    stringCount = (67108864 >>> 186 | 67108864 << ~186 + 1) & ~0;
    encryptedCount = Integer.reverse(Integer.MIN_VALUE);
    argCount = Integer.reverse(0);
    // Both tables must exist before initStrings writes into encryptedStrings.
    decryptedStrings = new String[stringCount];
    encryptedStrings = new String[encryptedCount];
        initStrings();

    // emptyArgs has length 0 and is shared by every call that has no parameters.
    emptyArgs = new Object[argCount];
    }

    private static void initStrings() {
        try {
            seed = -7658810525421045742L;
            long key = seed ^ 0x3f348cb43da89405L;
            String cipherAlg = new String(new byte[0], StandardCharsets.UTF_8);
            String keyAlg = new String(new byte[0], StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance(cipherAlg);
            SecretKeyFactory skf = SecretKeyFactory.getInstance(keyAlg);
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (key >>> 56));
            for (int idx = 1; idx < 8; idx++) {
                keyBytes[idx] = (byte) ((int) (key << idx * 8 >>> 56));
            }
            KeySpec des = new DESKeySpec(keyBytes);
            SecretKey key1 = skf.generateSecret(des);
            AlgorithmParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(2, key1, iv);
            int nbStrings = 1;
            // With nbStrings 1 the loop runs once, taking case 0, so only encryptedStrings[0] is
            // filled.
            for (int i = 0; i < nbStrings; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = StringDecoderC2.decode("", (byte) 115, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = FormatStringDecryptor.decodeFormat("", (byte) 115, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = ConfigStrings.decode("", (byte) 115, 65);
                        break;
                    case 4:
                        encryptedStrings[0] = FormatStringDecryptor.decode("", (byte) 115, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            // Any failure is rethrown unchanged but undeclared, so it leaves the static
            // initializer and the class fails to initialize.
            throw rethrow(e);
        }
    }

    public Filter.Result filter(LogEvent event) {
        if (event == null) return Filter.Result.NEUTRAL;
        Message message;
        // An event without a message passes as NEUTRAL. The parameters come from the message
        // itself.
        return (message = event.getMessage()) == null ? Filter.Result.NEUTRAL :
            this.evaluateMessage(event.getLoggerName(), message, message.getParameters());
    }

    public Filter.Result filter(Logger paramLogger, Level paramLevel, Marker paramMarker, Message paramMessage, Throwable paramThrowable)
    {
        return this.evaluateMessage(paramLogger.getName(), paramMessage, emptyArgs);
    }

    /**
     * Finds a static method of this class whose name and type are built from encoded data, adapts
     * it to the requested call type and wraps it in a MutableCallSite. A lookup failure becomes a
     * RuntimeException that names the requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            MethodType targetType = MethodType.fromMethodDescriptorString(StringDecoderE.decodeFormat("", (byte)108, 70), LogMessageFilter2.class.getClassLoader());
            MethodHandle target = lookup.findStatic(LogMessageFilter2.class, new String(new byte[]{(byte)97}, StandardCharsets.UTF_8), targetType).asType(type);
            return new MutableCallSite(target);
        } catch (Exception e) {
            throw new RuntimeException(ErrorMessages.decode("", (byte)108, 65) + name + ChatStringDecoder21.decode("", (byte)108, 65) + type.toString(), e);
        }
    }

    // Throws the given throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The generic cast lets a checked throwable escape without a throws clause. The
        // RuntimeException return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }

    /**
     * Cell 0 is linked lazily to a call site that the bootstrap method makes for type (int, long)
     * -> String, and the site's target is then invoked. A linkage failure is cached in the cell
     * and rethrown on every later call.
     */
    private static String invokeDecrypt(int index, long keyPart) {
        CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (java.lang.LinkageError)null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, (Object)null, error);
            }
        }

        MethodHandle target;
        try {
            target = ((CallSite)linkage.get()).getTarget();
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }

        try {
            // invokeExact needs the exact type (int, long)String, which site already checked
            // against decryptType.
            String result = (String)target.invokeExact(index, keyPart);
            return result;
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the handle to the bootstrap method, or the error from finding it.
        // Reflective failures are first turned into the matching LinkageError.
        CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(LogMessageFilter2.class, "", bootstrapType()), (java.lang.LinkageError)null);
            } catch (ReflectiveOperationException reflective) {
                linkage = CallSiteLinkage.keep(1, (Object)null, CallSiteLinkage.failure(reflective));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, (Object)null, error);
            }
        }

        return (MethodHandle)linkage.get();
    }

    private static MethodType bootstrapType() {

        return MethodType.methodType(Object.class, (Class[])(new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class}));
    }

    private static MethodType decryptType() {

        return MethodType.methodType(String.class, (Class[])(new Class[]{Integer.TYPE, Long.TYPE}));
    }

    private static final class CallSiteLinkage {

        /**
         * Cell 0 holds the decrypt call site and cell 1 the bootstrap handle.
         */
        static final AtomicReferenceArray cells = new AtomicReferenceArray(2);
        final Object value;
        final java.lang.LinkageError error;

        static Object constant(MethodHandle bootstrap, Object... arguments) {

            try {
                // The bootstrap must take at least two parameters with a Lookup first. Its result
                // passes through an identity handle for the class in arguments[2], which casts it
                // to that class. Errors pass through, and other throwables are wrapped in
                // BootstrapMethodError.
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static CallSiteLinkage keep(int cell, Object value, java.lang.LinkageError error) {

            // Only the first value stored in a cell stays, so racing threads all get back that
            // same entry.
            cells.compareAndSet(cell, (Object)null, new CallSiteLinkage(value, error));
            return (CallSiteLinkage)cells.get(cell);
        }

        static <T extends Throwable>RuntimeException pass(Throwable throwable) throws T
        {
            throw (T) throwable;
        }

        static java.lang.LinkageError failure(ReflectiveOperationException failure) {
            // A LinkageError cause is returned as it is. Otherwise the most specific match wins,
            // falling back to IncompatibleClassChangeError, and the original cause is chained.
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError)failure.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());

            if (failure instanceof IllegalAccessException) {
                error = new IllegalAccessError(failure.getMessage());
            }

            if (failure instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(failure.getMessage());
            }

            if (failure instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(failure.getMessage());
            }

            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }

        CallSiteLinkage(Object value, java.lang.LinkageError error) {
            this.value = value;
            this.error = error;
        }

        Object get() {
            // A cached failure is rethrown on each call instead of retrying the lookup.
            if (this.error != null) {

                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {

            try {

                // The result must be a CallSite whose target type equals arguments[2]. Anything
                // else fails as a wrong type or a class cast, wrapped in BootstrapMethodError
                // unless it is already an Error.
                Object made = bootstrap.invokeWithArguments(arguments);

                if (made instanceof CallSite) {
                    CallSite callSite = (CallSite)made;

                    if (callSite.getTarget().type().equals(arguments[2])) {
                        return callSite;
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
    }
}
