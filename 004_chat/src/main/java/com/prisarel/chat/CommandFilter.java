/*
 * Watches console and player commands and, when the first word is one of this plugin's command
 * names, sets the event's cancel state from a flag; at enable time it also registers
 * tab-completion and command-send listeners when required classes are present. The constructor
 * builds two immutable name sets from the plugin's command label and every ChatChannel command,
 * one plain and one with a leading character, which the handlers and listeners share read-only.
 * Text such as the split separator and the required class names is stored encrypted, decrypted on
 * first use by a, and reached through call sites that Linkage links lazily and keeps per slot. The
 * static initializer must fill the encrypted table before any of those lookups run.
 */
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
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;

public class CommandFilter implements ChatModule {
    /**
     * The static int and long fields below get their values from literals by bit rotation or
     * Integer/Long.reverse in the static block; they serve as characters, array indices, sizes,
     * keys and boolean flags.
     */
    private static int slashChar;
    private static int sendListenerOptionCount;
    private static long tabRequirementKey;
    private static int sendRequirementArgCount;
    private static int serverCancelFlag;
    private static String[] decryptedStrings;
    private static long sendRequirementKey;
    private static int tabListenerOptionCount;
    private static int separatorIndex;
    private static int encryptedCount;
    private static long separatorKey;
    private static int noMatchFlag;
    private static int cacheSize;
    private static int namespaceColon;
    private static int playerCancelFlag;
    private static int loopStart;
    /**
     * Names from the constructor with the slashChar character prepended; used by isPluginCommand
     * and handed to CommandSendListener.
     */
    private final Set<String> slashCommandNames;
    private static int firstTokenIndex;
    private static int sendRequirementIndex;
    /**
     * Rotation by a shift distance larger than 31 uses only its low five bits, so this is an
     * ordinary rotate of 3244032; the result is later cast to char.
     */
    private static int plainSuffix = 3244032 >>> 111 | 3244032 << ~111 + 1;
    private static String[] encryptedStrings;
    private static int firstCharIndex;
    private static int aliasColon;
    private static int namespacedAliasSuffix;
    private static int emptyFlag;
    private final String commandLabel;
    private static int matchFlag;
    private static int namespacedSuffix;
    private static int slash;
    private static int tabRequirementArgCount;
    private static int slashPrefix;
    /**
     * The same names without the leading character; handed to CommandTabListener.
     */
    private final Set<String> commandNames;
    private static long seed;
    private static int tabRequirementIndex;
    private static int aliasSuffix;

