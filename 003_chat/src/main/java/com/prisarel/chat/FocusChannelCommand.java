/*
 * Implements a chat command that sets a sender's focused public channel. The command takes exactly
 * one channel name and passes two permission checks before it stores the channel in the sender's
 * ChatUsers. Each text the command uses, including its own name, alias and usage, is produced at
 * runtime. A per-string helper links a call site on first use, caches it in a Linkage cell, and
 * invokes it with an index and a key. That call reaches a(), which DES-decrypts the Base64 entry
 * encoded[index] and caches the result in decoded[index]. The static initializer must fill encoded
 * before the constructor or execute asks for any text.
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

public class FocusChannelCommand extends ChatCommand3<nChat> {

    /*
    Constantes
     */
    private static long deniedSuffixKey;
    /**
     * Each int and long below is assigned once during class initialization: commandNameIndex
     * inline, seed in loadEncodedStrings, the rest in the static block. Ints act as string-table
     * indices, array lengths or array slots. Longs are keys, some XORed with a matching mask
     * before use.
     */
    private static int notFoundTextSlot;
    private static int deniedSuffixIndex;
    private static int commandNameMask;
    private static int notFoundArgumentCount;
    private static int notFoundTextIndex;
    private static long aliasKeyMask;
    private static int decodedCount;
    private static int requiredDeniedSuffixIndex;
    private static int focusedArgumentCount;
    private static long argumentsPrefixKeyMask;
    private static long requiredDeniedSuffixKey;
    private static int usageMask;
    private static int aliasIndex;
    private static int argumentsSuffixMask;
    private static int requiredSuffixIndex;
    private static int encodedCount;
    private static long permissionSuffixKey;
    private static int aliasCount;
    private static long requiredSuffixKey;
    private static long secondPermissionSuffixKey;
    private static int commandNameIndex = Integer.reverse(0);
    /**
     * Holds the Base64 ciphertext for each string index. Both arrays get length 11, so valid
     * indices run from 0 to 10.
     */
    private static String[] encoded;
    /**
     * Lazy cache parallel to encoded: a null slot means that index has not been decrypted yet.
     */
    private static String[] decoded;
    private static long notFoundTextKeyMask;
    private static long requiredDeniedSuffixKeyMask;
    private static int deniedArgumentCount;
    private static int focusedArgumentSlot;
    private static int expectedArgumentCount;
    private static int deniedArgumentSlot;
    private static int secondPermissionSuffixIndex;
    private static long aliasKey;
    private static long usageKey;
    private static long argumentsSuffixKey;
    private static long commandNameKey;
    private static int permissionSuffixIndex;
    private static long requiredSuffixKeyMask;
    private static long seed;
    private static long argumentsPrefixKey;
    private static int argumentsSuffixIndex;
    private static long notFoundTextKey;
    private static int notFoundChannelSlot;
    private static int usageIndex;
    private static int playerOnlyArgumentCount;
    private static int argumentsPrefixIndex;
    private static int requiredDeniedArgumentSlot;
    private static int aliasSlot;
    private static int channelArgumentIndex;
    private static int requiredDeniedArgumentCount;

    static {
        // Expressions of the form x >>> n | x << -n rotate x right by n mod 32, and
        // Integer.reverse flips the bit order. For example, Integer.reverse(Integer.MIN_VALUE) is
        // 1, and Integer.reverse(0) is 0.
        commandNameMask = Integer.reverse(-1);
        commandNameKey = Long.reverse(65686357991341627L);
        aliasCount = Integer.reverse(Integer.MIN_VALUE);
        aliasSlot = (0 >>> 131 | 0 << -131) & ~0;
        aliasIndex = Integer.reverse(Integer.MIN_VALUE);
        aliasKey = Long.reverse(4389142000267017787L);
        aliasKeyMask = Long.reverse(4323455642275676160L);
        // Integer.reverse(1 << 30) gives 2. usageMask rotates -1, which stays -1, so usageIndex &
        // usageMask is 2.
        usageIndex = Integer.reverse(1073741824);
        usageMask = (-1 >>> 222 | -1 << ~222 + 1) & ~0;
        usageKey = Long.reverse(65686357991341627L);
        playerOnlyArgumentCount = Integer.reverse(0);
        // The rotate distances are 103 mod 32 = 7 for the right shift and -103 mod 32 = 25 for the
        // left shift. 128 >>> 7 is 1 and 128 << 25 overflows to 0, so exactly one argument is
        // expected.
        expectedArgumentCount = 128 >>> 103 | 128 << -103;
        // 393216 is 3 * 2^17, and rotating right by 49 mod 32 = 17 gives 3. argumentsSuffixIndex
        // likewise rotates 2^19 right by 17, giving 4.
        argumentsPrefixIndex = 393216 >>> 49 | 393216 << -49;
        argumentsPrefixKey = Long.reverse(4389142000267017787L);
        argumentsPrefixKeyMask = Long.reverse(4323455642275676160L);
        argumentsSuffixIndex = (524288 >>> 49 | 524288 << ~49 + 1) & ~0;
        argumentsSuffixMask = -1 >>> 130 | -1 << ~130 + 1;
        argumentsSuffixKey = Long.reverse(65686357991341627L);
        channelArgumentIndex = (0 >>> 128 | 0 << ~128 + 1) & ~0;
        notFoundArgumentCount = Integer.reverse(1073741824);
        notFoundTextSlot = Integer.reverse(0);
        // 1280 is 5 * 256, and rotating right by 72 mod 32 = 8 gives 5. The not-found message
        // takes two arguments: slot 0 holds text index 5 and slot 1 holds the channel name.
        notFoundTextIndex = (1280 >>> 72 | 1280 << ~72 + 1) & ~0;
        notFoundTextKey = Long.reverse(4389142000267017787L);
        notFoundTextKeyMask = Long.reverse(4323455642275676160L);
        notFoundChannelSlot = Integer.reverse(Integer.MIN_VALUE);
        // 49152 is 3 * 2^14, and rotating right by 141 mod 32 = 13 gives 6. Integer.reverse of the
        // next constant sets bits 0 to 2, giving 7.
        permissionSuffixIndex = (49152 >>> 141 | 49152 << ~141 + 1) & ~0;
        permissionSuffixKey = Long.reverse(65686357991341627L);
        secondPermissionSuffixIndex = Integer.reverse(-536870912);
        secondPermissionSuffixKey = Long.reverse(65686357991341627L);
        deniedArgumentCount = (32768 >>> 143 | 32768 << -143) & ~0;
        deniedArgumentSlot = Integer.reverse(0);
        // Reversing 2^28 gives 8. The following reverses give 9 for the required suffix and 10 for
        // the required-denied suffix.
        deniedSuffixIndex = Integer.reverse(268435456);
        deniedSuffixKey = Long.reverse(65686357991341627L);
        requiredSuffixIndex = Integer.reverse(-1879048192);
        requiredSuffixKey = Long.reverse(4389142000267017787L);
        requiredSuffixKeyMask = Long.reverse(4323455642275676160L);
        requiredDeniedArgumentCount = 32 >>> 101 | 32 << -101;
        requiredDeniedArgumentSlot = Integer.reverse(0);
        requiredDeniedSuffixIndex = Integer.reverse(1342177280);
        requiredDeniedSuffixKey = Long.reverse(4389142000267017787L);
        requiredDeniedSuffixKeyMask = Long.reverse(4323455642275676160L);
        focusedArgumentCount = Integer.reverse(Integer.MIN_VALUE);
        focusedArgumentSlot = Integer.reverse(0);
        // 22 rotated right by 193 mod 32 = 1 is 11, and 5767168 rotated right by 19 is also 11.
        // These lengths cover indices 0 through 10.
        decodedCount = 22 >>> 193 | 22 << ~193 + 1;
        encodedCount = 5767168 >>> 19 | 5767168 << -19;
        decoded = new String[decodedCount];
        encoded = new String[encodedCount];
        // Must come after both arrays are allocated, because loadEncodedStrings writes into
        // encoded.
        loadEncodedStrings();
    }

    public FocusChannelCommand() {
        // commandNameIndex & commandNameMask is 0 & -1 = 0, so the command name is decrypted from
        // encoded[0] with commandNameKey unchanged.
        super(commandName(commandNameIndex & commandNameMask, commandNameKey));
        enableAsync();
        String[] aliases = new String[aliasCount];
        // aliasCount is 1 and aliasSlot is 0, so exactly one alias is registered: string index 1,
        // decrypted with aliasKey ^ aliasKeyMask.
        aliases[aliasSlot] = aliasText(aliasIndex, aliasKey ^ aliasKeyMask);
        addAliases(aliases);
        setUsage(usageText(usageIndex & usageMask, usageKey));
    }

    @Override
    protected void execute(Player2 sender, String label, String[] args) {
        // Rejects any sender that is not a ChatConnection, using PLAYERS_ONLY formatted with an
        // empty argument array. The cast near the end of this method relies on this check.
        if (!(sender instanceof ChatConnection)) {
            sender.sendMessage(Messages.PLAYERS_ONLY.format(new Object[playerOnlyArgumentCount]));
            return;
        }

        // Zero arguments, or two or more, produce prefix (index 3) + lowercased label + suffix
        // (index 4) and stop.
        if (args.length != expectedArgumentCount) {
            sender.sendMessage(argumentsPrefix(argumentsPrefixIndex, argumentsPrefixKey ^ argumentsPrefixKeyMask)
                    + label.toLowerCase() + argumentsSuffix(argumentsSuffixIndex & argumentsSuffixMask, argumentsSuffixKey));
            return;
        }

        // Index 0 is always valid here, because the length check above guarantees exactly one
        // argument.
        String channelName = args[channelArgumentIndex];
        Optional<PublicChannel> optionalChannel = plugin.getChannelManager().getChannelByNameAndCommand(channelName);
        // An empty Optional from the channel manager means no channel matched the typed name.
        if (!optionalChannel.isPresent()) {
            Object[] arguments = new Object[notFoundArgumentCount];
            arguments[notFoundTextSlot] = notFoundText(notFoundTextIndex, notFoundTextKey ^ notFoundTextKeyMask);
            arguments[notFoundChannelSlot] = channelName;
            sender.sendMessage(Messages.CHANNEL_NOT_FOUND.format(arguments));
            return;
        }

        PublicChannel channel = optionalChannel.get();
        String channelPermission = channel.getPermission();
        // Access passes if the sender holds either of two permissions: the channel permission plus
        // suffix 6, or plus suffix 7. Only when both are missing does the reply name the
        // permission plus suffix 8.
        if (!sender.hasPermission(channelPermission + permissionSuffix(permissionSuffixIndex, permissionSuffixKey))
                && !sender.hasPermission(channelPermission + secondPermissionSuffix(secondPermissionSuffixIndex, secondPermissionSuffixKey))) {
            Object[] arguments = new Object[deniedArgumentCount];
            arguments[deniedArgumentSlot] = channelPermission + deniedSuffix(deniedSuffixIndex, deniedSuffixKey);
            sender.sendMessage(Messages.NO_PERMISSION.format(arguments));
            return;
        }

        // Checked only after the first pair passes, so a sender missing everything sees just the
        // earlier message. This required permission uses suffix 9, and a denial reports suffix 10.
        if (!sender.hasPermission(channelPermission + requiredSuffix(requiredSuffixIndex, requiredSuffixKey ^ requiredSuffixKeyMask))) {
            Object[] arguments = new Object[requiredDeniedArgumentCount];
            arguments[requiredDeniedArgumentSlot] = channelPermission
                    + requiredDeniedSuffix(requiredDeniedSuffixIndex, requiredDeniedSuffixKey ^ requiredDeniedSuffixKeyMask);
            sender.sendMessage(Messages.NO_PERMISSION.format(arguments));
            return;
        }

        // The cast cannot fail, because of the ChatConnection check at the top. The focus is
        // stored per connection through its ChatUsers.
        ChatUsers chatUsers = ChannelHolder.get((ChatConnection) sender).getChatUsers();
        chatUsers.setFocusedChannel(channel);
        Object[] arguments = new Object[focusedArgumentCount];
        arguments[focusedArgumentSlot] = channel.getName();
        sender.sendMessage(Messages.CHANNEL_FOCUSED.format(arguments));
    }

    /*
    Sistema de desobfuscação de strings
     */
    private static void loadEncodedStrings() {
        try {
            // The seed is stored in a static field, and the key material is the seed XORed with a
            // fixed constant.
            seed = -2558724908368881860L;
            long keySeed = seed ^ 0x9047b88f8723b733L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));

            // Splits the 64-bit value into 8 big-endian bytes. Shifting left by 8*i and then
            // unsigned-right by 56 isolates byte i, counting from the most significant byte.
            byte[] key = new byte[]{
                    (byte)(keySeed >>> 56),
                    (byte)(keySeed << 8 >>> 56),
                    (byte)(keySeed << 16 >>> 56),
                    (byte)(keySeed << 24 >>> 56),
                    (byte)(keySeed << 32 >>> 56),
                    (byte)(keySeed << 40 >>> 56),
                    (byte)(keySeed << 48 >>> 56),
                    (byte)(keySeed << 56 >>> 56)
            };

            // The IV has 8 bytes, matching DES's 8-byte block size.
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            // With rounds set to 1, the loop body runs once, with round equal to 0.
            int rounds = 1;

            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        // Slot i feeds the helper that asks for index i: 0 command name, 1 alias,
                        // 2 usage, 3 and 4 argument text, 5 not-found text, 6 to 10 permission
                        // suffixes.
                        encoded[0] = CommandNameSource.beta("", (byte) 65, 66);
                        encoded[1] = AliasSource.alpha("", (byte) 65, 65);
                        encoded[2] = UsageSource.alpha("", (byte) 65, 65);
                        encoded[3] = ArgumentsPrefixSource.zeta("", (byte) 65, 70);
                        encoded[4] = ArgumentsSuffixSource.beta("", (byte) 65, 66);
                        encoded[5] = NotFoundSource.epsilon("", (byte) 65, 69);
                        encoded[6] = PermissionSuffixSource.gamma("", (byte) 65, 67);
                        encoded[7] = SecondPermissionSuffixSource.beta("", (byte) 65, 66);
                        encoded[8] = UsageSource.delta("", (byte) 65, 68);
                        encoded[9] = RequiredSuffixSource.alpha("", (byte) 65, 65);
                        encoded[10] = RequiredDeniedSuffixSource.beta("", (byte) 65, 66);
                        break;
                    case 1:
                        encoded[0] = RequiredSuffixSource.gamma("", (byte) 65, 67);
                        encoded[1] = SpareAliasSource.delta("", (byte) 65, 68);
                        encoded[2] = SpareUsageSource.gamma("", (byte) 65, 67);
                        encoded[3] = SpareUsageSource.delta("", (byte) 65, 68);
                        encoded[4] = BootstrapSeparatorSource.epsilon("", (byte) 65, 69);
                        encoded[5] = SpareNotFoundSource.alpha("", (byte) 65, 65);
                        encoded[6] = SparePermissionSource.delta("", (byte) 65, 68);
                        encoded[7] = DescriptorSource.gamma("", (byte) 65, 67);
                        encoded[8] = UsageSource.beta("", (byte) 65, 66);
                        encoded[9] = SpareRequiredSource.alpha("", (byte) 65, 65);
                        encoded[10] = SpareDeniedSource.delta("", (byte) 65, 68);
                        break;
                    case 2:
                        encoded[0] = NotFoundSource.gamma("", (byte) 65, 67);
                        break;
                    case 4:
                        encoded[0] = CipherErrorSource.beta("", (byte) 65, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unwrapped. Inside a static initializer, an Error
            // propagates as is, and any other throwable surfaces as ExceptionInInitializerError,
            // leaving the class unusable.
            throw rethrow(thrown);
        }
    }

    /*
    Bootstrap dos pontos de chamada dinâmicos; liga cada um ao método estático "a".
     */
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Adapts the found static handle with asType to the requested call type and wraps it in a
        // MutableCallSite. As a result, the target type equals the type that Linkage.site then
        // verifies.
        try {
            return new MutableCallSite(lookup.findStatic(FocusChannelCommand.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorSource.zeta("", (byte) 28, 70),
                            FocusChannelCommand.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // The failure message combines fixed text with the call name and type, and the
            // original exception is kept as the cause.
            throw new RuntimeException(BootstrapErrorSource.zeta("", (byte) 28, 70) + name
                    + BootstrapSeparatorSource.gamma("", (byte) 28, 67) + type.toString(), e);
        }
    }

    /*
    Método utilizado a fim de desobfuscar strings.
     */
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Each helper passes its own key, which is XORed with two constants to build that string's
        // DES key bytes.
        long keySeed = key ^ 0x3cL ^ 0x9047b88f8723b733L;
        // Decryption happens only while the slot is null; later calls return the cached string
        // directly. Two threads racing here both decrypt the same input with the same key and
        // store equal strings.
        if (decoded[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to obtain the cipher or key factory becomes a RuntimeException whose
                // message comes from CipherErrorSource.
                throw new RuntimeException(CipherErrorSource.gamma("", (byte) 14, 67));
            }
            byte[] keyBytes = new byte[]{
                    (byte)(keySeed >>> 56),
                    (byte)(keySeed << 8 >>> 56),
                    (byte)(keySeed << 16 >>> 56),
                    (byte)(keySeed << 24 >>> 56),
                    (byte)(keySeed << 32 >>> 56),
                    (byte)(keySeed << 40 >>> 56),
                    (byte)(keySeed << 48 >>> 56),
                    (byte)(keySeed << 56 >>> 56)
            };
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the ciphertext, decrypts it, and reads the bytes as UTF-8. An index
            // outside 0 to 10 throws ArrayIndexOutOfBoundsException, and bad padding raises the
            // declared BadPaddingException.
            decoded[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encoded[index])), StandardCharsets.UTF_8);
        }

        return decoded[index];
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so a checked throwable escapes
        // without being declared. The RuntimeException return type exists only so callers can
        // write throw rethrow(x); the method never returns.
        throw (T) thrown;
    }

    private static String argumentsPrefix(int index, long key) {
        // Each string helper owns one Linkage cell: 0 here, 2 to 11 for the others. Cell 1 holds
        // the bootstrap handle.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The first call links a call site of type siteType(). A LinkageError is cached
                // too, so every later call fails the same way without retrying.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String shape. The argument types and the
            // String cast match siteType(); any mismatch would throw WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Rethrows whatever the target threw, including checked exceptions from a(), without
            // wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Resolved once into cell 1 and shared by all string helpers.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(FocusChannelCommand.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted to the matching LinkageError before
                // caching, so get() can throw them unchecked.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches c's parameter list (Lookup, String, MethodType) returning Object, as a bootstrap
        // method requires.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        // Matches a(int, long) returning String, the call shape each helper invokes.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String argumentsSuffix(int index, long key) {
        // Cell 2: text after the lowercased label in the wrong-argument-count reply, requested
        // with index 4.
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

    private static String notFoundText(int index, long key) {
        // Cell 3: first argument of CHANNEL_NOT_FOUND, requested with index 5.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String permissionSuffix(int index, long key) {
        // Cell 4: first accepted permission suffix, requested with index 6.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String secondPermissionSuffix(int index, long key) {
        // Cell 5: alternative permission suffix, requested with index 7; either suffix grants
        // access.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String deniedSuffix(int index, long key) {
        // Cell 6: suffix shown in the NO_PERMISSION reply when both accepted permissions are
        // missing, requested with index 8.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String requiredSuffix(int index, long key) {
        // Cell 7: suffix of the permission checked after the first pair, requested with index 9.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String requiredDeniedSuffix(int index, long key) {
        // Cell 8: suffix shown when that required permission is missing, requested with index 10.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String commandName(int index, long key) {
        // Cell 9: command name passed to the superclass constructor, requested with index 0.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String aliasText(int index, long key) {
        // Cell 10: the single alias, requested with index 1.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String usageText(int index, long key) {
        // Cell 11: usage text, requested with index 2.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /*
    Guarda, por posição, o resultado (ou o erro) da ligação de cada ponto de chamada.
     */
    private static final class Linkage {
        /**
         * Twelve slots: eleven string helpers plus the bootstrap handle in slot 1.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(12);
        final Object value;
        final LinkageError error;

        /**
         * Exactly one of the two fields is meaningful: the linked object on success, or the error
         * on failure.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Installs a value only into an empty cell. Reading the cell back means a thread that
            // loses a race returns the winner's entry, so all threads share one call site or one
            // error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is thrown again on every access, so a failed link is never retried.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are (lookup, name, type), so arguments[2] is the MethodType the
                // call site must expose.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Rejects a call site whose target type differs from the requested one, before any
                // invokeExact can hit the mismatch.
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
            // An existing LinkageError cause is returned as is. Otherwise the exception type picks
            // the error: IllegalAccess, NoSuchMethod or NoSuchField map to their Error forms, and
            // anything else becomes IncompatibleClassChangeError.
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
            // Example: a NoSuchMethodException without a cause becomes a NoSuchMethodError whose
            // cause is that exception.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Works the same way as rethrow in the outer class: the throwable leaves unchanged and
            // unchecked.
            throw (T) thrown;
        }
    }

}
