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

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@SuppressWarnings("unchecked")
public class ChatMessage implements TaskHolder {

    private static int site0Index = (0 >>> 150 | 0 << -150) & ~0;
    private static long site0Key = Long.reverse(7151956406908021306L);
    private static int site1Index;
    private static int site1Mask;
    private static long site1Key;
    private static int site2Index;
    private static long site2Key;
    private static long site2KeyMask;
    private static int site3Index;
    private static int site3Mask;
    private static long site3Key;
    private static int decodedCount;
    private static int encodedCount;
    private static long keySeed;

    private static String[] decodedStrings;
    private static String[] encodedStrings;

    static {
        site1Index = Integer.reverse(Integer.MIN_VALUE);
        site1Mask = Integer.reverse(-1);
        site1Key = Long.reverse(7151956406908021306L);
        site2Index = 512 >>> 136 | 512 << -136;
        site2Key = Long.reverse(8016647535363156538L);
        site2KeyMask = Long.reverse(864691128455135232L);
        site3Index = (48 >>> 228 | 48 << -228) & ~0;
        site3Mask = Integer.reverse(-1);
        site3Key = Long.reverse(7151956406908021306L);
        decodedCount = 67108864 >>> 248 | 67108864 << ~248 + 1;
        encodedCount = 2097152 >>> 115 | 2097152 << ~115 + 1;
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        initStrings();
    }

