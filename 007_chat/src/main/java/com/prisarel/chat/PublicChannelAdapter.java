/*
 * Adapts a PublicChannel to the Legendchat Channel interface, so code written against Legendchat
 * can read and change the channel and send messages through it. Most getters and setters pass
 * straight to the wrapped channel, and messages go to nChatAPI. Visibility is decided by
 * permissions, and focus by each recipient's session. Both colour getters parse the channel format
 * on first use and cache the result per instance. Fixed text such as keywords, permission suffixes
 * and defaults comes from a static table: each entry is DES-decrypted on first use through a
 * lazily linked call site and then cached, and the static initializer must fill that table before
 * any lookup runs.
 */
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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class PublicChannelAdapter implements Channel {

    /**
     * Both shifts of 0 give 0, so the forward colour scan in getColor starts at the first
     * character of the format.
     */
    private static int startIndex = 0 >>> 225 | 0 << -225;
    /**
     * Evaluates to 0, so a channel with no command uses the first character of its name as its
     * nickname.
     */
    private static int nicknameIndex = 0 >>> 227 | 0 << ~227 + 1;
    private final PublicChannel channel;
    /**
     * Lazily filled by getStringColor. It is not synchronized, so two threads may both compute it,
     * and the last write wins.
     */
    private String cachedStringColor;
    /**
     * Filled by getColor, and also by getStringColor when it is still null. Whichever of the two
     * runs first decides the cached value.
     */
    private String cachedColor;

    /**
     * Package-private, so only code in com.prisarel.chat can wrap a channel. The adapter keeps a
     * reference to the channel rather than a copy, so changes made through either one are visible
     * through the other.
     */
    PublicChannelAdapter(PublicChannel channel) {
        this.channel = channel;
    }

    @Override
    public String getName() {
        return channel.getName();
    }

    @Override
    public String getNickname() {
        String nick = channel.getCommand();
        // Falls back to the name's first character when no command is set. For example, a channel
        // named "global" with a null command gives "g". An empty name makes charAt throw
        // StringIndexOutOfBoundsException.
        return nick != null ? nick : Character.toString(channel.getName().charAt(nicknameIndex));
    }

    @Override
    public void setNickname(String nickname) {
        channel.setCommand(nickname);
    }

    @Override
    public void setColor(ChatColor color) {
    }

    @Override
    public String getFormat() {
        return channel.getFormat();
    }

    @Override
    public void setFormat(String format) {
        channel.setFormat(format);
    }

    @Override
    public double getMaxDistance() {
        return channel.getDistance();
    }

    @Override
    public void setMaxDistance(double amount) {
        channel.setDistance(amount);
    }

    @Override
    public boolean showCostMessage() {
        return channel.isShowMessageCost();
    }

    @Override
    public void setShowCostMessage(boolean value) {
        channel.setShowMessageCost(value);
    }

    /**
     * This is not part of Channel. The interface methods getCostPerMessage and setCostPerMessage
     * route through this method and its setter.
     */
    public double getMessageCost() {
        return channel.getMessageCost();
    }

    public void setMessageCost(double amount) {
        channel.setMessageCost(amount);
    }

    @Override
    public double getCostPerMessage() {
        return getMessageCost();
    }

    @Override
    public void setCostPerMessage(double amount) {
        setMessageCost(amount);
    }

    @Override
    public int getDelayPerMessage() {
        // Narrows the channel's delay to int before returning it, as the interface requires.
        return (int) channel.getDelayMessage();
    }

    @Override
    public void setDelayPerMessage(int delay) {
        channel.setDelayMessage(delay);
    }

    @Override
    public boolean isShortcutAllowed() {
        // shortcutAllowedFlag is 1 after static init: the shift distances 138 and -138 reduce mod
        // 32 to 10 and 22, giving 1024 >>> 10 | 1024 << 22 = 1 | 0. So this returns true.
        return shortcutAllowedFlag != 0;
    }

    @Override
    public void setShortcutAllowed(boolean value) {
    }

    @Override
    public boolean isCrossworlds() {
        // crossworldsFlag is set to 0 in the static block, so this returns false.
        return crossworldsFlag != 0;
    }

    @Override
    public void setCrossworlds(boolean value) {
    }

    @Override
    public boolean isFocusNeeded() {
        // focusNeededFlag is Integer.reverse(0), which is 0, so this returns false.
        return focusNeededFlag != 0;
    }

    @Override
    public void setFocusNeeded(boolean value) {
    }

    @Override
    public void sendMessage(String str) {
        // Sent with no player as sender. The final argument is null, as in the player overload
        // below.
        nChatAPI.getApi().handleVirtualMessage(str, channel, null);
    }

    @Override
    public void sendMessage(Player player, String str, String extra, boolean flag) {
        // The extra text and the flag are dropped, and only the player and message are forwarded.
        sendMessage(player, str);
    }

    @Override
    public void sendMessage(Player player, String text) {
        nChatAPI.getApi().handlePublicMessage(player, text, channel, null);
    }

    @Override
    public List<Player> getPlayersWhoCanSeeChannel() {
        // The raw List cast is needed because getOnlinePlayers yields a collection of a Player
        // subtype. The channel permission is read again for each player.
        return (List) Bukkit.getOnlinePlayers().stream().filter(player -> {
            String perm = channel.getPermission();

            // A player is kept when they hold the channel permission joined with either of two
            // table suffixes. With neither, visibleIfDenied (0) excludes them; otherwise
            // visibleIfGranted (1) includes them. A null permission becomes the text "null" before
            // the suffix is added.
            return !player.hasPermission(perm + lookupString7(permissionSuffixIndex, keyPartM ^ keyPartN)) && !player.hasPermission(perm + lookupString8(altPermissionSuffixIndex & permissionIndexMask, keyPartQ)) ? (visibleIfDenied & 1) != 0 : (visibleIfGranted & 1) != 0;
        }).collect(Collectors.toList());
    }

    @Override
    public List<Player> getPlayersFocusedInChannel() {
        return ApiHolder.getInstance().getPlayers()
                .stream().filter(recipient -> {
                    // Channels are matched by name, not by identity. A recipient with no active
                    // channel counts as not matching and is dropped, because focusedIfNotMatched
                    // is 0.
                    PublicChannel active = ChannelSessions.forRecipient(recipient).getChannel();
                    return active != null && active.getName().equals(channel.getName()) ? (focusedIfMatched & 1) != 0 : (focusedIfNotMatched & 1) != 0;
                }).map(ChatPlayer::getValue).collect(Collectors.toList());
    }

    @Override
    public String getStringColor() {
        // A scan that finds no colour code before the keyword leaves this null, so the format is
        // scanned again on the next call.
        if (cachedStringColor == null) {
            String format = getFormat();
            String keyword = lookupString0(formatTokenIndex, keyPartO ^ keyPartP);
            // indexOf gives -1 when the keyword is absent, which fails the check below. minIndexQ
            // works out to 2 and minLengthA to 11, so the keyword must sit at index 2 or later in
            // a format of at least 11 characters.
            int k2 = format.indexOf(keyword);
            if (k2 >= minIndexQ && format.length() >= minLengthA) {
                int i2;
                // scanStartOffset is 1, so the scan starts just before the keyword and walks back
                // to index 0. It keeps the nearest colour code before the keyword. For example,
                // with the keyword at 5, it checks positions 4, 3, 2, 1, 0 in that order.
                for (i2 = k2 - scanStartOffset; i2 >= 0; --i2) {
                    char chr = format.charAt(i2);
                    if (chr == colorCharV || chr == colorCharD) {
                        // colorOffset is 1, so the tag is the character right after the marker. i2
                        // never exceeds k2 - 1, so i2 + 1 stays within the string.
                        char tag = format.charAt(i2 + colorOffset);
                        // A code is accepted only when its tag appears in the decoded set of
                        // allowed characters. colorNotFoundCode is -1, the value indexOf returns
                        // for a miss.
                        if (lookupString1(searchCharsIndex, keyPartY ^ keyPartZ).indexOf(tag) != colorNotFoundCode) {
                            cachedStringColor = java.lang.Character.toString(chr) + tag;
                            break;
                        }
                    }
                }
            } else {
                // Used when the keyword is missing or too near the start, or when the format is
                // too short.
                cachedStringColor = lookupString2(defaultStringColorIndex, keyTerm);
            }
            if (cachedColor == null) {
                // Seeding cachedColor here means that a later getColor returns this default
                // instead of scanning the format.
                cachedColor = lookupString3(defaultColorIndex, keyPartC ^ keySuffixD);
            }
        }

        return cachedStringColor;
    }

    @Override
    public String getColor() {
        if (cachedColor == null) {
            char[] chars = getFormat().toCharArray();
            // trailingOffset is 1, so the loop stops one short of the end and chars[i + 1] stays
            // in bounds. For an empty or one-character format the loop does not run, and the
            // fallback is used.
            for (int i = PublicChannelAdapter.startIndex; i < chars.length - trailingOffset; i++) {
                char c = chars[i];
                char next = chars[i + colorOffset];

                if (c == colorCharA || c == colorCharB) {
                    if (lookupString5(colorKeyIndex, keyPartH ^ keyPartI).indexOf(next) != notFoundIndex) {
                        cachedColor = java.lang.Character.toString(c) + next;
                    }
                    // The loop breaks at the first marker character, even when its tag is not an
                    // allowed code, so only the first marker in the format is considered.
                    break;
                }
            }

            if (cachedColor == null) {
                cachedColor = lookupString6(fallbackColorIndex, keyMaskA ^ keyPartMask);
            }
        }

        return cachedColor;
    }

    @Override
    public String toString() {
        // Joins a table prefix, the channel's own toString, and one closing character whose code
        // is set in the static block.
        return lookupString4(toStringPrefixIndex, keyPartA ^ keySuffixB) + channel + (char) channelSuffixCode;
    }

    // CallSites and utils

    private static Object createCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Builds a MutableCallSite around a static method of this class, adapted with asType to
        // the requested type. Any lookup or descriptor failure is rethrown as a RuntimeException
        // whose message contains the requested name and type.
        try {
            return new MutableCallSite(lookup.findStatic(PublicChannelAdapter.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder.unscramble("", (byte) 14, 67), PublicChannelAdapter.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(CipherInitErrors.deobfuscate("", (byte) 14, 69) + name + ConfigCipher.decode("", (byte) 14, 65) + type.toString(), e);
        }
    }

    // Decrypts and caches the string at the given index; found by name from createCallSite.
    private static String a(int i, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller passes the XOR of two static key parts, and these further XORs give the final
        // 64-bit key.
        key = key ^ 0x23L ^ 0x41b86d3405e6922cL;
        // Each index is decrypted only once. Later calls return the cached string, so the key is
        // only checked on the first call for that index.
        if (decodedCache[i] == null) {
            Cipher ciphers;
            SecretKeyFactory factory;
            try {
                ciphers = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ConfigCipher.decrypt("", (byte) 90, 66));
            }
            // Splits the key into 8 bytes, most significant first. For example,
            // 0x0102030405060708L becomes {1, 2, 3, 4, 5, 6, 7, 8}, because shifting left by i*8
            // and then unsigned right by 56 isolates byte i.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i2 = 1; i2 < 8; i2++) {
                keyBytes[i2] = (byte) (key << i2 * 8 >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            // Mode 2 is Cipher.DECRYPT_MODE, used here with an 8-byte IV.
            ciphers.init(2, factory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64 text. It is decoded to bytes, decrypted, and read as
            // UTF-8.
            decodedCache[i] = new String(ciphers.doFinal(Base64.getDecoder().decode(encryptedStrings[i])), StandardCharsets.UTF_8);
        }
        return decodedCache[i];
    }

    /**
     * The unchecked cast to T is erased, so any Throwable, checked ones included, propagates
     * unchanged. The caller's throw keeps the compiler's flow check satisfied, though this method
     * never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static long keyLong;

    /**
     * These key parts are used in pairs: each call site passes the XOR of a pair, or a single
     * part, as the key argument of a lookupString method.
     */
    private static long keyPartH;

    private static long keyPartI;

    private static long keyPartO;

    private static long keyPartP;

    private static long keyPartMask;

    private static long keyMaskA;

    private static long keyTerm;

    private static long keyPartY;

    private static long keyPartZ;

    private static long keyPartC;

    private static long keySuffixD;

    private static long keyPartA;

    private static long keySuffixB;

    private static long keyPartM;

    private static long keyPartN;

    private static long keyPartQ;

    /**
     * Integer.reverse(Integer.MIN_VALUE) is 1. The colour getters use it to step from a marker
     * character to its tag.
     */
    private static int colorOffset;

    private static int colorCharB;

    private static int colorKeyIndex;

    private static int minIndexQ;

    private static int minLengthA;

    private static int scanStartOffset;

    private static int trailingOffset;

    private static int colorCharA;

    private static int notFoundIndex;

    private static int searchCharsIndex;

    private static int fallbackColorIndex;

    private static int formatTokenIndex;

    private static int defaultStringColorIndex;

    private static int defaultColorIndex;

    /**
     * The visibility and focus flags are tested only through their lowest bit, with & 1.
     */
    private static int visibleIfGranted;

    private static int visibleIfDenied;

    private static int focusedIfMatched;

    private static int focusedIfNotMatched;

    private static int colorNotFoundCode;

    private static int colorCharV;

    private static int colorCharD;

    private static int shortcutAllowedFlag;

    private static int focusNeededFlag;

    private static int crossworldsFlag;

    private static int toStringPrefixIndex;

    private static int channelSuffixCode;

    private static int permissionSuffixIndex;

    private static int altPermissionSuffixIndex;

    private static int permissionIndexMask;

    /**
     * Sets the length of decodedCache, which a() indexes directly, so every index used by a lookup
     * must be below it.
     */
    private static int cacheSize;

    /**
     * Sets the length of encryptedStrings, so it must exceed the highest slot that
     * initEncryptedStrings writes.
     */
    private static int encodedCount;

    /**
     * Holds the outcome of linking one call site or handle: either a value or the LinkageError it
     * failed with, never both as set by the callers here.
     */
    private static final class CallSiteLinkage {

        /**
         * Slot 1 holds the bootstrap handle. Slots 0 and 2 to 9 hold one call site per
         * lookupString method.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int i, Object value, LinkageError error) {
            // compareAndSet lets only the first writer fill a slot. A racing thread gets the
            // stored winner back, not its own result, so every caller sees the same linkage.
            cells.compareAndSet(i, null, new CallSiteLinkage(value, error));
            return cells.get(i);
        }

        Object get() {
            if (error != null) {
                // A stored failure is thrown again on every use, so linking is never retried.
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap method with (lookup, name, type). Errors pass through unchanged, and
         * any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle method, Object... args) {
            try {
                Object value = method.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType. A target of any other type would make the
                // caller's invokeExact fail, so it is rejected here.
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle method, Object... args) {
            try {
                // Accepts only bootstrap methods that take at least two parameters, the first
                // being a Lookup.
                if (method.type().parameterCount() < 2
                        || method.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle for the class in args[2] checks that the bootstrap result
                // can be converted to that class before it is returned.
                return MethodHandles.identity((Class<?>) args[2]).invoke(method.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Converts a reflective failure into the matching LinkageError subclass, with
         * IncompatibleClassChangeError as the default. A LinkageError already present as the cause
         * is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            // Chains the underlying cause if there is one, and otherwise the reflective exception
            // itself.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * Uses the same erased-cast rethrow as rethrow, so exceptions from invokeExact reach
         * callers unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Lazily filled by a(), one slot per decrypted string. A null slot means the entry has not
     * been decrypted yet.
     */
    private static String[] decodedCache;

    /**
     * Base64 ciphertext, one entry per string index, filled once by initEncryptedStrings.
     */
    private static String[] encryptedStrings;

    /**
     * Fills encryptedStrings from helper decoders and builds a decryption cipher from keyLong. Any
     * failure, checked or not, escapes unwrapped through rethrow and fails class initialization.
     */
    private static void initEncryptedStrings() {
        try {
            keyLong = -8123175855382111509L;
            long key = keyLong ^ 0x41b86d3405e6922cL;
            Cipher ciphers = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Same 8-byte, most-significant-first split of the key as in a().
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            ciphers.init(2, factory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));
            int stageCount = 1;
            for (int stage = 0; stage < stageCount; stage++) {
                switch (stage) {
                    case 0:
                        // Writes into encryptedStrings by index, which is why the array has to be
                        // allocated before this method runs.
                        encryptedStrings[0] = StringDecoderD.decode("", (byte) 92, 65);
                        encryptedStrings[1] = StringDecoder26.decode("", (byte) 92, 65);
                        encryptedStrings[2] = HoverStringDecryptor.decode("", (byte) 92, 65);
                        encryptedStrings[3] = DefaultKeys.deobfuscate("", (byte) 92, 69);
                        encryptedStrings[4] = StringDecoder18.unscramble("", (byte) 92, 67);
                        encryptedStrings[5] = LabelStringDecryptor.deobfuscate("", (byte) 92, 69);
                        encryptedStrings[6] = StringDecoder.decode("", (byte) 92, 65);
                        encryptedStrings[7] = StringDecoderG.reveal("", (byte) 92, 70);
                        encryptedStrings[8] = StringDecoder28.reveal("", (byte) 92, 70);
                        break;
                    case 1:
                        encryptedStrings[0] = KeyDecoder.unmask("", (byte) 92, 68);
                        encryptedStrings[1] = StringDecoder06.deobfuscate("", (byte) 92, 69);
                        encryptedStrings[2] = StringDecoder28.decode("", (byte) 92, 65);
                        encryptedStrings[3] = MessageDecryptor.unscramble("", (byte) 92, 67);
                        encryptedStrings[4] = StringDecoderD.unscramble("", (byte) 92, 67);
                        encryptedStrings[5] = ClickStringDecryptor.unmask("", (byte) 92, 68);
                        encryptedStrings[6] = CipherInitErrors.decode("", (byte) 92, 65);
                        encryptedStrings[7] = ConfigCipher.unmask("", (byte) 92, 68);
                        encryptedStrings[8] = StringDecoder18.unscramble("", (byte) 92, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = CommandStringDecryptor.reveal("", (byte) 92, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoderD.deobfuscate("", (byte) 92, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }

    }

    static {
        // Integer.reverse(Integer.MIN_VALUE) moves the single top bit to bit 0, giving 1.
        trailingOffset = Integer.reverse(Integer.MIN_VALUE);
        colorOffset = Integer.reverse(Integer.MIN_VALUE);
        colorCharA = 2490368 >>> 144 | 2490368 << ~144 + 1;
        colorCharB = 175112192 >>> 84 | 175112192 << ~84 + 1;
        colorKeyIndex = Integer.reverse(0);
        keyPartH = Long.reverse(-2928791351083064591L);
        keyPartI = Long.reverse(-4323455642275676160L);
        notFoundIndex = Integer.reverse(-1);
        fallbackColorIndex = 512 >>> 105 | 512 << -105;
        keyMaskA = Long.reverse(-2928791351083064591L);
        keyPartMask = Long.reverse(-4323455642275676160L);
        formatTokenIndex = 268435456 >>> 187 | 268435456 << -187;
        keyPartO = Long.reverse(-2928791351083064591L);
        keyPartP = Long.reverse(-4323455642275676160L);
        // 2^27 >>> 26 | 2^27 << 6 is 2 | 0, because the shift distances 90 and -90 are taken mod
        // 32. So minIndexQ is 2.
        minIndexQ = 134217728 >>> 90 | 134217728 << -90;
        // 22 >>> 1 is 11, and 22 << 31 is 0 because bit 0 of 22 is clear. & ~0 changes nothing, so
        // minLengthA is 11.
        minLengthA = (22 >>> 65 | 22 << ~65 + 1) & ~0;
        defaultStringColorIndex = Integer.reverse(-1073741824);
        keyTerm = Long.reverse(1394664291192611569L);
        scanStartOffset = Integer.reverse(Integer.MIN_VALUE);
        colorCharV = (19922944 >>> 19 | 19922944 << ~19 + 1) & ~0;
        colorCharD = Integer.reverse(-452984832);
        searchCharsIndex = (131072 >>> 143 | 131072 << -143) & ~0;
        keyPartY = Long.reverse(-2928791351083064591L);
        keyPartZ = Long.reverse(-4323455642275676160L);
        colorNotFoundCode = Integer.reverse(-1);
        defaultColorIndex = Integer.reverse(-1610612736);
        keyPartC = Long.reverse(-2928791351083064591L);
        keySuffixD = Long.reverse(-4323455642275676160L);
        shortcutAllowedFlag = (1024 >>> 138 | 1024 << -138) & ~0;
        focusNeededFlag = Integer.reverse(0);
        crossworldsFlag = (0 >>> 238 | 0 << ~238 + 1) & ~0;
        toStringPrefixIndex = Integer.reverse(1610612736);
        keyPartA = Long.reverse(-2928791351083064591L);
        keySuffixB = Long.reverse(-4323455642275676160L);
        channelSuffixCode = 8192000 >>> 208 | 8192000 << ~208 + 1;
        permissionSuffixIndex = Integer.reverse(-536870912);
        keyPartM = Long.reverse(-2928791351083064591L);
        keyPartN = Long.reverse(-4323455642275676160L);
        altPermissionSuffixIndex = Integer.reverse(268435456);
        // The mask is -1, so the & with it in getPlayersWhoCanSeeChannel leaves the index
        // unchanged.
        permissionIndexMask = Integer.reverse(-1);
        keyPartQ = Long.reverse(1394664291192611569L);
        visibleIfGranted = 128 >>> 167 | 128 << -167;
        visibleIfDenied = 0 >>> 6 | 0 << ~6 + 1;
        focusedIfMatched = Integer.reverse(Integer.MIN_VALUE);
        focusedIfNotMatched = Integer.reverse(0);
        cacheSize = (37748736 >>> 118 | 37748736 << -118) & ~0;
        encodedCount = Integer.reverse(-1879048192);
        // The array sizes must be computed first, and both arrays must exist before
        // initEncryptedStrings runs, or its writes fail with NullPointerException.
        decodedCache = new String[cacheSize];
        encryptedStrings = new String[encodedCount];
        initEncryptedStrings();
    }

    private static String lookupString0(int i, long key) {
        // Links on first use and caches the result in cell 0, including a failed link. The call
        // site is built by the bootstrap handle with decodeType, so its target takes (int, long)
        // and returns String.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call type to match exactly. Here the arguments are int and
            // long, and the (String) cast sets the return type to match decodeType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Resolves the bootstrap method once and stores it in cell 1. A reflective failure is stored
     * as the matching LinkageError, so every later call throws the same error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(PublicChannelAdapter.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The bootstrap signature is (Lookup, String, MethodType) returning Object, which is how site
     * invokes it.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Must match the (int, long) arguments and String result used by every invokeExact below, or
     * those calls throw WrongMethodTypeException.
     */
    private static MethodType decodeType() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = Integer.TYPE;
        parameters[1] = Long.TYPE;
        return MethodType.methodType(String.class, parameters);
    }

    private static String lookupString1(int i, long key) {
        // Links the same way as lookupString0, but caches in cell 2.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String lookupString2(int i, long key) {
        // Links the same way as lookupString0, but caches in cell 3.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String lookupString3(int i, long key) {
        // Links the same way as lookupString0, but caches in cell 4.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String lookupString4(int i, long key) {
        // Links the same way as lookupString0, but caches in cell 5.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String lookupString5(int i, long key) {
        // Links the same way as lookupString0, but caches in cell 6.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String lookupString6(int i, long key) {
        // Links the same way as lookupString0, but caches in cell 7.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String lookupString7(int i, long key) {
        // Links the same way as lookupString0, but caches in cell 8.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String lookupString8(int i, long key) {
        // Links the same way as lookupString0, but caches in cell 9, the last slot of the ten-cell
        // table.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

}
