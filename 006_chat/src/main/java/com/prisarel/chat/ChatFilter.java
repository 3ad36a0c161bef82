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
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.TabCompleteEvent;
import net.md_5.bungee.event.EventHandler;

public class ChatFilter
        implements PluginListenerRegistrar {
    private static int namespacedIndex;
    private static int suggestionSeparatorMask;
    private static int decodedCount;
    private static int providerNamespacedSlash;
    private static int checkArgsSize;
    private static String[] decodedStrings;
    private static int providerIndex;
    private static int providerNamespaceSeparator;
    private static long suggestionSeparatorKey;
    private static int providerSuffix;
    private static String[] encodedStrings;
    private static int suggestionCommandIndex;
    private static int suggestionDefaultResult;
    private static int slashCommandCount;
    private static int encodedCount;
    private static int namespacedSuffix;
    private static int commandCount;
    private static long messageSeparatorKey;
    private final Set<String> blockedCommands;
    private static long messageSeparatorMask;
    private static int providerSlash;
    private static int suggestionSeparatorIndex;
    private static int messageDefaultResult;
    private static int messageCommandIndex;
    private static int namespacedSlash;
    private static int slashPlainIndex;
    private static long keySeed;
    private static int namespaceSeparator;
    private static int slashProviderNamespacedIndex;
    private static int plainSuffix = (3168 >>> 5 | 3168 << ~5 + 1) & ~0;
    private static int plainIndex;
    private static int providerNamespacedSuffix;
    private static long checkNameMask;
    private final Set<String> blockedWords;
    private static int prefixIndex;
    private static int slashProviderIndex;
    private static int handlerCount;
    private static int commandPrefix;
    private static long checkNameKey;
    private static int providerNamespacedIndex;
    private static int plainSlash;
    private static int slashNamespacedIndex;
    private static int messageSeparatorIndex;
    private static int cancelFlag;
    private static int checkNameIndex;

    static {
        providerSuffix = (25344 >>> 8 | 25344 << ~8 + 1) & ~0;
        namespaceSeparator = 58 >>> 160 | 58 << -160;
        namespacedSuffix = Integer.reverse(-973078528);
        providerNamespaceSeparator = (7602176 >>> 17 | 7602176 << ~17 + 1) & ~0;
        providerNamespacedSuffix = Integer.reverse(-973078528);
        commandCount = (1 >>> 222 | 1 << ~222 + 1) & ~0;
        plainIndex = 0 >>> 142 | 0 << ~142 + 1;
        providerIndex = Integer.reverse(Integer.MIN_VALUE);
        namespacedIndex = Integer.reverse(1073741824);
        providerNamespacedIndex = Integer.reverse(-1073741824);
        slashCommandCount = 8 >>> 225 | 8 << ~225 + 1;
        slashPlainIndex = 0 >>> 89 | 0 << -89;
        plainSlash = Integer.reverse(-201326592);
        slashProviderIndex = 1024 >>> 74 | 1024 << -74;
        providerSlash = Integer.reverse(-201326592);
        slashNamespacedIndex = 2048 >>> 202 | 2048 << -202;
        namespacedSlash = 394264576 >>> 119 | 394264576 << ~119 + 1;
        slashProviderNamespacedIndex = (3145728 >>> 180 | 3145728 << ~180 + 1) & ~0;
        providerNamespacedSlash = -1140850688 >>> 250 | -1140850688 << -250;
        checkNameIndex = 0 >>> 171 | 0 << -171;
        checkNameKey = Long.reverse(-2554884851779637881L);
        checkNameMask = Long.reverse(-288230376151711744L);
        checkArgsSize = (0 >>> 59 | 0 << ~59 + 1) & ~0;
        handlerCount = (0 >>> 240 | 0 << ~240 + 1) & ~0;
        cancelFlag = (0 >>> 233 | 0 << -233) & ~0;
        prefixIndex = Integer.reverse(0);
        commandPrefix = Integer.reverse(-201326592);
        messageSeparatorIndex = Integer.reverse(Integer.MIN_VALUE);
        messageSeparatorKey = Long.reverse(-2554884851779637881L);
        messageSeparatorMask = Long.reverse(-288230376151711744L);
        messageCommandIndex = Integer.reverse(0);
        messageDefaultResult = Integer.reverse(0);
        suggestionSeparatorIndex = Integer.reverse(1073741824);
        suggestionSeparatorMask = Integer.reverse(-1);
        suggestionSeparatorKey = Long.reverse(2345031542799461767L);
        suggestionCommandIndex = Integer.reverse(0);
        suggestionDefaultResult = Integer.reverse(0);
        decodedCount = Integer.reverse(-1073741824);
        encodedCount = Integer.reverse(-1073741824);
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        fillEncodedStrings();
    }

    // Bootstrap for the call sites that resolve to the static decoder a(int, long).
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatFilter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorStrings.decode("",
                    (byte) 60, 68), ChatFilter.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(LookupErrorStrings.decode("",
                    (byte) 60, 69) + name
                    + LookupErrorSuffixes.decode("", (byte) 60, 67)
                    + type.toString(), e);
        }
    }

    @Override
    public void handle(Object pluginx) {
        PluginListenerRegistrar.super.handle(pluginx);
        if (ClassLoaderHelper.classExists(resolveCheckName(checkNameIndex, checkNameKey ^ checkNameMask), new String[checkArgsSize])) {
            ((PluginHost) pluginx)
                    .registerHandlers(new ProxyCommandFilter(blockedCommands),
                    new MessageHandler2[handlerCount]);
        }
    }

    public ChatFilter(PluginHost core) {
        String hostName = core.getName2().toLowerCase(Locale.ENGLISH);
        String providerName = core.getProxy().getName().toLowerCase(Locale.ENGLISH);
        String defHiddenCommand1 = hostName + (char) plainSuffix;
        String defHiddenCommand2 = hostName + providerName + (char) providerSuffix;
        String defHiddenCommand3 = hostName + (char) namespaceSeparator + hostName + (char) namespacedSuffix;
        String defHiddenCommand4 = hostName + (char) providerNamespaceSeparator + hostName + providerName + (char) providerNamespacedSuffix;
        String[] defListElements = new String[commandCount];
        defListElements[plainIndex] = defHiddenCommand1;
        defListElements[providerIndex] = defHiddenCommand2;
        defListElements[namespacedIndex] = defHiddenCommand3;
        defListElements[providerNamespacedIndex] = defHiddenCommand4;
        this.blockedCommands = SetView.of(defListElements);

        String[] defSeparatedListElements = new String[slashCommandCount];
        defSeparatedListElements[slashPlainIndex] = (char) plainSlash + defHiddenCommand1;
        defSeparatedListElements[slashProviderIndex] = (char) providerSlash + defHiddenCommand2;
        defSeparatedListElements[slashNamespacedIndex] = (char) namespacedSlash + defHiddenCommand3;
        defSeparatedListElements[slashProviderNamespacedIndex] = (char) providerNamespacedSlash + defHiddenCommand4;
        this.blockedWords = SetView.of(defSeparatedListElements);
    }

    private static String a(int index, long multiplier) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = multiplier ^ 0x3fL ^ 0x7317ef4d3289c4cL;
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyGenerator;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyGenerator = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherErrorStrings.decode("",
                        (byte) 111, 69));
            }
            byte[] des56 = new byte[8];
            des56[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                des56[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyGenerator.generateSecret(new DESKeySpec(des56)), new IvParameterSpec(new byte[8]));
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    private static void fillEncodedStrings() {
        try {
            keySeed = -2182092980815605445L;
            long key = keySeed ^ 0x7317ef4d3289c4cL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyGenerator = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] des56 = new byte[8];
            des56[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                des56[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyGenerator.generateSecret(new DESKeySpec(des56)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int step = 0; step < count; step++) {
                switch (step) {
                    case 0:
                        encodedStrings[0] = CipherData.primary("",
                                (byte) 52, 65);
                        encodedStrings[1] = CipherData.secondary("",
                                (byte) 52, 66);
                        encodedStrings[2] = CipherDataExtra.decode("",
                                (byte) 52, 67);
                        break;
                    case 1:
                        encodedStrings[0] = AltCipherData.decode("",
                                (byte) 52, 66);
                        encodedStrings[1] = AltCipherDataNext.decode("",
                                (byte) 52, 70);
                        encodedStrings[2] = AltCipherDataLast.decode("",
                                (byte) 52, 65);
                        break;
                    case 2:
                        encodedStrings[0] = SpareCipherData.decode("",
                                (byte) 52, 67);
                        break;
                    case 4:
                        encodedStrings[0] = ReserveCipherData.decode("",
                                (byte) 52, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private boolean isBlocked(String message) {
        if (!message.isEmpty() && message.charAt(prefixIndex) == commandPrefix) {
            String[] parts = message.split(resolveMessageSeparator(messageSeparatorIndex, messageSeparatorKey ^ messageSeparatorMask));
            if (parts.length > 0) {
                String firstWord = parts[messageCommandIndex].toLowerCase(Locale.ENGLISH);
                return blockedWords.contains(firstWord);
            }
        }
        return messageDefaultResult != 0;
    }

    @EventHandler(
            priority = 127
    )
    public void on(ChatEvent e) {
        if (isBlocked(e.getMessage())) {
            e.setCancelled(cancelFlag != 0);
        }
    }

    @EventHandler(
            priority = -32
    )
    public void on(TabCompleteEvent e) {
        if (e.isCancelled()) {
            return;
        }
        e.getSuggestions().removeIf(suggestion -> {
            String[] suggestionArr = suggestion.split(resolveSuggestionSeparator(suggestionSeparatorIndex & suggestionSeparatorMask, suggestionSeparatorKey));
            if (suggestionArr.length > 0) {
                String firstWord = suggestionArr[suggestionCommandIndex].toLowerCase(Locale.ENGLISH);
                return blockedWords.contains(firstWord);
            }
            return suggestionDefaultResult != 0;
        });
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static String resolveCheckName(int index, long multiplier) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, multiplier);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(ChatFilter.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String resolveMessageSeparator(int index, long multiplier) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, multiplier);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String resolveSuggestionSeparator(int index, long multiplier) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, multiplier);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Lazily linked call sites, each cell linked at most once.
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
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

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
