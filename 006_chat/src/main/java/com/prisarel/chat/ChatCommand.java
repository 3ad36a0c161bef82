/*
 * Registers a chat command with the server's command map when started and removes it and its
 * aliases when stopped, forwarding command execution and tab completion to the bridge helper.
 * createCommand builds the PluginCommand through reflection, and start and stop read the command
 * map from a PluginManager field whose name is resolved at runtime. The field names, key
 * separators, fallback description and log prefixes all come from decryptSite methods: each one
 * links a MutableCallSite on first use, caches it in a CallSiteLinker cell, and ends in a, which
 * decodes one entry of encryptedStrings and memoizes it. The static initializer must finish first,
 * because it sets the index and key fields, sizes both string arrays and fills encryptedStrings.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.RequiredArgsConstructor;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * Lombok generates a constructor taking the final fields in declaration order, server then bridge;
 * command stays null until start assigns it.
 */
@RequiredArgsConstructor
public final class ChatCommand implements Lifecycle, CommandExecutor, TabCompleter {

    /**
     * Supplies the PluginManager whose command map is read by reflection in start and stop.
     */
    private final Server server;
    /**
     * Provides the label, aliases, description, owning plugin and the name used as the namespace
     * prefix, and receives dispatched commands and tab-completion requests.
     */
    private final ChatBaseHelper<?> bridge;

    /**
     * Stays null when createCommand failed, and stop then returns without touching the map.
     */
    private PluginCommand command;

    /**
     * Assigned in initStrings and XORed with a fixed constant to derive the key bits; a uses the
     * same constant.
     */
    private static long cipherKey;
    /**
     * Base64 text per index, written by initStrings and read by a with the same index as
     * decryptedCache.
     */
    private static String[] encryptedStrings;
    /**
     * Lazily filled by a, so each index is decoded at most once per successful first call.
     */
    private static String[] decryptedCache;
    /**
     * A rotate right of zero, so this stays 0; start passes it to decryptSite5.
     */
    private static int registerIndex = 0 >>> 209 | 0 << -209;
    /**
     * start XORs registerSalt with unregisterKey to form the key argument;
     * registerOffset/registerSeed, messageKey/messageSalt and errorKey/errorSalt are paired the
     * same way.
     */
    private static long registerSalt;
    private static long unregisterKey;
    private static int stringIndexMask;
    private static long registerOffset;
    private static long registerSeed;
    private static int siteIndexKey;
    private static long commandMapKey;
    private static int mapFieldIndex;
    private static long mapKey;
    private static int mapMask;
    /**
     * stop ANDs mapMask with unregisterMask; unregisterMask is Integer.reverse(-1), which is -1
     * with all bits set, so the AND yields mapMask unchanged.
     */
    private static int unregisterMask;
    private static long prefixKey;
    private static int aliasMask;
    /**
     * aliasMaskHigh is -1 rotated, which is still -1, so aliasMask & aliasMaskHigh equals
     * aliasMask.
     */
    private static int aliasMaskHigh;
    private static long aliasKey;
    private static int messageIndex;
    private static long messageKey;
    private static long messageSalt;
    /**
     * These four fields and the three after them size and fill the parameter-type and argument
     * arrays for the reflective PluginCommand constructor call.
     */
    private static int classArrayLength;
    private static int commandClassIndex;
    private static int pluginClassIndex;
    private static int argsLength;
    private static int labelArgIndex;
    private static int pluginIndex;
    private static int descriptionIndex;
    private static long descriptionKey;
    private static int errorKeyInt;
    private static long errorKey;
    private static long errorSalt;
    /**
     * a indexes both arrays with one index, so every index passed in must be valid for both sizes.
     */
    private static int stringCacheSize;
    private static int encryptedCount;