    static {
        // Each rotation reduces its shift distance mod 32; for example cacheSize is -1073741824
        // (0xC0000000) rotated right by 254 mod 32 = 30, i.e. left by 2, giving 3, and
        // encryptedCount = Integer.reverse(0xC0000000) also gives 3. Fields built from 0 are 0,
        // while matchFlag rotates 0x10000000 left by 4 to 1.
        namespaceColon = 1856 >>> 133 | 1856 << -133;
        namespacedSuffix = (25344 >>> 168 | 25344 << ~168 + 1) & ~0;
        loopStart = Integer.reverse(0);
        aliasSuffix = Integer.reverse(-973078528);
        aliasColon = (121634816 >>> 117 | 121634816 << ~117 + 1) & ~0;
        namespacedAliasSuffix = -973078528 >>> 217 | -973078528 << -217;
        tabRequirementIndex = 0 >>> 141 | 0 << ~141 + 1;
        // All three requirement and separator keys come from the same literal, so they are equal;
        // only the slot index differs between lookups.
        tabRequirementKey = Long.reverse(1339543332436504541L);
        tabRequirementArgCount = Integer.reverse(0);
        tabListenerOptionCount = 0 >>> 143 | 0 << -143;
        sendRequirementIndex = Integer.reverse(Integer.MIN_VALUE);
        sendRequirementKey = Long.reverse(1339543332436504541L);
        sendRequirementArgCount = Integer.reverse(0);
        sendListenerOptionCount = Integer.reverse(0);
        playerCancelFlag = 0 >>> 137 | 0 << -137;
        serverCancelFlag = (0 >>> 68 | 0 << -68) & ~0;
        emptyFlag = Integer.reverse(0);
        firstCharIndex = (0 >>> 243 | 0 << ~243 + 1) & ~0;
        slash = (49283072 >>> 180 | 49283072 << ~180 + 1) & ~0;
        slashPrefix = 1504 >>> 197 | 1504 << ~197 + 1;
        separatorIndex = Integer.reverse(1073741824);
        separatorKey = Long.reverse(1339543332436504541L);
        firstTokenIndex = Integer.reverse(0);
        matchFlag = (268435456 >>> 252 | 268435456 << -252) & ~0;
        noMatchFlag = Integer.reverse(0);
        slashChar = (-268435454 >>> 124 | -268435454 << -124) & ~0;
        cacheSize = -1073741824 >>> 254 | -1073741824 << -254;
        encryptedCount = Integer.reverse(-1073741824);
        // Both arrays must exist before loadEncryptedStrings runs and before any call to a, which
        // reads encryptedStrings and writes decryptedStrings at the same index.
        decryptedStrings = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];
        loadEncryptedStrings();
    }

    // Bootstrap for the emulated call sites; binds them to the static decrypt method "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The static method is resolved with a descriptor that is itself decoded at run time, then
        // adapted with asType to the type the call site asks for, so invokeExact with (int, long)
        // to String matches exactly.
        try {
            return new MutableCallSite(lookup.findStatic(CommandFilter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringTable.reveal("",
                    (byte) 113, 69), CommandFilter.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup failure is wrapped with the requested name and type in the message, so
            // Linkage.site passes it through as a BootstrapMethodError cause.
            throw new RuntimeException(StringStore.unmask("",
                    (byte) 113, 66) + name + TextStore.unmask("", (byte) 113, 66)
                    + type.toString(), e);
        }
    }

    public CommandFilter(ChatPlugin plugin) {
        // Locale.ENGLISH keeps lowercasing independent of the server's default locale, so names
        // compare the same everywhere.
        commandLabel = plugin.getCommandLabel().toLowerCase(Locale.ENGLISH);
        Set<String> set = new HashSet<>();
        // Each added name is the label with a trailing character; the second form repeats the
        // label after a separator character, giving a namespaced variant.
        set.add(commandLabel + (char) plainSuffix);
        set.add(commandLabel + (char) namespaceColon + commandLabel + (char) namespacedSuffix);
        ChatChannel[] channels = ChatChannel.values();
        int length = channels.length;
        // loopStart is 0, so every channel is visited; a label "chat" with channel command "g"
        // adds "chatg" plus a suffix character and the namespaced form of it.
        for (int index = CommandFilter.loopStart; index < length; index++) {
            String command = channels[index].getCommand().toLowerCase(Locale.ENGLISH);
            set.add(commandLabel + command + (char) aliasSuffix);
            set.add(commandLabel + (char) aliasColon + commandLabel + command + (char) namespacedAliasSuffix);
        }
        // Duplicates from channels that share a command collapse in the HashSet before the set is
        // made immutable.
        commandNames = CollectionUtil.toImmutableSet(set);
        // Every name gets the slashChar character in front, so this set has one entry for each
        // entry of commandNames.
        slashCommandNames = CollectionUtil.toImmutableSet((Set) set.stream().map(name -> (char) slashChar + name)
                .collect(Collectors.toSet()));
    }

    /**
     * Returns true only when the first token of the command, lowercased, is in slashCommandNames.
     */
    private boolean isPluginCommand(String command) {
        if (command.isEmpty()) {
            // emptyFlag is 0, so an empty command is never treated as a plugin command.
            return emptyFlag != 0;
        }
        // If the first character differs from slash, the slashPrefix character is prepended, so
        // input with or without a leading character is compared in the same form.
        if (command.charAt(CommandFilter.firstCharIndex) != slash) {
            command = (char) slashPrefix + command;
        }
        // The separator text comes from encrypted slot separatorIndex through its call site;
        // String.split treats it as a regular expression.
        String[] parts = command.split(separator(separatorIndex, separatorKey));
        // The length check covers a split that yields no tokens; matchFlag is 1 and noMatchFlag is
        // 0, so this reduces to a contains test.
        return parts.length > 0 && slashCommandNames.contains(parts[firstTokenIndex].toLowerCase(Locale.ENGLISH))
                ? (matchFlag & 1) != 0 : (noMatchFlag & 1) != 0;
    }

    @Override
    public void enable(Object pluginObject) {
        // The default ChatModule enable runs first; the cast then throws if the object is not a
        // ChatPlugin.
        ChatModule.super.enable(pluginObject);
        ChatPlugin plugin = (ChatPlugin) pluginObject;
        // The required class name is decrypted from slot tabRequirementIndex; the empty array
        // comes from tabRequirementArgCount, which is 0.
        if (ClassChecker.isPresent(tabRequirement(tabRequirementIndex, tabRequirementKey),
                new String[tabRequirementArgCount])) {
            // The tab listener gets the names without the leading character.
            plugin.registerListener(new CommandTabListener(commandLabel, commandNames),
                    new ListenerOption[tabListenerOptionCount]);
        }
        // Same pattern for the send listener, using slot sendRequirementIndex; it receives the
        // names with the leading character.
        if (ClassChecker.isPresent(sendRequirement(sendRequirementIndex, sendRequirementKey),
                new String[sendRequirementArgCount])) {
            plugin.registerListener(new CommandSendListener(commandLabel,
                    slashCommandNames),
                    new ListenerOption[CommandFilter.sendListenerOptionCount]);
        }
    }

    // Decrypts and caches the string at the given index; found by name from the bootstrap method.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The stored key is folded with two constants before use, so the long passed in is not the
        // cipher key itself.
        long mixedKey = key ^ 0x5fL ^ 0xa08aad5094cfb54cL;
        // Each slot is decrypted once and then served from decryptedStrings.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(TextTable.unscramble("",
                        (byte) 75, 67));
            }
            // Splits the 64-bit key big-endian into the eight bytes DESKeySpec takes: byte i is
            // (mixedKey << 8i) >>> 56, so byte 0 is the top byte and byte 7 the lowest.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (mixedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (mixedKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the slot's Base64 text is decoded and decrypted, then
            // read as UTF-8.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * Runs at MONITOR priority, after other handlers have chosen a cancel state.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onServerCommand(ServerCommandEvent event) {
        // serverCancelFlag is 0, so a matching console command gets setCancelled(false), clearing
        // any cancel set earlier.
        if ((Object) event instanceof Cancellable && isPluginCommand(event.getCommand())) {
            event.setCancelled(serverCancelFlag != 0);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        // getMessage holds the full command line, and isPluginCommand tests only its first token;
        // playerCancelFlag is 0, so matches get setCancelled(false).
        if (isPluginCommand(event.getMessage())) {
            event.setCancelled(playerCancelFlag != 0);
        }
    }

    private static void loadEncryptedStrings() {
        try {
            // The seed is folded with the same constant a uses, and the eight key bytes are built
            // in the same big-endian way.
            seed = -4902316825867392745L;
            long key = seed ^ 0xa08aad5094cfb54cL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The switch runs once per step below count; step 0 writes all three slots, matching
            // encryptedCount.
            int count = 1;
            for (int step = 0; step < count; step++) {
                switch (step) {
                    case 0:
                        encryptedStrings[0] = TextCodec.unscramble("",
                                (byte) 59, 67);
                        encryptedStrings[1] = StringCodec.unmask("",
                                (byte) 59, 66);
                        encryptedStrings[2] = TextCodec.restore("",
                                (byte) 59, 70);
                        break;
                    case 1:
                        encryptedStrings[0] = MessageCodec.unmask("",
                                (byte) 59, 66);
                        encryptedStrings[1] = TextTable.decode("",
                                (byte) 59, 65);
                        encryptedStrings[2] = LiteralStore.reveal("",
                                (byte) 59, 69);
                        break;
                    case 2:
                        encryptedStrings[0] = StringStore.decode("",
                                (byte) 59, 65);
                        break;
                    case 4:
                        encryptedStrings[0] = LiteralCodec.restore("",
                                (byte) 59, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows any failure unchanged, checked ones included, so a failure here aborts
            // class initialization.
            throw rethrow(thrown);
        }
    }

    /**
     * T is erased, so the cast does not check and the original throwable escapes unwrapped; the
     * RuntimeException return type lets callers write throw, though it never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Looks up the call site in Linkage slot 0, linking it on first use, then invokes its target
     * with the slot index and key to get the decrypted string.
     */
    private static String separator(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linking runs the bootstrap with the lookup, a name and siteType; a LinkageError
                // is stored in the slot, so later calls rethrow it instead of relinking.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the (String) cast and the int and long arguments to match siteType
            // exactly, or it throws WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the bootstrap handle that the three call sites share.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(CommandFilter.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into the matching LinkageError so that get
                // rethrows an unchecked error.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same flow as separator, using slot 2 for the tab listener's required class name.
     */
    private static String tabRequirement(int index, long key) {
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

    /**
     * Same flow again, using slot 3 for the send listener's required class name.
     */
    private static String sendRequirement(int index, long key) {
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

    // Lazily created, shared link results for the call sites above.
    private static final class Linkage {
        /**
         * Slots 0, 2 and 3 hold call sites and slot 1 holds the bootstrap handle; an empty slot
         * means not yet linked.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only the first result, and the cell is then read back, so threads
         * that race to link all use the same value or error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown on every call, so a failed link stays failed for that slot.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the expected MethodType; a result that is not a CallSite, or whose
         * target type differs, is rejected.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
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

        /**
         * Requires a bootstrap with at least two parameters, a Lookup first, and passes its result
         * through identity on the class in arguments[2], which casts it to that type.
         */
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
            // A LinkageError cause is returned as is; otherwise IncompatibleClassChangeError is
            // the default, replaced by the error matching the exception's kind.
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
            // The cause is the original cause when present, else the reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow, so callers can throw whatever the call site target
         * threw without wrapping it.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