    private static void initStrings() {
        try {
            keySeed = 6653834638640481014L;
            long stamp = keySeed ^ 0x326779de2b2003f4L;
            Cipher c = Cipher.getInstance(
                new String(
                    new byte[] { 68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103, }, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(
                new String(
                    new byte[] { 68, 69, 83, }, StandardCharsets.UTF_8));
            final byte[] d = new byte[8];
            d[0] = (byte)(stamp>>>56);
            for (int n = 1; n < 8; n++) {
                d[n] = (byte) (((stamp << n*8) >>> 56));
            }
            c.init(
                Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(d)), new IvParameterSpec(new byte[8])
            );
            for (int m = 0, l = 1; m < l; m++) {
                switch (m) {
                    case 0: {
                        encodedStrings[0] = TextDecoder19.decodeAlpha("\u0191\u019f\u019e\u0196\u0185\u01b6\u01be\u0185\u0183\u01b5\u01c4\u0185\u0186\u01c7\u01c6\u01ae\u018e\u01d2\u019d\u01d6\u01d3\u0192\u01b1\u01aa\u01a4\u01a9\u01c9\u01b8\u01b3\u01a9\u01b5\u01df", (byte) 101, 65);
                        encodedStrings[1] = StringDecoderD.decodeZeta("\u054c\u058c\u0567\u057b\u0574\u0555\u059f\u056c\u0561\u0592\u055d\u0557\u05a1\u059b\u0595\u0574\u05a9\u0598\u0580\u0596\u056a\u05ad\u0574\u0575", (byte) 101, 70);
                        encodedStrings[2] = StringDecoderE.decodeDelta("\u054e\u0537\u0516\u0539\u052d\u055f\u0535\u053d\u0543\u052f\u0526\u0545\u0520\u0524\u053b\u0562\u0556\u0520\u055d\u054d\u0546\u0560\u0537\u0538", (byte) 101, 68);
                        encodedStrings[3] = StringDecoderF.decodeZeta("\u0595\u055b\u055a\u0554\u059d\u058b\u057b\u0599\u0554\u059c\u0580\u0569", (byte) 101, 70);
                        break;
                    }
                    case 1: {
                        encodedStrings[0] = StringDecoderB2.decodeGamma("\u052c\u053a\u0539\u0531\u0520\u0551\u0559\u0520\u051e\u0550\u055f\u0520\u0521\u0562\u0561\u0549\u0529\u056d\u0538\u0571\u056e\u0528\u0543\u055f\u053e\u0562\u0544\u0557\u0536\u057b\u054e\u0547", (byte) 101, 67);
                        encodedStrings[1] = StringDecoderH2.decodeDelta("\u050f\u054f\u052a\u053e\u0537\u0518\u0562\u052f\u0524\u0555\u051f\u0568\u0522\u0566\u0559\u051e\u056c\u053a\u0550\u052b\u054a\u054a\u0537\u0538", (byte) 101, 68);
                        encodedStrings[2] = TextDecoder25.decodeDelta("\u054e\u0537\u0516\u0539\u052d\u055f\u0535\u053d\u0543\u052f\u051d\u0543\u0544\u054b\u055c\u0569\u055b\u0526\u0550\u056a\u0530\u053a\u0537\u0538", (byte) 101, 68);
                        encodedStrings[3] = StringDecoder9.decodeBeta("\u0195\u01c2\u01b9\u01a6\u0195\u01b5\u01c6\u0186\u0182\u01a1\u019c\u0191", (byte) 101, 66);
                        break;
                    }
                    case 2: {
                        encodedStrings[0] = StringDecoderH2.decodeAlpha("\u0196\u0198\u01b3\u019f\u017c\u0181\u01bc\u0197\u01c6\u018b\u01aa\u01cc\u01a7\u01ac\u0186\u0183\u019e\u01b2\u01b4\u01b6\u01c9\u019f\u019c\u019d", (byte) 101, 65);
                        break;
                    }
                    case 4: {
                        encodedStrings[0] = StringDecoderF.decodeDelta("\u053c\u0558\u052b\u054f\u0530\u055e\u0543\u053b\u054e\u0554\u053b\u0537\u0543\u0523\u0564\u0529\u0564\u0559\u0538\u0529\u0572\u053a\u0537\u0538", (byte) 101, 68);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    private final String author;
    private final String content;
    private final Object metadata;

    @Override
    @Generated
    public String toString() {
        return decryptSite0(site0Index, site0Key) +
            this.getAuthor() +
            decryptSite1(site1Index & site1Mask, site1Key) +
            this.getContent() +
            decryptSite2(site2Index, site2Key ^ site2KeyMask) +
            this.getMetadata() +
            decryptSite3(site3Index & site3Mask, site3Key);
    }

    @Generated
    public String getAuthor() {
        return author;
    }

    @Generated
    public String getContent() {
        return content;
    }

    @Generated
    public Object getMetadata() {
        return metadata;
    }

    @Override
    public <T> T getTask() {
        return (T) this.metadata;
    }

    // Looked up by name from the bootstrap method c, so the name must stay "a".
    private static String a(int id, long key)
        throws InvalidAlgorithmParameterException, InvalidKeyException,
        InvalidKeySpecException, BadPaddingException,
        IllegalBlockSizeException {
        key = key ^ 48L ^ 0x326779de2b2003f4L;
        if (decodedStrings[id] == null) {
            Cipher c;
            SecretKeyFactory skf;
            try {
                c = Cipher.getInstance(new String(
                    new byte[] { 68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103, }, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(
                    new byte[] { 68, 69, 83, }, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(StringDecoder9.decodeGamma("\u04f9\u0506\u0505\u04c8\u0508\u0504\u04ff\u0508\u0513\u0502\u04cf\u0504\u050a\u0504\u0518\u04d4\u0861\u0867\u0867\u0870\u0868\u086a\u086f\u0864", (byte) 75, 67));
            }
            final byte[] d = new byte[8];
            d[0] = (byte)(key>>>56);
            for (int n = 1; n < 8; n++) {
                d[n] = (byte) (((key << n*8) >>> 56));
            }
            c.init(
                Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(d)), new IvParameterSpec(new byte[8])
            );
            decodedStrings[id] = new String(c.doFinal(Base64.getDecoder().decode(encodedStrings[id])), StandardCharsets.UTF_8);
        }
        return decodedStrings[id];
    }

    // Bootstrap for the string call sites, looked up by name "c"; binds them to a(int, long).
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatMessage.class,
                new String(new byte[] { 97 }, StandardCharsets.UTF_8),
                MethodType.fromMethodDescriptorString(StringDecoderD.decodeGamma("\u043d\u045f\u0461\u0441\u0465\u0484\u047c\u0492\u047e\u044d\u048b\u0481\u048f\u0489\u0452\u0477\u0499\u0498\u0490\u0496\u0490\u0465", (byte) 32, 67),
                    ChatMessage.class.getClassLoader())).asType(type));
        } catch (Exception ex) {
            throw new RuntimeException(LinkErrorDecoder.decodeBeta("\u0122\u012f\u012e\u00f1\u0131\u012d\u0128\u0131\u013c\u012b\u00f8\u012d\u0133\u012d\u0141\u00fd\u048a\u0490\u0490\u0499\u0491\u0493\u0498\u048d\u0111", (byte) 32, 66)
                + name + LinkSeparatorDecoder.decodeZeta("\u0516", (byte) 32, 70) + type.toString(), ex);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw (T) ex;
    }

    private static String decryptSite0(int id, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                    (0),
                    CallSiteCache.createSite(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "\u3e80", decryptType()),
                    null);
            } catch (final LinkageError error) {
                cache = CallSiteCache.keep((0), null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, key);
        } catch (final Throwable t) {
            throw ChatMessage.CallSiteCache.passThrough(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        ChatMessage.CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatMessage.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(ex));
            } catch (LinkageError ex) {
                cache = CallSiteCache.keep(1, null, ex);
            }
        }
        return (MethodHandle)cache.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameter = { MethodHandles.Lookup.class, String.class, MethodType.class, };
        return MethodType.methodType(Object.class, parameter);
    }

    private static MethodType decryptType() {
        Class<?>[] parameters = { int.class, long.class, };
        return MethodType.methodType(String.class, parameters);
    }

    private static String decryptSite1(int id, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.createSite(
                    bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(id, key);
        } catch (Throwable ex) {
            throw ChatMessage.CallSiteCache.passThrough(ex);
        }
    }

    private static String decryptSite2(int id, long key) {
        ChatMessage.CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.createSite(
                    bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.keep(3, null, ex);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, key);
        } catch (Throwable ex) {
            throw ChatMessage.CallSiteCache.passThrough(ex);
        }
    }

    private static String decryptSite3(int id, long key) {
        ChatMessage.CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.createSite(
                    bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.keep(4, null, ex);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, key);
        } catch (Throwable ex) {
            throw ChatMessage.CallSiteCache.passThrough(ex);
        }
    }

    private static final class CallSiteCache {

        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        CallSiteCache(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(final int cell, final Object value, final LinkageError error) {
            CallSiteCache.cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return CallSiteCache.cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object createSite(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (final Error error) {
                throw error;
            } catch (final Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        static Object createConstant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (final Error error) {
                throw error;
            } catch (final Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException passThrough(final Throwable input) throws T {
            throw (T) input;
        }
    }
}
