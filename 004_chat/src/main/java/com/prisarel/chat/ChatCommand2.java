package com.prisarel.chat;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public class ChatCommand2 implements Lifecycle, SimpleCommand {
    private static int aliasArrayLength;
    private static long xorKeyA;
    private static String[] encryptedStrings;
    private static int encryptedStringCount;
    private static String[] decodedStrings;
    private static long consoleNameKey;
    private static int consoleNameSeed;
    private static long xorKeyB;
    private static int consoleNameIndex;
    private static int decodedStringCount;
    private static long desKeySeed;
    private final ProxyServer proxy;
    private final ChatCommand4<?> commandService;

    // Bootstrap for the string call sites; links them to the static decryption method
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatCommand2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(CipherTextDecoder.unmask("", (byte)102, 69), ChatCommand2.class.getClassLoader())).asType(type));
        }
        catch (Exception ex) {
            throw new RuntimeException(StringDecoderEight.decode("", (byte)102, 65) + name + StringDecoderD2.decrypt("", (byte)102, 66) + type.toString(), ex);
        }
    }

    @Override
    public List<String> suggest(SimpleCommand.Invocation invocation) {
        return this.suggestArguments(invocation);
    }

    @Override
    public void execute(SimpleCommand.Invocation invocation) {
        this.runCommand(invocation);
    }

    @Generated
    public ChatCommand2(ProxyServer proxy, ChatCommand4<?> commandService) {
        this.proxy = proxy;
        this.commandService = commandService;
    }

    private static void initEncryptedStrings() {
        try {
            desKeySeed = -3183272111586654719L;
            long keySeed = desKeySeed ^ 0x23cce998d93ccea6L;
            Cipher desCipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(keySeed >>> 56);
            for (int keyByteIdx = 1; keyByteIdx < 8; ++keyByteIdx) {
                keyBytes[keyByteIdx] = (byte)(keySeed << keyByteIdx * 8 >>> 56);
            }
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKey desSecretKey = keyFactory.generateSecret(desKeySpec);
            byte[] iv = new byte[8];
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            desCipher.init(2, desSecretKey, ivParameterSpec);
            int index = 0;
            while (true) {
                if (index >= 1) return;
                block4 : switch (index) {
                    case 0: {
                        ChatCommand2.encryptedStrings[0] = StringTextDecoderHolder.decrypt("", (byte)7, 66);
                        ChatCommand2.encryptedStrings[1] = StringDecoderB2.decrypt("", (byte)7, 66);
                        break;
                    }
                    case 1: {
                        ChatCommand2.encryptedStrings[0] = CipherTextDecoder.decode("", (byte)7, 65);
                        ChatCommand2.encryptedStrings[1] = StringTableI.decode("", (byte)7, 65);
                        break;
                    }
                    case 2: {
                        ChatCommand2.encryptedStrings[0] = StringTableI.decrypt("", (byte)7, 66);
                        break;
                    }
                    case 4: {
                        ChatCommand2.encryptedStrings[0] = StringDecoderEight.decipher("", (byte)7, 67);
                        break;
                    }
                    default: {
                        break block4;
                    }
                }
                ++index;
            }
        }
        catch (Throwable throwable) {
            throw ChatCommand2.sneakyThrow(throwable);
        }
    }

    @Override
    public void connect() {
        CommandManager cm = this.proxy.getCommandManager();
        cm.register(cm.metaBuilder(this.commandService.getName2()).aliases(this.commandService.getAliases().toArray(new String[aliasArrayLength])).build(), this);
    }

    // Looked up by name from the bootstrap method
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long keySeed = seed ^ 95L ^ 0x23cce998d93ccea6L;
        if (decodedStrings[index] == null) {
            Cipher desCipher;
            SecretKeyFactory keyFactory;
            try {
                desCipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            }
            catch (Exception ex) {
                throw new RuntimeException(StringDecoderC.unscramble("", (byte)89, 68));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(keySeed >>> 56);
            for (int keyByteIdx = 1; keyByteIdx < 8; ++keyByteIdx) {
                keyBytes[keyByteIdx] = (byte)(keySeed << keyByteIdx * 8 >>> 56);
            }
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKey desSecretKey = keyFactory.generateSecret(desKeySpec);
            byte[] iv = new byte[8];
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            desCipher.init(2, desSecretKey, ivParameterSpec);
            byte[] encryptedBytes = Base64.getDecoder().decode(encryptedStrings[index]);
            byte[] decryptedBytes = desCipher.doFinal(encryptedBytes);
            decodedStrings[index] = new String(decryptedBytes, StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    public void runCommand(SimpleCommand.Invocation invocation) {
        CommandSource source = invocation.source();
        boolean isPlayer = source instanceof Player;
        String username = isPlayer ? ((Player)source).getUsername() : ChatCommand2.decryptSiteA(consoleNameSeed, consoleNameKey);
        this.commandService.executeFor(source, username, isPlayer, invocation.alias(), (String[])invocation.arguments());
    }

    public List<String> suggestArguments(SimpleCommand.Invocation invocation) {
        CommandSource source = invocation.source();
        boolean isPlayer = source instanceof Player;
        String username = isPlayer ? ((Player)source).getUsername() : ChatCommand2.decryptSiteB(consoleNameIndex, xorKeyA ^ xorKeyB);
        List result = this.commandService.tabComplete(source, username, isPlayer, invocation.alias(), (String[])invocation.arguments());
        return result != null ? result : Collections.emptyList();
    }

    @Override
    public void disconnect() {
        this.proxy.getCommandManager().unregister(this.commandService.getName2());
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    private static String decryptSiteA(int index, long seed) {
        String decrypted;
        ChatCommand2.CallSiteCache cache = ChatCommand2.CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                Object callSite = ChatCommand2.CallSiteCache.site(ChatCommand2.bootstrapHandle(), MethodHandles.lookup(), "", ChatCommand2.decryptType());
                cache = ChatCommand2.CallSiteCache.keep(0, callSite, null);
            }
            catch (LinkageError error) {
                cache = ChatCommand2.CallSiteCache.keep(0, null, error);
            }
        }
        try {
            decrypted = (String)((CallSite)cache.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw ChatCommand2.CallSiteCache.pass(throwable);
        }
        return decrypted;
    }

    private static MethodHandle bootstrapHandle() {
        ChatCommand2.CallSiteCache cache = ChatCommand2.CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(ChatCommand2.class, "", ChatCommand2.bootstrapType());
                cache = ChatCommand2.CallSiteCache.keep(1, handle, null);
            }
            catch (ReflectiveOperationException error) {
                cache = ChatCommand2.CallSiteCache.keep(1, null, ChatCommand2.CallSiteCache.failure(error));
            }
            catch (LinkageError error) {
                cache = ChatCommand2.CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle)cache.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] args = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, args);
    }

    private static MethodType decryptType() {
        Class<?>[] args = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, args);
    }

    private static String decryptSiteB(int index, long seed) {
        String decrypted;
        ChatCommand2.CallSiteCache cache = ChatCommand2.CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                MethodHandle bootstrap = ChatCommand2.bootstrapHandle();
                Object callSite = ChatCommand2.CallSiteCache.site(bootstrap, MethodHandles.lookup(), "", ChatCommand2.decryptType());
                cache = ChatCommand2.CallSiteCache.keep(2, callSite, null);
            }
            catch (LinkageError error) {
                cache = ChatCommand2.CallSiteCache.keep(2, null, error);
            }
        }
        try {
            decrypted = (String)((CallSite)cache.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw ChatCommand2.CallSiteCache.pass(throwable);
        }
        return decrypted;
    }

    static {
        ChatCommand2.consoleNameKey = Long.reverse(8818644738111261643L);
        ChatCommand2.consoleNameIndex = 128 >>> 135 | 128 << -135;
        ChatCommand2.xorKeyA = Long.reverse(-9195753771370722357L);
        ChatCommand2.xorKeyB = Long.reverse(-432345564227567616L);
        ChatCommand2.aliasArrayLength = Integer.reverse(0);
        ChatCommand2.decodedStringCount = Integer.reverse(1073741824);
        ChatCommand2.encryptedStringCount = 524288 >>> 210 | 524288 << -210;
        ChatCommand2.decodedStrings = new String[decodedStringCount];
        ChatCommand2.encryptedStrings = new String[encryptedStringCount];
        ChatCommand2.consoleNameSeed = (0 >>> 162 | 0 << ~162 + 1) & ~0;
        ChatCommand2.initEncryptedStrings();
    }

    private static final class CallSiteCache {
        static final AtomicReferenceArray<ChatCommand2.CallSiteCache> cells = new AtomicReferenceArray(3);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static ChatCommand2.CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new ChatCommand2.CallSiteCache(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static /* varargs */ Object site(MethodHandle bootstrap, Object ... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static /* varargs */ Object constant(MethodHandle bootstrap, Object ... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object value = bootstrap.invokeWithArguments(args);
                return MethodHandles.identity((Class)args[2]).invoke(value);
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError)failure.getCause();
            }
            LinkageError cls = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
                cls = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException) {
                cls = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException) {
                cls = new NoSuchFieldError(failure.getMessage());
            }
            cls.initCause(failure.getCause() == null ? failure : failure.getCause());
            return cls;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
