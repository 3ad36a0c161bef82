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

import lombok.Generated;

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

public final class CommandRegistrar implements Lifecycle, CommandExecutor, TabCompleter {

    // Encrypted string table and its lazily filled plain-text cache
    private static String[] encryptedStrings;
    private static String[] decryptedStrings;

    // Index and key parts for each encrypted string lookup
    private static int registerFieldIndex;
    private static int registerFieldMask;
    private static long registerFieldKey;
    private static int registerErrorIndex;
    private static long registerErrorKey;
    private static long registerErrorKeyMask;
    private static int unregisterFieldIndex;
    private static long unregisterFieldKey;
    private static long unregisterFieldKeyMask;
    private static int knownCommandsIndex;
    private static long knownCommandsKey;
    private static long knownCommandsKeyMask;
    private static int namespaceSeparatorIndex;
    private static long namespaceSeparatorKey;
    private static int aliasSeparatorIndex;
    private static long aliasSeparatorKey;
    private static int unregisterErrorIndex;
    private static int unregisterErrorMask;
    private static long unregisterErrorKey;
    private static int descriptionIndex;
    private static int descriptionMask;
    private static long descriptionKey;
    private static int createErrorIndex;
    private static int createErrorMask;
    private static long createErrorKey;
    private static int cacheSize;
    private static int encryptedCount;
    private static long keySeed;

    private final Server server;
    private final ChatCommandBase<?> plugin;
    private PluginCommand command;

    static {
        registerFieldIndex = 0 >>> 135 | 0 << -135;
        registerFieldMask = (-1 >>> 164 | -1 << ~164 + 1) & ~0;
        registerFieldKey = Long.reverse(8896802835691090737L);
        registerErrorIndex = 268435456 >>> 220 | 268435456 << -220;
        registerErrorKey = Long.reverse(-2055951458073955535L);
        registerErrorKeyMask = Long.reverse(-7493989779944505344L);
        unregisterFieldIndex = (268435456 >>> 27 | 268435456 << -27) & ~0;
        unregisterFieldKey = Long.reverse(-2055951458073955535L);
        unregisterFieldKeyMask = Long.reverse(-7493989779944505344L);
        knownCommandsIndex = Integer.reverse(-1073741824);
        knownCommandsKey = Long.reverse(-2055951458073955535L);
        knownCommandsKeyMask = Long.reverse(-7493989779944505344L);
        namespaceSeparatorIndex = 1048576 >>> 146 | 1048576 << -146;
        namespaceSeparatorKey = Long.reverse(8896802835691090737L);
        aliasSeparatorIndex = Integer.reverse(-1610612736);
        aliasSeparatorKey = Long.reverse(8896802835691090737L);
        unregisterErrorIndex = (49152 >>> 237 | 49152 << ~237 + 1) & ~0;
        unregisterErrorMask = Integer.reverse(-1);
        unregisterErrorKey = Long.reverse(8896802835691090737L);
        descriptionIndex = Integer.reverse(-536870912);
        descriptionMask = Integer.reverse(-1);
        descriptionKey = Long.reverse(8896802835691090737L);
        createErrorIndex = 512 >>> 6 | 512 << -6;
        createErrorMask = -1 >>> 66 | -1 << ~66 + 1;
        createErrorKey = Long.reverse(8896802835691090737L);
        cacheSize = 4608 >>> 9 | 4608 << ~9 + 1;
        encryptedCount = Integer.reverse(-1879048192);
        decryptedStrings = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];

