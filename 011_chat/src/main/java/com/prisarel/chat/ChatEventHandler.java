package com.prisarel.chat;

import com.prisarel.chat.api.events.VirtualMessageEvent;
import com.prisarel.chat.api.events.internal.MessageEvent;
import com.prisarel.chat.channel.PublicChannel;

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
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.RequiredArgsConstructor;

import org.bukkit.entity.Player;

@RequiredArgsConstructor
public class ChatEventHandler {

    private static final int encodedTableSize = Integer.reverse(-536870912);
    private static final int keyMaskI = 24 >>> 3 | 24 << ~3 + 1;

    private static final long keyP = Long.reverse(5199147917015522188L);

    private static final long keyE = Long.reverse(-2882303761517117440L);

    private static final long keyK = Long.reverse(5199147917015522188L);

    private static final int keyO = Integer.reverse(-1610612736);

    private static final long keyG = Long.reverse(-8059449385963218036L);
    private static final int disabledFlag = 0 >>> 24 | 0 << -24;

    private static final int deniedFlag = Integer.reverse(0);
    private static final int allowedFlag = Integer.reverse(Integer.MIN_VALUE);

    private static final int keyL = Integer.reverse(536870912);
    private static String[] decodedStrings;
    private static final int decodedTableSize = Integer.reverse(-536870912);

    private static final int keyC = Integer.reverse(Integer.MIN_VALUE);
    private static final long keyB = Long.reverse(5199147917015522188L);

    private static final long keyD = Long.reverse(-8059449385963218036L);
    private static final int keyF = Integer.reverse(1073741824);

    private static final long keyH = Long.reverse(-2882303761517117440L);
    private static final long cipherKeySeed = 3591680213335467017L;

    private static final int channelSiteKey = 0 >>> 178 | 0 << -178;

    private static final int keyMaskJ = (-1 >>> 254 | -1 << ~254 + 1) & ~0;
    private static final long keyM = Long.reverse(5199147917015522188L);
    private final nChat chatPlugin;
    private static final int keyQ = Integer.reverse(1610612736);
    private static final long keyR = Long.reverse(5199147917015522188L);
    private static String[] encodedStrings;

