/*
 * A Log4j filter that asks each filter plugin from DebugLog whether a log message should be
 * dropped. It returns DENY as soon as one plugin says yes, and NEUTRAL otherwise. Every entry
 * point reduces its input to a logger name, message text and parameter array, and hands these to
 * filterText. The static initializer builds a table of encoded strings and an empty cache for
 * their decrypted forms. When a plugin throws, the text logged with the error is fetched through a
 * call site that is linked on first use and cached in CallSiteLinkage.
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
import java.security.Key;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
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

public final class ChatLogFilter extends AbstractFilter {

    /**
     * Decrypted strings indexed by string id. a fills a slot on the first request and serves it
     * from here afterwards.
     */
    private static String[] decryptedStrings;
    /**
     * Integer.reverse moves the sign bit of -2147483648 to bit 0, giving 1, so encodedStrings
     * holds one entry.
     */
    private static int encodedCount = Integer.reverse(-2147483648);
    /**
     * XORed with callSiteSeed in filterText to form the key passed through callSite.
     */
    private static long siteKeyOffset = Long.reverse(-5908722711110090752L);
    private static final Object[] emptyArgs;
    /**
     * Rotating 0 by any distance and masking with ~0 leaves 0. A throwing plugin therefore counts
     * as a non-match.
     */
    private static int denyOnError = (0 >>> 109 | 0 << -109) & ~0;
    /**
     * Only read in initStrings, where it is XORed into the key material.
     */
    private static long keySeed;
    /**
     * Evaluates to 0, the id of the only string slot.
     */
    private static int callSiteIndex = (0 >>> 205 | 0 << -205) & ~0;
    /**
     * Integer.reverse(0) is 0, so emptyArgs is a zero-length array.
     */
    private static int emptyArgCount = Integer.reverse(0);
    /**
     * Base64 ciphertexts read by a. initStrings writes slot 0.
     */
    private static String[] encodedStrings;
    private static long callSiteSeed = Long.reverse(8897253050452861572L);
    /**
     * Evaluates to 1 by the same reversal as encodedCount, so a throwing plugin sets disabled to
     * true.
     */
    private static int errorFlag = Integer.reverse(-2147483648);
    /**
     * 67108864 is 2^26. The shift pair rotates right by 250 mod 32 = 26, which leaves 1, so the
     * cache matches the encoded table in size.
     */
    private static int decryptedCount = (67108864 >>> 250 | 67108864 << -250) & ~0;
    /**
     * Once true, filterText returns NEUTRAL for every later message on this instance, without
     * consulting plugins.
     */
    private boolean disabled;

    static {
        decryptedStrings = new String[decryptedCount];
        encodedStrings = new String[encodedCount];
        // Both arrays must exist before initStrings writes slot 0. emptyArgs is assigned only
        // after this call returns.
        initStrings();
        emptyArgs = new Object[emptyArgCount];
    }

    private static void initStrings() {
        try {
            keySeed = 2397886143734914782L;
            long hash = keySeed ^ 0xebe11ae5d7295986L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {
                    5 + 63, 27 + 42, 68 + 15, 34 + 13, 35 + 32, 66, 67, 21 + 26, 62 + 18, 62 + 13, 12 + 55, 77 + 6,
                    26 + 27, 64 + 16, 5 + 92, 31 + 69, 93 + 7, 55 + 50, 36 + 74, 90 + 13
            }, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {
                    43 + 25, 69, 83
            }, StandardCharsets.UTF_8));
            // Packs the 64-bit value big-endian into 8 bytes: byte i is (hash << 8i) >>> 56. For i
            // = 1, the shift drops the top byte, so bits 55 to 48 land in the low byte.
            byte[] longArray = new byte[8];
            longArray[0] = (byte) (hash >>> 56);
            for (int i = 1; i < 8; ++i) longArray[i] = (byte) (hash << i * 8 >>> 56);
            Key secretKey = keyFactory.generateSecret(new DESKeySpec(longArray));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // len is 1, so the loop runs once with i = 0 and only case 0 assigns
            // encodedStrings[0].
            for (int i = 0, len = 1; i < len; ++i) {
                switch (i) {
                    case 0:
                        encodedStrings[0] = StringDecoder12Helper6.decode("\u0495\u0461\u0494\u049a\u0465\u0466\u0467\u0479\u04a1\u04a7\u0487\u046f\u049e\u0483\u0494\u04a3\u04a2\u0495\u04a4\u0485\u048e\u0475\u04b6\u0496\u04a7\u0497\u04ad\u047e\u049e\u049a\u04a3\u0499\u04a5\u0496\u04a7\u0497\u04a9\u0483\u048c\u04cc\u04c1\u04cb\u0487\u0495", (byte) 40, 68);
                        break;
                    case 1:
                        encodedStrings[0] = ByteStringCodecTwelve.decode("\u054c\u0518\u054b\u0551\u051c\u051d\u051e\u0530\u0558\u055e\u053e\u0526\u0555\u053a\u054b\u055a\u0559\u054c\u055b\u053c\u0545\u052c\u056d\u054d\u055e\u054e\u0564\u0535\u0555\u0551\u055a\u0550\u053b\u0568\u057a\u053f\u056f\u0538\u056c\u057a\u0555\u0560\u0563\u054c", (byte) 40, 69);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoder5.decode("\u013a\u0142\u0127\u0119\u0119\u0121\u0129\u0119\u0149\u012e\u0123\u014e\u0140\u011e\u0131\u0134\u012b\u0119\u0125\u014a\u014e\u014b\u0122\u0123", (byte) 40, 65);
                        break;
                    case 4:
                        encodedStrings[0] = BroadcastLiterals.decode("\u0120\u0149\u0127\u0142\u013b\u0145\u0145\u0124\u0149\u0141\u011f\u013f\u0149\u0123\u0121\u014a\u0138\u0121\u0124\u0127\u011a\u014b\u0122\u0123", (byte) 40, 66);
                        break;
                }
            }
        } catch (Throwable t) {
            // rethrow throws the original Throwable unchanged, checked ones included, so any
            // failure here fails class initialization.
            throw rethrow(t);
        }
    }

    /**
     * Filters the unformatted pattern together with its raw parameters. A null params array
     * becomes emptyArgs in filterText.
     */
    @Override
    public Filter.Result filter(Logger logger, Level level, Marker marker, String msg, Object... params) {
        return filterText(logger.getName(), msg, params);
    }

    /**
     * A null Message yields NEUTRAL without reaching any plugin. Otherwise its formatted text is
     * filtered.
     */
    private Filter.Result filterMessage(String loggerName, Message msg, Object[] params) {
        return msg != null ? filterText(loggerName, msg.getFormattedMessage(), params) : Filter.Result.NEUTRAL;
    }

    /**
     * DENY drops the event, while NEUTRAL leaves the decision to the rest of the Log4j
     * configuration.
     */
    private Filter.Result filterText(String loggerName, String msg, Object[] params) {
        if (msg == null || disabled) {
            return Filter.Result.NEUTRAL;
        }

        // anyMatch stops at the first plugin returning true, so later plugins are not called for
        // that message.
        boolean accept = DebugLog.getFilters().stream().anyMatch(plugin -> {
            try {
                return plugin.filter(loggerName, msg, params == null ? emptyArgs : params);
            } catch (Throwable t) {
                // callSite(0, callSiteSeed ^ siteKeyOffset) resolves to the decrypted text of
                // string 0, which becomes the log text for this error.
                DebugLog.logError(callSite(callSiteIndex, callSiteSeed ^ siteKeyOffset), t);
                // Setting disabled does not stop the stream already running. The remaining plugins
                // are still asked about this message.
                disabled = errorFlag != 0;
                return denyOnError != 0;
            }
        });
        return accept ? Filter.Result.DENY : Filter.Result.NEUTRAL;
    }

    // Bootstrap for the string call site; looked up by name through callSiteHandle().
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            MethodHandle methodHandle = lookup.findStatic(ChatLogFilter.class,
                    new String(new byte[] {97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorStringDecoder.decode("\u0523\u0545\u0547\u0527\u054b\u056a\u0562\u0578\u0564\u0533\u0571\u0567\u0575\u056f\u0538\u055d\u057f\u057e\u0576\u057c\u0576\u054b", (byte) 63, 70),
                            ChatLogFilter.class.getClassLoader()));
            // CallSiteLinkage.site rejects the result unless its target type equals the requested
            // type, so asType must produce exactly (int,long)String.
            return new MutableCallSite(methodHandle.asType(type));
        } catch (Exception e) {
            // Any lookup or descriptor failure becomes a RuntimeException whose text includes the
            // site name and type.
            throw new RuntimeException(StringDecoderH2.decode("\u0160\u016d\u016c\u012f\u016f\u016b\u0166\u016f\u017a\u0169\u0136\u016b\u0171\u016b\u017f\u013b\u04a8\u04c5\u04c0\u04ca\u04d9\u04ba\u04ca\u04d2\u04cc\u0150", (byte) 63, 66) + name + StringDecoderI.decode("\u04ac", (byte) 63, 67) + type.toString(), e);
        }
    }

    /**
     * The Message carries its own parameters, so an empty array is passed here. The Throwable is
     * not consulted.
     */
    public Filter.Result filter(Logger logger, Level level, Marker marker, Message msg, Throwable t) {
        return filterMessage(logger.getName(), msg, emptyArgs);
    }

    /**
     * Filters the object's toString() text. A null object yields NEUTRAL.
     */
    public Filter.Result filter(Logger logger, Level level, Marker marker, Object msg, Throwable t) {
        return msg == null ? Filter.Result.NEUTRAL : filterText(logger.getName(), msg.toString(), emptyArgs);
    }

    @Override
    public Filter.Result filter(LogEvent event) {
        if (event == null) return Filter.Result.NEUTRAL;

        Message msg = event.getMessage();
        if (msg == null) return Filter.Result.NEUTRAL;

        // getParameters() may return null, which filterText replaces with emptyArgs.
        return filterMessage(event.getLoggerName(), msg, msg.getParameters());
    }

    /**
     * Each call attaches a new instance. The cast requires the root logger to be a log4j-core
     * Logger, otherwise a ClassCastException is thrown.
     */
    public static void install() {
        ((Logger)LogManager.getRootLogger()).addFilter(new ChatLogFilter());
    }

    // Decrypts and caches the string at the given index; looked up by name from c().
    private static String a(int id, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Callers pass a masked key. XORing with the same constants initStrings uses recovers the
        // DES key material.
        long realKey = key ^ 0x75L ^ 0xebe11ae5d7295986L;
        // Decryption runs only while the slot is empty. After that, the cached String is returned.
        if (decryptedStrings[id] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {
                        38 + 30, 69, 64 + 19, 45 + 2, 22 + 45, 9 + 57, 38 + 29, 23 + 24, 72 + 8, 42 + 33, 3 + 64, 78 + 5, 34 + 19, 26 + 54, 55 + 42, 100, 89 + 11, 94 + 11, 75 + 35, 6 + 97
                }, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {
                        68, 69, 77 + 6
                }, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderF.decode("\u0472\u047f\u047e\u0441\u0481\u047d\u0478\u0481\u048c\u047b\u0448\u047d\u0483\u047d\u0491\u044d\u07ba\u07d7\u07d2\u07dc\u07eb\u07cc\u07dc\u07e4\u07de", (byte) 30, 67));
            }
            byte[] longArray = new byte[8];
            longArray[0] = (byte) (realKey >>> 56);
            // Same big-endian byte packing as in initStrings.
            for (int i = 1; i < longArray.length; ++i) longArray[i] = (byte) (realKey << i * 8 >>> 56);
            Key secretKey = keyFactory.generateSecret(new DESKeySpec(longArray));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored text, decrypts it, and reads the plaintext as UTF-8.
            decryptedStrings[id] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[id])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[id];
    }

    /**
     * The cast to T is erased, so checked throwables escape undeclared. The return type lets
     * callers write throw rethrow(t) to satisfy flow analysis.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable throwable) throws T {
        throw((T)throwable);
    }

    /**
     * Cell 0 is linked on the first call and reused afterwards. If linking fails with a
     * LinkageError, that error is stored and rethrown by get on every later call.
     */
    private static String callSite(final int n, final long n2) {
        CallSiteLinkage value = CallSiteLinkage.cells.get(0);
        if (value == null) {
            try {
                value = CallSiteLinkage.keep(0, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            }
            catch (LinkageError error) {
                value = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int,long)String type, which is why site verifies the
            // target type.
            return (String)((CallSite)value.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            // Rethrows unchanged whatever the target throws.
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 1 caches a handle to the bootstrap method c. A reflective failure is stored as the
     * matching LinkageError.
     */
    private static MethodHandle callSiteHandle() {
        CallSiteLinkage value = CallSiteLinkage.cells.get(1);
        if (value == null) {
            try {
                value = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatLogFilter.class, "c", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                value = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError error) {
                value = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle)value.get();
    }

    /**
     * Builds (Lookup,String,MethodType)Object, which must match c's signature for findStatic to
     * succeed.
     */
    private static MethodType bootstrapType() {
        MethodType type = MethodType.methodType(Object.class, MethodHandles.Lookup.class);
        type = type.appendParameterTypes(String.class);
        type = type.appendParameterTypes(MethodType.class);
        return type;
    }

    /**
     * (int,long)String, the type that both asType in c and invokeExact in callSite rely on.
     */
    private static MethodType siteType() {
        MethodType type = MethodType.methodType(String.class, Integer.TYPE);
        type = type.appendParameterTypes(Long.TYPE);
        return type;
    }

    /**
     * Holds, per cell index, either a linked value or the LinkageError raised while linking it.
     * Index 0 is the call site and index 1 is the bootstrap handle.
     */
    private static final class CallSiteLinkage
    {
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;
        
        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static CallSiteLinkage keep(final int n, final Object o, final LinkageError error) {
            // compareAndSet lets the first writer win. Every racing thread then reads back the
            // same stored result.
            CallSiteLinkage.cells.compareAndSet(n, null, new CallSiteLinkage(o, error));
            return CallSiteLinkage.cells.get(n);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * array[2] is the requested MethodType. Errors pass through, and any other throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                // Requires a handle with at least two parameters whose first is Lookup. Otherwise
                // it throws BootstrapMethodError.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Invoking identity of class array[2] converts the result to that class. A failing
                // cast is caught below and wrapped in BootstrapMethodError.
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Reuses a LinkageError cause as is. Otherwise it picks the error matching the exception
         * type, defaulting to IncompatibleClassChangeError, and sets the cause to the original
         * cause or the exception itself.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError initCause = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                initCause = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                initCause = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                initCause = new NoSuchFieldError(ex.getMessage());
            }
            initCause.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return initCause;
        }
        
        /**
         * Same unchecked rethrow as ChatLogFilter.rethrow.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
        
        static {
            cells = new AtomicReferenceArray<>(2);
        }
    }
}
