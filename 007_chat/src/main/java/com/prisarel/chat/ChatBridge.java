package com.prisarel.chat;

import com.velocitypowered.api.proxy.ConsoleCommandSource;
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class ChatBridge implements PendingConnection {

    private static int commandPrefixLength;
    private static int commandPrefixChar;
    private static int commandPrefixOffset;
    private static int commandPrefixCharIndex;
    private static int nameIndex;
    private static long nameKeyLow;
    private static long nameKeyHigh;
    private static int decodedStringCount;
    private static int encodedStringCount;
    private static String[] decodedStrings;
    private static String[] encodedStrings;
    private static long cipherKeySeed;

    private static final LegacyComponentSerializer serializer;

    private static Object bootstrapCallSite(MethodHandles.Lookup l, String n, MethodType t) {
        try {
            return new MutableCallSite(l.findStatic(ChatBridge.class, new String(new byte[]{(byte)0x61 /* a */}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("", (byte)8, 65), ChatBridge.class.getClassLoader())).asType(t));
        } catch (Exception e) {
            throw new RuntimeException(LinkErrorPrefix.decode("", (byte)8, 68) + n + LinkErrorSeparator.decode("", (byte)8, 68) + t.toString(), e);
        }
    }

    static {
        commandPrefixLength = 512 >>> 168 | 512 << ~168 + 1;
        commandPrefixChar = Integer.reverse(-201326592);
        commandPrefixCharIndex = Integer.reverse(0);
        commandPrefixOffset = Integer.reverse(-2147483648);
        nameIndex = Integer.reverse(0);
        nameKeyLow = Long.reverse(-5332261958806667264L);
        nameKeyHigh = Long.reverse(-1619348993138105735L);
        decodedStringCount = Integer.reverse(-2147483648);
        encodedStringCount = Integer.reverse(-2147483648);
        decodedStrings = new String[decodedStringCount];
        encodedStrings = new String[encodedStringCount];
        initEncodedStrings();
        serializer = LegacyComponentSerializer.legacySection().toBuilder().hexColors().build();
    }

    private final ProxyServer proxy;
    private final ConsoleCommandSource source;

    @Override
    public void sendMessage(String json) {
        source.sendMessage(serializer.deserialize(json));
    }

    @Override
    public String getName() {
        return invokeSite(nameIndex, nameKeyLow ^ nameKeyHigh);
    }

    @Override
    public void dispatchCommand(String command) {
        // Drops a leading prefix character before handing the command to the proxy.
        if (command.length() >= commandPrefixLength && command.charAt(commandPrefixCharIndex) == commandPrefixChar) {
            command = command.substring(commandPrefixOffset);
        }
        proxy.getCommandManager().executeImmediatelyAsync(source, command);
    }

    // Resolved by name through bootstrapCallSite.
    private static String a(int n, long key) throws
            InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException {
        key = key ^ 109L ^ 0xB6D2B05D3258C356L;
        if (decodedStrings[n] == null) {
            Cipher dc;
            SecretKeyFactory df;
            try {
                dc = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                df = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherErrorText.decode("", (byte)47, 70));
            }
            byte[] keyData = new byte[8];
            keyData[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyData[i] = (byte) (key << (i * 8) >>> 56);
            }
            dc.init(Cipher.DECRYPT_MODE, df.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
            decodedStrings[n] = new String(dc.doFinal(Base64.getDecoder().decode(encodedStrings[n])), StandardCharsets.UTF_8);
        }
        return decodedStrings[n];
    }

    @Override
    public boolean hasPermission(String permission) {
        return source.hasPermission(permission);
    }

    private ChatBridge(ProxyServer proxy, ConsoleCommandSource source) {
        this.proxy = proxy;
        this.source = source;
    }

    public static ChatBridge create(ProxyServer proxy, ConsoleCommandSource commandSource) {
        return new ChatBridge(proxy, commandSource);
    }

    @Override
    public <T> T getSource() {
        return (T) source;
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static String invokeSite(int n, long key) {
        CallSiteLinkage holder = CallSiteLinkage.cells.get(0);
        if (holder == null) {
            try {
                holder = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                holder = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(n, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage holder = CallSiteLinkage.cells.get(1);
        if (holder == null) {
            try {
                holder = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatBridge.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                holder = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                holder = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) holder.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType callSiteType() {
        return MethodType.methodType(String.class, new Class[]{int.class, long.class});
    }

    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(2);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            LinkageError stored = error;
            if (stored != null) {
                throw stored;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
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
            LinkageError linkError = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                linkError = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                linkError = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                linkError = new NoSuchFieldError(thrown.getMessage());
            }
            ((LinkageError) linkError).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return linkError;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    private static void initEncodedStrings() {
        try {
            cipherKeySeed = -7041456057665232489L;
            Cipher tc = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory tf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            long key = cipherKeySeed ^ 0xB6D2B05D3258C356L;
            byte[] keyData = new byte[8];
            keyData[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyData[i] = (byte) (key << (i * 8) >>> 56);
            }
            tc.init(Cipher.DECRYPT_MODE, tf.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for(int index = 0; index < count; index++) {
                switch(index) {
                    case 0:
                        encodedStrings[0] = StringPoolDecoder.decode("", (byte)56, 66);
                        break;
                    case 1:
                        encodedStrings[0] = StringPoolMirror.decode("", (byte)56, 66);
                        break;
                    case 2:
                        encodedStrings[0] = StringPoolBackup.decode("", (byte)56, 69);
                        break;
                    case 4:
                        encodedStrings[0] = StringPoolReserve.decode("", (byte)56, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch(Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }
}
