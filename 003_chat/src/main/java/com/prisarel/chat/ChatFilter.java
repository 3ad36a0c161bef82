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

public class ChatFilter implements BungeeEventListener {
    private static int commandChar0 = Integer.reverse(-973078528);
    private static int commandChar1 = (202752 >>> 235 | 202752 << -235) & ~0;
    private static int commandChar2 = (58 >>> 64 | 58 << ~64 + 1) & ~0;
    private static int commandChar3;
    private static int commandChar4;
    private static int commandChar5;
    private static int commandsLength;
    private static int index0;
    private static int index1;
    private static int index2;
    private static int index3;
    private final Set<String> commandNames;
    private static int blockedLength;
    private static int blockedIndex0;
    private static int prefixChar0;
    private static int blockedIndex1;
    private static int prefixChar1;
    private static int blockedIndex2;
    private static int prefixChar2;
    private static int blockedIndex3;
    private final Set<String> blockedNames;
    private static int prefixChar3;
    private static String[] connectionState;
    private static String[] encodedTable;
    private static int matcherIndex;
    private static long matcherKey;
    private static long matcherMask;
    private static int matcherArgsLength;
    private static int templatesLength;
    private static int cancelFlag;
    private static int firstCharIndex;
    private static int commandPrefixChar;
    private static int chatSeparatorIndex;
    private static long chatSeparatorKey;
    private static long chatSeparatorMask;
    private static int chatTokenIndex;
    private static int notBlockedFlag;
    private static int tabSeparatorIndex;
    private static long tabSeparatorKey;
    private static long tabSeparatorMask;
    private static int tabTokenIndex;
    private static int keepSuggestionFlag;
    private static long cipherSeed;
    private static int connectionCount;
    private static int encodedCount;

    public ChatFilter(ChannelMessenger settings) {
        String proxyName = settings.getName().toLowerCase(Locale.ENGLISH);
        String serverName = settings.getPlatform().getServer().getName().toLowerCase(Locale.ENGLISH);
        String proxyOnly = proxyName + (char)commandChar0;
        String proxyServer = proxyName + serverName + (char)commandChar1;
        String proxyAndProxy = proxyName + (char)commandChar2 + proxyName + (char)commandChar3;
        String proxyAndServer = proxyName + (char)commandChar4 + proxyName + serverName + (char)commandChar5;
        String[] commands = new String[commandsLength];
        commands[index0] = proxyOnly;
        commands[index1] = proxyServer;
        commands[index2] = proxyAndProxy;
        commands[index3] = proxyAndServer;
        this.commandNames = ImmutableSetFactory.of(commands);
        String[] blocked = new String[blockedLength];
        blocked[blockedIndex0] = (char)prefixChar0 + proxyOnly;
        blocked[blockedIndex1] = (char)prefixChar1 + proxyServer;
        blocked[blockedIndex2] = (char)prefixChar2 + proxyAndProxy;
        blocked[blockedIndex3] = (char)prefixChar3 + proxyAndServer;
        this.blockedNames = ImmutableSetFactory.of(blocked);
    }

    @Override
    public void register(Object config) {
        BungeeEventListener.super.register(config);
        if (ChatMatchers.isClassPresent(decodeSite0(matcherIndex, matcherKey ^ matcherMask), new String[matcherArgsLength])) {
            ((ChannelMessenger)config).registerCommand(new CommandFilter(this.commandNames), new MessageTemplate[templatesLength]);
        }
    }

    @EventHandler(priority=-32)
    public void onTabComplete(TabCompleteEvent e) {
        if (e.isCancelled()) {
            return;
        }
        e.getSuggestions().removeIf(s -> {
            String[] split = s.split(decodeSite1(tabSeparatorIndex, tabSeparatorKey ^ tabSeparatorMask));
            if (split.length > 0) {
                String cmd = split[tabTokenIndex].toLowerCase(Locale.ENGLISH);
                return this.blockedNames.contains(cmd);
            }
            return keepSuggestionFlag != 0;
        });
    }

    private boolean isBlocked(String message) {
        if (!message.isEmpty() && message.charAt(firstCharIndex) == commandPrefixChar) {
            String[] split = message.split(decodeSite2(chatSeparatorIndex, chatSeparatorKey ^ chatSeparatorMask));
            if (split.length > 0) {
                String cmd = split[chatTokenIndex].toLowerCase(Locale.ENGLISH);
                return this.blockedNames.contains(cmd);
            }
        }
        return notBlockedFlag != 0;
    }

