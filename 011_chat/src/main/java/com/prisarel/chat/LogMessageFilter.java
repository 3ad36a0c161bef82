package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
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
import org.apache.logging.log4j.core.Filter.Result;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.filter.AbstractFilter;
import org.apache.logging.log4j.message.Message;

/**
 * Log4j filter installed on the root logger. An entry is denied when any of the filters from {@link ErrorLogger}
 * matches its formatted message. If one of those filters throws, the error is logged and filtering is switched off.
 */
public final class LogMessageFilter extends AbstractFilter {

    private boolean failed;

    private static final Object[] NO_PARAMS;
    private static int paramCount;
    private static String[] decryptedCache;
    private static long keyMask;
    private static int trueFlag;
    private static long keySeed;
    private static String[] encryptedStrings;
    private static int objectCount;
    private static int cacheSize;
    private static int neutralFlag;
    private static int encryptedCount;
    private static long siteKey;
    private static int siteIndex = Integer.reverse(0);

    // Looked up by this name from the call-site bootstrap.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = seed ^ 0x7e5705f24a78e1c3L ^ 0x64L;
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ChatStringsHelper.decode("", (byte) 91, 67));
            }
            byte[] raw = new byte[8];
            raw[0] = (byte)((int)(key >>> 56));

            for (int i = 1; i < raw.length; i++) {
                raw[i] = (byte)((int)(key << i * 8 >>> 56));
            }

            cipher.init(
                2,
                factory.generateSecret(new DESKeySpec(raw)),
                new IvParameterSpec(new byte[8])
            );
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return decryptedCache[index];
    }

    public Result filter(LogEvent event) {
        if (event == null) {
            return Result.NEUTRAL;
        } else {
            Message message = event.getMessage();
            return message == null ? Result.NEUTRAL : this.filterMessage(event.getLoggerName(), message, message.getParameters());
        }
    }

    public Result filter(Logger logger, Level level, Marker marker, Message message, Throwable throwable) {
        return this.filterMessage(logger.getName(), message, NO_PARAMS);
    }

    static {
        siteKey = Long.reverse(-4298823753672310561L);
        keyMask = Long.reverse(2738188573441261568L);
        paramCount = Integer.reverse(0);
        trueFlag = (131072 >>> 241 | 131072 << -241) & ~0;
        neutralFlag = (0 >>> 164 | 0 << -164) & ~0;
        cacheSize = Integer.reverse(Integer.MIN_VALUE);
        encryptedCount = (2 >>> 65 | 2 << ~65 + 1) & ~0;
        objectCount = (0 >>> 167 | 0 << ~167 + 1) & ~0;
        decryptedCache = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];
        initStrings();
        NO_PARAMS = new Object[objectCount];
    }

    private static void initStrings() {
        try {
            keySeed = -359273815512847837L;
            long key = keySeed ^ 0x7e5705f24a78e1c3L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] raw = new byte[8];
            raw[0] = (byte)((int)(key >>> 56));

            for (int i = 1; i < 8; i++) {
                raw[i] = (byte)((int)(key << i * 8 >>> 56));
            }

            cipher.init(2, factory.generateSecret(new DESKeySpec(raw)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int slot = 0; slot < count; slot++) {
                switch (slot) {
                    case 0:
                        encryptedStrings[0] = PayloadStrings.decode("", (byte) 94, 69);
                        break;
                    case 1:
                        encryptedStrings[0] = AlternatePayloadStrings.decode("", (byte) 94, 68);
                        break;
                    case 2:
                        encryptedStrings[0] = SecondaryPayloadStrings.decode("", (byte) 94, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = SparePayloadStrings.decode("", (byte) 94, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private Result filterMessage(String loggerName, Message message, Object[] params) {
        return message == null ? Result.NEUTRAL : this.filterText(loggerName, message.getFormattedMessage(), params);
    }

    private static Object bootstrap(Lookup caller, String name, MethodType type) {
        try {
            return new MutableCallSite(
                caller.findStatic(
                    LogMessageFilter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoder16Helper.decode("", (byte) 74, 65), LogMessageFilter.class.getClassLoader())
                ).asType(type)
            );
        } catch (Exception e) {
            throw new RuntimeException(ErrorStrings.decode("", (byte) 74, 67) + name + ConfigStrings.decode("", (byte) 74, 66) + type.toString(), e);
        }
    }

    private Result filterText(String loggerName, String text, Object[] params) {
        return text != null && !this.failed
            && ErrorLogger.getFilters().stream()
                .anyMatch(
                    filter -> {
                        try {
                            return filter.filter(loggerName, text, params == null ? NO_PARAMS : params);
                        } catch (Throwable error) {
                            ErrorLogger.logError(invokeSite(siteIndex, siteKey ^ keyMask), error, new Object[paramCount]);
                            this.failed = trueFlag != 0;
                            return neutralFlag != 0;
                        }
                    }
                )
            ? Result.DENY
            : Result.NEUTRAL;
    }

    public Result filter(Logger logger, Level level, Marker marker, String msg, Object... params) {
        return this.filterText(logger.getName(), msg, params);
    }

    public Result filter(Logger logger, Level level, Marker marker, Object msg, Throwable throwable) {
        return msg == null ? Result.NEUTRAL : this.filterText(logger.getName(), msg.toString(), NO_PARAMS);
    }

    public static void install() {
        ((Logger)LogManager.getRootLogger()).addFilter(new LogMessageFilter());
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String invokeSite(int option, long indicator) {
        LinkageCache linked = LinkageCache.cells.get(0);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(0, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(0, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(option, indicator);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        LinkageCache cache = LinkageCache.cells.get(1);
        if (cache != null) {
            return (MethodHandle)cache.get();
        }

        MethodHandle value = null;
        LinkageError error = null;

        try {
            value = MethodHandles.lookup().findStatic(LogMessageFilter.class, "", bootstrapType());
        } catch (ReflectiveOperationException e) {
            error = LinkageCache.failure(e);
        } catch (LinkageError e) {
            error = e;
        }

        return (MethodHandle)LinkageCache.keep(1, value, error).get();
    }

    private static MethodType bootstrapType() {
        Class[] types = new Class[]{Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, types);
    }

    private static MethodType decryptType() {
        Class[] types = new Class[]{int.class, long.class};
        return MethodType.methodType(String.class, types);
    }

    private static final class LinkageCache {
        static final AtomicReferenceArray<LinkageCache> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        LinkageCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new LinkageCache(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }

            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite)result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }

                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError)error.getCause();
            }

            LinkageError result = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                result = new IllegalAccessError(error.getMessage());
            }

            if (error instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(error.getMessage());
            }

            if (error instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(error.getMessage());
            }

            result.initCause(error.getCause() == null ? error : error.getCause());
            return (LinkageError)result;
        }

        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }
}
