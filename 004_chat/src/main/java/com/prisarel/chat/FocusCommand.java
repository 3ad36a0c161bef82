/*
 * Runs a chat command that sets a user's focused public channel after it checks the sender type,
 * the argument count, the channel lookup and the channel permissions. The command name, alias,
 * description, usage text, the not-found type text and the permission suffixes are not literals.
 * Each comes from a small helper that links a cached call site and invokes it with an index field
 * and a key field. The decoder `a` turns such a pair into text by decrypting one Base64 slot of
 * `encoded` and caching the result in `decoded`. The static block must set every index and key
 * field, allocate both arrays and call initStrings before the constructor or perform runs. All
 * helpers share the twelve cells of CallSiteCache.
 */
package com.prisarel.chat;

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
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Command whose name, alias and description are produced at runtime by the decoder helpers; the
 * constructor also calls enableAsync.
 */
public class FocusCommand extends ChatService<nChat> {
    /**
     * Length of `encoded`, set in the static block before the array is allocated.
     */
    private static int encodedSize;
    /**
     * Decoder index for the command name; it is paired with nameKey ^ nameKeyMask in the
     * constructor.
     */
    private static int nameIndex = 0 >>> 218 | 0 << -218;
    private static long aliasKeyMask;
    private static int secondDeniedSlot;
    private static long firstDeniedKey;
    private static long notFoundTypeKeyMask;
    private static long usagePrefixKey;
    /**
     * Per-slot cache of decrypted text; a null entry means that slot has not been decoded yet, so
     * each slot is decrypted at most once per writer.
     */
    private static String[] decoded;
    /**
     * Exact number of arguments perform accepts; any other count gets the usage text.
     */
    private static int expectedArgCount;
    private static int firstPermissionIndexMask;
    private static int descriptionIndex;
    private static int notFoundTypeIndex;
    private static int firstDeniedIndex;
    private static long aliasKey;
    private static long descriptionKey;
    private static long secondPermissionKey;
    private static long notFoundTypeKey;
    /**
     * Position in the CHANNEL_NOT_FOUND argument array that receives the name the user typed.
     */
    private static int notFoundNameSlot;
    private static int notFoundArgCount;
    private static long nameKeyMask;
    private static long secondPermissionKeyMask;
    /**
     * Position in the CHANNEL_FOCUSED argument array that receives the channel's name.
     */
    private static int focusedSlot;
    private static int secondPermissionIndex;
    private static long nameKey = Long.reverse(7943123483344633076L);
    private static long thirdPermissionKey;
    private static int decodedSize;
    private static long usagePrefixKeyMask;
    private static int firstDeniedSlot;
    /**
     * Base64 ciphertext per slot, filled by initStrings and read by `a` with the same index it
     * uses for `decoded`, so an index must fit both arrays.
     */
    private static String[] encoded;
    private static int firstPermissionIndex;
    private static long secondDeniedKeyMask;
    private static int thirdPermissionIndex;
    private static int secondDeniedIndex;
    private static int notFoundTypeSlot;
    private static int usageSuffixIndexMask;
    private static long usageSuffixKey;
    private static long secondDeniedKey;
    /**
     * Which element of args holds the channel name.
     */
    private static int channelArgIndex;
    private static int aliasCount;
    private static int secondDeniedArgCount;
    private static long firstPermissionKey;
    private static int firstDeniedArgCount;
    private static int aliasIndex;
    private static int descriptionIndexMask;
    private static int aliasSlot;
    private static int emptyArgCount;
    private static int focusedArgCount;
    private static int usageSuffixIndex;
    private static int usagePrefixIndex;
    /**
     * Written by initStrings and mixed with a fixed constant to form the DES key bytes there.
     */
    private static long cipherSeed;