    @Override
    public void start() {
        // createCommand logs its own failure and returns null, and start then skips registration.
        command = createCommand();
        if (command == null) {
            return;
        }

        try {
            PluginManager pluginManager = server.getPluginManager();
            // The field is looked up on the runtime PluginManager class, and its name comes from
            // decryptSite5.
            Field commandMapField = ReflectionHelper.findFieldByNames(pluginManager.getClass(), decryptSite5(registerIndex, registerSalt ^ unregisterKey));
            Object commandMap = commandMapField.get(pluginManager);
            // The instanceof test also rejects a null field value; in that case nothing is
            // registered and nothing is logged. The prefix is lowercased with Locale.ENGLISH so
            // that a default locale such as Turkish cannot change the letters.
            if (commandMap instanceof CommandMap) {
                ((CommandMap) commandMap).register(bridge.getScheduler().getName2().toLowerCase(Locale.ENGLISH), command);
            }
        } catch (Exception e) {
            // Any reflective or registration failure is logged with a decoded prefix plus the
            // exception message and is not rethrown, so start does not fail its caller.
            DebugLog.logError(decryptSite6(stringIndexMask, registerOffset ^ registerSeed) + e.getLocalizedMessage(), e);
        }
    }

    /**
     * The method is synchronized, while start is not.
     */
    @Override
    public synchronized void stop() {
        // Nothing was registered if createCommand failed or start never ran.
        if (command == null) {
            return;
        }

        try {
            PluginManager pluginManager = server.getPluginManager();
            // The same command-map field lookup as in start, but the name comes through
            // decryptSite0.
            Field commandMapField = ReflectionHelper.findFieldByNames(pluginManager.getClass(), decryptSite0(siteIndexKey, commandMapKey));
            Object commandMap = commandMapField.get(pluginManager);
            if (commandMap instanceof CommandMap) {
                CommandMap commandMapReference = (CommandMap) commandMap;
                // The original aliases are captured first because setAliases below replaces the
                // list, and the removal loop still needs the old names.
                List<String> aliasReference = command.getAliases();

                command.setAliases(Collections.emptyList());
                // Detaches the command object from the map; its knownCommands entries are removed
                // separately below.
                command.unregister(commandMapReference);

                // The knownCommands cleanup applies only when the map is a SimpleCommandMap; for
                // other implementations only unregister runs.
                if (commandMapReference instanceof SimpleCommandMap) {
                    // The field is searched on SimpleCommandMap.class itself, with its name from
                    // decryptSite1.
                    Field knownCommandsField = ReflectionHelper.findFieldByNames(SimpleCommandMap.class, decryptSite1(mapFieldIndex, mapKey));

                    @SuppressWarnings("unchecked")
                    Map<String, Command> knownCommands = (Map<String, Command>) knownCommandsField.get(commandMapReference);
                    // This must be lowercased exactly as in start, or the prefixed keys will not
                    // match what register stored.
                    String prefix = bridge.getScheduler().getName2().toLowerCase(Locale.ENGLISH);
                    String name = command.getName();

                    // Each name is removed under two keys, the prefix plus a decoded separator
                    // plus the name, and the bare name. For prefix p and name n, both "p" +
                    // separator + "n" and "n" are removed.
                    knownCommands.remove(prefix + decryptSite2(mapMask & unregisterMask, prefixKey) + name);
                    knownCommands.remove(name);

                    // Every alias captured before clearing gets the same two-key removal, using
                    // the separator from decryptSite3.
                    for (String alias : aliasReference) {
                        knownCommands.remove(prefix + decryptSite3(aliasMask & aliasMaskHigh, aliasKey) + alias);
                        knownCommands.remove(alias);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are logged with a decoded prefix and swallowed, like in start.
            DebugLog.logError(decryptSite4(messageIndex, messageKey ^ messageSalt) + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Builds the command through PluginCommand's protected (String, Plugin) constructor found by
     * reflection, then wires this object in as executor and tab completer.
     */
    private PluginCommand createCommand() {
        try {
            // classArrayLength is Integer.reverse(1073741824), which is 2; commandClassIndex is 0
            // and pluginClassIndex is Integer.reverse(MIN_VALUE), which is 1, so the lookup asks
            // for (String, Plugin).
            Class<?>[] parameterTypes = new Class[classArrayLength];
            parameterTypes[commandClassIndex] = String.class;
            parameterTypes[pluginClassIndex] = Plugin.class;
            // If this yields null, newInstance below throws, the exception is caught, and the
            // method returns null.
            Constructor<?> constructor = ReflectionHelper.findConstructorOrNull(PluginCommand.class, parameterTypes);
            // argsLength is 2, with labelArgIndex 0 and pluginIndex 1, which matches the parameter
            // order above.
            Object[] arguments = new Object[argsLength];
            arguments[labelArgIndex] = bridge.getLabel();
            arguments[pluginIndex] = bridge.getScheduler().getOwner();
            PluginCommand command = (PluginCommand) constructor.newInstance(arguments);
            command.setAliases(bridge.getAliases());
            String grantedPrefix = bridge.getPrefix();
            // The bridge prefix becomes the description when it is non-null; otherwise a decoded
            // default from decryptSite7 is used.
            command.setDescription(grantedPrefix == null ? decryptSite7(descriptionIndex, descriptionKey) : grantedPrefix);
            // The same instance handles execution and tab completion, which lead to onCommand and
            // onTabComplete.
            command.setExecutor(this);
            command.setTabCompleter(this);
            return command;
        } catch (Exception e) {
            // The failure is logged with a decoded prefix, and the null return makes both start
            // and stop skip their work.
            DebugLog.logError(decryptSite8(errorKeyInt, errorKey ^ errorSalt) + e.getLocalizedMessage(), e);
            return null;
        }
    }

    // Obfuscated indices and keys for the encrypted string call sites
    static {
        // Long.reverse mirrors the bit order, so each stored key is the bit-reversed literal; the
        // call sites XOR pairs of these values together.
        registerSalt = Long.reverse(-2798788750240255750L);
        unregisterKey = Long.reverse(8791026472627208192L);
        // Integer.reverse(MIN_VALUE) moves bit 31 to bit 0, which gives 1.
        stringIndexMask = Integer.reverse(Integer.MIN_VALUE);
        registerOffset = Long.reverse(-2798788750240255750L);
        registerSeed = Long.reverse(8791026472627208192L);
        // Integer.reverse(1073741824) moves bit 30 to bit 1, which gives 2.
        siteIndexKey = Integer.reverse(1073741824);
        commandMapKey = Long.reverse(-6689898828288364294L);
        mapFieldIndex = Integer.reverse(-1073741824);
        mapKey = Long.reverse(-6689898828288364294L);
        mapMask = Integer.reverse(536870912);
        unregisterMask = Integer.reverse(-1);
        prefixKey = Long.reverse(-6689898828288364294L);
        aliasMask = Integer.reverse(-1610612736);
        // Rotating -1 by any amount leaves -1.
        aliasMaskHigh = -1 >>> 115 | -1 << -115;
        aliasKey = Long.reverse(-6689898828288364294L);
        messageIndex = Integer.reverse(1610612736);
        messageKey = Long.reverse(-2798788750240255750L);
        messageSalt = Long.reverse(8791026472627208192L);
        classArrayLength = Integer.reverse(1073741824);
        commandClassIndex = 0 >>> 239 | 0 << -239;
        pluginClassIndex = Integer.reverse(Integer.MIN_VALUE);
        // The pattern x >>> n | x << -n rotates right: 32768 is 2^15, and rotating it by 14 gives
        // 2.
        argsLength = 32768 >>> 14 | 32768 << ~14 + 1;
        labelArgIndex = Integer.reverse(0);
        // 216 mod 32 is 24, and 2^24 rotated right by 24 gives 1.
        pluginIndex = 16777216 >>> 216 | 16777216 << ~216 + 1;
        descriptionIndex = Integer.reverse(-536870912);
        descriptionKey = Long.reverse(-6689898828288364294L);
        errorKeyInt = 8192 >>> 10 | 8192 << -10;
        errorKey = Long.reverse(-2798788750240255750L);
        errorSalt = Long.reverse(8791026472627208192L);
        // 4718592 is 9 * 2^19, so rotating right by 19 gives 9. encryptedCount reverses bits 31
        // and 28 into bits 0 and 3, which also gives 9.
        stringCacheSize = 4718592 >>> 19 | 4718592 << ~19 + 1;
        encryptedCount = Integer.reverse(-1879048192);
        // Both arrays must exist before initStrings writes into encryptedStrings, which is why
        // that call comes last.
        decryptedCache = new String[stringCacheSize];
        encryptedStrings = new String[encryptedCount];
        initStrings();
    }

    /**
     * Integer.reverse(MIN_VALUE) is 1, so onCommand returns true and Bukkit does not print the
     * usage message.
     */
    private static int booleanResult = Integer.reverse(Integer.MIN_VALUE);

    /**
     * Runs once, during class initialization; a thrown exception is rethrown unchecked, which
     * fails the class initializer.
     */
    private static void initStrings() {
        try {
            cipherKey = 6849844378952602779L;
            // The key bits are derived by XOR with the same constant that a uses.
            long keyBits = cipherKey ^ 0x424c731553734faL;
            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            int round = 0;
            // Byte i takes bits 56-8i to 63-8i, so the key bytes are big-endian: for
            // 0x0102030405060708 they would be 01 through 08.
            keyBytes[0] = (byte) (keyBits >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (keyBits << (index * 8) >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            int rounds = 1;
            // round starts at 0 and advances until it reaches rounds; case 0 writes indices 0
            // through 8, which covers all nine slots of encryptedStrings.
            while (round < rounds) {
                switch (round) {
                    case 0:
                        // Each helper takes a string, a byte and an int and returns the Base64
                        // text that a later decodes for the same index.
                        encryptedStrings[0] = StringDecryptorE.decode("", (byte) 72, 70);
                        encryptedStrings[1] = ByteStringCodecSix.decode("", (byte) 72, 70);
                        encryptedStrings[2] = UtilStrings.unmask("", (byte) 72, 66);
                        encryptedStrings[3] = StringDecoder5.reveal("", (byte) 72, 68);
                        encryptedStrings[4] = StringDecoderH3.unmask("", (byte) 72, 66);
                        encryptedStrings[5] = ChatTextDecoderOne.decode("", (byte) 72, 70);
                        encryptedStrings[6] = StringDecoderK.unscramble("", (byte) 72, 69);
                        encryptedStrings[7] = StringDecoderG.decode("", (byte) 72, 70);
                        encryptedStrings[8] = ChatTextDecoderEight.decode("", (byte) 72, 70);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoderH3.unmask("", (byte) 72, 66);
                        encryptedStrings[1] = StringDecoderB.unmask("", (byte) 72, 66);
                        encryptedStrings[2] = ChannelTextDecoder.decode("", (byte) 72, 70);
                        encryptedStrings[3] = ChatTextDecoderEight.unwrap("", (byte) 72, 65);
                        encryptedStrings[4] = StringDecoderG.reveal("", (byte) 72, 68);
                        encryptedStrings[5] = StringDecoder12Helper6.reveal("", (byte) 72, 68);
                        encryptedStrings[6] = StringDecoderB.reveal("", (byte) 72, 68);
                        encryptedStrings[7] = CipherErrorTextCodec.unscramble("", (byte) 72, 69);
                        encryptedStrings[8] = StringDecoderB.unmask("", (byte) 72, 66);
                        break;
                    case 2:
                        encryptedStrings[0] = ByteStringCodecTwelve.decode("", (byte) 72, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = ChannelTextDecoder.restore("", (byte) 72, 67);
                        break;
                    default:
                        break;
                }
                round++;
            }
        } catch (Throwable thrown) {
            // rethrow lets the original Throwable escape unwrapped, even when it is checked.
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Forwards the sender, its name, whether it is a Player, the alias used and the arguments;
        // the bridge decides what to do with them.
        bridge.dispatchMessage(sender, sender.getName(), sender instanceof Player, label, args);
        return booleanResult != 0;
    }

    // Bootstrap for the encrypted string call sites, resolved reflectively by bootstrapHandle()
    private static Object bootstrap(MethodHandles.Lookup lookup, String str, MethodType methodType) {
        // Finds a static method of this class by a name built from bytes and a type parsed from a
        // descriptor, adapts it with asType to the requested type, and wraps it in a
        // MutableCallSite.
        try {
            return new MutableCallSite(lookup.findStatic(ChatCommand.class, new String(new byte[] {97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(
                    ChannelTextDecoder.decode("", (byte) 100, 70), ChatCommand.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            // A lookup failure is reported with the requested name and type included in the
            // message, and the cause is kept.
            throw new RuntimeException(StringDecoderH3.decode("", (byte) 100, 70) + str + StringDecoderI.unmask("", (byte) 100, 66) + methodType.toString(), e);
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Tab completion is delegated entirely to the bridge with the same arguments as command
        // dispatch.
        return bridge.collectMessages(sender, sender.getName(), sender instanceof Player, alias, args);
    }

    // Decrypts and caches the string at the given index; the bootstrap looks this method up by its name
    private static String a(int integer, long signedInteger) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The callers have already XORed their key pair; this also XORs in 94 and the shared
        // constant before building the key.
        long keyValue = signedInteger ^ 94 ^ 0x424c731553734faL;
        // A cached value is returned without any key check, so only the key given on the first
        // successful call for an index affects the result.
        if (decryptedCache[integer] != null) {
            return decryptedCache[integer];
        }
        Cipher cipher;
        SecretKeyFactory secretKeyFactory;
        try {
            // A new cipher and key factory are created on each cache miss; the cipher is not
            // shared across calls.
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
        } catch (Exception e) {
            // The lookup failure is replaced by a RuntimeException with a decoded message and no
            // cause.
            throw new RuntimeException(StringDecoder5.unscramble("", (byte) 55, 69));
        }
        byte[] key = new byte[8];
        key[0] = (byte) (keyValue >>> 56);
        for (int index = 1; index < 8; index++) {
            key[index] = (byte) (keyValue << (index * 8) >>> 56);
        }
        DESKeySpec keySpec = new DESKeySpec(key);
        SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
        IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        // The entry is Base64-decoded and then deciphered; a wrong key typically surfaces as
        // BadPaddingException, which propagates out of this method.
        byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[integer]));
        // Without synchronization, two threads may both decode the same index, and each writes the
        // same string.
        decryptedCache[integer] = new String(decryptedBytes, StandardCharsets.UTF_8);
        return decryptedCache[integer];
    }

    /**
     * T is inferred as an unchecked type at the call site, so any Throwable can be thrown without
     * being declared; the return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links cell 0 on first use; a LinkageError is cached in the cell, so later calls rethrow that
     * same error instead of retrying.
     */
    private static String decryptSite0(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the exact (int, long)String type, which the String cast and the
            // primitive arguments provide.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle; a ReflectiveOperationException is converted by failure
     * into a LinkageError and cached like a link error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1,
                        MethodHandles.lookup().findStatic(ChatCommand.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the bootstrap signature: Lookup, String and MethodType returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The type that site checks each linked target against.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class,
                new Class<?>[] {int.class, long.class});
    }

    /**
     * Works the same as decryptSite0 but on cell 2, because cell 1 belongs to bootstrapHandle;
     * stop uses it for the knownCommands field name.
     */
    private static String decryptSite1(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 3, used by stop for the separator between the prefix and the command name.
     */
    private static String decryptSite2(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 4, used by stop for the separator in the prefixed alias keys.
     */
    private static String decryptSite3(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 5, used for the prefix of the log message in stop.
     */
    private static String decryptSite4(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 6, used by start for the command-map field name.
     */
    private static String decryptSite5(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 7, used for the prefix of the log message in start.
     */
    private static String decryptSite6(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 8, used for the default description in createCommand.
     */
    private static String decryptSite7(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 9, the last of the ten cells, used for the log prefix in createCommand.
     */
    private static String decryptSite8(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Holds either a linked value or the LinkageError raised while linking it, one entry per cell.
     */
    private static final class CallSiteLinker {
        /**
         * Ten cells: cell 1 holds the bootstrap handle and the others hold the call sites of the
         * decryptSite methods.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first stored entry; a thread that loses the race drops its
            // own entry and returns the winner's, so all threads see the same result.
            cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return cells.get(cell);
        }

        /**
         * A failed link rethrows its stored error on every access.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type), then requires a CallSite whose target
         * type equals arguments[2].
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object maybeCallSite = bootstrap.invokeWithArguments(arguments);
                if (!(maybeCallSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) maybeCallSite).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return maybeCallSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Rejects a bootstrap with fewer than two parameters or without Lookup as its
                // first parameter.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The bootstrap result is passed through an identity handle of the class in
                // arguments[2], which casts it to that type.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise the exception maps to the matching
         * LinkageError subclass, falling back to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the underlying cause when there is one, and otherwise the reflective
            // exception itself.
            error.initCause((e.getCause() == null) ? e : e.getCause());
            return error;
        }

        /**
         * Works the same way as the outer rethrow, so decryptSite callers can throw any Throwable
         * without declaring it.
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }
}
