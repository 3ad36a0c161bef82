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
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.AllArgsConstructor;
import lombok.Generated;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ChatResponse {

    private final byte[] body;
    private final int status;
    private final Throwable error;

    public ChatResponse(byte[] body, int status) {
        this(body, status, null);
    }

    public String getText() {
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    public boolean hasFlag() {
        return status != 0
                ? (flagsOverride & 1) != 0
                : (flagsDefault & 1) != 0;
    }

    @Override
    @Generated
    public String toString() {
        return decodeSitePrefix(sitePrefix, keyLow ^ keyLowMask) + Arrays.toString(getBody())
                + decodeSiteA(siteMarkerA, keyHigh ^ cipherKeyMask) + getStatus()
                + decodeSiteB(siteMarkerB, keyTail) + getError()
                + decodeSiteC(siteMarkerC & maskAll, suffixKey);
    }

    private static int siteMarkerA;
    private static int siteMarkerB;
    private static int siteMarkerC;
    private static int flagsDefault;
    private static int flagsOverride = 8192 >>> 141 | 8192 << -141;
    private static int sitePrefix;
    private static long keyHigh;
    private static long keyLow;
    private static long cipherKey;
    private static long cipherKeyMask;
    private static long keyTail;
    private static long keyLowMask;
    private static long suffixKey;
    private static int maskAll;
    private static String[] decodedStrings;
    private static String[] encodedStrings;
    private static int decodedCount;
    private static int encodedCount;

    static {
        flagsDefault = 0 >>> 39 | 0 << -39;
        sitePrefix = 0 >>> 172 | 0 << -172;
        keyLow = Long.reverse(3949610609427685140L);
        keyLowMask = Long.reverse(5188146770730811392L);
        siteMarkerA = Integer.reverse(Integer.MIN_VALUE);
        keyHigh = Long.reverse(3949610609427685140L);
        cipherKeyMask = Long.reverse(5188146770730811392L);
        siteMarkerB = Integer.reverse(1073741824);
        keyTail = Long.reverse(9137757380158496532L);
        siteMarkerC = Integer.reverse(-1073741824);
        maskAll = Integer.reverse(-1);
        suffixKey = Long.reverse(9137757380158496532L);
        // sizes of the decoded and encoded string tables
        decodedCount = (Integer.MIN_VALUE >>> 253 | Integer.MIN_VALUE << ~253 + 1) & ~0;
        encodedCount = (8388608 >>> 149 | 8388608 << ~149 + 1) & ~0;
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        loadEncodedStrings();
    }

    // Fills the encoded string table; entries are decrypted lazily by a(int, long)
    private static void loadEncodedStrings() {
        try {
            cipherKey = 2952303096491668332L;
            long k = cipherKey ^ 0x62a3ea5314d56dc2L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] kBuf = new byte[8];
            kBuf[0] = (byte) ((k >>> 56) & 0xFFL);
            for (int i = 1; i < 8; i++) {
                kBuf[i] = (byte) ((k << (i * 8) >>> 56) & 0xFFL);
            }
            DESKeySpec ksp = new DESKeySpec(kBuf);
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(ksp), new IvParameterSpec(new byte[8]));

            int cycleInt1 = 1;
            int i = 0;
            while ((i < cycleInt1)) {
                switch (i) {
                    case 0:
                        encodedStrings[0] = StringDecoder3Helper.decodeD("", (byte) (84), (int) (68));
                        encodedStrings[1] = ErrorMessageDecoder.decodeA("", (byte) (84), (int) (65));
                        encodedStrings[2] = ErrorMessageDecoder.decodeE("", (byte) (84), (int) (69));
                        encodedStrings[3] = LineCodec.decodeF("", (byte) (84), (int) (70));
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoderM.decodeA("", (byte) (84), (int) (65));
                        encodedStrings[1] = DescriptorDecoder.decodeA("", (byte) (84), (int) (65));
                        encodedStrings[2] = StringDecoder3Helper.decodeC("", (byte) (84), (int) (67));
                        encodedStrings[3] = TableCodec.decodeD("", (byte) (84), (int) (68));
                        break;
                    case 2:
                        encodedStrings[0] = LineCodec.decodeE("", (byte) (84), (int) (69));
                        break;
                    case 4:
                        encodedStrings[0] = MessageStrings.decodeC("", (byte) (84), (int) (67));
                        break;
                }
                i++;
            }
        } catch (Throwable undeclared$) {
            throw rethrowUnchecked(undeclared$);
        }
    }

    // Decrypts the string at the given index once and caches it; looked up by name from c(...)
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        key ^= 18;
        key ^= 0x62a3ea5314d56dc2L;
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory skf;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CommandStrings.decodeE("", (byte) (2), (int) (69)));
            }
            byte[] kBuf = new byte[8];
            kBuf[0] = (byte) ((key >>> 56) & 0xFFL);
            for (int i = 1; i < 8; i++) {
                kBuf[i] = (byte) ((key << (i * 8) >>> 56) & 0xFFL);
            }
            DESKeySpec ksp = new DESKeySpec(kBuf);
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(ksp), new IvParameterSpec(new byte[8]));
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    private static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(5);

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decodeSitePrefix(int index, long key) {
        CallSiteCache linked = (CallSiteCache)cells.get(0);
        if (linked == null) {
            try {
                CallSite built = (CallSite)(Object)CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                linked = CallSiteCache.keep(0, (Object)built, (LinkageError)null);
            } catch (LinkageError lt) {
                linked = CallSiteCache.keep(0, (Object)null, lt);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch(Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = (CallSiteCache)cells.get(1);
        if (linked == null) {
            try {
                MethodHandle built = MethodHandles.lookup().findStatic(ChatResponse.class, "", bootstrapType());
                linked = CallSiteCache.keep(1, (Object)built, (LinkageError)null);
            } catch (ReflectiveOperationException ex) {
                linked = CallSiteCache.keep(1, (Object)null, CallSiteCache.failure(ex));
            } catch (LinkageError lt) {
                linked = CallSiteCache.keep(1, (Object)null, lt);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        Class[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decodeType() {
        Class[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            MethodHandle target = (MethodHandle)lookup.findStatic(ChatResponse.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(Base64Util.decodeB("", (byte) (117), (int) (66)), ChatResponse.class.getClassLoader()));
            return new MutableCallSite((MethodHandle)target.asType(type));
        } catch (Exception ex) {
            throw new RuntimeException(ErrorMessageDecoder.decodeF("", (byte) (117), (int) (70)) + name + DescriptorDecoder.decodeD("", (byte) (117), (int) (68)) + type.toString(), ex);
        }
    }

    private static String decodeSiteA(int index, long key) {
        CallSiteCache linked = (CallSiteCache)cells.get(2);
        if (linked == null) {
            try {
                CallSite built = (CallSite)(Object)CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                linked = CallSiteCache.keep(2, (Object)built, (LinkageError)null);
            } catch (LinkageError lt) {
                linked = CallSiteCache.keep(2, (Object)null, lt);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch(Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeSiteB(int index, long key) {
        CallSiteCache linked = (CallSiteCache)cells.get(3);
        if (linked == null) {
            try {
                CallSite built = (CallSite)(Object)CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                linked = CallSiteCache.keep(3, (Object)built, (LinkageError)null);
            } catch (LinkageError lt) {
                linked = CallSiteCache.keep(3, (Object)null, lt);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch(Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeSiteC(int index, long key) {
        CallSiteCache linked = (CallSiteCache)cells.get(4);
        if (linked == null) {
            try {
                CallSite built = (CallSite)(Object)CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                linked = CallSiteCache.keep(4, (Object)built, (LinkageError)null);
            } catch (LinkageError lt) {
                linked = CallSiteCache.keep(4, (Object)null, lt);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch(Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static final class CallSiteCache
    {
        private final Object value;
        private final LinkageError error;
        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        static CallSiteCache keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new CallSiteCache(value, error));
            return (CallSiteCache)cells.get(slot);
        }
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite site = (CallSite)made;
                if (!site.getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object made = bootstrap.invokeWithArguments(arguments);
                return MethodHandles.identity((Class)arguments[2]).invoke(made);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError)cause.getCause();
            }
            Object error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            ((LinkageError)error).initCause((Throwable)((cause.getCause() == null) ? cause : cause.getCause()));
            return (LinkageError)error;
        }
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T)error;
        }
    }
}
