/*
 * Registers a chat command with the server at runtime and forwards its use to a chat service.
 * clear builds a PluginCommand reflectively from the service's permission, plugin, aliases and
 * usage, then adds it to a command map read by reflection from the plugin manager. refresh removes
 * that command and its aliases again, both bare and prefixed with the plugin name. Field names and
 * log text come from the decryptSiteN helpers; each links once to a call site bound to a, which
 * decrypts one entry of encryptedStrings and caches the result. clear must run first, because
 * refresh does nothing while pluginCommand is null.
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

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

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
 * One instance is both the executor and the tab completer of the command it builds, so Bukkit
 * calls back into this object for every use of that command.
 */
public final class ChatCommandHandler implements ChatLifecycle, CommandExecutor, TabCompleter {

    private final Server server;
    private final AbstractChatCommand<?> chatService;
    /**
     * Set by clear and null if creation failed; refresh uses null as its signal to do nothing.
     */
    private PluginCommand pluginCommand;
    /**
     * cacheSize and encryptedCount size the two string arrays, so any index passed to a must be
     * below both of them.
     */
    private static int cacheSize = (9437184 >>> 244 | 9437184 << -244) & ~0;
    private static int encryptedCount = 150994944 >>> 248 | 150994944 << -248;
    private static String[] decryptedCache = new String[cacheSize];
    private static String[] encryptedStrings = new String[encryptedCount];
    /**
     * These long and int values are only combined, by XOR or AND, at the call sites to form the
     * index and key arguments of decryptSiteN; changing one changes which string is decrypted or
     * which key is used.
     */
    private static long keyA = Long.reverse(-2347354746903344308L);
    private static int paramCountA = (524288 >>> 82 | 524288 << -82) & ~0;
    private static int indexThree = (0 >>> 177 | 0 << ~177 + 1) & ~0;
    private static int indexTwo = Integer.reverse(Integer.MIN_VALUE);
    private static int sizeA = Integer.MIN_VALUE >>> 190 | Integer.MIN_VALUE << -190;
    private static int indexZero = Integer.reverse(0);
    private static int indexOne = 134217728 >>> 187 | 134217728 << ~187 + 1;
    private static int seedA = Integer.reverse(268435456);
    private static long keyB = Long.reverse(-6094349636875596980L);
    private static long keyC = Long.reverse(8358680908399640576L);
    private static int seedB = Integer.reverse(Integer.MIN_VALUE);
    private static int seedC = Integer.reverse(-536870912);
    private static long keyD = Long.reverse(8358680908399640576L);
    private static long keyE = Long.reverse(-6094349636875596980L);
    private static long keyF = Long.reverse(-6094349636875596980L);
    private static long keyG = Long.reverse(-2347354746903344308L);
    private static int maskA = -1 >>> 17 | -1 << -17;
    private static int maskB = 96 >>> 4 | 96 << ~4 + 1;
    private static int maskC = Integer.reverse(-1073741824);
    private static int maskD = Integer.reverse(-1610612736);
    private static int maskE = -1 >>> 42 | -1 << -42;
    private static int maskF = Integer.reverse(1073741824);
    private static long keyH = Long.reverse(8358680908399640576L);
    private static long keyI = Long.reverse(-6094349636875596980L);
    private static long keyJ = Long.reverse(-6094349636875596980L);
    private static long keyK = Long.reverse(8358680908399640576L);
    private static long keyL = Long.reverse(8358680908399640576L);
    private static long keyM = Long.reverse(-6094349636875596980L);
    private static int maskG = Integer.reverse(-1);
    private static long keyN = Long.reverse(-2347354746903344308L);
    private static int sizeB = 16 >>> 2 | 16 << ~2 + 1;
    private static long keyO = Long.reverse(8358680908399640576L);
    private static int flagTrue = Integer.reverse(Integer.MIN_VALUE);
    private static int flagZero = (0 >>> 86 | 0 << -86) & ~0;
    /**
     * Assigned in the static initializer before the key bytes are derived from it.
     */
    private static long cipherKey;

    /**
     * Only stores its dependencies; nothing is registered until clear runs.
     */
    public ChatCommandHandler(Server server, AbstractChatCommand<?> chatService) {
        this.server = server;
        this.chatService = chatService;
    }

