package com.prisarel.chat;

import com.palmergames.bukkit.TownyChat.Chat;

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

import org.bukkit.entity.Player;

public class TownyChatFilter {

    private boolean directedChatEnabled = bitA != 0;
    private static int bitC = Integer.reverse(0);
    private static int bitB = Integer.reverse(Integer.MIN_VALUE);
    private static int bitA = (0x0_0_4_0_0_0 >>> 174) | (0x0_0_4_0_0_0 << (-174));
    private static int bitL = Integer.reverse(0) | 0;
    private static int bitK = (0 >>> 139) | (0 << (-139));
    private static int bitJ = Integer.reverse(0);
    private static long stringKeyB = Long.reverse(0x4A00000000000000L) | 0L;
    private static long stringKeyA = Long.reverse(0x5515ED7250BC6508L) | 0L;
    private static int stringIndex = 0;
    private static long stringKeyC = Long.reverse(0x1F15ED7250BC6508L) | 0L;
    private static int maskG = Integer.reverse(0x8000_0000);
    private static int maskH = 0xFFFFFFFF >>> 12 | (0xFFFFFFFF << (-12));
    private static int decryptedCapacity = 1024 >>> 73 | (1024 << (-73));
    private static int encryptedCapacity = 67_108_864 >>> 57 | (67_108_864 << (-57));
    private static String[] decryptedStrings = new String[decryptedCapacity];
    private static long cipherKey;
    private static String[] encryptedStrings = new String[encryptedCapacity];

    static {
        cipherKey = 1_199_713_465_220_442_282L;
        initStrings();
    }

    public TownyChatFilter() {
    }

    public boolean isDirectedChat(Player player, String message) {
        try {
            if (directedChatEnabled && Chat.getTownyChat().getTownyPlayerListener().directedChat.containsKey(player)) {
                return (bitB & 0x1) != 0;
            } else {
                return (bitC & 0x1) != 0;
            }
        } catch (Throwable t) {
            DebugLog.log(decryptSite(stringIndex, stringKeyA ^ stringKeyB) + message + decryptSiteAlt(maskG & maskH, stringKeyC) + player.getName(), t);
            directedChatEnabled = bitK != 0;
            return bitL != 0;
        }
    }

    private static void initStrings() {
        try {
            long l = cipherKey ^ 0xC8876686A66E7DE8L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (l >>> 56);
            for (int i = 1; i < 8; ++i) keyBytes[i] = (byte) ((l << i * 8) >>> 56);
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8])
            );
            for (int i = 0, n = 1; i < n; i++) {
                switch (i) {
                    case 0: {
                        encryptedStrings[0] = PermissionStrings.decode("", (byte) 0x6B, 0x46);
                        encryptedStrings[1] = ActionStrings.decode("", (byte) 0x6B, 0x45);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = ErrorStrings.decode("", (byte) 0x6B, 0x43);
                        encryptedStrings[1] = NoticeStrings.decode("", (byte) 0x6B, 0x46);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = Base64Util.decode("", (byte) 0x6B, 0x41);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = CommandStrings.decode("", (byte) 0x6B, 0x45);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Looked up by name from the bootstrap method
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        key ^= 0x52;
        key ^= 0xC8876686A66E7DE8L;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory skf;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ErrorStrings.decodeMessage("", (byte) 0x48, 0x44));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) keyBytes[i] = (byte) ((key << i * 8) >>> 56);
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8])
            );
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            return new MutableCallSite(caller.findStatic(TownyChatFilter.class, new String(new byte[]{0x61}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("", (byte) 0x6E, 0x41), TownyChatFilter.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderEHelper.decode("", (byte) 0x6E, 0x41) + name + StringDecoderM.decode("", (byte) 0x6E, 0x45) + type.toString(), e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Resolves a string through a lazily linked call site
    private static String decryptSite(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(TownyChatFilter.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decryptSiteAlt(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    // Caches linked call sites and handles, or the error raised while linking them
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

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
                throw new BootstrapMethodError(thrown);
            }
        }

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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