    static {
        // Each string has three pieces: an index, a key and sometimes a mask. Where a mask field
        // exists it is either XORed into the long key or ANDed into the int index at the call, so
        // changing one piece without its partner changes what the decoder receives.
        nameKeyMask = Long.reverse(4611686018427387904L);
        aliasCount = (536870912 >>> 221 | 536870912 << -221) & ~0;
        aliasSlot = Integer.reverse(0);
        aliasIndex = Integer.reverse(Integer.MIN_VALUE);
        aliasKey = Long.reverse(7943123483344633076L);
        aliasKeyMask = Long.reverse(4611686018427387904L);
        descriptionIndex = 4 >>> 161 | 4 << ~161 + 1;
        descriptionIndexMask = Integer.reverse(-1);
        descriptionKey = Long.reverse(3331437464917245172L);
        emptyArgCount = 0 >>> 24 | 0 << -24;
        expectedArgCount = 8 >>> 227 | 8 << ~227 + 1;
        usagePrefixIndex = (1536 >>> 41 | 1536 << -41) & ~0;
        usagePrefixKey = Long.reverse(7943123483344633076L);
        usagePrefixKeyMask = Long.reverse(4611686018427387904L);
        usageSuffixIndex = 4194304 >>> 180 | 4194304 << -180;
        usageSuffixIndexMask = -1 >>> 50 | -1 << ~50 + 1;
        usageSuffixKey = Long.reverse(3331437464917245172L);
        channelArgIndex = Integer.reverse(0);
        notFoundArgCount = 32 >>> 164 | 32 << -164;
        notFoundTypeSlot = (0 >>> 201 | 0 << ~201 + 1) & ~0;
        notFoundTypeIndex = (160 >>> 69 | 160 << ~69 + 1) & ~0;
        notFoundTypeKey = Long.reverse(7943123483344633076L);
        notFoundTypeKeyMask = Long.reverse(4611686018427387904L);
        notFoundNameSlot = Integer.reverse(Integer.MIN_VALUE);
        firstPermissionIndex = Integer.reverse(1610612736);
        firstPermissionIndexMask = (-1 >>> 112 | -1 << ~112 + 1) & ~0;
        firstPermissionKey = Long.reverse(3331437464917245172L);
        secondPermissionIndex = 112 >>> 36 | 112 << ~36 + 1;
        secondPermissionKey = Long.reverse(7943123483344633076L);
        secondPermissionKeyMask = Long.reverse(4611686018427387904L);
        firstDeniedArgCount = Integer.reverse(Integer.MIN_VALUE);
        firstDeniedSlot = Integer.reverse(0);
        firstDeniedIndex = Integer.reverse(268435456);
        firstDeniedKey = Long.reverse(3331437464917245172L);
        thirdPermissionIndex = 4608 >>> 137 | 4608 << ~137 + 1;
        thirdPermissionKey = Long.reverse(3331437464917245172L);
        secondDeniedArgCount = 134217728 >>> 27 | 134217728 << -27;
        secondDeniedSlot = 0 >>> 47 | 0 << -47;
        secondDeniedIndex = Integer.reverse(1342177280);
        secondDeniedKey = Long.reverse(7943123483344633076L);
        secondDeniedKeyMask = Long.reverse(4611686018427387904L);
        focusedArgCount = Integer.reverse(Integer.MIN_VALUE);
        focusedSlot = 0 >>> 240 | 0 << -240;
        decodedSize = Integer.reverse(-805306368);
        encodedSize = 720896 >>> 80 | 720896 << ~80 + 1;
        // Both arrays must exist before initStrings runs, because it writes into `encoded`. A
        // fresh `decoded` is all null, so every slot decodes lazily on first use.
        decoded = new String[decodedSize];
        encoded = new String[encodedSize];
        initStrings();
    }

