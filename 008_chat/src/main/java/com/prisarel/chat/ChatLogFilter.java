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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class ChatLogFilter implements Filter {

	private final Filter delegate;

    private static final int cacheSize = 2;

    private static final String[] decryptedStrings = new String[cacheSize];

    private static final int encryptedCount = 2;

    private static final String[] encryptedStrings = new String[encryptedCount];

    private static final int dropFlag = 0;

    private boolean disabled;

    private static final int disableFlag = 1;

    private static final int defaultLoggableFlag = 1;

    private static final int nullPassFlag = 0;

    private static final int keepMessageFlag = 0;

    private static final int passFlag = 1;

    private static final int emptyParamsSize = 0;

    private static final Object[] emptyParams = new Object[emptyParamsSize];
            
    private static final int falseFlag = 0;

    private static final int errorIndex = 1;

    private static final long errorKey = Long.reverse(506211601649196825L) ^ Long.reverse(5764607523034234880L);

    static {
        initEncryptedStrings();
    }

    private static long stringKey;

    /**
     * Runs once from the static initializer, before any instance exists. Any failure escapes as-is
     * through rethrow and makes loading the class fail.
     */
    private static void initEncryptedStrings() {
        try {
            long localEncKey = -7423376322971934496L;
            stringKey = localEncKey;
            localEncKey ^= 0x6df987f50ffdd321L;

            Cipher cipher = Cipher.getInstance(new String(new byte[]{68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8));
            SecretKeyFactory instance = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8));
            // 8-bytes == 64-bit DES key
            byte[] keyBuffer = new byte[8];
            // take the key's bytes from most to least significant
            keyBuffer[0] = (byte) (localEncKey >>> 56);
            for (int i = 1; i < keyBuffer.length; i++) {
                keyBuffer[i] = (byte) (localEncKey << (i * 8) >>> 56);
            }
            // Create the DES key
            SecretKey localDES = instance.generateSecret(new DESKeySpec(keyBuffer));
            // all-zero IV
            cipher.init(Cipher.DECRYPT_MODE, localDES, new IvParameterSpec(new byte[8]));

            // The bound l is 1, so only case 0 runs and fills both entries of encryptedStrings.
            for (int i = 0, l = 1; i < l; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = AltEncodedFirstEntry.decode("\u04b0\u04c8\u0489\u0482\u04a8\u0499\u04a2\u0487\u04cb\u048b\u04c9\u04cc\u04c5\u04cc\u048d\u048c\u04a5\u04d5\u04cd\u04a5\u04d8\u0494\u048f\u04c6\u04ad\u04a0\u04af\u04b8\u04d3\u04e5\u04c4\u04b8\u04c5\u04e9\u04b4\u04a9\u04be\u04e7\u04ca\u04c2\u04e9\u04d1\u04c9\u04bd\u04b1\u04f2\u04b5\u04d4\u04f8\u04d9\u04ea\u04d1\u04f5\u04e5\u04d7\u04cf\u04f6\u04db\u04ee\u04f0\u04eb\u04f3\u04d8\u04be", (byte) 51, 67);
                        encryptedStrings[1] = AltEncodedFirstEntry.decode("\u013d\u0149\u011a\u012e\u0119\u011b\u013f\u013e\u0155\u0159\u0146\u0158\u0149\u011d\u012c\u013b\u0138\u0141\u0122\u014b\u015a\u0125\u0141\u0156\u015e\u0158\u0165\u0135\u0147\u0153\u0177\u0155\u0155\u0159\u0156\u0154\u0156\u0154\u013c\u0143\u016f\u0173\u0176\u014d", (byte) 51, 66);
                        break;
                    case 1:
                        encryptedStrings[0] = StringUnmasker.unmask("\u0147\u015f\u0120\u0119\u013f\u0130\u0139\u011e\u0162\u0122\u0160\u0163\u015c\u0163\u0124\u0123\u013c\u016c\u0164\u013c\u016f\u012b\u0126\u015d\u0144\u0137\u0146\u014f\u016a\u017c\u015b\u014f\u015c\u0180\u014b\u0140\u0155\u017e\u0161\u0159\u0180\u0168\u0160\u0154\u0148\u0189\u014c\u016b\u018f\u0170\u0181\u0168\u018c\u0173\u017c\u016d\u0168\u0165\u0150\u0177\u019a\u015a\u0152\u016d", (byte) 51, 66);
                        encryptedStrings[1] = TextUnmasker.unmaskEntry("\u0547\u0553\u0524\u0538\u0523\u0525\u0549\u0548\u055f\u0563\u0550\u0562\u0553\u0527\u0536\u0545\u0542\u054b\u052c\u0555\u0564\u052f\u054b\u0560\u0568\u0562\u056f\u053f\u0551\u055d\u0581\u055f\u0558\u057e\u0572\u055e\u0589\u056c\u056b\u054b\u0582\u056e\u056e\u0557", (byte) 51, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = StringRestorer.restore("\u0541\u0535\u0539\u055a\u053a\u0567\u0541\u0563\u056d\u0539\u0563\u0546\u0568\u0562\u056f\u0567\u052e\u0537\u056a\u055a\u0537\u0575\u054d\u055d\u0577\u0556\u057b\u0583\u0558\u0581\u0562\u0585", (byte) 51, 69);
                        break;
                    case 4:
                        encryptedStrings[0] = TextRestorer.restore("\u0525\u0555\u0526\u0533\u054d\u0525\u055a\u0541\u054c\u056b\u053c\u0567\u056c\u0571\u054e\u0531\u0535\u0562\u054a\u0579\u0554\u0545\u0542\u0543", (byte) 51, 70);
                        break;
                    default:
                        break;
                }
            }
        }catch (Throwable t){
            throw rethrow(t);
        }
    }

    private static long keyMask = 0x6df987f50ffdd321L;

    /**
     * Throws any Throwable, checked ones included, without wrapping. The RuntimeException return
     * type only lets callers write "throw rethrow(t)" so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    private static final int messageIndex = 0;

    private static final long messageKey = Long.reverse(6270819124683431705L);

    @Override
    public boolean isLoggable(LogRecord record) {
        // A null record, a null message or a filter disabled by an earlier failure skips the
        // custom filters. The result is then left to the delegate, and a null delegate lets the
        // record through.
        if (record == null || record.getMessage() == null || disabled) {
            return delegate == null || delegate.isLoggable(record) ? defaultLoggableFlag != 0 : nullPassFlag != 0;
        }
        Object[] params = record.getParameters();

        // If any filter matches, the record is rewritten and dropped. Only when no filter matches
        // does the delegate get the final say.
        if (ChatLog.getFilters().stream().noneMatch(filter -> {
            try {
                // A null parameter array is replaced with a shared empty array, so filters never
                // receive null.
                return filter.filter(record.getLoggerName(), record.getMessage(), params == null ? emptyParams : params);
            } catch (Throwable e) {
                // A filter that throws is logged and turns this instance off for all later
                // records. That call counts as "no match", so the current record still reaches the
                // delegate.
                ChatLog.logError(decryptErrorMessage(errorIndex, errorKey), e);
                disabled = disableFlag != 0;
                return falseFlag != 0;
            }
        })) {
            return delegate == null || delegate.isLoggable(record) ? passFlag != 0 : dropFlag != 0;
        } else {
            // The message is overwritten before the record is rejected, so any other handler that
            // still sees this record gets the replacement text.
            record.setMessage(decryptReplacementMessage(messageIndex, messageKey));
            return keepMessageFlag != 0;
        }
    }

    /**
     * Bootstrap for the linked call sites. It finds a static method on this class and adapts it to
     * the requested type desc. Any lookup failure becomes a RuntimeException naming the site and
     * its type.
     */
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType desc) {
        try {
            MethodHandle handle = lookup.findStatic(ChatLogFilter.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(TextUnmasker.unmask("\u0165\u0187\u0189\u0169\u018d\u01ac\u01a4\u01ba\u01a6\u0175\u01b3\u01a9\u01b7\u01b1\u017a\u019f\u01c1\u01c0\u01b8\u01be\u01b8\u018d", (byte) 95, 65), ChatLogFilter.class.getClassLoader()));
            return new MutableCallSite(handle.asType(desc));
        } catch (Exception ex) {
            throw new RuntimeException(StringDeobfuscator.deobfuscate("\u01a0\u01ad\u01ac\u016f\u01af\u01ab\u01a6\u01af\u01ba\u01a9\u0176\u01ab\u01b1\u01ab\u01bf\u017b\u04f0\u04f4\u04f5\u050d\u050a\u0505\u0515\u051a\u018f", (byte) 95, 65) + name + TextDeobfuscator.deobfuscate("\u0177", (byte) 95, 65) + desc.toString(), ex);
        }
    }

    /**
     * The call site is linked lazily into cell 0. A linkage failure is stored in that cell as
     * well, so every later call rethrows the same error instead of trying again.
     */
    private static String decryptErrorMessage(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) -> String shape that decryptType declares.
            // Changing the argument types or the cast breaks it with WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle. A reflective failure is turned into the matching
     * LinkageError so it can be stored and rethrown like the others.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatLogFilter.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
    }

    /**
     * Same as decryptErrorMessage, but it uses cell 2, so the two sites link and fail
     * independently.
     */
    private static String decryptReplacementMessage(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Index i must be 0 or 1, the size of both string arrays. The result is cached per index, so
     * later calls return the stored string without decrypting again.
     */
    private static String a(int i, long localDecryptKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Derive the DES key for this entry
        localDecryptKey ^= 0xaL;
        localDecryptKey ^= keyMask;

        Cipher cipher;
        SecretKeyFactory instance;
        
        if (decryptedStrings[i] != null) return decryptedStrings[i];

        try {
            cipher = Cipher.getInstance(new String(new byte[]{68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8));
            instance = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8));
        }catch (Exception ex){
            throw new RuntimeException(AltEncodedFirstEntry.decode("\u0170\u017d\u017c\u013f\u017f\u017b\u0176\u017f\u018a\u0179\u0146\u017b\u0181\u017b\u018f\u014b\u04c0\u04c4\u04c5\u04dd\u04da\u04d5\u04e5\u04ea", (byte) 71, 66));
        }
        // 8-bytes == 64-bit DES key
        byte[] keyBuffer = new byte[8];
        // take the key's bytes from most to least significant
        keyBuffer[0] = (byte) (localDecryptKey >>> 56);
        for (int byteIndex = 1; byteIndex < keyBuffer.length; byteIndex++) {
            keyBuffer[byteIndex] = (byte) (localDecryptKey << (byteIndex * 8) >>> 56);
        }
        // Create the DES key
        SecretKey localDES = instance.generateSecret(new DESKeySpec(keyBuffer));
        // all-zero IV
        cipher.init(Cipher.DECRYPT_MODE, localDES, new IvParameterSpec(new byte[8]));
        // The stored entry is Base64 text. Decryption runs with an all-zero IV, and the padding
        // must check out or doFinal throws BadPaddingException.
        decryptedStrings[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[i])), StandardCharsets.UTF_8);
        return decryptedStrings[i];
    }


    /**
     * Each cell caches either a linked value or the LinkageError hit while linking, never a retry
     * state.
     */
    private static final class CallSiteLinkage {

        final Object value;
        
        final LinkageError error;

        /**
         * Cell 0 is the error-message site, cell 1 the bootstrap handle and cell 2 the
         * replacement-message site.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(3);

        CallSiteLinkage(Object value_0, LinkageError error_1) {
            this.value = value_0;
            this.error = error_1;
        }

        /**
         * compareAndSet means the first thread to store wins. Every caller gets back whatever the
         * cell holds, even if its own value was discarded.
         */
        static CallSiteLinkage keep(int index, Object value_0, LinkageError error_1) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value_0, error_1));
            return cells.get(index);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * The bootstrap result must be a CallSite whose target type equals args[2], the requested
         * MethodType. Errors pass through unchanged, and anything else becomes a
         * BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object... args) {
            try {
                Object made = handle.invokeWithArguments(args);
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error err) {
                throw err;
            } catch (Throwable thr) {
                throw new BootstrapMethodError(thr);
            }
        }

        static Object resolve(MethodHandle handle, Object... args) {
            try {
                // Requires at least two parameters with a Lookup first, as for a bootstrap method.
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error err) {
                throw err;
            } catch (Throwable thr) {
                throw new BootstrapMethodError(thr);
            }
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            // A LinkageError cause is reused as-is. Otherwise the exception type picks the error
            // subclass, with IncompatibleClassChangeError as the fallback.
            if (ex.getCause() instanceof LinkageError) return (LinkageError)ex.getCause();
            IncompatibleClassChangeError err = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) err = new IllegalAccessError(ex.getMessage());
            if (ex instanceof NoSuchMethodException) err = new NoSuchMethodError(ex.getMessage());
            if (ex instanceof NoSuchFieldException) err = new NoSuchFieldError(ex.getMessage());
            err.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return err;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable_2) throws T {
            throw (T)throwable_2;
        }
    }
}