    @Override
    public void clear() {
        // Creating the command comes first, because registration and the later refresh both need
        // the same PluginCommand instance.
        pluginCommand = createCommand();
        // If creation failed, nothing is registered and pluginCommand stays null, so refresh also
        // does nothing.
        if (pluginCommand == null) {
            return;
        }

        try {
            PluginManager pluginManager = server.getPluginManager();
            // The command map is read from a field of the plugin manager's runtime class, named by
            // a decrypted string, because the PluginManager interface does not expose it.
            Field field = ReflectionUtil.getField(pluginManager.getClass(), decryptSite7(flagZero, keyE ^ keyO));
            Object obj = field.get(pluginManager);
            // If the field holds anything other than a CommandMap, registration is skipped without
            // any message.
            if (obj instanceof CommandMap) {
                ((CommandMap) obj).register(chatService.getHandler().getName().toLowerCase(Locale.ENGLISH), pluginCommand);
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so a registration problem does not stop the
            // caller.
            ChatLogger.error(decryptSite8(seedB, keyJ ^ keyK) + e.getLocalizedMessage(), e);
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized void refresh() {
        if (pluginCommand == null) {
            return;
        }

        try {
            PluginManager pluginManager = server.getPluginManager();
            // The command map is found the same way as in clear, but with different decrypt
            // arguments for the field name.
            Object object = ReflectionUtil.getField(pluginManager.getClass(), decryptSite2(maskF & maskE, keyA)).get(pluginManager);
            if (object instanceof CommandMap) {
                CommandMap commandMap = (CommandMap) object;
                // The alias list is saved before the command's aliases are replaced with an empty
                // list, so the loop below still knows which alias keys to remove.
                List<String> list = (List) pluginCommand.getAliases();
                pluginCommand.setAliases(Collections.emptyList());
                pluginCommand.unregister(commandMap);

                // Only a SimpleCommandMap has its known-commands map edited directly; any other
                // map type gets just the unregister call above.
                if (commandMap instanceof SimpleCommandMap) {
                    SimpleCommandMap simpleCommandMap = (SimpleCommandMap) commandMap;
                    // The field is looked up on SimpleCommandMap itself, not on the runtime class,
                    // so a subclass still resolves the inherited field.
                    Field knownCommands = ReflectionUtil.getField(SimpleCommandMap.class, decryptSite3(maskC & maskA, keyN));
                    Map<String, Command> map = (Map) knownCommands.get(simpleCommandMap);

                    // The plugin name is lowercased with Locale.ENGLISH, as in clear, so the
                    // prefixed keys match on any default locale.
                    String prefix = chatService.getHandler().getName().toLowerCase(Locale.ENGLISH);
                    String commandName = pluginCommand.getName();
                    // Both the key joined with a decrypted separator and the bare command name are
                    // removed; removing a key that is absent does nothing.
                    map.remove(prefix + decryptSite4(sizeB, keyF ^ keyL) + commandName);
                    map.remove(commandName);

                    // Each saved alias is removed in the same two forms as the command name, and
                    // duplicate aliases are harmless.
                    for (String alias : list) {
                        map.remove(prefix + decryptSite5(maskD, keyB ^ keyH) + alias);
                        map.remove(alias);
                    }
                }
            }
        } catch (Exception e) {
            // Any reflection failure is logged; the command may already be unregistered even
            // though the map cleanup did not finish.
            ChatLogger.error(decryptSite6(maskB, keyM ^ keyD) + e.getLocalizedMessage(), e);
        }
    }

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args) {
        // The sender's name and whether it is a Player are worked out here, and the result of
        // execute is ignored.
        chatService.execute(commandSender, commandSender.getName(), commandSender instanceof Player, label, args);
        // The return value depends only on the static flagTrue and not on what the service did
        // with the command.
        return flagTrue != 0;
    }

    @Override
    public List<String> onTabComplete(CommandSender commandSender, Command command, String label, String[] args) {
        // The service's list is returned unchanged, so whatever it returns, null included, goes
        // straight to Bukkit.
        return chatService.tabComplete(commandSender, commandSender.getName(), commandSender instanceof Player, label, args);
    }

    private PluginCommand createCommand() {
        try {
            // Builds the command through PluginCommand's (String, Plugin) constructor.
            Class<?>[] parameterTypes = new Class[paramCountA];
            parameterTypes[indexThree] = String.class;
            parameterTypes[indexTwo] = Plugin.class;
            // The constructor is looked up with the types filled in above and then called
            // reflectively, so it does not need to be public.
            Constructor<?> constructor = ReflectionUtil.getConstructor(PluginCommand.class, parameterTypes);

            // The argument slots must follow the order of the parameter types: indexZero and
            // indexOne only pair up correctly if they name the same slots as indexThree and
            // indexTwo.
            Object[] arguments = new Object[sizeA];
            arguments[indexZero] = chatService.getPermission();
            arguments[indexOne] = chatService.getHandler().getPlugin();
            PluginCommand command = (PluginCommand) constructor.newInstance(arguments);

            // The aliases are set before registration, so clear registers them together with the
            // command.
            command.setAliases(chatService.getAliases());

            String usage = chatService.getUsage();
            // A null usage is replaced by a decrypted default text for the description.
            command.setDescription(usage == null ? decryptSite0(seedC, keyI ^ keyC) : usage);

            command.setExecutor(this);
            command.setTabCompleter(this);
            return command;

        } catch (Exception e) {
            // The error is logged and null is returned, which clear treats as "do not register".
            ChatLogger.error(decryptSite1(seedA & maskG, keyG) + e.getLocalizedMessage(), e);
        }
        return null;
    }

    // Fills the table of encrypted strings that a(int, long) decrypts on demand.
    static {
        // cipherKey is set first because the key bytes below are derived from it.
        cipherKey = 3662551464189966037L;

        try {
            long keyBits = cipherKey ^ 0xb24ef72844b818c6L;
            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // The key bytes are laid out big-endian: byte 0 is the top eight bits, and byte i is
            // keyBits shifted left by 8·i and then unsigned-shifted right by 56, so i = 1 gives
            // the second-highest byte.
            keyBytes[0] = (byte) ((int) (keyBits >>> 56));

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((int) (keyBits << i * 8 >>> 56));
            }

            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, matching the size of the
            // DES block.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // The switch runs once with i = 0, so the slots 0 to 8 filled in case 0 are the
            // entries that a decrypts.
            for (int i = 0; i < 1; i++) {
                switch (i) {
                    case 0 -> {
                        encryptedStrings[0] = StringDecoderA2.unmask("", (byte) 43, 67);
                        encryptedStrings[1] = ChatStringDecoder21.unpack("", (byte) 43, 69);
                        encryptedStrings[2] = ErrorMessages.decode("", (byte) 43, 65);
                        encryptedStrings[3] = BootstrapErrorStrings.decrypt("", (byte) 43, 66);
                        encryptedStrings[4] = StringDecoderA2.decode("", (byte) 43, 65);
                        encryptedStrings[5] = StringDecoderE.unpack("", (byte) 43, 69);
                        encryptedStrings[6] = StringDecoderB.unmask("", (byte) 43, 67);
                        encryptedStrings[7] = AnsiDecoder.decrypt("", (byte) 43, 66);
                        encryptedStrings[8] = StringDecoderB.resolve("", (byte) 43, 70);
                    }
                    case 1 -> {
                        encryptedStrings[0] = ChatStringDecoder21.unmask("", (byte) 43, 67);
                        encryptedStrings[1] = AliasStrings.unscramble("", (byte) 43, 68);
                        encryptedStrings[2] = ChatStringDecoder21.resolve("", (byte) 43, 70);
                        encryptedStrings[3] = AliasStrings.unscramble("", (byte) 43, 68);
                        encryptedStrings[4] = StringDecoderB.unscramble("", (byte) 43, 68);
                        encryptedStrings[5] = ChatStringDecoder7.unmask("", (byte) 43, 67);
                        encryptedStrings[6] = AnsiDecoder.resolve("", (byte) 43, 70);
                        encryptedStrings[7] = StringDecoder14.decode("", (byte) 43, 65);
                        encryptedStrings[8] = StringDecoderB.unmask("", (byte) 43, 67);
                    }
                    case 2 -> encryptedStrings[0] = StringDecoder07.unpack("", (byte) 43, 69);
                    case 4 -> encryptedStrings[0] = StringDecoderE.decode("", (byte) 43, 65);
                }
            }

        } catch (Throwable thrown) {
            // rethrow lets any Throwable leave the static initializer without wrapping; an
            // unchecked failure here makes the class fail to initialize.
            throw rethrow(thrown);
        }
    }

    // Looked up by name from the bootstrap method c; decrypts and caches one string.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with 46 and then with the same constant as in the static
        // block, so call-site keys are not used directly as cipherKey.
        key ^= 46L;
        long keyBits = key ^ 0xb24ef72844b818c6L;
        // Each index is decrypted only on its first use; later calls return the cached text and
        // ignore their key. Because this is not synchronized, two threads may both decrypt the
        // same index, and the last write wins.
        if (decryptedCache[index] == null) {

            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failing to obtain the cipher or the key factory becomes an unchecked
                // RuntimeException with a decoded message.
                throw new RuntimeException(ChatStringDecoder21.decode("", (byte) 37, 65));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (keyBits >>> 56));

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((int) (keyBits << i * 8 >>> 56));
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, decrypted and read as UTF-8; an index outside the
            // arrays throws ArrayIndexOutOfBoundsException.
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return decryptedCache[index];
    }