    @EventHandler(priority=127)
    public void onChat(ChatEvent e) {
        if (this.isBlocked(e.getMessage())) {
            e.setCancelled(cancelFlag != 0);
        }
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatFilter.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder14.decode("", (byte) 1, 65), ChatFilter.class.getClassLoader())).asType(type));
        }
        catch (Exception e) {
            throw new RuntimeException(ConfigStringDecoder.decode("", (byte) 1, 65) + name + AliasStringDecoder.decode("", (byte) 1, 66) + type.toString(), e);
        }
    }

    private static void loadEncodedTable() {
        try
        {
            cipherSeed = 7438408847559413354L;
            long key = cipherSeed ^ 0x72d2ef4466d257beL;
            
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            
            byte[] keyBytes = new byte[8]; keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << (i * 8) >>> 56);
            }
            
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            
            int count = 1;
            for (int index = 0; index < count; index++) {
                switch (index) {

                    case 0: encodedTable[0] = StringDecoder26.decode("", (byte) 44, 69);
                            encodedTable[1] = CommandStringDecoder.decode("", (byte) 44, 70);
                            encodedTable[2] = StringDecoder12Helper3.decode("", (byte) 44, 68);
                            break;
                    case 1: encodedTable[0] = StringDecoder13Helper.decode("", (byte) 44, 65);
                            encodedTable[1] = VersionStringDecoder.decode("", (byte) 44, 67);
                            encodedTable[2] = VersionStringDecoder.decode("", (byte) 44, 67);
                            break;
                    case 2: encodedTable[0] = StringDecoder16Helper.decode("", (byte) 44, 68);
                            break;
                    case 4: encodedTable[0] = StringDecoder02.decode("", (byte) 44, 65);
                            break;
                    default:
                            break;
                }
            }
            
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Looked up by name from the bootstrap method; decrypts and caches a table entry.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long mixedKey = key ^ 0x43L ^ 0x72d2ef4466d257beL;
        
        if (connectionState[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;

            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            catch (Exception e) {
                throw new RuntimeException(StringDecoder17Helper3.decode("", (byte) 17, 70));
            }
            
            byte[] keyBytes = new byte[8]; keyBytes[0] = (byte) (mixedKey >>> 56);

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (mixedKey << (i * 8) >>> 56);
            }
            
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            connectionState[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedTable[index])), StandardCharsets.UTF_8);
        }
        return connectionState[index];
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decodeSite0(int i, long keyL) {
        CallSiteLinker l = CallSiteLinker.cells.get(0);

        if (l == null) {
            try {
                l = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                l = CallSiteLinker.keep(0, null, e);
            }
        }

        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(i, keyL);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinker l = CallSiteLinker.cells.get(1);

        if (l == null) {
            try {
                l = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(ChatFilter.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                l = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
            } catch (LinkageError e) {
                l = CallSiteLinker.keep(1, null, e);
            }
        }

        return (MethodHandle) l.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] p = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, p);
    }

    private static MethodType decodeType() {
        Class<?>[] p = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, p);
    }

    private static String decodeSite1(int i, long keyL) {
        CallSiteLinker l = CallSiteLinker.cells.get(2);

        if (l == null) {
            try {
                l = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                l = CallSiteLinker.keep(2, null, e);
            }
        }

        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(i, keyL);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String decodeSite2(int i, long keyL) {
        CallSiteLinker l = CallSiteLinker.cells.get(3);

        if (l == null) {
            try {
                l = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                l = CallSiteLinker.keep(3, null, e);
            }
        }

        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(i, keyL);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static final class CallSiteLinker {
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(4);

        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int i, Object value, LinkageError error) {
            cells.compareAndSet(i, null, new CallSiteLinker(value, error));
            return cells.get(i);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle boot, Object... args) {
            try {
                Object r = boot.invokeWithArguments(args);
                if (!(r instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) r).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return r;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle boot, Object... args) {
            try {
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(boot.invokeWithArguments(args));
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
            LinkageError r = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                r = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                r = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                r = new NoSuchFieldError(e.getMessage());
            }
            r.initCause(e.getCause() == null ? e : e.getCause());
            return r;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    static {
        commandChar3 = (405504 >>> 140 | 405504 << ~140 + 1) & ~0;
        commandChar4 = 29 >>> 63 | 29 << ~63 + 1;
        commandChar5 = (3244032 >>> 207 | 3244032 << -207) & ~0;
        commandsLength = (67108864 >>> 56 | 67108864 << -56) & ~0;
        index0 = (0 >>> 174 | 0 << ~174 + 1) & ~0;
        index1 = Integer.reverse(Integer.MIN_VALUE);
        index2 = Integer.reverse(1073741824);
        index3 = Integer.reverse(-1073741824);
        blockedLength = 256 >>> 230 | 256 << -230;
        blockedIndex0 = 0 >>> 4 | 0 << ~4 + 1;
        prefixChar0 = (12032 >>> 40 | 12032 << ~40 + 1) & ~0;
        blockedIndex1 = Integer.reverse(Integer.MIN_VALUE);
        prefixChar1 = (1504 >>> 165 | 1504 << ~165 + 1) & ~0;
        blockedIndex2 = Integer.reverse(1073741824);
        prefixChar2 = Integer.reverse(-201326592);
        blockedIndex3 = Integer.reverse(-1073741824);
        prefixChar3 = 197132288 >>> 150 | 197132288 << -150;
        matcherIndex = Integer.reverse(0);
        matcherKey = Long.reverse(6229436225410915558L);
        matcherMask = Long.reverse(-4467570830351532032L);
        matcherArgsLength = 0 >>> 66 | 0 << -66;
        templatesLength = (0 >>> 81 | 0 << ~81 + 1) & ~0;
        cancelFlag = Integer.reverse(0);
        firstCharIndex = (0 >>> 202 | 0 << ~202 + 1) & ~0;
        commandPrefixChar = Integer.reverse(-201326592);
        chatSeparatorIndex = (134217728 >>> 91 | 134217728 << ~91 + 1) & ~0;
        chatSeparatorKey = Long.reverse(6229436225410915558L);
        chatSeparatorMask = Long.reverse(-4467570830351532032L);
        chatTokenIndex = 0 >>> 166 | 0 << -166;
        notBlockedFlag = Integer.reverse(0);
        tabSeparatorIndex = Integer.reverse(1073741824);
        tabSeparatorKey = Long.reverse(6229436225410915558L);
        tabSeparatorMask = Long.reverse(-4467570830351532032L);
        tabTokenIndex = (0 >>> 150 | 0 << -150) & ~0;
        keepSuggestionFlag = 0 >>> 51 | 0 << ~51 + 1;
        connectionCount = Integer.reverse(-1073741824);
        encodedCount = Integer.reverse(-1073741824);

        connectionState = new String[connectionCount];
        encodedTable = new String[encodedCount];

        loadEncodedTable();
    }
}
