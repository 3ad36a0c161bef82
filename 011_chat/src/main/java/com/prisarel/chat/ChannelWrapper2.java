package com.prisarel.chat;

import br.com.valnono.legendchat.channels.types.Channel;

import com.prisarel.chat.api.nChatAPI;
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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class ChannelWrapper2 implements Channel {

    private final PublicChannel channel;

    @Override
    public String getName() {
        return channel.getName();
    }

    @Override
    public String getFormat() {
        return channel.getFormat();
    }

    public void setFormat(String format) {
        channel.setFormat(format);
    }

    public double getMessageCost() {
        return channel.getMessageCost();
    }

    public void setMessageCost(double cost) {
        channel.setMessageCost(cost);
    }

    @Override
    public double getMaxDistance() {
        return channel.getDistance();
    }

    public void setMaxDistance(double distance) {
        channel.setDistance(distance);
    }

    @Override
    public int getDelayPerMessage() {
        return (int) channel.getDelayMessage();
    }

    public void setDelayPerMessage(int delayMessage) {
        channel.setDelayMessage(delayMessage);
    }

    public boolean isCrossworlds() {
        return false;
    }

    public void setCrossworlds(boolean crossworlds) {
    }

    public boolean isFocusNeeded() {
        return false;
    }

    public void setFocusNeeded(boolean focusNeeded) {
    }

    public boolean isShortcutAllowed() {
        return true;
    }

    public void setShortcutAllowed(boolean shortcutAllowed) {
    }

    public void setColor(ChatColor color) {
    }

    public List<Player> getPlayersWhoCanSeeChannel() {
        return Bukkit.getOnlinePlayers().stream().filter(player -> {
            String perm = channel.getPermission();
            if (player.hasPermission(perm + linkedString2(7, permissionKey)) || player.hasPermission(perm + linkedString3(8, permissionKeyB))) {
                return true;
            } else {
                return false;
            }
        }).collect(Collectors.toList());
    }

    public List<Player> getPlayersFocusedInChannel() {
        return LegendChatPlatform.getInstance().getPeers().stream().filter(peer -> {
            PublicChannel channel = ChannelManager.getChannelFor(peer).getBackend().getChannel();
            if (channel != null && channel.getName().equals(this.channel.getName())) {
                return true;
            }
            return false;
        }).map(RemoteChatPeer::getPlayer).collect(Collectors.toList());
    }

    public String getNickname() {
        String command = channel.getCommand();
        if (command != null) {
            return command;
        }
        return Character.toString(channel.getName().charAt(0));
    }

    public void setNickname(String nickname) {
        channel.setCommand(nickname);
    }

    @Override
    public double getCostPerMessage() {
        return getMessageCost();
    }

    public void setCostPerMessage(double costPerMessage) {
        setMessageCost(costPerMessage);
    }

    @Override
    public boolean showCostMessage() {
        return channel.isShowMessageCost();
    }

    public void setShowCostMessage(boolean showCostMessage) {
        channel.setShowMessageCost(showCostMessage);
    }

    public String getColor() {
        if (this.colorCache == null) {
            char[] message = getFormat().toCharArray();
            for (int i = 0; i < message.length - 1; ++i) {
                char colorChar = message[i];
                char specialChar = message[i + 1];
                if (colorChar == '&' || colorChar == '§') {
                    if (linkedString0(0, colorKey).indexOf(specialChar) != -1) {
                        colorCache = Character.toString(colorChar) + specialChar;
                    }
                    break;
                }
            }

            if (colorCache == null) {
                colorCache = linkedString1(1, fallbackColorKey);
            }
        }
        return colorCache;
    }

    private String colorCache;

    public String getStringColor() {
        if (this.stringColorCache == null) {
            String placeHolder = linkedString4(2, placeholderKey);
            String format = getFormat();
            int index = format.indexOf(placeHolder);
            if (index >= 2 && format.length() >= 11) {
                char c;
                // Walks back from the placeholder looking for the last color code before it
                for (int i = index - 1; i >= 0; --i) {
                    c = format.charAt(i);
                    if (c == '&' || c == '§') {
                        char specialChar = format.charAt(i + 1);
                        if (linkedString5(4, colorCodesKey).indexOf(specialChar) != -1) {
                            stringColorCache = Character.toString(c) + specialChar;
                            break;
                        }
                    }
                }
            } else {
                stringColorCache = linkedString6(3, fallbackStringColorKey);
            }

            if (stringColorCache == null) {
                stringColorCache = linkedString7(5, defaultColorKey);
            }
        }
        return stringColorCache;
    }

    private String stringColorCache;

    public void sendMessage(Player player, String message, String placeholder, boolean placeholderApi) {
        sendMessage(player, message);
    }

    public void sendMessage(String message) {
        nChatAPI.getApi().handleVirtualMessage(message, channel, null);
    }

    public void sendMessage(Player player, String message) {
        nChatAPI.getApi().handlePublicMessage(player, message, channel, null);
    }

    @Override
    public String toString() {
        return linkedString8(6, prefixKey) + channel + '}';
    }

    private static long colorKey = Long.reverse(-4058484642750027463L);
    private static long fallbackColorKey = Long.reverse(-4058484642750027463L);
    private static long placeholderKey = Long.reverse(5597232958332315961L) ^ Long.reverse(-8502796096475496448L);
    private static long fallbackStringColorKey = Long.reverse(5597232958332315961L) ^ Long.reverse(-8502796096475496448L);
    private static long colorCodesKey = Long.reverse(5597232958332315961L) ^ Long.reverse(-8502796096475496448L);
    private static long defaultColorKey = Long.reverse(5597232958332315961L) ^ Long.reverse(-8502796096475496448L);
    private static long prefixKey = Long.reverse(-4058484642750027463L);
    private static long permissionKey = Long.reverse(5597232958332315961L) ^ Long.reverse(-8502796096475496448L);
    private static long permissionKeyB = Long.reverse(5597232958332315961L) ^ Long.reverse(-8502796096475496448L);
    private static String[] decodedStrings = new String[9];
    private static String[] encodedStrings = new String[9];
    private static long initKey;

    // Looked up by name from bootstrapCallSite; decrypts and caches the string at the given index
    @SuppressWarnings("Duplicates")
    private static String a(int index, long keyOffset) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long sealedKey = keyOffset ^ 0x51L ^ 0x37b73f6118acbd77L;
        if (decodedStrings[index] == null) {
            Cipher ecipher;
            SecretKeyFactory secretKeyFactory;
            try {
                ecipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ErrorMessageDecoder.D("", (byte) 33, 68));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (sealedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (sealedKey << (i * 8) >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey key = secretKeyFactory.generateSecret(keySpec);
            IvParameterSpec paramSpec = new IvParameterSpec(new byte[8]);
            ecipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
            String r = new String(ecipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
            decodedStrings[index] = r;
        }
        return decodedStrings[index];
    }

    // Fills the encoded string table; only the first case runs
    private static void initEncodedStrings() {
        try {
            initKey = -7163677270778137166L;
            long key = initKey ^ 0x37b73f6118acbd77L;
            Cipher ecipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << (i * 8) >>> 56);
            }
            ecipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            for (int i = 0; i < 1; i++) {
                switch (i) {
                    case 0:
                        encodedStrings[0] = MessageTextDecoder.A("", (byte) 66, 65);
                        encodedStrings[1] = StringDecoderEHelper.F("", (byte) 66, 70);
                        encodedStrings[2] = StringDecoderA.D("", (byte) 66, 68);
                        encodedStrings[3] = MessageTextDecoder.D("", (byte) 66, 68);
                        encodedStrings[4] = ErrorMessageDecoder.E("", (byte) 66, 69);
                        encodedStrings[5] = StringDecoderA.A("", (byte) 66, 65);
                        encodedStrings[6] = StringDecoderB.B("", (byte) 66, 66);
                        encodedStrings[7] = ChatChannelStrings.A("", (byte) 66, 65);
                        encodedStrings[8] = StringDecoder14.B("", (byte) 66, 66);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder22.C("", (byte) 66, 67);
                        encodedStrings[1] = StringDecoderE2.A("", (byte) 66, 65);
                        encodedStrings[2] = AddressText.E("", (byte) 66, 69);
                        encodedStrings[3] = ErrorMessageDecoder.D("", (byte) 66, 68);
                        encodedStrings[4] = ErrorMessageDecoder.A("", (byte) 66, 65);
                        encodedStrings[5] = StringDecoder18Helper.C("", (byte) 66, 67);
                        encodedStrings[6] = StringDecoderS.F("", (byte) 66, 70);
                        encodedStrings[7] = AddressText.C("", (byte) 66, 67);
                        encodedStrings[8] = StringDecoderEHelper.F("", (byte) 66, 70);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoderA.D("", (byte) 66, 68);
                        break;
                    case 4:
                        encodedStrings[0] = ItemStrings.E("", (byte) 66, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    static {
        initEncodedStrings();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChannelWrapper2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder4Helper.E("", (byte) 3, 69), ChannelWrapper2.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ChatChannelStrings.F("", (byte) 3, 70) + name + ErrorMessageDecoder.C("", (byte) 3, 67) + type.toString(), e);
        }
    }

    private static String linkedString0(int arg0, long arg1) {
        final Object cs;
        final int start = 0;
        int cacheIndex = start + 0;
        CallSiteLinker linker = CallSiteLinker.cells.get(cacheIndex);
        if (linker == null) {
            try {
                cs = CallSiteLinker.link(ChannelWrapper2.bootstrapHandle(),
                        MethodHandles.lookup(), new String(new byte[0],
                                StandardCharsets.UTF_8), ChannelWrapper2.stringCallType());
                linker = CallSiteLinker.keep(cacheIndex, cs, null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(cacheIndex, null, e);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable t) {
            throw CallSiteLinker.rethrowUnchecked(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        final int start = 0;
        int cacheIndex = start + 1;
        CallSiteLinker linker = CallSiteLinker.cells.get(cacheIndex);
        if (linker == null) {
            try {
                MethodHandle m = MethodHandles.lookup().findStatic(ChannelWrapper2.class, new String(new byte[0], StandardCharsets.UTF_8), ChannelWrapper2.bootstrapType());
                linker = CallSiteLinker.keep(cacheIndex, m, null);
            } catch (ReflectiveOperationException x) {
                linker = CallSiteLinker.keep(cacheIndex, null, CallSiteLinker.toLinkageError(x));
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(cacheIndex, null, e);
            }
        }
        return (MethodHandle) linker.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType stringCallType() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    private static String linkedString1(int arg0, long arg1) {
        final Object cs;
        final int start = 0;
        int cacheIndex = start + 2;
        CallSiteLinker linker = CallSiteLinker.cells.get(cacheIndex);
        if (linker == null) {
            try {
                cs = CallSiteLinker.link(ChannelWrapper2.bootstrapHandle(),
                        MethodHandles.lookup(), new String(new byte[0],
                                StandardCharsets.UTF_8), ChannelWrapper2.stringCallType());
                linker = CallSiteLinker.keep(cacheIndex, cs, null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(cacheIndex, null, e);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable t) {
            throw CallSiteLinker.rethrowUnchecked(t);
        }
    }

    private static String linkedString2(int arg0, long arg1) {
        final Object cs;
        final int start = 0;
        int cacheIndex = start + 3;
        CallSiteLinker linker = CallSiteLinker.cells.get(cacheIndex);
        if (linker == null) {
            try {
                cs = CallSiteLinker.link(ChannelWrapper2.bootstrapHandle(),
                        MethodHandles.lookup(), new String(new byte[0],
                                StandardCharsets.UTF_8), ChannelWrapper2.stringCallType());
                linker = CallSiteLinker.keep(cacheIndex, cs, null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(cacheIndex, null, e);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable t) {
            throw CallSiteLinker.rethrowUnchecked(t);
        }
    }

    private static String linkedString3(int arg0, long arg1) {
        final Object cs;
        final int start = 0;
        int cacheIndex = start + 4;
        CallSiteLinker linker = CallSiteLinker.cells.get(cacheIndex);
        if (linker == null) {
            try {
                cs = CallSiteLinker.link(ChannelWrapper2.bootstrapHandle(),
                        MethodHandles.lookup(), new String(new byte[0],
                                StandardCharsets.UTF_8), ChannelWrapper2.stringCallType());
                linker = CallSiteLinker.keep(cacheIndex, cs, null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(cacheIndex, null, e);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable t) {
            throw CallSiteLinker.rethrowUnchecked(t);
        }
    }

    private static String linkedString4(int arg0, long arg1) {
        final Object cs;
        final int start = 0;
        int cacheIndex = start + 5;
        CallSiteLinker linker = CallSiteLinker.cells.get(cacheIndex);
        if (linker == null) {
            try {
                cs = CallSiteLinker.link(ChannelWrapper2.bootstrapHandle(),
                        MethodHandles.lookup(), new String(new byte[0],
                                StandardCharsets.UTF_8), ChannelWrapper2.stringCallType());
                linker = CallSiteLinker.keep(cacheIndex, cs, null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(cacheIndex, null, e);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable t) {
            throw CallSiteLinker.rethrowUnchecked(t);
        }
    }

    private static String linkedString5(int arg0, long arg1) {
        final Object cs;
        final int start = 0;
        int cacheIndex = start + 6;
        CallSiteLinker linker = CallSiteLinker.cells.get(cacheIndex);
        if (linker == null) {
            try {
                cs = CallSiteLinker.link(ChannelWrapper2.bootstrapHandle(),
                        MethodHandles.lookup(), new String(new byte[0],
                                StandardCharsets.UTF_8), ChannelWrapper2.stringCallType());
                linker = CallSiteLinker.keep(cacheIndex, cs, null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(cacheIndex, null, e);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable t) {
            throw CallSiteLinker.rethrowUnchecked(t);
        }
    }

    private static String linkedString6(int arg0, long arg1) {
        final Object cs;
        final int start = 0;
        int cacheIndex = start + 7;
        CallSiteLinker linker = CallSiteLinker.cells.get(cacheIndex);
        if (linker == null) {
            try {
                cs = CallSiteLinker.link(ChannelWrapper2.bootstrapHandle(),
                        MethodHandles.lookup(), new String(new byte[0],
                                StandardCharsets.UTF_8), ChannelWrapper2.stringCallType());
                linker = CallSiteLinker.keep(cacheIndex, cs, null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(cacheIndex, null, e);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable t) {
            throw CallSiteLinker.rethrowUnchecked(t);
        }
    }

    private static String linkedString7(int arg0, long arg1) {
        final Object cs;
        final int start = 0;
        int cacheIndex = start + 8;
        CallSiteLinker linker = CallSiteLinker.cells.get(cacheIndex);
        if (linker == null) {
            try {
                cs = CallSiteLinker.link(ChannelWrapper2.bootstrapHandle(),
                        MethodHandles.lookup(), new String(new byte[0],
                                StandardCharsets.UTF_8), ChannelWrapper2.stringCallType());
                linker = CallSiteLinker.keep(cacheIndex, cs, null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(cacheIndex, null, e);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable t) {
            throw CallSiteLinker.rethrowUnchecked(t);
        }
    }

    private static String linkedString8(int arg0, long arg1) {
        final Object cs;
        final int start = 0;
        int cacheIndex = start + 9;
        CallSiteLinker linker = CallSiteLinker.cells.get(cacheIndex);
        if (linker == null) {
            try {
                cs = CallSiteLinker.link(ChannelWrapper2.bootstrapHandle(),
                        MethodHandles.lookup(), new String(new byte[0],
                                StandardCharsets.UTF_8), ChannelWrapper2.stringCallType());
                linker = CallSiteLinker.keep(cacheIndex, cs, null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(cacheIndex, null, e);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable t) {
            throw CallSiteLinker.rethrowUnchecked(t);
        }
    }

    // Caches linked call sites and method handles, or the error raised while linking them
    private static final class CallSiteLinker {
        static final AtomicReferenceArray<CallSiteLinker> cells =
                new AtomicReferenceArray<CallSiteLinker>(10);
        final Object value;
        final LinkageError error;

        CallSiteLinker(final Object constant, final LinkageError error) {
            this.value = constant;
            this.error = error;
        }

        static CallSiteLinker keep(final int index, final Object constant,
                                   final LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinker(constant, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        static Object link(final MethodHandle bootstrap, Object... arguments) {
            try {
                final Object cs = bootstrap.invokeWithArguments(arguments);
                if (!(cs instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) cs).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return cs;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle bootstrap, Object... arguments) {
            try {
                final boolean isCondy = bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class;
                if (isCondy) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError toLinkageError(final ReflectiveOperationException x) {
            if (x.getCause() instanceof LinkageError) {
                return (LinkageError) x.getCause();
            }
            LinkageError linkageError;
            linkageError = new IncompatibleClassChangeError(x.getMessage());
            if (x instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(x.getMessage());
            }
            if (x instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(x.getMessage());
            }
            if (x instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(x.getMessage());
            }
            linkageError.initCause(x.getCause() == null ? x : x.getCause());
            return linkageError;
        }

        @SuppressWarnings({"unchecked", "unused"})
        static <T extends Throwable> RuntimeException rethrowUnchecked(
                final Throwable t) throws T {
            throw (T) t;
        }
    }
}