    // Bootstrap method for the call sites below; links each one to the static method named a.
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The looked-up handle is adapted with asType to the type the call site requested and
            // then wrapped in a MutableCallSite.
            return new MutableCallSite(lookup.findStatic(ChatCommandHandler.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorStrings.resolve("", (byte) 116, 70),
                            ChatCommandHandler.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Lookup failures are rethrown together with the requested name and type, to help find
            // the failing site.
            throw new RuntimeException(BootstrapMessageStrings.decode("", (byte) 116, 65) + name
                    + BootstrapTypeStrings.decrypt("", (byte) 116, 66) + type.toString(), e);
        }
    }

    /**
     * The generic cast lets checked exceptions escape without being declared; the RuntimeException
     * return type lets callers write "throw rethrow(x)" so flow analysis accepts it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each decryptSiteN links lazily to its own cell, here cell 0. A LinkageError during linking
     * is cached too, so later calls rethrow the same error and do not retry.
     */
    private static String decryptSite0(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), (java.lang.invoke.MethodHandles.Lookup) MethodHandles.lookup(), (String)"", (MethodType) stringType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String signature, which is why the String
            // cast is required; any Throwable is rethrown unchanged by pass.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * The bootstrap handle is shared through cell 1; a reflective failure is turned into a
     * LinkageError by failure, then cached and thrown from get.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        CallSiteCache cached = CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatCommandHandler.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                cached = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            }
            catch (LinkageError error) {
                cached = CallSiteCache.keep(1, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle)cached.get();
    }

    /**
     * Matches the signature of c, which takes a Lookup, a name and a MethodType and returns
     * Object.
     */
    private static java.lang.invoke.MethodType bootstrapType() {
        Class<?>[] parameters = new Class[]{java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The (int, long) to String type shared by a and every decryptSiteN; site checks that the
     * linked target has exactly this type.
     */
    private static java.lang.invoke.MethodType stringType() {
        Class<?>[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking pattern, using cell 2.
     */
    private static String decryptSite1(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), (java.lang.invoke.MethodHandles.Lookup) MethodHandles.lookup(), (String)"", (MethodType) stringType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same linking pattern, using cell 3.
     */
    private static String decryptSite2(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), (java.lang.invoke.MethodHandles.Lookup) MethodHandles.lookup(), (String)"", (MethodType) stringType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same linking pattern, using cell 4.
     */
    private static String decryptSite3(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), (java.lang.invoke.MethodHandles.Lookup) MethodHandles.lookup(), (String)"", (MethodType) stringType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same linking pattern, using cell 5.
     */
    private static String decryptSite4(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), (java.lang.invoke.MethodHandles.Lookup) MethodHandles.lookup(), (String)"", (MethodType) stringType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same linking pattern, using cell 6.
     */
    private static String decryptSite5(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), (java.lang.invoke.MethodHandles.Lookup) MethodHandles.lookup(), (String)"", (MethodType) stringType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same linking pattern, using cell 7.
     */
    private static String decryptSite6(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), (java.lang.invoke.MethodHandles.Lookup) MethodHandles.lookup(), (String)"", (MethodType) stringType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same linking pattern, using cell 8.
     */
    private static String decryptSite7(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), (java.lang.invoke.MethodHandles.Lookup) MethodHandles.lookup(), (String)"", (MethodType) stringType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same linking pattern, using cell 9, the last of the ten cells.
     */
    private static String decryptSite8(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), (java.lang.invoke.MethodHandles.Lookup) MethodHandles.lookup(), (String)"", (MethodType) stringType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    // Holds each linked call site (or its linkage failure) once, shared across threads.
    private static final class CallSiteCache {
        /**
         * Ten cells: cell 1 holds the bootstrap handle, and cells 0 and 2 to 9 hold the call sites
         * of decryptSite0 to decryptSite8.
         */
        private static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteCache> cells = new java.util.concurrent.atomic.AtomicReferenceArray(10);
        private final Object value;
        private final LinkageError error;

        /**
         * Each entry holds either a linked value or the error that linking produced.
         */
        private CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet against null means the first writer wins; returning the stored cell makes
         * racing threads all use that same entry.
         */
        private static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is thrown again on every access, so a failed link keeps failing the same
         * way.
         */
        private Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        private static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must return a CallSite whose target type equals arguments[2], the
                // requested MethodType; otherwise this throws ClassCastException or
                // WrongMethodTypeException.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        private static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take at least two parameters with a Lookup first; the result
                // is passed through an identity handle for arguments[2], which casts it to that
                // class.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        private static LinkageError failure(ReflectiveOperationException exception) {
            // A LinkageError cause is returned as is; otherwise the most specific matching error
            // replaces the IncompatibleClassChangeError default.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError)exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            // The new error's cause is the exception's own cause if it has one, otherwise the
            // exception itself.
            error.initCause(exception.getCause() == null ? (Throwable)exception : exception.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, used so that errors from invokeExact keep
         * their original type.
         */
        private static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
