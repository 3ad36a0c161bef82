/*
 * A java.util.logging filter that checks each record against the rules from ErrorLogger.rules().
 * When any rule matches, it replaces the record's message with a decrypted text and refuses the
 * record. A record that no rule matches gets the wrapped delegate's verdict, or is accepted when
 * there is no delegate. The texts are Base64 DES ciphertexts that method a decrypts on first use;
 * callers reach a through MutableCallSites whose linkage is cached in Linkage cells. A rule that
 * throws logs an error and switches the filter off for the rest of the instance's life.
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
import java.util.logging.Filter;
import java.util.logging.LogRecord;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

/**
 * Lombok generates a public constructor taking only delegate, the sole final field; a null
 * delegate is treated by isLoggable as accepting every record.
 */
@RequiredArgsConstructor(access = AccessLevel.PUBLIC)
public final class ChatLogFilter implements Filter {

    /**
     * Base64 ciphertexts addressed by the same index that a() receives; filled once by
     * initEncryptedStrings during class initialization.
     */
    private static String[] encryptedStrings;
    private static final Object[] emptyParams;

    /**
     * Flags here are read only through != 0 or their low bit, so only whether the value (or bit 0)
     * is set matters.
     */
    private static int disableOnFailure;
    private static int rejectOnError;
    private static int errorArgCount;
    private static int stringTableSize;
    private static int encryptedStringCount;
    private static int emptyParamCount;
    private static int decryptErrorIndex;
    private static long decryptKeyPartA;
    private static long decryptKeyPartB;
    /**
     * Integer.reverse moves the sign bit to bit 0, giving 1, so an inactive filter passes records
     * the delegate accepts.
     */
    private static int defaultAcceptBits = Integer.reverse(Integer.MIN_VALUE);
    /**
     * Every term shifts 0, so the value is 0 and a delegate rejection stays a rejection.
     */
    private static int defaultRejectBits = (0 >>> 91 | 0 << ~91 + 1) & ~0;
    private static int filterMatchBits;

    private static int delegateRejectBits;
    private static int acceptAfterRewrite;
    private static int messageDecryptIndex;
    private static long messageDecryptKey;
    private static long cipherKeySeed;

    /**
     * Plaintext cache, one slot per index; a null slot means that index has not been decrypted
     * yet.
     */
    private static String[] decodedStrings;

    static {
        // Java masks int shift distances to five bits, so >>> 184 is >>> 24 and << -184 is << 8;
        // with 2^24 this gives 1 | 0 = 1.
        filterMatchBits = 16777216 >>> 184 | 16777216 << ~184 + 1;
        delegateRejectBits = Integer.reverse(0);
        // Evaluates to 0, so rewritten messages come from slot 0.
        messageDecryptIndex = 0 >>> 155 | 0 << -155;
        messageDecryptKey = Long.reverse(-3080579409826830838L);
        acceptAfterRewrite = Integer.reverse(0);
        // Evaluates to 1, so the error text logged for a failing rule comes from slot 1.
        decryptErrorIndex = Integer.reverse(Integer.MIN_VALUE);
        decryptKeyPartA = Long.reverse(-1495312340992416246L);
        decryptKeyPartB = Long.reverse(4467570830351532032L);
        errorArgCount = Integer.reverse(0);
        disableOnFailure = Integer.reverse(Integer.MIN_VALUE);
        rejectOnError = Integer.reverse(0);
        // 2^30 reversed is 2^1, so the plaintext cache has two slots.
        stringTableSize = Integer.reverse(1073741824);
        // MIN_VALUE >>> 30 is 2 and MIN_VALUE << 2 overflows to 0, so the ciphertext table also
        // has two slots.
        encryptedStringCount = Integer.MIN_VALUE >>> 94 | Integer.MIN_VALUE << ~94 + 1;
        emptyParamCount = Integer.reverse(0);
        decodedStrings = new String[stringTableSize];
        // Both tables must exist before initEncryptedStrings writes into encryptedStrings.
        encryptedStrings = new String[encryptedStringCount];
        initEncryptedStrings();
        // Zero-length array handed to rules when a record carries no parameters, so rules never
        // see null.
        emptyParams = new Object[emptyParamCount];
    }