    // Bootstrap for the string call sites: binds each site to the static decoder "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Looks up a static method of this class by name and by a type parsed from a
            // descriptor string. asType then adapts that method to the type the call site
            // requested, so the helpers' invokeExact with (int, long) returning String matches
            // exactly.
            return new MutableCallSite(lookup.findStatic(FocusCommand.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(TextPool.take("",
                    (byte) 106, 70), FocusCommand.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or parse failure becomes a RuntimeException whose message carries the
            // requested name and type, with the original as cause.
            throw new RuntimeException(TextStore.fetch("",
                    (byte) 106, 67) + name + TextTable.fetch("", (byte) 106, 67)
                    + type.toString(), e);
        }
    }

    public FocusCommand() {
        // The decoded name must reach the superclass constructor first. Aliases and the
        // description are set only afterwards.
        super(commandName(nameIndex, nameKey ^ nameKeyMask));
        enableAsync();
        // The array has aliasCount entries, and only the entry at aliasSlot is assigned before the
        // array is handed to addAliases.
        String[] aliases = new String[aliasCount];
        aliases[aliasSlot] = aliasName(aliasIndex, aliasKey ^ aliasKeyMask);
        addAliases(aliases);
        // The description's index is masked with AND and its key is passed unmasked, unlike the
        // name and alias keys, which are XORed with a mask.
        setDescription(descriptionText(descriptionIndex & descriptionIndexMask, descriptionKey));
    }

    /**
     * Checks run in a fixed order and each failure sends one message and returns: sender type,
     * argument count, channel lookup, either of two permissions, a third permission. Only a sender
     * that passes all of them gets their focus changed.
     */
    @Override
    protected void perform(ChatTarget sender, String label, String[] args) {
        // Only ChatUser senders may continue; the cast to ChatUser further down depends on this
        // early return.
        if (!(sender instanceof ChatUser)) {
            sender.sendMessage(Message.PLAYERS_ONLY.format(new Object[emptyArgCount]));
            return;
        }

        // The usage line is built as the decoded prefix, then the label in lower case, then the
        // decoded suffix. So a label typed as "FOCUS" is shown as "focus".
        if (args.length != expectedArgCount) {
            sender.sendMessage(usagePrefix(usagePrefixIndex, usagePrefixKey ^ usagePrefixKeyMask) + label.toLowerCase() + usageSuffix(usageSuffixIndex & usageSuffixIndexMask, usageSuffixKey));
            return;
        }

        String channelName = args[channelArgIndex];
        // The lookup matches the argument against channel names and commands and returns a raw
        // Optional, which is why the value is cast below.
        Optional channelOptional = plugin.getChannels().getChannelByNameAndCommand(channelName);
        // When no channel matches, the message array has notFoundArgCount entries. The decoded
        // type text goes into notFoundTypeSlot and the user's input into notFoundNameSlot.
        if (!channelOptional.isPresent()) {
            Message notFound = Message.CHANNEL_NOT_FOUND;
            Object[] messageArgs = new Object[notFoundArgCount];
            messageArgs[notFoundTypeSlot] = notFoundType(notFoundTypeIndex, notFoundTypeKey ^ notFoundTypeKeyMask);
            messageArgs[notFoundNameSlot] = channelName;
            sender.sendMessage(notFound.format(messageArgs));
            return;
        }

        // The found channel is cast to PublicChannel, so a match of any other channel type throws
        // ClassCastException here.
        PublicChannel channel = (PublicChannel) channelOptional.get();
        String permission = channel.getPermission();
        // The sender is refused only when both suffixed permissions are missing; holding either
        // one is enough. The refusal message names the channel permission plus the firstDenied
        // suffix.
        if (!sender.hasPermission(permission + firstPermission(firstPermissionIndex & firstPermissionIndexMask, firstPermissionKey)) && !sender.hasPermission(permission + secondPermission(secondPermissionIndex, secondPermissionKey ^ secondPermissionKeyMask))) {
            Message denied = Message.NO_PERMISSION;
            Object[] messageArgs = new Object[firstDeniedArgCount];
            messageArgs[firstDeniedSlot] = permission + firstDenied(firstDeniedIndex, firstDeniedKey);
            sender.sendMessage(denied.format(messageArgs));
            return;
        }

        // A third suffixed permission is required in addition to one of the two above. Its refusal
        // names the permission plus the secondDenied suffix.
        if (!sender.hasPermission(permission + thirdPermission(thirdPermissionIndex, thirdPermissionKey))) {
            Message denied = Message.NO_PERMISSION;
            Object[] messageArgs = new Object[secondDeniedArgCount];
            messageArgs[secondDeniedSlot] = permission + secondDenied(secondDeniedIndex, secondDeniedKey ^ secondDeniedKeyMask);
            sender.sendMessage(denied.format(messageArgs));
            return;
        }

        // Focus is stored per user through the user's ChannelManager. The confirmation is sent
        // only after setFocusedChannel returns.
        ChannelManager channelManager = ChannelManager.get((ChatUser) sender);
        channelManager.getFocusStore().setFocusedChannel(channel);
        Message focused = Message.CHANNEL_FOCUSED;
        Object[] messageArgs = new Object[focusedArgCount];
        messageArgs[focusedSlot] = channel.getName();
        sender.sendMessage(focused.format(messageArgs));
    }

    // Decodes and caches the string at the given slot; the 8 key bytes come from the mixed long.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with 2 and a fixed constant; the resulting 64 bits are the DES
        // key material.
        long mixedKey = key ^ 2L ^ 0x9cde82305231bd8aL;
        // Decryption happens only when the slot is still empty. Later calls return the cached
        // string without touching the cipher.
        if (decoded[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failure to obtain the cipher or key factory is reported as a RuntimeException;
                // the original exception is not attached.
                throw new RuntimeException(TextBank.lookup("",
                        (byte) 114, 68));
            }
            // The key is split big-endian. Byte 0 is the top 8 bits, and byte i is the value
            // shifted left by i*8 and then right by 56. For example, 0x0102030405060708 becomes
            // bytes 01, 02, ..., 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (mixedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (mixedKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes and DESKeySpec reads the
            // first eight key bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The slot's Base64 text is decoded, decrypted and read as UTF-8, then stored so that
            // later requests with the same index skip all of this.
            decoded[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encoded[index])), StandardCharsets.UTF_8);
        }
        return decoded[index];
    }

    private static void initStrings() {
        try {
            cipherSeed = 3404593760399907958L;
            // Unlike `a`, this derivation does not XOR in 2 before the fixed constant.
            long key = cipherSeed ^ 0x9cde82305231bd8aL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            // Same key splitting and decrypt-mode setup as in `a`, applied to the key derived from
            // cipherSeed.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int batches = 1;
            for (int batch = 0; batch < batches; batch++) {
                switch (batch) {
                    case 0:
                        // With batches set to 1, only this case runs; it fills slots 0 through 10
                        // of `encoded` in order.
                        encoded[0] = TextBlock.take("",
                                (byte) 8, 70);
                        encoded[1] = TextBlock.read("",
                                (byte) 8, 65);
                        encoded[2] = TextChunk.read("",
                                (byte) 8, 65);
                        encoded[3] = TextSegment.lookup("",
                                (byte) 8, 68);
                        encoded[4] = TextShard.load("",
                                (byte) 8, 66);
                        encoded[5] = TextPool.fetch("",
                                (byte) 8, 67);
                        encoded[6] = TextFragment.read("",
                                (byte) 8, 65);
                        encoded[7] = TextPiece.load("",
                                (byte) 8, 66);
                        encoded[8] = TextRecord.read("",
                                (byte) 8, 65);
                        encoded[9] = TextEntry.lookup("",
                                (byte) 8, 68);
                        encoded[10] = TextRecord.load("",
                                (byte) 8, 66);
                        break;
                    case 1:
                        encoded[0] = TextPool.fetch("",
                                (byte) 8, 67);
                        encoded[1] = TextBlock.load("",
                                (byte) 8, 66);
                        encoded[2] = TextCache.fetch("",
                                (byte) 8, 67);
                        encoded[3] = TextArchive.fetch("",
                                (byte) 8, 67);
                        encoded[4] = TextCache.take("",
                                (byte) 8, 70);
                        encoded[5] = TextVault.take("",
                                (byte) 8, 70);
                        encoded[6] = TextBundle.read("",
                                (byte) 8, 65);
                        encoded[7] = TextBuffer.fetch("",
                                (byte) 8, 67);
                        encoded[8] = TextRecord.fetch("",
                                (byte) 8, 67);
                        encoded[9] = TextPiece.resolve("",
                                (byte) 8, 69);
                        encoded[10] = TextBundle.fetch("",
                                (byte) 8, 67);
                        break;
                    case 2:
                        encoded[0] = TextHolder.load("",
                                (byte) 8, 66);
                        break;
                    case 4:
                        encoded[0] = TextSource.load("",
                                (byte) 8, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, is thrown on unchanged through rethrow instead of being
            // wrapped here. Because this runs during static initialization, the JVM still wraps
            // non-Error throwables in ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked generic cast is erased, so the original throwable propagates as-is. The
     * RuntimeException return type only lets callers write "throw rethrow(...)"; the method never
     * returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Uses cell 0. On first use it builds a call site through the handle from bootstrapHandle,
     * passing a lookup, a name and the decode type. A LinkageError is cached too, so every later
     * call rethrows the same error instead of relinking.
     */
    private static String usagePrefix(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // The String cast and the primitive argument types are needed because invokeExact
            // requires the call's type to equal the target's (int, long) returning String exactly.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // Throwables from the target are passed on unwrapped, so decode failures reach the
            // caller with their own type.
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 1 and caches a handle to a static method of bootstrap's shape, which every other
     * helper passes to makeSite.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(FocusCommand.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is turned into the matching LinkageError and cached, so it
                // is rethrown by get on every call.
                linked = CallSiteCache.keep(1, null, CallSiteCache.initError(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrap's parameters (lookup, name, type) and Object result, which makeSite
     * supplies in that order.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Matches the decoder `a` and the invokeExact calls in the helpers; makeSite checks the linked
     * target against this type.
     */
    private static MethodType decodeType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses cell 2 and supplies the text that follows the label in the usage line.
     */
    private static String usageSuffix(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 3 and supplies the first argument of the channel-not-found message.
     */
    private static String notFoundType(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 4 and supplies the first permission suffix checked in perform.
     */
    private static String firstPermission(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 5 and supplies the alternative permission suffix; holding it is enough in place of
     * the first.
     */
    private static String secondPermission(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 6 and supplies the suffix named when both alternative permissions are missing.
     */
    private static String firstDenied(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 7 and supplies the permission suffix that is always required.
     */
    private static String thirdPermission(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 8 and supplies the suffix named when the required permission is missing.
     */
    private static String secondDenied(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 9 and supplies the command name given to the superclass constructor.
     */
    private static String commandName(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(9, CallSiteCache.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 10 and supplies the single alias.
     */
    private static String aliasName(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(10, CallSiteCache.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 11 and supplies the command description.
     */
    private static String descriptionText(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(11, CallSiteCache.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Holds, per cell, either a linked object or the LinkageError from linking it, shared by all
     * threads through an atomic array.
     */
    private static final class CallSiteCache {

        /**
         * Twelve cells, one per helper: cells 0 and 2 to 11 for the text helpers and cell 1 for
         * the bootstrap handle. A null cell means not yet linked.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray(12);

        final Object o;

        final LinkageError error;

        CallSiteCache(Object o, LinkageError error) {
            this.o = o;
            this.error = error;
        }

        // The first value stored in a cell wins; later callers get that one.
        static CallSiteCache keep(int cell, Object o, LinkageError error) {
            // The value read back after the compare-and-set is returned, so a thread that loses a
            // race drops its own result and uses the stored one. A cached failure is therefore
            // never retried.
            cells.compareAndSet(cell, null, new CallSiteCache(o, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored error on every call when linking failed; otherwise returns the
         * linked object.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return o;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type), where args[2] is the expected type. A
         * result that is not a CallSite, or whose target type differs from args[2], raises an
         * exception that the catch below wraps in BootstrapMethodError. Errors pass through
         * unwrapped.
         */
        static Object makeSite(MethodHandle bootstrapMethod, Object... args) {
            try {
                Object callSite = bootstrapMethod.invokeWithArguments(args);
                if (callSite instanceof CallSite) {
                    if (((CallSite) callSite).getTarget().type().equals(args[2])) return callSite;
                    throw new WrongMethodTypeException();
                }
                throw new ClassCastException();
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Rejects a bootstrap with fewer than two parameters or without a Lookup first, then
         * passes its result through an identity handle for the class in args[2]. That step checks
         * the result against that class before returning it.
         */
        static Object getConstant(MethodHandle bootstrapMethod, Object... args) {
            try {
                if (bootstrapMethod.type().parameterCount() < 2 || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) args[2]).invoke(bootstrapMethod.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError of the same kind: IllegalAccessException
         * to IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException
         * to NoSuchFieldError, and anything else to IncompatibleClassChangeError. A cause that is
         * already a LinkageError is returned as-is.
         */
        static LinkageError initError(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            // The new error's cause is the exception's own cause when present, otherwise the
            // exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Same unchecked pass-through as rethrow, used by the helpers so that throwables from
         * invokeExact keep their original type.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
