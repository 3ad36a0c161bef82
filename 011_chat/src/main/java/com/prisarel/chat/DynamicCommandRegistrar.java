/*
 * Registers a chat command handler as a Bukkit PluginCommand at runtime, removes it again on stop,
 * and forwards command execution and tab completion to that handler. start builds the command
 * through a reflective constructor, reads the plugin manager's command map from a field whose name
 * comes from a string site, and registers the command there. stop clears aliases, unregisters, and
 * deletes the prefixed and bare entries from the map's known-command table. Every literal comes
 * from one of nine string sites, each linking a MutableCallSite whose target DES-decrypts and
 * caches one entry of a static table. Each link result, success or error, is stored once per cell
 * in an AtomicReferenceArray and reused on later calls.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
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
 * Lombok generates a constructor taking only the two final fields; command stays null until start
 * succeeds, and stop uses that null as its signal to do nothing.
 */
@RequiredArgsConstructor
public final class DynamicCommandRegistrar implements Lifecycle, CommandExecutor, TabCompleter {

    private final Server server;
    private final AbstractChatCommand<?> handler;
    /**
     * Set by start and read by stop, so stop only undoes a registration that start actually made.
     */
    private PluginCommand command;

    // Each string site resolves an encrypted string through a lazily linked call site.
    private static String stringSite0(int key0, long key1) {
        // Cell 0 caches the linked call site for this string site; cell 1 holds the bootstrap
        // handle, and cells 2 to 9 serve stringSite1 to stringSite8.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // First call links the site: bootstrap receives a lookup, a name and the (int,
                // long) String type, and site() checks that the returned target has exactly that
                // type.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                // A linkage failure is stored in the cell too, so every later call rethrows the
                // same error instead of retrying the link.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String signature that site() checked; the
            // first argument picks the table slot read by a().
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key0, key1);
        } catch (Throwable thrown) {
            // pass rethrows checked exceptions from the target without wrapping them.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Resolves the static bootstrap method once and caches the handle in cell 1, which all nine
     * string sites share.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(DynamicCommandRegistrar.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup exceptions are turned into the matching LinkageError so that
                // the cell only ever holds errors of that type.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        // get() throws the stored error if the lookup failed.
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrap(Lookup, String, MethodType) returning Object, the signature findStatic
     * resolves.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The type every string site's target must have: two arguments, int and long, returning
     * String.
     */
    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
    }

    /**
     * Same pattern as stringSite0, stored in cell 2.
     */
    private static String stringSite1(int key0, long key1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key0, key1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 3.
     */
    private static String stringSite2(int key0, long key1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key0, key1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 4.
     */
    private static String stringSite3(int key0, long key1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key0, key1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 5.
     */
    private static String stringSite4(int key0, long key1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key0, key1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 6.
     */
    private static String stringSite5(int key0, long key1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key0, key1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 7.
     */
    private static String stringSite6(int key0, long key1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key0, key1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 8.
     */
    private static String stringSite7(int key0, long key1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key0, key1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 9, the last of the ten cells.
     */
    private static String stringSite8(int key0, long key1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key0, key1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Holds the result of one link attempt: either value is set and error is null, or value is
     * null and error holds the failure.
     */
    private static final class CallSiteLinkage {
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps the first stored result if two threads link the same cell at once;
         * returning cells.get means a losing thread uses the winner's result, not its own.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the remembered failure on every call, so a failed link keeps failing the same
         * way.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the requested MethodType; a bootstrap result that is not a CallSite, or
         * whose target has a different type, is rejected before invokeExact can fail on it.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires at least two bootstrap parameters with Lookup first; the result is then
                // cast through identity on the class in arguments[2].
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
            // A LinkageError cause is returned as it is; otherwise the exception type picks the
            // error, with IncompatibleClassChangeError as the default.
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
            // The cause chain keeps the original exception, or its own cause when it has one.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The unchecked cast to T lets callers throw any Throwable without declaring it; the
         * RuntimeException return type is only there so callers can write throw.
         */
        private static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

        /**
         * Ten cells: 0 and 2 to 9 for the string sites, 1 for the bootstrap handle.
         */
        private static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(10);
    }

    /**
     * Returns a MutableCallSite over a static method of this class; asType adapts it to the
     * requested methodType, and it throws if the descriptor cannot be converted.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType methodType) {
        try {
              return new MutableCallSite(
                  lookup.findStatic(DynamicCommandRegistrar.class, 
                                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                                    MethodType.fromMethodDescriptorString(
                                        ExceptionMessages2.decryptD("", (byte)57, 68),
                                        DynamicCommandRegistrar.class.getClassLoader()))
                  .asType(methodType));
        }
        catch (Exception e) {
              // The message joins two decrypted fragments with the requested name and type,
              // wrapping the cause.
              throw new RuntimeException(
                   DescriptorDecoder2.decryptB("", (byte)57, 66) +
                   methodName + 
                   Base64Util.decryptF("", (byte)57, 70) +
                   methodType.toString(), e);
              }
    }

    /**
     * A rotation: 8192 is 2^13, shifting right by 173 mod 32 = 13 gives 1 and the left shift
     * overflows to 0, so handledFlag is 1.
     */
    private static int handledFlag = 8192 >>> 173 | 8192 << ~173 + 1;
    /**
     * nameKeyA & nameKeyB is 0 & -1 = 0, so stringSite0 reads table slot 0.
     */
    private static int nameKeyA = Integer.reverse(0);
    private static int nameKeyB = Integer.reverse(-1);
    private static long nameKeyC = Long.reverse(4569907834428412876L);
    private static int logKeyA;
    private static long logKeyB;
    private static long logKeyC;
    private static int registerLogArgCount;
    private static int unregKeyA;
    private static long unregKeyB;
    private static int removeKeyA;
    private static int removeKeyG;
    private static long removeKeyH;
    private static int removeKeyI;
    private static long removeKeyC;
    private static long removeKeyE;
    private static int removeKeyD;
    private static int removeKeyF;
    private static long aliasKeyB;
    private static int errKeyF;
    private static long errKeyB;
    private static long errKeyD;
    private static int unregisterLogArgCount;
    private static int paramCount;
    private static int senderSlot;
    private static int pluginSlot;
    private static int ctorArgCount;
    private static int nameArgSlot;
    private static int pluginArgSlot;
    private static int descKeyA;
    private static long descKeyB;
    private static int errKeyC;
    private static long errKeyE;
    private static long errKeyG;
    private static int createLogArgCount;
    private static int decodedLength;
    private static int encodedLength;
    private static long cipherSeed;
    /**
     * Lazily filled cache of plaintexts, one per slot of encryptedStrings.
     */
    private static String[] decryptedStrings;
    private static String[] encryptedStrings;
    
    static {
        // Keys are combined by & or ^ at each call site to form the (index, key) pair passed to
        // the string sites.
        logKeyA = (65536 >>> 112 | 65536 << -112) & ~0;
        logKeyB = Long.reverse(102337004076880844L);
        logKeyC = Long.reverse(4467570830351532032L);
        registerLogArgCount = 0 >>> 220 | 0 << ~220 + 1;
        unregKeyA = (8192 >>> 108 | 8192 << -108) & ~0;
        unregKeyB = Long.reverse(4569907834428412876L);
        removeKeyA = Integer.reverse(-1073741824);
        removeKeyG = -1 >>> 179 | -1 << -179;
        removeKeyH = Long.reverse(4569907834428412876L);
        removeKeyI = Integer.reverse(536870912);
        removeKeyC = Long.reverse(102337004076880844L);
        removeKeyE = Long.reverse(4467570830351532032L);
        removeKeyD = Integer.reverse(-1610612736);
        removeKeyF = (-1 >>> 85 | -1 << -85) & ~0;
        aliasKeyB = Long.reverse(4569907834428412876L);
        errKeyF = (6144 >>> 10 | 6144 << -10) & ~0;
        errKeyB = Long.reverse(102337004076880844L);
        errKeyD = Long.reverse(4467570830351532032L);
        unregisterLogArgCount = Integer.reverse(0);
        // Rotating 4 right by 161 mod 32 = 1 gives 2, so the constructor has two parameters.
        paramCount = (4 >>> 161 | 4 << -161) & ~0;
        // Integer.reverse(0) is 0 and Integer.reverse(Integer.MIN_VALUE) is 1, giving slots 0 and
        // 1.
        senderSlot = Integer.reverse(0);
        pluginSlot = Integer.reverse(Integer.MIN_VALUE);
        // 2^23 shifted right by 246 mod 32 = 22 gives 2; the left part overflows to 0.
        ctorArgCount = 8388608 >>> 246 | 8388608 << ~246 + 1;
        nameArgSlot = Integer.reverse(0);
        pluginArgSlot = Integer.reverse(Integer.MIN_VALUE);
        descKeyA = Integer.reverse(-536870912);
        descKeyB = Long.reverse(4569907834428412876L);
        errKeyC = Integer.reverse(268435456);
        errKeyE = Long.reverse(102337004076880844L);
        errKeyG = Long.reverse(4467570830351532032L);
        createLogArgCount = 0 >>> 218 | 0 << ~218 + 1;
        // 0x90000000 reversed sets bits 0 and 3, so both tables have length 9, one entry per
        // string site.
        decodedLength = Integer.reverse(-1879048192);
        encodedLength = Integer.reverse(-1879048192);
        decryptedStrings = new String[decodedLength];
        encryptedStrings = new String[encodedLength];
        // The arrays must be allocated first, because loadEncryptedStrings writes straight into
        // encryptedStrings.
        loadEncryptedStrings();
    }

    @Override
    public void start() {
        // createCommand returns null on any failure; start then registers nothing, and stop later
        // returns at once.
        command = createCommand();
        if (command == null) {
            return;
        }

        try {
            PluginManager pluginManager = server.getPluginManager();
            // The command map is read reflectively from the plugin manager instance, since
            // PluginManager exposes no getter for it.
            Object commandMapObj = FieldResolver.findField(pluginManager.getClass(), 
                stringSite0(nameKeyA & nameKeyB, nameKeyC)).get(pluginManager);
            // The instanceof test also skips registration when the field holds null.
            if (commandMapObj instanceof CommandMap) {
                CommandMap commandMap = (CommandMap) commandMapObj;
                // The owner's lowercased name is the fallback prefix; Locale.ENGLISH keeps case
                // mapping from depending on the server locale.
                commandMap.register(handler.getOwner().getName().toLowerCase(Locale.ENGLISH), command);
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so a failed registration does not abort the
            // caller's startup.
            ErrorLogger.log(stringSite1(logKeyA, logKeyB ^ logKeyC) + e.getLocalizedMessage(),
                    e, new Object[registerLogArgCount]);
        }
    }
    
    @Override
    public synchronized void stop() {
        if (command == null) {
            return;
        }
    
        try {
            PluginManager pluginManager = server.getPluginManager();
            Object commandMapObj = FieldResolver.findField(pluginManager.getClass(), 
                stringSite4(unregKeyA, unregKeyB)).get(pluginManager);
    
            if (commandMapObj instanceof CommandMap) {
                CommandMap commandMap = (CommandMap) commandMapObj;
    
                // Aliases are captured before they are cleared so the loop below can still delete
                // each alias entry.
                List<String> aliases = command.getAliases();
                command.setAliases(Collections.emptyList());
                command.unregister(commandMap);
    
                if (commandMap instanceof SimpleCommandMap) {
                    // knownCommands is read reflectively to delete entries by key; both the
                    // owner-prefixed key and the bare name are removed.
                    Map<?, ?> knownCommands = (Map<?, ?>) FieldResolver.findField(SimpleCommandMap.class, 
                        stringSite5(removeKeyA & removeKeyG, removeKeyH)).get(commandMap);
    
                    String pluginName = handler.getOwner().getName().toLowerCase(Locale.ENGLISH);
                    String commandName = command.getName();
    
                    // remove the mapping prefixed with the owner's name
                    knownCommands.remove(pluginName + stringSite6(removeKeyI, removeKeyC ^ removeKeyE) + commandName);
                    // remove direct command name mapping
                    knownCommands.remove(commandName);
    
                    // remove aliases
                    for (String alias : aliases) {
                        // For owner "Chat" and alias "m", this removes "chat" plus the separator
                        // plus "m", then "m" itself.
                        knownCommands.remove(pluginName + stringSite7(removeKeyD & removeKeyF, aliasKeyB) + alias);
                        knownCommands.remove(alias);
                    }
                }
            }
        } catch (Exception e) {
            // As in start, errors are logged and not rethrown.
            ErrorLogger.log(stringSite8(errKeyF, errKeyB ^ errKeyD) + e.getLocalizedMessage(), e, new Object[unregisterLogArgCount]);
        }
    }

    /**
     * Builds the command reflectively, since PluginCommand's (String, Plugin) constructor is not
     * public.
     */
    private PluginCommand createCommand() {
        try {
            Class<PluginCommand> commandClass = PluginCommand.class;
            // Two slots: the command name's String at 0 and the owning Plugin at 1, matching the
            // argument array below.
            Class<?>[] parameterTypes = new Class[paramCount];
            parameterTypes[senderSlot] = String.class;
            parameterTypes[pluginSlot] = Plugin.class;
            Constructor<?> constructor = FieldResolver
                    .findConstructor(commandClass, parameterTypes);
            Object[] arguments = new Object[ctorArgCount];
            arguments[nameArgSlot] = handler.getName();
            arguments[pluginArgSlot] = handler.getOwner().getPlugin();
            PluginCommand pluginCommand = (PluginCommand) constructor.newInstance(arguments);
            pluginCommand.setAliases(handler.getAliases());
            String usage = handler.getUsage();
            // Falls back to a decrypted default description when the handler gives no usage text.
            pluginCommand.setDescription((usage == null ? stringSite2(descKeyA, descKeyB) : usage));
            // Routing both callbacks to this instance lets onCommand and onTabComplete delegate to
            // the handler.
            pluginCommand.setExecutor(this);
            pluginCommand.setTabCompleter(this);
            return pluginCommand;
        } catch (Exception e) {
            ErrorLogger.log(stringSite3(errKeyC, errKeyE ^ errKeyG) + e.getLocalizedMessage(),
                    e, new Object[createLogArgCount]);
            // Null tells start to skip registration.
            return null;
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The sender's name and whether it is a Player are passed along; handledFlag is 1, so this
        // returns true and Bukkit prints no usage message.
        handler.runWithCooldown(sender, sender.getName(), sender instanceof Player, label, args);
        return handledFlag != 0;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Tab completion goes through the handler's cooldown-aware path with the same sender
        // details.
        return handler.tabCompleteWithCooldown(sender, sender.getName(), sender instanceof Player, alias, args);
    }

    // Fills the table of encrypted strings read by a(int, long).
    private static void loadEncryptedStrings() {
        try {
            // The key is derived from cipherSeed by XOR and then split into eight bytes.
            cipherSeed = 3731943544022750848L;
            long key2 = cipherSeed ^ 0x192546b61c8c2f58L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] input = new byte[8];
            input[0] = (byte) (key2 >>> 56);
            for (int n = 1; n < 8; n++) {
                // Takes byte n counting from the most significant; for n = 1 the left shift by 8
                // then the unsigned shift by 56 keep bits 55 to 48.
                input[n] = (byte) (key2 << n * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
            cipher.init(2, skf.generateSecret(new DESKeySpec(input)), new IvParameterSpec(new byte[8]));
            int k = 1;
            for (int i = 0; i < k; i++) {
                switch (i) {
                    case 0:
                        // Case 0 fills entries 0 to 8, the slots read by the nine string sites.
                        encryptedStrings[0] = MessageDecoderHelper.decryptC("", (byte)33, 67);
                        encryptedStrings[1] = ExceptionMessages.decryptB("", (byte)33, 66);
                        encryptedStrings[2] = ExceptionMessages.decryptD("", (byte)33, 68);
                        encryptedStrings[3] = FriendStrings.decryptA("", (byte)33, 65);
                        encryptedStrings[4] = StringDecoderM.decryptC("", (byte)33, 67);
                        encryptedStrings[5] = PermissionStrings.decryptD("", (byte)33, 68);
                        encryptedStrings[6] = StringCipherHelper.decryptA("", (byte)33, 65);
                        encryptedStrings[7] = NoticeStrings.decryptC("", (byte)33, 67);
                        encryptedStrings[8] = DescriptorDecoder2.decryptC("", (byte)33, 67);
                        break;
                    case 1:
                        encryptedStrings[0] = ErrorMessageDecoder.decryptF("", (byte)33, 70);
                        encryptedStrings[1] = ChatChannelStrings.decryptE("", (byte)33, 69);
                        encryptedStrings[2] = ConfigStrings.decryptC("", (byte)33, 67);
                        encryptedStrings[3] = CommandStrings.decryptD("", (byte)33, 68);
                        encryptedStrings[4] = StringCipherHelper.decryptA("", (byte)33, 65);
                        encryptedStrings[5] = ServerStrings.decryptC("", (byte)33, 67);
                        encryptedStrings[6] = PlayerStrings.decryptA("", (byte)33, 65);
                        encryptedStrings[7] = ServerStrings.decryptC("", (byte)33, 67);
                        encryptedStrings[8] = DescriptorDecoder.decryptE("", (byte)33, 69);
                        break;
                    case 2:
                        encryptedStrings[0] = StringCipherHelper.decryptB("", (byte)33, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = CommandStrings.decryptE("", (byte)33, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable localThrowable1) {
            // Any failure escapes from the static initializer unchanged, so class initialization
            // fails.
            throw rethrow(localThrowable1);
        }
    }

    /**
     * Same checked-exception rethrow as CallSiteLinkage.pass.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Looked up by name from bootstrap, so it keeps the name "a".
    private static String a(int index, long key1) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The per-call DES key comes from key1 XORed with two constants; a wrong key1 makes the
        // decryption fail.
        long key0 = key1 ^ 0x7cL ^ 0x192546b61c8c2f58L;
        // Each slot is decrypted at most once per successful call and then served from the cache.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory skf;
            try {
                cipher = Cipher.getInstance(
                    new String(new byte[]{}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(
                    new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Cipher or key-factory lookup failures are reported as a RuntimeException with a
                // decrypted message.
                throw new RuntimeException(StringTable15.decryptF("", (byte)102, 70));
            }

            // Packs key0 into eight bytes, most significant byte first, the same way
            // loadEncryptedStrings does.
            byte[] buffer = new byte[8];
            buffer[0] = (byte) (key0 >>> 56);
            for (int i = 1; i < 8; i++) {
                buffer[i] = (byte) (key0 << i * 8 >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(buffer)),
                        new IvParameterSpec(new byte[8]));

            // The table entry is Base64-decoded, decrypted, then read as UTF-8.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }
}