    private static void initEncryptedStrings() {
        try {
            cipherKeySeed = 5793255799306976471L;
            long key = 0x12f571aa5fe5e9e7L^cipherKeySeed;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Splits the 64-bit key into eight bytes, most significant first: byte i is the key
            // shifted left by 8·i, then right by 56.
            keyBytes[0] = (byte) (key >>> 56);
            for(int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << (i*8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[] {0, 0, 0, 0, 0, 0, 0, 0}));
            // The loop runs only for i = 0, so case 0 is the branch that fills slots 0 and 1.
            for (int i = 0; i < 1; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = StringDecoderE.decode(""
                                , (byte) 92, 70);
                        encryptedStrings[1] = PermissionStrings.decode(""
                                , (byte) 92, 70);
                        break;
                    case 1:
                        encryptedStrings[0] = ErrorStrings.decrypt(""
                                , (byte) 92, 66);
                        encryptedStrings[1] = PlayerStrings.decrypt(""
                                , (byte) 92, 66);
                        break;
                    case 2:
                        encryptedStrings[0] = MessageDecoder.unscramble(""
                                , (byte) 92, 67);
                        break;
                    case 4:
                        encryptedStrings[0] = MessageFormatter.decode(""
                                , (byte) 92, 70);
                        break;
                }
            }
        } catch (Throwable e) {
            // rethrow lets checked cryptographic exceptions escape undeclared; since this runs
            // from the static block, a failure fails class initialization.
            throw rethrow(e);
        }
    }

    private final Filter delegate;
    private boolean filterDisabled;

    @Override
    public boolean isLoggable(LogRecord record) {
        // Records with no message, and all records once the filter is disabled, skip the rules and
        // take the delegate path below.
        if (record != null && record.getMessage() != null && !filterDisabled) {
            // caso o resultado seja false, a mensagem é enviada
            Object[] parameters = record.getParameters();
            // noneMatch stops at the first rule returning true; includeMessage is true only if
            // every rule returned false or threw.
            boolean includeMessage = ErrorLogger.rules().stream()
                    .noneMatch(rule -> {
                        try {
                            // Caso seja true, a mensagem não é enviada
                            boolean filtered = rule.filter(record.getLoggerName(), record.getMessage(),
                                    parameters == null ? emptyParams : parameters);

                            return filtered;
                        } catch (Throwable t) {
                            // errorArgCount is 0, so the error is logged with an empty argument
                            // array.
                            ErrorLogger.log(decryptViaCallSite(decryptErrorIndex, decryptKeyPartA^decryptKeyPartB), t, new Object[errorArgCount]);
                            // disableOnFailure is 1, so a single throwing rule sets filterDisabled
                            // and every later record takes the else branch.
                            filterDisabled = disableOnFailure != 0;
                            // rejectOnError is 0, so a throwing rule counts as not matching and
                            // the remaining rules are still checked.
                            return rejectOnError != 0;
                        }
                    });
            if (includeMessage) {
                // filterMatchBits is 1 and delegateRejectBits is 0, so this returns the delegate's
                // verdict, or true without a delegate.
                return (delegate == null || delegate.isLoggable(record)) ?
                        (filterMatchBits & 1) != 0 : (delegateRejectBits & 1) != 0;
            }
            // The record is mutated before being refused; acceptAfterRewrite is 0, so isLoggable
            // returns false.
            String message = decryptMessageViaCallSite(messageDecryptIndex, messageDecryptKey);
            record.setMessage(message);
            return acceptAfterRewrite != 0;
        } else {
            return (delegate == null || delegate.isLoggable(record)) ?
                    (defaultAcceptBits & 1) != 0 : (defaultRejectBits & 1) != 0;
        }
    }

    // Looked up by name in bootstrapCallSite, so the name must stay "a".
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The two XORs turn the caller's value into the 64-bit DES key, so changing any key
        // constant here or at a call site breaks decryption.
        key ^= (long) 0x7c;
        key ^= 0x12f571aa5fe5e9e7L;
        // Each index is decrypted at most once per cache fill; the cached plaintext is returned on
        // every later call.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(NoticeStrings.decrypt(""
                                , (byte) 28, 66));
            }

            byte[] bytes = new byte[8];
            bytes[0] =(byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                bytes[i]= (byte)(key << (i<<3) >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE,
                    keyFactory.generateSecret(new DESKeySpec(bytes)),
                    new IvParameterSpec(new byte[8]));

            // Base64-decodes the ciphertext, decrypts with DES under a zero IV, and reads the
            // plaintext as UTF-8.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * The first call links a call site and stores it in Linkage cell 0. A linkage failure is
     * stored too, so later calls rethrow that same error instead of retrying.
     */
    private static String decryptViaCallSite(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type that decryptType describes and
            // bootstrapCallSite adapts the target to.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Bootstrap for the decrypt call sites: finds static method a, adapts it to the requested type
     * and wraps it in a MutableCallSite.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String methodName, MethodType type) {
        try {
            MethodHandle handler = lookup.findStatic(ChatLogFilter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(MessageFormatter
                    .unmask(
                    "", (byte) 120, 68),
                    ChatLogFilter.class.getClassLoader()));
            // asType adapts the found handle to the caller's type, so Linkage.site's type check
            // passes.
            return new MutableCallSite(handler.asType(type));
        } catch (Exception e) {
            throw new RuntimeException(PlayerStrings.decode(
                    ""
                    , (byte) 120, 70) + methodName + PermissionStrings.reveal(
                            ""
                    , (byte) 120, 69) + type.toString(), e);
        }
    }

    /**
     * Same linkage as decryptViaCallSite but in its own cell 2, so each call site links and fails
     * independently.
     */
    private static String decryptMessageViaCallSite(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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
     * Cell 1 caches the bootstrap handle that both call sites share. A reflective failure becomes
     * a LinkageError through Linkage.failure, so it is cached and rethrown like other linkage
     * errors.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ChatLogFilter.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrapCallSite's signature: (Lookup, String, MethodType) returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Matches a's signature: (int, long) returning String.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * T is erased, so the cast is unchecked and a checked exception leaves without being declared;
     * the return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Links call sites lazily and caches either the result or the linkage failure.
    private static final class Linkage {
        /**
         * Three cells: 0 for the error-text call site, 1 for the bootstrap handle, 2 for the
         * message call site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only the first writer installs a value; racing callers all receive whichever Linkage
            // won.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // A cached failure is rethrown on every access, so one failed linkage keeps
                // failing.
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap and checks that it returned a CallSite whose target type equals
         * arguments[2], the requested MethodType.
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
                // Errors pass through unchanged, and any other throwable is wrapped in
                // BootstrapMethodError.
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Checks that the bootstrap takes a Lookup first and at least two parameters. It then
         * passes the bootstrap's result through an identity handle for the class given in
         * arguments[2].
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
         * Maps a reflective exception to the matching LinkageError subtype: IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError, else IncompatibleClassChangeError. A cause that
         * is already a LinkageError is returned as is.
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
            // Keeps the original exception, or its own cause, reachable as the new error's cause.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, used so linked invocations propagate
         * whatever the target throws.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