        try {
            keySeed = -8301136535779807545L;
            long keyValue = keySeed ^ 0x62bb196f02da66e9L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (8 + 60), (byte) (7 + 62),
                    (byte) (46 + 37), 47, (byte) (66 + 1), (byte) (33 + 33), (byte) (61 + 6), (byte) (15 + 32),
                    (byte) (38 + 42), 75, (byte) (36 + 31), (byte) (10 + 73), (byte) (9 + 44), (byte) (68 + 12),
                    (byte) (89 + 8), (byte) (82 + 18), (byte) (12 + 88), (byte) (19 + 86), (byte) (101 + 9),
                    (byte) (5 + 98)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (45 + 24), 83},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (keyValue >>> 56));

            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) ((int) (keyValue << index * 8 >>> 56));
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;

            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        encryptedStrings[0] = AlderStrings.reveal("\u04f6\u04fa\u04ff\u04e9\u0504\u0523\u051d\u050d\u0511\u04f3\u0503\u0500\u04ef\u0530\u0523\u0525\u052f\u04f8\u052f\u04fb\u0535\u052d\u0504\u0505",
                                (byte) 84, 67);
                        encryptedStrings[1] = BackupLabelStrings.unmask("\u04f7\u052a\u050c\u04df\u04fe\u050b\u0509\u04ef\u052c\u0522\u051c\u051d\u0508\u04f7\u0505\u0503\u052f\u04ed\u0511\u04f5\u053b\u0539\u051f\u052c\u053a\u0523\u0531\u0513\u051a\u051e\u053a\u0522\u0529\u0539\u0544\u0542\u0529\u051c\u0525\u0552\u0550\u054e\u054a\u0519",
                                (byte) 84, 68);
                        encryptedStrings[2] = CharDecoder.restore("\u0555\u0559\u055e\u0548\u0563\u0582\u057c\u056c\u0570\u0552\u0562\u055f\u054e\u058f\u0582\u0584\u058e\u0557\u058e\u055a\u0594\u058c\u0563\u0564",
                                (byte) 84, 70);
                        encryptedStrings[3] = StringUnmasker.reveal("\u051a\u04fb\u04fb\u0517\u050e\u04e1\u04fd\u04fa\u04fc\u04e5\u0523\u0530\u04e8\u04f7\u0507\u0526\u0535\u052d\u0529\u0529\u0519\u0517\u0504\u0505",
                                (byte) 84, 67);
                        encryptedStrings[4] = TextUnmasker.restore("\u0586\u057e\u055e\u058b\u055b\u0557\u0585\u0559\u0563\u0566\u0563\u0558",
                                (byte) 84, 70);
                        encryptedStrings[5] = TextUnmasker.unmask("\u0527\u051f\u04ff\u052c\u04fc\u04f8\u0526\u04fa\u0504\u0507\u0504\u04f9",
                                (byte) 84, 68);
                        encryptedStrings[6] = CharUnmasker.unscramble("\u0556\u0589\u056b\u053e\u055d\u056a\u0568\u054e\u058b\u0581\u057c\u0582\u058a\u0587\u0589\u056d\u058f\u054c\u0565\u0594\u0592\u059b\u0580\u056c\u0557\u0576\u058f\u0584\u05a4\u0584\u0579\u0585\u0580\u0597\u055d\u0582\u0596\u05a6\u0584\u058c\u057f\u05a2\u058b\u0578",
                                (byte) 84, 69);
                        encryptedStrings[7] = StringDeobfuscator.reveal("\u04f9\u04fa\u0509\u0517\u04fb\u050d\u052e\u051b\u0512\u04f2\u0514\u04eb\u052d\u04f0\u04f3\u0514\u04f4\u052b\u0525\u050f\u04f5\u0539\u0514\u051b\u0536\u0523\u0520\u0539\u0527\u0528\u0520\u0535\u051e\u0540\u053c\u054c\u053e\u053a\u0520\u051f\u051b\u050c\u052a\u0521\u0508\u050f\u0524\u0554\u0542\u0543\u054e\u053a\u053c\u052b\u053f\u0529\u0562\u0557\u0563\u0531\u0532\u0557\u055d\u0526",
                                (byte) 84, 67);
                        encryptedStrings[8] = TextDeobfuscator.decode("\u016d\u01a0\u0182\u0155\u0174\u0181\u017f\u0165\u01a2\u0198\u0193\u016b\u019d\u01ac\u0185\u019c\u0178\u01a9\u018e\u0184\u019c\u0175\u01b1\u01a5\u01b7\u01a4\u019a\u0183\u0195\u01ae\u01bb\u0171\u01a0\u01c2\u01ad\u01a0\u01bb\u0180\u01a2\u019d\u019e\u01a1\u01b8\u018f",
                                (byte) 84, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = CharDeobfuscator.restore("\u0555\u0559\u055e\u0548\u0563\u0582\u057c\u056c\u0570\u0552\u0562\u0588\u058c\u0581\u0598\u056d\u0591\u057b\u058c\u0596\u0576\u0566\u0563\u0564",
                                (byte) 84, 70);
                        encryptedStrings[1] = CharDecoder.restore("\u0556\u0589\u056b\u053e\u055d\u056a\u0568\u054e\u058b\u0581\u057b\u057c\u0567\u0556\u0564\u0562\u058e\u054c\u0570\u0554\u059a\u0598\u057e\u058b\u0599\u0582\u0590\u0572\u0579\u057d\u0599\u0581\u057f\u05a2\u055d\u0599\u058c\u058c\u056b\u0566\u05aa\u059a\u05a9\u0583\u05a7\u058f\u05aa\u05b1\u05b9\u0579\u0583\u0596\u058a\u0586\u0583\u0584",
                                (byte) 84, 70);
                        encryptedStrings[2] = StringRevealer.reveal("\u04f6\u04fa\u04ff\u04e9\u0504\u0523\u051d\u050d\u0511\u04f3\u0500\u051f\u0531\u04f0\u0523\u0536\u0512\u0535\u0528\u053d\u0506\u052d\u0504\u0505",
                                (byte) 84, 67);
                        encryptedStrings[3] = TextRevealer.unscramble("\u0579\u055a\u055a\u0576\u056d\u0540\u055c\u0559\u055b\u0544\u0581\u0566\u054b\u0556\u056c\u0565\u0552\u0583\u059c\u0556\u0553\u059c\u0563\u0564",
                                (byte) 84, 69);
                        encryptedStrings[4] = CharRevealer.unmask("\u04e9\u0513\u051e\u04e5\u0502\u04ef\u050d\u052d\u051e\u04ee\u051e\u04f9",
                                (byte) 84, 68);
                        encryptedStrings[5] = StringRevealer.restore("\u0563\u0540\u0556\u054b\u0577\u0561\u0566\u0562\u057f\u0562\u0573\u0558",
                                (byte) 84, 70);
                        encryptedStrings[6] = StringUnmasker.restore("\u0556\u0589\u056b\u053e\u055d\u056a\u0568\u054e\u058b\u0581\u057c\u0582\u058a\u0587\u0589\u056d\u058f\u054c\u0565\u0594\u0592\u059b\u0580\u056c\u0557\u0576\u058f\u0584\u05a4\u0584\u0579\u0585\u057d\u059f\u05a6\u0587\u0597\u05a3\u05ac\u056f\u0563\u059e\u0580\u0570\u057f\u058f\u058d\u058b\u05b3\u0583\u0578\u057a\u05a7\u05ac\u0583\u0584",
                                (byte) 84, 70);
                        encryptedStrings[7] = CharRevealer.reveal("\u04f9\u04fa\u0509\u0517\u04fb\u050d\u052e\u051b\u0512\u04f2\u0514\u04eb\u052d\u04f0\u04f3\u0514\u04f4\u052b\u0525\u050f\u04f5\u0539\u0514\u051b\u0536\u0523\u0520\u0539\u0527\u0528\u0520\u0535\u051e\u0540\u053c\u054c\u053e\u053a\u0520\u051f\u051b\u050c\u052a\u0521\u0508\u050f\u0524\u0554\u0542\u0543\u054e\u053a\u053c\u0533\u0516\u0542\u051d\u055c\u0561\u053d\u055d\u0531\u0556\u0544",
                                (byte) 84, 67);
                        encryptedStrings[8] = TextDeobfuscator.unmask("\u04f7\u052a\u050c\u04df\u04fe\u050b\u0509\u04ef\u052c\u0522\u051d\u04f5\u0527\u0536\u050f\u0526\u0502\u0533\u0518\u050e\u0526\u04ff\u053b\u052f\u0541\u052e\u0524\u050d\u051f\u0538\u0545\u04fb\u0532\u0541\u0548\u053f\u0520\u051a\u0550\u0511\u053e\u0530\u0513\u0519",
                                (byte) 84, 68);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDeobfuscator.unmask("\u0505\u050c\u0521\u0516\u0502\u04e5\u04ec\u0529\u0501\u04ec\u04e6\u0529\u052b\u050d\u0527\u0518\u04f7\u050d\u052f\u050e\u053f\u0533\u0510\u051f\u0543\u0536\u0513\u0525\u0522\u04fe\u051f\u0532",
                                (byte) 84, 68);
                        break;
                    case 4:
                        encryptedStrings[0] = StringRevealer.unmask("\u04fb\u04ff\u0522\u051b\u04ea\u0521\u0521\u050b\u0509\u051e\u04fe\u0533\u0503\u04f5\u0522\u0532\u0531\u0511\u051c\u04f5\u0506\u0507\u0504\u0505",
                                (byte) 84, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Generated
    public CommandRegistrar(Server server, ChatCommandBase<?> plugin) {
        this.server = server;
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        plugin.execute(sender, sender.getName(), sender instanceof Player, label, args);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return plugin.tabComplete(sender, sender.getName(), sender instanceof Player, alias, args);
    }

    private PluginCommand createCommand() {
        try {
            Constructor constructor = FieldResolver.findConstructor(PluginCommand.class,
                    new Class[]{String.class, Plugin.class});
            PluginCommand command = (PluginCommand) constructor.newInstance(plugin.getName(),
                    plugin.getOwner().getPlugin());
            command.setAliases(plugin.getAliases());

            String description = plugin.getDescription();
            if (description == null) {
                description = defaultDescription(descriptionIndex & descriptionMask, descriptionKey);
            }

            command.setDescription(description);
            command.setExecutor(this);
            command.setTabCompleter(this);
            return command;
        } catch (Exception e) {
            ChatLog.error(createFailureMessage(createErrorIndex & createErrorMask, createErrorKey)
                    + e.getLocalizedMessage(), e);
            return null;
        }
    }

    @Override
    public void registerCommand() {
        command = createCommand();
        if (command == null) {
            return;
        }

        try {
            PluginManager pluginManager = server.getPluginManager();
            Object commandMap = FieldResolver.findField(pluginManager.getClass(),
                    registerMapFieldName(registerFieldIndex & registerFieldMask, registerFieldKey)).get(pluginManager);

            if (commandMap instanceof CommandMap) {
                CommandMap map = (CommandMap) commandMap;
                map.register(plugin.getOwner().getPluginName().toLowerCase(Locale.ENGLISH), command);
            }
        } catch (Exception e) {
            ChatLog.error(registerFailureMessage(registerErrorIndex, registerErrorKey ^ registerErrorKeyMask)
                    + e.getLocalizedMessage(), e);
        }
    }

    @Override
    public synchronized void unregisterCommand() {
        if (command == null) {
            return;
        }

        try {
            PluginManager pluginManager = server.getPluginManager();
            Object commandMap = FieldResolver.findField(pluginManager.getClass(),
                    unregisterMapFieldName(unregisterFieldIndex, unregisterFieldKey ^ unregisterFieldKeyMask))
                    .get(pluginManager);

            if (commandMap instanceof CommandMap) {
                CommandMap map = (CommandMap) commandMap;
                List<String> aliases = command.getAliases();
                command.setAliases(Collections.emptyList());
                command.unregister(map);

                if (map instanceof SimpleCommandMap) {
                    @SuppressWarnings("unchecked")
                    Map<String, Command> knownCommands = (Map<String, Command>) FieldResolver.findField(
                            SimpleCommandMap.class,
                            knownCommandsFieldName(knownCommandsIndex, knownCommandsKey ^ knownCommandsKeyMask))
                            .get(map);

                    String namespace = plugin.getOwner().getPluginName().toLowerCase(Locale.ENGLISH);
                    String name = command.getName();
                    knownCommands.remove(namespace + namespaceSeparator(namespaceSeparatorIndex, namespaceSeparatorKey)
                            + name);
                    knownCommands.remove(name);

                    for (String alias : aliases) {
                        knownCommands.remove(namespace + aliasSeparator(aliasSeparatorIndex, aliasSeparatorKey) + alias);
                        knownCommands.remove(alias);
                    }
                }
            }
        } catch (Exception e) {
            ChatLog.error(unregisterFailureMessage(unregisterErrorIndex & unregisterErrorMask, unregisterErrorKey)
                    + e.getLocalizedMessage(), e);
        }
    }

    // Bootstrap for the string call sites: binds them to the static decryption method a
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(CommandRegistrar.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringUnmasker.decode("\u00b1\u00d3\u00d5\u00b5\u00d9\u00f8\u00f0\u0106\u00f2\u00c1\u00ff\u00f5\u0103\u00fd\u00c6\u00eb\u010d\u010c\u0104\u010a\u0104\u00d9",
                            (byte) 5, 65), CommandRegistrar.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringUnscrambler.decipher("\u00ec\u00f9\u00f8\u00bb\u00fb\u00f7\u00f2\u00fb\u0106\u00f5\u00c2\u00f7\u00fd\u00f7\u010b\u00c7\u0456\u044b\u044f\u045c\u0460\u0454\u0460\u045b\u0455\u046a\u00dd",
                    (byte) 5, 66) + name + TextUnscrambler.unmask("\u03fe", (byte) 5, 68)
                    + type.toString(), e);
        }
    }

    // Decrypts and caches the string at the given index
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long keyValue = key ^ 0x19L ^ 0x62bb196f02da66e9L;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (37 + 31), (byte) (64 + 5), (byte) (59 + 24),
                        (byte) (7 + 40), (byte) (4 + 63), 66, (byte) (50 + 17), (byte) (19 + 28), (byte) (14 + 66),
                        (byte) (25 + 50), (byte) (5 + 62), (byte) (48 + 35), (byte) (18 + 35), (byte) (40 + 40),
                        (byte) (9 + 88), 100, (byte) (6 + 94), (byte) (9 + 96), (byte) (26 + 84), (byte) (69 + 34)},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (2 + 67), 83},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CharDeobfuscator.decipher("\u017c\u0189\u0188\u014b\u018b\u0187\u0182\u018b\u0196\u0185\u0152\u0187\u018d\u0187\u019b\u0157\u04e6\u04db\u04df\u04ec\u04f0\u04e4\u04f0\u04eb\u04e5\u04fa",
                        (byte) 77, 66));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (keyValue >>> 56));

            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) ((int) (keyValue << position * 8 >>> 56));
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }

        return decryptedStrings[index];
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String registerMapFieldName(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(CommandRegistrar.class, "c", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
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

    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String registerFailureMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringSiteType()), null);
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

    private static String defaultDescription(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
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

    private static String createFailureMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringSiteType()), null);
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

    private static String unregisterMapFieldName(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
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

    private static String knownCommandsFieldName(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringSiteType()), null);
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

    private static String namespaceSeparator(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", stringSiteType()), null);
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

    private static String aliasSeparator(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", stringSiteType()), null);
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

    private static String unregisterFailureMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", stringSiteType()), null);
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

    // Holds each resolved call site or the error raised while resolving it
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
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
