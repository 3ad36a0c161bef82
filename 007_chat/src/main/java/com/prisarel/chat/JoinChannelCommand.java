/*
 * Implements a chat command, run asynchronously, that lets a player join a public channel by name
 * once permission checks pass, and replies with a formatted message at each failure. Every literal
 * text it uses (command name, alias, usage, message parts and permission suffixes) is fetched
 * through a linkedString method that takes an index and a key. Each such method lazily links a
 * call site, cached in CallSiteLinkage.cells, whose target is a static method of this class with
 * the (int, long) to String shape of a. That method Base64-decodes and deciphers the entry of
 * encryptedStrings2 at that index and caches the text in decryptedStrings2. The static initializer
 * must therefore finish first: it computes every index and key and fills encryptedStrings2, which
 * even the constructor's calls depend on.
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

public class JoinChannelCommand extends AbstractChatCommand<nChat> {

    public JoinChannelCommand() {
        // commandNameIndex is Integer.reverse(0) = 0 and commandNameMask is Integer.reverse(-1) =
        // -1, so the masked index stays 0 and the first cached string becomes the command name.
        super(linkedString8(commandNameIndex & commandNameMask, commandNameKey));
        setAsync();
        // aliasCount works out to 1: 2048 >>> 203 shifts by 203 mod 32 = 11 places, giving 1,
        // while 2048 << -203 shifts by 21 and overflows to 0; the one slot, aliasSlot 0, gets
        // string index 1.
        String[] aliases = new String[aliasCount];
        aliases[aliasSlot] = linkedString9(aliasIndex, aliasKeyA ^ aliasKeyB);
        addAliases(aliases);
        // usageIndex is Integer.reverse(1 << 30) = 2; as with every A/B key pair, the two longs
        // are XORed into one key before the call.
        setUsage(linkedString10(usageIndex, usageKeyA ^ usageKeyB));
    }

    @Override
    protected void handleCommand(ChatSender source, String command, String[] args) {
        // Only ChatPlayer senders can go on, because the membership lookup at the end casts the
        // sender to ChatPlayer.
        if (!(source instanceof ChatPlayer)) {
            // playerOnlyArgCount is Integer.reverse(0) = 0, so PLAYER_ONLY is formatted with an
            // empty argument array.
            source.sendMessage(ChatMessage.PLAYER_ONLY.format(new Object[playerOnlyArgCount]));
            return;
        }

        // requiredArgCount is Integer.reverse(Integer.MIN_VALUE) = 1, so exactly one argument is
        // accepted; zero, two or more get a usage line made of string index 3, the command as
        // typed in lower case, and string index 4.
        if (args.length != requiredArgCount) {
            source.sendMessage(linkedString0(usagePrefixIndex, usagePrefixKey) + command.toLowerCase() + linkedString1(usageSuffixIndex, usageSuffixKeyA ^ usageSuffixKeyB));
            return;
        }

        // channelArgIndex is 0; the argument is passed to the lookup exactly as the player typed
        // it.
        String channelKey = args[channelArgIndex];
        Optional optChannel = handler.getChannelManager().getChannelByNameAndCommand(channelKey);
        if (!optChannel.isPresent()) {
            ChatMessage notFound = ChatMessage.CHANNEL_NOT_FOUND;
            // notFoundArgCount is 4194304 rotated right by 21, i.e. 2; slot 0 gets string index 5
            // and slot 1 the typed name, so the message can show both.
            Object[] formatArgs = new Object[notFoundArgCount];
            formatArgs[notFoundLabelSlot] = linkedString2(notFoundLabelIndex, notFoundLabelKeyA ^ notFoundLabelKeyB);
            formatArgs[notFoundNameSlot] = channelKey;
            source.sendMessage(notFound.format(formatArgs));
            return;
        }

        PublicChannel channel = (PublicChannel) optChannel.get();
        // This permission string is the base of all three node checks below, each of which appends
        // a fixed suffix to it.
        String perm = channel.getPermission();
        // The first gate passes if the sender holds either perm plus string 6 or perm plus string
        // 7 (0x60000000 reverses to 6, 0xE0000000 to 7); the && of two negations sends the message
        // only when both are missing.
        if (!source.hasPermission(perm + linkedString3(firstPermSuffixIndex, firstPermSuffixKeyA ^ firstPermSuffixKeyB)) && !source.hasPermission(perm + linkedString4(secondPermSuffixIndex, secondPermSuffixKey))) {
            ChatMessage noPermission = ChatMessage.NO_PERMISSION;
            Object[] formatArgs = new Object[noPermArgCount];
            // The reported node is perm plus string 8 (16777216 rotated right by 21 gives 8), a
            // suffix separate from both checked nodes; the array has one slot, noPermSlot 0.
            formatArgs[noPermSlot] = perm + linkedString5(missingPermSuffixIndex, missingPermSuffixKey);
            source.sendMessage(noPermission.format(formatArgs));
            return;
        }

        // A second, independent gate: thirdPermSuffixIndex is 36 rotated right by 2, i.e. 9,
        // masked with -1, so holding the first pair is not enough without perm plus string 9.
        if (!source.hasPermission(perm + linkedString6(thirdPermSuffixIndex & thirdPermSuffixMask, thirdPermSuffixKey))) {
            ChatMessage noPermission = ChatMessage.NO_PERMISSION;
            Object[] formatArgs = new Object[joinNoPermArgCount];
            // joinMissingPermIndex reverses 0x50000000 to 10 and the mask is -1, so the reported
            // node is perm plus string 10 in a one-slot array.
            formatArgs[joinNoPermSlot] = perm + linkedString7(joinMissingPermIndex & joinMissingPermMask, joinMissingPermKey);
            source.sendMessage(noPermission.format(formatArgs));
            return;
        }

        // Membership changes before the confirmation, so JOINED is sent only if join returns
        // without throwing.
        ChannelMembers.forPlayer((ChatPlayer) source).join(channel);
        ChatMessage joined = ChatMessage.JOINED;
        Object[] formatArgs = new Object[joinedArgCount];
        // joinedArgCount is 1 and joinedSlot is 0; the message shows the channel's own name, not
        // the argument the player typed.
        formatArgs[joinedSlot] = channel.getName();
        source.sendMessage(joined.format(formatArgs));
    }

    // Bootstrap that binds a call site to the string decryptor method "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Looks up a static method of this class whose descriptor is decoded at run time; asType
        // then adapts it to the requested type, so the call site's target type equals type, which
        // site() later checks.
        try {
            return new MutableCallSite(lookup.findStatic(JoinChannelCommand.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("",
                    (byte) 64, 65), JoinChannelCommand.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or descriptor failure is rethrown unchecked, with the requested name and
            // method type appended to the message.
            throw new RuntimeException(CipherInitErrors.reveal("",
                    (byte) 64, 70) + name + DefaultKeys.decode("", (byte) 64, 65)
                    + type.toString(), e);
        }
    }

    /**
     * Each linkedString method owns one cells slot (0 here, N + 1 for linkedStringN, with slot 1
     * taken by bootstrapHandle), so all twelve slots are used and no two methods share a call
     * site; this one is called only with usagePrefixIndex 3.
     */
    private static String linkedString0(int mi, long enigma) {
        // A null slot means not linked yet; after the first call the cached CallSiteLinkage is
        // reused without running the bootstrap again.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // keep uses compareAndSet, so if two threads link at once only the first stored
                // entry survives and both go on with it.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (java.lang.LinkageError error) {
                // A LinkageError is cached rather than thrown here, so this and every later call
                // rethrow the same error from get() without retrying.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String shape, which stringIntLongType
            // supplies and site() has verified; the String cast and the int/long argument types
            // are part of that match.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mi, enigma);
        } catch (Throwable th) {
            // pass rethrows the Throwable unchanged, including checked exceptions from the target
            // such as BadPaddingException, without wrapping it.
            throw CallSiteLinkage.pass(th);
        }
    }

    /**
     * Caches the bootstrap handle in slot 1, so it is looked up once however many linkedString
     * methods link.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                // Found by the bootstrapType signature (Lookup, String, MethodType) returning
                // Object, which matches bootstrap.
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(JoinChannelCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperation) {
                // Reflective failures are turned into the matching LinkageError by failure(), so
                // they can be cached and rethrown like linkage failures.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveOperation));
            } catch (java.lang.LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        // get() throws the cached error if the lookup failed, so callers never receive a null
        // handle.
        return (MethodHandle) linked.get();
    }

    /**
     * Must match bootstrap's parameters exactly, since site() passes lookup, name and type in this
     * order.
     */
    private static java.lang.invoke.MethodType bootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The type every linked call site must have; site() receives it as args[2] and compares the
     * target type against it.
     */
    private static java.lang.invoke.MethodType stringIntLongType() {
        Class<?>[] parameters = { Integer.TYPE, Long.TYPE };
        return MethodType.methodType(String.class, parameters);
    }
    /**
     * Slot 2; called only with usageSuffixIndex 4.
     */
    private static String linkedString1(int mi, long enigma) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (java.lang.LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mi, enigma);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }


    /**
     * Slot 3; called only with notFoundLabelIndex 5.
     */
    private static String linkedString2(int mi, long enigma) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (java.lang.LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mi, enigma);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }


    /**
     * Slot 4; called only with firstPermSuffixIndex 6.
     */
    private static String linkedString3(int mi, long enigma) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (java.lang.LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mi, enigma);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }


    /**
     * Slot 5; called only with secondPermSuffixIndex 7.
     */
    private static String linkedString4(int mi, long enigma) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (java.lang.LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mi, enigma);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }


    /**
     * Slot 6; called only with missingPermSuffixIndex 8.
     */
    private static String linkedString5(int mi, long enigma) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (java.lang.LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mi, enigma);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }


    /**
     * Slot 7; called only with the masked thirdPermSuffixIndex 9.
     */
    private static String linkedString6(int mi, long enigma) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (java.lang.LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mi, enigma);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }


    /**
     * Slot 8; called only with the masked joinMissingPermIndex 10.
     */
    private static String linkedString7(int mi, long enigma) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (java.lang.LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mi, enigma);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }


    /**
     * Slot 9; called only from the constructor for the command name, index 0.
     */
    private static String linkedString8(int mi, long enigma) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (java.lang.LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mi, enigma);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }


    /**
     * Slot 10; called only for the alias, index 1.
     */
    private static String linkedString9(int mi, long enigma) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (java.lang.LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mi, enigma);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }


    /**
     * Slot 11, the last of the twelve; called only for the usage text, index 2.
     */
    private static String linkedString10(int mi, long enigma) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (java.lang.LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mi, enigma);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }

    // Lazily links and caches the call sites and handles used by the linkedString methods.
    private static final class CallSiteLinkage {
        /**
         * One slot per linked value: 0 and 2 to 11 for call sites, 1 for the bootstrap handle; the
         * size must grow if another linked method is added.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(12);
        /**
         * Holds the linked CallSite or MethodHandle, or null when error is set.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Returns whatever the slot holds after the attempt, which may be another thread's entry,
         * so callers must use the returned value.
         */
        static CallSiteLinkage keep(int i, Object value, LinkageError error) {
            cells.compareAndSet(i, null, new CallSiteLinkage(value, error));
            return cells.get(i);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and accepts the result only if it is a
         * CallSite whose target type equals args[2]; Errors pass through and any other Throwable
         * is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        /**
         * For constant values: requires a bootstrap with at least two parameters and Lookup first,
         * invokes it, and passes the result through MethodHandles.identity of the class in
         * args[2], which casts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        /**
         * An existing LinkageError cause is returned as is; otherwise IllegalAccessException
         * becomes IllegalAccessError, NoSuchMethodException NoSuchMethodError,
         * NoSuchFieldException NoSuchFieldError, and anything else IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperation) {
            if (reflectiveOperation.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperation.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperation.getMessage());
            if (reflectiveOperation instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperation.getMessage());
            }
            if (reflectiveOperation instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperation.getMessage());
            }
            if (reflectiveOperation instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperation.getMessage());
            }
            // The cause keeps the original exception, or its own cause if it has one, so the first
            // failure stays visible in stack traces.
            linkageError.initCause(reflectiveOperation.getCause() == null ? reflectiveOperation : reflectiveOperation.getCause());
            return linkageError;
        }

        /**
         * A generic throw the compiler treats as unchecked; it never returns, and the
         * RuntimeException return type only lets callers write throw pass(th).
         */
        static <T extends Throwable> RuntimeException pass(Throwable th) throws T {
            throw (T) th;
        }
    }

    /**
     * The index, slot, count and key fields below are assigned in the static block, so their
     * values follow only from the derivations there.
     */
    private static long aliasKeyB;
    private static int notFoundNameSlot;
    private static int thirdPermSuffixIndex;
    private static int commandNameMask;
    private static long usagePrefixKey;
    private static long firstPermSuffixKeyB;
    private static long notFoundLabelKeyB;
    private static int joinedArgCount;
    private static int thirdPermSuffixMask;
    private static int encryptedCount;
    private static long thirdPermSuffixKey;
    private static int joinMissingPermIndex;
    private static int channelArgIndex;
    private static long usageKeyB;
    private static int decryptedCount;
    private static int joinedSlot;
    private static int usagePrefixIndex;
    private static int notFoundArgCount;
    private static long commandNameKey;
    private static int joinNoPermSlot;
    private static long secondPermSuffixKey;
    private static String[] encryptedStrings2;
    private static long usageSuffixKeyA;
    private static int aliasCount;
    private static int noPermArgCount;
    private static int aliasIndex;
    private static long notFoundLabelKeyA;
    private static int notFoundLabelSlot;
    private static int requiredArgCount;
    private static int firstPermSuffixIndex;
    private static int joinMissingPermMask;
    private static long firstPermSuffixKeyA;
    private static long missingPermSuffixKey;
    private static long usageKeyA;
    private static String[] decryptedStrings2;
    private static long usageSuffixKeyB;
    private static int usageSuffixIndex;
    private static long aliasKeyA;
    private static long joinMissingPermKey;
    private static int noPermSlot;
    private static int joinNoPermArgCount;
    private static int missingPermSuffixIndex;
    private static int secondPermSuffixIndex;
    /**
     * Integer.reverse(0) is 0; this initializer runs before the static block, which does not
     * assign this field again.
     */
    private static int commandNameIndex = Integer.reverse(0);
    private static int playerOnlyArgCount;
    private static int notFoundLabelIndex;
    private static int usageIndex;
    private static int aliasSlot;

    static {
        // Each int here comes from Integer.reverse or from a pair of shifts; Java uses only the
        // low five bits of an int shift count, so x >>> 203 | x << -203 rotates x right by 11.
        commandNameMask = Integer.reverse(-1);
        commandNameKey = Long.reverse(3925584280149571558L);
        aliasCount = 2048 >>> 203 | 2048 << -203;
        aliasSlot = 0 >>> 110 | 0 << -110;
        aliasIndex = Integer.reverse(Integer.MIN_VALUE);
        aliasKeyA = Long.reverse(7672579170121824230L);
        aliasKeyB = Long.reverse(6629298651489370112L);
        usageIndex = Integer.reverse(1073741824);
        usageKeyA = Long.reverse(7672579170121824230L);
        usageKeyB = Long.reverse(6629298651489370112L);
        playerOnlyArgCount = Integer.reverse(0);
        requiredArgCount = Integer.reverse(Integer.MIN_VALUE);
        usagePrefixIndex = Integer.reverse(-1073741824);
        usagePrefixKey = Long.reverse(3925584280149571558L);
        usageSuffixIndex = 2048 >>> 73 | 2048 << -73;
        usageSuffixKeyA = Long.reverse(7672579170121824230L);
        usageSuffixKeyB = Long.reverse(6629298651489370112L);
        channelArgIndex = Integer.reverse(0);
        // ~213 + 1 is -213, so this is the same rotation written another way, and & ~0 keeps every
        // bit: 4194304 rotated right by 21 is 2.
        notFoundArgCount = (4194304 >>> 213 | 4194304 << ~213 + 1) & ~0;
        notFoundLabelSlot = Integer.reverse(0);
        notFoundLabelIndex = 655360 >>> 177 | 655360 << -177;
        notFoundLabelKeyA = Long.reverse(7672579170121824230L);
        notFoundLabelKeyB = Long.reverse(6629298651489370112L);
        notFoundNameSlot = Integer.reverse(Integer.MIN_VALUE);
        firstPermSuffixIndex = Integer.reverse(1610612736);
        firstPermSuffixKeyA = Long.reverse(7672579170121824230L);
        firstPermSuffixKeyB = Long.reverse(6629298651489370112L);
        secondPermSuffixIndex = Integer.reverse(-536870912);
        secondPermSuffixKey = Long.reverse(3925584280149571558L);
        noPermArgCount = Integer.reverse(Integer.MIN_VALUE);
        noPermSlot = (0 >>> 196 | 0 << -196) & ~0;
        missingPermSuffixIndex = 16777216 >>> 181 | 16777216 << -181;
        missingPermSuffixKey = Long.reverse(3925584280149571558L);
        thirdPermSuffixIndex = 36 >>> 130 | 36 << ~130 + 1;
        // -1 rotated any distance stays -1, so this mask leaves the index unchanged.
        thirdPermSuffixMask = -1 >>> 193 | -1 << ~193 + 1;
        thirdPermSuffixKey = Long.reverse(3925584280149571558L);
        joinNoPermArgCount = 67108864 >>> 58 | 67108864 << ~58 + 1;
        joinNoPermSlot = Integer.reverse(0);
        joinMissingPermIndex = Integer.reverse(1342177280);
        joinMissingPermMask = Integer.reverse(-1);
        joinMissingPermKey = Long.reverse(3925584280149571558L);
        joinedArgCount = Integer.reverse(Integer.MIN_VALUE);
        joinedSlot = 0 >>> 112 | 0 << ~112 + 1;
        // 0x80000005 rotated right by 31, that is left by 1, gives 0xB, i.e. 11 cached string
        // slots.
        decryptedCount = (-2147483643 >>> 191 | -2147483643 << -191) & ~0;
        // Integer.reverse of 0xD0000000 sets bits 0, 1 and 3, also giving 11, so both arrays cover
        // indices 0 to 10 used above.
        encryptedCount = Integer.reverse(-805306368);
        decryptedStrings2 = new String[decryptedCount];
        encryptedStrings2 = new String[encryptedCount];
        // Must come last: it writes into encryptedStrings2, which must already be allocated, and
        // every linkedString call relies on its result.
        initEncryptedStrings2();
    }

    /**
     * Assigned in initEncryptedStrings2 just before the key derivation there.
     */
    private static long cipherKey;

    /**
     * Fills encryptedStrings2 from decoder helper calls after preparing a cipher the way a() does;
     * any Throwable escapes through rethrow, and because this runs in the static initializer, a
     * non-Error one becomes an ExceptionInInitializerError.
     */
    private static void initEncryptedStrings2() {
        try {
            cipherKey = 7488417821569736278L;
            long keyBits = cipherKey ^ 0x40916cb5870ddff3L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Splits keyBits into eight bytes, most significant first: byte 0 is the top byte, and
            // for i = 1 shifting left by 8 drops that byte, so >>> 56 leaves the second one.
            keyBytes[0] = (byte)((int)(keyBits >>> 56));

            for(int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)((int)(keyBits << i * 8 >>> 56));
            }

            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, as in a().
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;

            // With rounds set to 1 the body runs only for round 0, whose case fills all eleven
            // slots, 0 to 10, that a() reads.
            for(int round = 0; round < rounds; ++round) {
                switch(round) {
                case 0:
                    // Each slot takes the text a decoder helper returns; the slot order must match
                    // the indices passed to the linkedString methods.
                    encryptedStrings2[0] = DefaultKeys.reveal("", (byte) 81, 70);
                    encryptedStrings2[1] = KeyDecoder.decipher("", (byte) 81, 69);
                    encryptedStrings2[2] = StringDecoderM.unscramble("", (byte) 81, 68);
                    encryptedStrings2[3] = MethodTypeDecoder.decode("", (byte) 81, 65);
                    encryptedStrings2[4] = StringDecoder19.decipher("", (byte) 81, 69);
                    encryptedStrings2[5] = StringDecoderD.decrypt("", (byte) 81, 66);
                    encryptedStrings2[6] = StringDecoder18.unscramble("", (byte) 81, 68);
                    encryptedStrings2[7] = StringDecodeException.decrypt("", (byte) 81, 66);
                    encryptedStrings2[8] = StringDecoder19.reveal("", (byte) 81, 70);
                    encryptedStrings2[9] = DefaultKeys.decode("", (byte) 81, 65);
                    encryptedStrings2[10] = StringDecoderM.decrypt("", (byte) 81, 66);
                    break;
                case 1:
                    encryptedStrings2[0] = KeyDecoder.unscramble("", (byte) 81, 68);
                    encryptedStrings2[1] = StringDecoder26.decrypt("", (byte) 81, 66);
                    encryptedStrings2[2] = StringDecoderD.unmask("", (byte) 81, 67);
                    encryptedStrings2[3] = HoverStringDecryptor.unmask("", (byte) 81, 67);
                    encryptedStrings2[4] = StringDecoderQ.unscramble("", (byte) 81, 68);
                    encryptedStrings2[5] = StringDecoder07.decrypt("", (byte) 81, 66);
                    encryptedStrings2[6] = FormatStringDecryptor.decipher("", (byte) 81, 69);
                    encryptedStrings2[7] = FormatStringDecryptor.decrypt("", (byte) 81, 66);
                    encryptedStrings2[8] = StringDecoder19.decode("", (byte) 81, 65);
                    encryptedStrings2[9] = StringDecoder28.unscramble("", (byte) 81, 68);
                    encryptedStrings2[10] = StringDecoderQ.unmask("", (byte) 81, 67);
                    break;
                case 2:
                    encryptedStrings2[0] = StringDecoder19.decrypt("", (byte) 81, 66);
                    break;
                case 4:
                    encryptedStrings2[0] = CipherInitErrors.unmask("", (byte) 81, 67);
                    break;
                default:
                    break;
                }
            }

        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decrypts the string at the given index once and caches it.
    private static String a(int arg, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's long, which for most call sites is already an XOR of a field pair, is XORed
        // with 0x3a and the same constant used in initEncryptedStrings2 to form the key material.
        long keyBits = key ^ 0x3aL ^ 0x40916cb5870ddff3L;
        // Deciphering happens only on the first request for an index, and later calls return the
        // cached string; an index outside 0 to 10 throws ArrayIndexOutOfBoundsException.
        if (decryptedStrings2[arg] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to obtain the cipher or key factory becomes an unchecked exception with
                // a decoded message, while failures in init or doFinal propagate as the declared
                // checked exceptions.
                throw new RuntimeException(StringDecoder18.decrypt("", (byte) 105, 66));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(keyBits >>> 56));

            for(int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)((int)(keyBits << i * 8 >>> 56));
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored text, deciphers it with doFinal and reads the resulting
            // bytes as UTF-8 before caching them.
            decryptedStrings2[arg] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings2[arg])), StandardCharsets.UTF_8);
        }

        return decryptedStrings2[arg];
    }

    /**
     * Same unchecked rethrow as CallSiteLinkage.pass, used by initEncryptedStrings2.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
