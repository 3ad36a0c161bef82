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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

import org.bukkit.Bukkit;

public final class PlaceholderResolver {

    private static String[] cache = new String[16];
    private static String[] encrypted = new String[16];
    private static long seedKey;

    static {
        loadTable();
    }

    private static final Pattern placeholderPattern = Pattern.compile(decodePatternText(7, Long.reverse(-6456580034084805762L)));

    private static final String serverPackage = Bukkit.getServer().getClass().getPackage().getName();
    private static final String nmsPackage = serverPackage.replace(decodeNmsSource(8, Long.reverse(6802017268893934462L) ^ Long.reverse(-576460752303423488L)), decodeNmsTarget(9, Long.reverse(6802017268893934462L) ^ Long.reverse(-576460752303423488L)));
    private static final String craftPackage = serverPackage.replace(decodeServerSource(10, Long.reverse(-6456580034084805762L)), decodeCraftSource(11, Long.reverse(-6456580034084805762L)));
    private static final String versionPackage = serverPackage
            .replace(decodeVersionSource(12, Long.reverse(6802017268893934462L) ^ Long.reverse(-576460752303423488L)), decodeVersionTarget(13, Long.reverse(6802017268893934462L) ^ Long.reverse(-576460752303423488L)))
            .replace(decodeSuffixSource(14, Long.reverse(-6456580034084805762L)), decodeSuffixTarget(15, Long.reverse(-6456580034084805762L)));

