package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

public class LegacyTextConverter {

    private static long keyHigh;
    private static int cacheSize;
    private static int encryptedCount;
    private static int siteCount;
    private static int siteIndex;
    private static int siteArg;
    private static long keyMid;
    private static long keyLow;
    private static long cipherKey;
    private static String[] decryptedCache;
    private static String[] encryptedStrings;
    private static int defaultIndex = (0 >>> 89 | 0 << ~89 + 1) & ~0;
    private static final Field parentField;

    private static void appendFormatting(BaseComponent component, StringBuilder builder) {
        ChatColor color = findColor(component);
        if (color != null) {
            builder.append(color);
        }
        if (component.isBold()) {
            builder.append(ChatColor.BOLD);
        }
        if (component.isItalic()) {
            builder.append(ChatColor.ITALIC);
        }
        if (component.isUnderlined()) {
            builder.append(ChatColor.UNDERLINE);
        }
        if (component.isStrikethrough()) {
            builder.append(ChatColor.STRIKETHROUGH);
        }
        if (component.isObfuscated()) {
            builder.append(ChatColor.MAGIC);
        }
    }

    public static String toLegacyString(BaseComponent component) {
        StringBuilder text = new StringBuilder();
        appendFormatting(component, text);
        if (component instanceof TextComponent) {
            text.append(((TextComponent)component).getText());
        }
        return text.toString();
    }

    // Links a call site to the string decryptor, which is looked up by its name "a".
    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            String bootstrapHost = name;
            Class<?> callerClass = LegacyTextConverter.class;
            MethodType callerType = type;
            try {
                return new MutableCallSite(caller.findStatic(callerClass, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder13Helper.decode("", (byte) 96, 66), callerClass.getClassLoader())).asType(callerType));
            }
            catch (Exception e) {
                throw new RuntimeException(StringDecoder10Helper3.decode("", (byte) 96, 67) + bootstrapHost + ByteStringDecoderF.decode("", (byte) 96, 70) + callerType.toString(), e);
            }
        }
        catch (Throwable throwable) {
            throw LegacyTextConverter.rethrow(throwable);
        }
    }

    @Nullable
    public static ChatColor findColor(BaseComponent component) {
        if (component.getColorRaw() != null) {
            return component.getColorRaw();
        }
        BaseComponent parent;
        try {
            parent = (BaseComponent)parentField.get(component);
        }
        catch (Exception e) {
            throw new RuntimeException(decryptLinkSecond(defaultIndex, keyHigh), e);
        }
        return parent != null ? LegacyTextConverter.findColor(parent) : null;
    }

    private static void initStrings() {
        try {
            cipherKey = 1244632966046200652L;
            long s = cipherKey ^ 0xd20638b586f4ffeL;
            String transform = new String(new byte[0], StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance(transform);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] key = new byte[8];
            key[0] = (byte)(s >>> 56);
            int i = 1;
            while (i < 8) {
                key[i] = (byte)(s << i * 8 >>> 56);
                ++i;
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            int stringId = 1;
            i = 0;
            while (i < stringId) {
                switch (i) {
                    case 0: {
                        LegacyTextConverter.encryptedStrings[0] = StringDecoderH.decode("", (byte) 64, 68);
                        LegacyTextConverter.encryptedStrings[1] = ByteStringDecoderB.decode("", (byte) 64, 66);
                        break;
                    }
                    case 1: {
                        LegacyTextConverter.encryptedStrings[0] = ErrorMessages.decode("", (byte) 64, 68);
                        LegacyTextConverter.encryptedStrings[1] = StringDecoder13Helper.decode("", (byte) 64, 66);
                        break;
                    }
                    case 2: {
                        LegacyTextConverter.encryptedStrings[0] = StringDecoder16Helper.decode("", (byte) 64, 66);
                        break;
                    }
                    case 4: {
                        LegacyTextConverter.encryptedStrings[0] = ChatStringDecoderH.decode("", (byte) 64, 69);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                ++i;
            }
        }
        catch (Throwable throwable) {
            throw LegacyTextConverter.rethrow(throwable);
        }
    }

    public static String toLegacyStringWithExtra(BaseComponent component) {
        StringBuilder text = new StringBuilder();
        LegacyTextConverter.appendComponentTree(component, text);
        return text.toString();
    }

    // Decrypts and caches the string at the given index; resolved by name from bootstrap.
    private static String a(final int index, final long keyXor) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long localKey = keyXor ^ 3L ^ 0xd20638b586f4ffeL;
        if (LegacyTextConverter.decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            }
            catch (Exception ex) {
                throw new RuntimeException(StringDecoder13Helper.decodeMessage("", (byte) 83, 69));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(localKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(localKey << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            LegacyTextConverter.decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(LegacyTextConverter.encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return LegacyTextConverter.decryptedCache[index];
    }

    private static void appendComponentTree(BaseComponent component, StringBuilder builder) {
        LegacyTextConverter.appendFormatting(component, builder);
        if (component instanceof TextComponent) {
            builder.append(((TextComponent)component).getText());
        }
        List extra = component.getExtra();
        if (extra != null) {
            extra.forEach((Consumer<BaseComponent>) child -> LegacyTextConverter.appendComponentTree(child, builder));
        }
    }

    static {
        keyHigh = Long.reverse(-951043364033420664L);
        cacheSize = Integer.reverse(0x40000000);
        encryptedCount = (Integer.MIN_VALUE >>> 190 | Integer.MIN_VALUE << ~190 + 1) & ~0;
        siteCount = 536870912 >>> 189 | 536870912 << -189;
        siteIndex = Integer.reverse(0);
        siteArg = Integer.reverse(Integer.MIN_VALUE);
        LegacyTextConverter.keyMid = Long.reverse(3660642654393967240L);
        LegacyTextConverter.keyLow = Long.reverse(-4611686018427387904L);
        decryptedCache = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];
        LegacyTextConverter.initStrings();
        Class<BaseComponent> clazz = BaseComponent.class;
        String[] fieldNames = new String[siteCount];
        fieldNames[siteIndex] = LegacyTextConverter.linkDecryptFirst(siteArg, keyMid ^ keyLow);
        parentField = FieldAccessor.findField(clazz, fieldNames);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    private static String linkDecryptFirst(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteCache.keep(0, CallSiteCache.site(LegacyTextConverter.linkHandle(), lookup, "", LegacyTextConverter.decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteCache.keep(0, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static MethodHandle linkHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType methodType = LegacyTextConverter.bootstrapType();
                linked = CallSiteCache.keep(1, lookup.findStatic(LegacyTextConverter.class, name, methodType), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linked = CallSiteCache.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        Class[] parameters = new Class[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        Class[] parameters = new Class[2];
        parameters[0] = Integer.TYPE;
        parameters[1] = Long.TYPE;
        return MethodType.methodType(String.class, parameters);
    }

    private static String decryptLinkSecond(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteCache.keep(2, CallSiteCache.site(LegacyTextConverter.linkHandle(), lookup, "", LegacyTextConverter.decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteCache.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int i, Object value, LinkageError error) {
            cells.compareAndSet(i, null, new CallSiteCache(value, error));
            return cells.get(i);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bsm, Object... args) {
            try {
                Object object = bsm.invokeWithArguments(args);
                if (object instanceof CallSite) {
                    if (((CallSite)object).getTarget().type().equals(args[2])) {
                        return object;
                    }
                    throw new WrongMethodTypeException();
                }
                throw new ClassCastException();
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(bsm.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            LinkageError error;
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            error = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            error.initCause((Throwable)((Object)(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause())));
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
            throw (T) cause;
        }
    }
}