    // Decrypts and caches the string at the given index; the call-site bootstrap finds this method by its name.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = seed ^ 0x1bL ^ 0x5fc076dc89bf31cL;
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory
                        .getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ConfigStrings.unmask("", (byte) 81, 67));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int byteIndex = 1; byteIndex < 8; byteIndex++) {
                keyBytes[byteIndex] = (byte) (key << byteIndex * 8 >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
                    StandardCharsets.UTF_8);
        }

        return decodedStrings[index];
    }

    private static void initStrings() {
        try {
            long seed = cipherKeySeed ^ 0x5fc076dc89bf31cL;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];

            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));

            int groupCount = 1;
            for (int stringGroup = 0; stringGroup < groupCount; stringGroup++) {
                switch (stringGroup) {
                    case 0:
                        encodedStrings[0] = HelpStrings.unscramble("", (byte) 88, 68);
                        encodedStrings[1] = Base64Util.unfold("", (byte) 88, 70);
                        encodedStrings[2] = CommandStrings.unmask("", (byte) 88, 67);
                        encodedStrings[3] = Base64Util.unpack("", (byte) 88, 65);
                        encodedStrings[4] = ChatStringsHelper.unfold("", (byte) 88, 70);
                        encodedStrings[5] = DescriptorDecoder2.unscramble("", (byte) 88, 68);
                        encodedStrings[6] = ChatChannelStrings.unpack("", (byte) 88, 65);
                        break;
                    case 1:
                        encodedStrings[0] = ChatChannelStrings.unwrap("", (byte) 88, 66);
                        encodedStrings[1] = ConfigStrings.unscramble("", (byte) 88, 68);
                        encodedStrings[2] = HelpStrings.unmask("", (byte) 88, 67);
                        encodedStrings[3] = PermissionStrings.unmask("", (byte) 88, 67);
                        encodedStrings[4] = MessageFormatterHelper.unfold("", (byte) 88, 70);
                        encodedStrings[5] = ConfigStrings.unscramble("", (byte) 88, 68);
                        encodedStrings[6] = CommandStrings.unscramble("", (byte) 88, 68);
                        break;
                    case 2:
                        encodedStrings[0] = ErrorMessageDecoder.unmask("", (byte) 88, 67);
                        break;
                    case 3:
                    default:
                        break;
                    case 4:
                        encodedStrings[0] = Base64Util.unmask("", (byte) 88, 67);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static Object bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            return new MutableCallSite(caller.findStatic(ChatEventHandler.class,
                    new String(new byte[] { 97 }, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.unshift("", (byte) 12, 69),
                            ChatEventHandler.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderM.unshift("", (byte) 12, 69) + name
                    + ExceptionMessages.unfold("", (byte) 12, 70) + type.toString(), e);
        }
    }

    public void dispatchMessage(VirtualMessageEvent event, ChatTimeline debugTimeline,
            Consumer<VirtualMessageEvent> listener) {
        PublicChannel channel = event.getChannel();
        debugTimeline.timeRun(decodeSite0(channelSiteKey, keyB), () -> ChatMessages.filterRecipients((MessageEvent) event,
                (Predicate<Player>) (receiver) -> {
                    boolean disabled = (Boolean) ChannelManager.find(this.chatPlugin.getUserManager().getUser(receiver))
                            .map(manager -> manager.isChannelDisabled(channel))
                            .orElse(disabledFlag != 0);
                    if (!disabled && (receiver.hasPermission(channel.getPermission() + decodeSite1(keyO, keyP))
                            || receiver.hasPermission(channel.getPermission() + decodeSite2(keyQ, keyR)))) {
                        return (allowedFlag & 1) != 0;
                    }

                    return (deniedFlag & 1) != 0;
                }));

        debugTimeline.timeRun(decodeSite3(keyC, keyD ^ keyE), () -> ((BukkitPluginBootstrap) this.chatPlugin).getPermissions().getPluginManager().callEvent(event));
        if (listener != null) {
            listener.accept(event);
        }

        if (!event.isCancelled()) {
            debugTimeline.timeRun(decodeSite4(keyF, keyG ^ keyH), () -> {
                String format = ColorUtils.colorize(event.getFormat());
                event.getRecipients().forEach((player) -> player
                        .sendMessage(channel.isHighlight() && event.isHighlight()
                                ? decodeSite5(keyMaskI & keyMaskJ, keyK) + format + decodeSite6(keyL, keyM)
                                : format));
            });
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    static {
        decodedStrings = new String[decodedTableSize];
        encodedStrings = new String[encodedTableSize];
        initStrings();
    }

    // Each decodeSite method lazily links its own call site to the string decoder.
    private static String decodeSite0(int value, long key) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(0);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(
                        0,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                decodeSiteType()),
                        null);
            } catch (LinkageError error) {
                cell = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(1);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(
                        1,
                        MethodHandles.lookup().findStatic(ChatEventHandler.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                cell = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                cell = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class,
                new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType decodeSiteType() {
        return MethodType.methodType(String.class,
                new Class[] { Integer.TYPE, Long.TYPE });
    }

    private static String decodeSite1(int value, long key) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(2);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(
                        2,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                decodeSiteType()),
                        null);
            } catch (LinkageError error) {
                cell = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeSite2(int value, long key) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(3);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(
                        3,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                decodeSiteType()),
                        null);
            } catch (LinkageError error) {
                cell = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeSite3(int value, long key) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(4);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(
                        4,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                decodeSiteType()),
                        null);
            } catch (LinkageError error) {
                cell = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeSite4(int value, long key) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(5);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(
                        5,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                decodeSiteType()),
                        null);
            } catch (LinkageError error) {
                cell = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeSite5(int value, long key) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(6);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(
                        6,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                decodeSiteType()),
                        null);
            } catch (LinkageError error) {
                cell = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeSite6(int value, long key) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(7);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(
                        7,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                decodeSiteType()),
                        null);
            } catch (LinkageError error) {
                cell = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(8);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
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
                Object linked = bootstrap.invokeWithArguments(arguments);
                if (!(linked instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) linked).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return linked;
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
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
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