    // Replaces every matched placeholder with the package name it stands for.
    public static String resolve(String nodeText) {
        StringBuffer foundResult = new StringBuffer();
        Matcher matcher = placeholderPattern.matcher(nodeText);
        while (matcher.find()) {
            String found = matcher.group(1);
            String foundKey = found;
            decodeDiscard(0, Long.reverse(6802017268893934462L) ^ Long.reverse(-576460752303423488L));
            int choice = -1;
            switch (foundKey.hashCode()) {
                case 3519: {
                    if (foundKey.equals(decodeGroupName(2, Long.reverse(-6456580034084805762L)))) {
                        choice = 1;
                    }
                    break;
                }
                case 109204: {
                    if (foundKey.equals(decodeBlankName(1, Long.reverse(6802017268893934462L) ^ Long.reverse(-576460752303423488L)))) {
                        choice = 0;
                    }
                    break;
                }
                case 109808: {
                    if (foundKey.equals(decodeEmptyName(3, Long.reverse(-6456580034084805762L)))) {
                        choice = 2;
                    }
                    break;
                }
                case 351608024: {
                    if (foundKey.equals(decodeDirName(4, Long.reverse(6802017268893934462L) ^ Long.reverse(-576460752303423488L)))) {
                        choice = 3;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            String product;
            switch (choice) {
                case 0: {
                    product = nmsPackage;
                    break;
                }
                case 1: {
                    product = craftPackage;
                    break;
                }
                case 2: {
                    product = serverPackage;
                    break;
                }
                case 3: {
                    product = versionPackage;
                    break;
                }
                default: {
                    throw new IllegalArgumentException(decodeErrorPrefix(5, Long.reverse(-6456580034084805762L)) + found);
                }
            }
            if (!product.isEmpty() && matcher.end() < nodeText.length() && nodeText.charAt(matcher.end()) != 46) {
                product = product + decodeSpaceSuffix(6, Long.reverse(6802017268893934462L) ^ Long.reverse(-576460752303423488L));
            }
            matcher.appendReplacement(foundResult, Matcher.quoteReplacement(product));
        }
        matcher.appendTail(foundResult);
        return foundResult.toString();
    }

    @Generated
    private PlaceholderResolver() {}

    // Bootstrap that binds a call site to the static method named "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(PlaceholderResolver.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorText.descriptor("",
                    (byte) 25, 66), PlaceholderResolver.class.getClassLoader())).asType(type));
        } catch (Exception exception) {
            throw new RuntimeException(BootstrapErrorText.linkFailure("",
                    (byte) 25, 69) + name + SeparatorText.separator("", (byte) 25, 70)
                    + type.toString(), exception);
        }
    }

    // Fills the encrypted string table; only the first branch of the loop runs.
    private static void loadTable() {
        try {
            seedKey = 9135409162446546554L;
            long code = seedKey ^ 0xb13eb987dd0d0d02L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (code >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (code << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int flags = 1;
            for (int i = 0; i < flags; ++i) {
                switch (i) {
                    case 0: {
                        encrypted[0] = CipherErrorText.discarded("", (byte) 50, 66);
                        encrypted[1] = NmsKeyText.nmsKey("", (byte) 50, 65);
                        encrypted[2] = CraftKeyText.craftKey("", (byte) 50, 66);
                        encrypted[3] = SeparatorText.serverKey("", (byte) 50, 65);
                        encrypted[4] = VersionKeyText.versionKey("", (byte) 50, 65);
                        encrypted[5] = ErrorPrefixText.errorPrefix("", (byte) 50, 66);
                        encrypted[6] = SuffixText.suffix("", (byte) 50, 70);
                        encrypted[7] = PatternText.pattern("", (byte) 50, 66);
                        encrypted[8] = NmsSourceText.nmsSource("", (byte) 50, 69);
                        encrypted[9] = NmsTargetText.nmsTarget("", (byte) 50, 66);
                        encrypted[10] = CraftSourceText.craftSource("", (byte) 50, 65);
                        encrypted[11] = DescriptorText.craftTarget("", (byte) 50, 65);
                        encrypted[12] = VersionSourceText.versionSource("", (byte) 50, 68);
                        encrypted[13] = ErrorPrefixText.versionTarget("", (byte) 50, 69);
                        encrypted[14] = SuffixSourceText.suffixSource("", (byte) 50, 69);
                        encrypted[15] = SuffixTargetText.suffixTarget("", (byte) 50, 65);
                        break;
                    }
                    case 1: {
                        encrypted[0] = BootstrapErrorText.alternateDiscarded("", (byte) 50, 68);
                        encrypted[1] = AlternateNmsKeyText.alternateNmsKey("", (byte) 50, 65);
                        encrypted[2] = BootstrapErrorText.alternateCraftKey("", (byte) 50, 65);
                        encrypted[3] = AlternateServerKeyText.alternateServerKey("", (byte) 50, 68);
                        encrypted[4] = NmsTargetText.alternateVersionKey("", (byte) 50, 67);
                        encrypted[5] = AlternateErrorPrefixText.alternateErrorPrefix("", (byte) 50, 69);
                        encrypted[6] = AlternateSuffixText.alternateSuffix("", (byte) 50, 67);
                        encrypted[7] = VersionKeyText.alternatePattern("", (byte) 50, 70);
                        encrypted[8] = CraftKeyText.alternateNmsSource("", (byte) 50, 70);
                        encrypted[9] = CipherErrorText.alternateNmsTarget("", (byte) 50, 70);
                        encrypted[10] = CraftKeyText.alternateCraftSource("", (byte) 50, 65);
                        encrypted[11] = AlternateCraftTargetText.alternateCraftTarget("", (byte) 50, 66);
                        encrypted[12] = DescriptorText.alternateVersionSource("", (byte) 50, 67);
                        encrypted[13] = AlternateSuffixText.alternateVersionTarget("", (byte) 50, 68);
                        encrypted[14] = SuffixTargetText.suffixTarget("", (byte) 50, 65);
                        encrypted[15] = AlternateSuffixTargetText.alternateSuffixTarget("", (byte) 50, 68);
                        break;
                    }
                    case 2: {
                        encrypted[0] = SpareTableText.spareDiscarded("", (byte) 50, 66);
                        break;
                    }
                    case 4: {
                        encrypted[0] = ReserveTableText.reserveDiscarded("", (byte) 50, 65);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static String a(int idx, long key)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException {
        key ^= 0x1fL ^ 0xb13eb987dd0d0d02L;
        if (cache[idx] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(CipherErrorText.cipherFailure("", (byte) 40, 65));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            cache[idx] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[idx])), StandardCharsets.UTF_8);
        }
        return cache[idx];
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decodePatternText(int pos, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) try {
            linked = Linkage.keep(0, Linkage.link(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    decryptType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(pos, key);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) try {
            linked = Linkage.keep(1, MethodHandles.lookup()
                    .findStatic(
                            PlaceholderResolver.class,
                            "",
                            bootstrapType()
                    ), null);
        } catch (ReflectiveOperationException exception) {
            linked = Linkage.keep(1, null, Linkage.failure(exception));
        } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class[] argumentTypes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, argumentTypes);
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
    }

    private static String decodeNmsSource(int idx, long op) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) try {
            linked = Linkage.keep(2, Linkage.link(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    decryptType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, op);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static String decodeNmsTarget(int idx, long op) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) try {
            linked = Linkage.keep(3, Linkage.link(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    decryptType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, op);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static String decodeServerSource(int idx, long op) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) try {
            linked = Linkage.keep(4, Linkage.link(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    decryptType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, op);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static String decodeCraftSource(int idx, long op) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) try {
            linked = Linkage.keep(5, Linkage.link(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    decryptType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, op);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static String decodeSuffixSource(int idx, long op) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) try {
            linked = Linkage.keep(6, Linkage.link(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    decryptType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, op);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static String decodeSuffixTarget(int idx, long op) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) try {
            linked = Linkage.keep(7, Linkage.link(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    decryptType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, op);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static String decodeVersionSource(int idx, long op) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) try {
            linked = Linkage.keep(8, Linkage.link(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    decryptType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, op);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static String decodeVersionTarget(int idx, long op) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) try {
            linked = Linkage.keep(9, Linkage.link(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    decryptType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, op);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static String decodeDiscard(int idx, long op) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) try {
            linked = Linkage.keep(10, Linkage.link(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    decryptType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, op);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static String decodeGroupName(int idx, long op) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) try {
            linked = Linkage.keep(11, Linkage.link(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    decryptType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, op);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static String decodeBlankName(int idx, long op) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) try {
            linked = Linkage.keep(12, Linkage.link(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    decryptType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, op);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static String decodeEmptyName(int idx, long op) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) try {
            linked = Linkage.keep(13, Linkage.link(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    decryptType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, op);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static String decodeDirName(int idx, long op) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) try {
            linked = Linkage.keep(14, Linkage.link(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    decryptType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, op);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static String decodeErrorPrefix(int idx, long op) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) try {
            linked = Linkage.keep(15, Linkage.link(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    decryptType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, op);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static String decodeSpaceSuffix(int idx, long op) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) try {
            linked = Linkage.keep(16, Linkage.link(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    decryptType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, op);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells =
                new AtomicReferenceArray(17);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) throw this.error;
            return this.value;
        }

        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError)
                return (LinkageError) exception.getCause();
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException)
                error = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException)
                error = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException)
                error = new NoSuchFieldError(exception.getMessage());
            error.initCause(exception.getCause() == null ? (Throwable) exception : exception.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
            throw (T) failure;
        }
    }
}
