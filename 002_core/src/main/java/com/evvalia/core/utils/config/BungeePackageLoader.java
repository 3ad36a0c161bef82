/*
 * Registers plugin classes with the BungeeCord proxy. loadPackage walks every class the plugin
 * class loader returns for a package and hands each one to load. load registers listener types
 * with the plugin manager; for command types it creates the command, applies per-command settings
 * from the plugin config, then registers and records it. Every key fragment and log text it uses
 * comes from a static table that the class initializer fills once by decrypting a single blob, so
 * the table exists before either method can run.
 */
package com.evvalia.core.utils.config;

import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.PluginPackageLoader;
import com.evvalia.plugins.platform.bungee.command.BungeeCommand;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Listener;

public class BungeePackageLoader extends PluginPackageLoader {

    public static int initialIndex;
    public static byte[] keyBytes;
    public static boolean enabled;
    /**
     * Has 22 slots, filled once in the static initializer; load and loadPackage read entries by
     * fixed index.
     */
    private static String[] decodedStrings;

    static {
        // keyBytes must be set before decrypt is called below, because it supplies the first part
        // of the password.
        initKey();
        decodedStrings = new String[22];
        int k = 0;

        char[] encryptedString = "".toCharArray();
        for (int i = 0; i < 344; i++) encryptedString[i] = (char) ((((encryptedString[i] - 58922 - 44107 ^ 0x64ed) + 60752 + 57392 ^ 0xa6d1) + 24146 + 26578 ^ 0x1453)
                + 14004 - 26104 + 29433 ^ 0x341d);

        String decrypted = decrypt(new String(encryptedString), keyBytes);
        char[] chars = decrypted.toCharArray();
        int charLen = 0;
        // each entry: two chars holding the length (high and low half), followed by the characters
        while (charLen < 212) {
            char lengthHigh = chars[charLen++];
            char lengthLow = chars[charLen++];
            // Joins two 16-bit chars into one int length: a high char 0x0001 and a low char 0x0002
            // give 65536 | 2 = 65538.
            int length = lengthHigh << 16 | lengthLow;
            char[] decryptedChars = new char[length];

            for (int i2 = 0; i2 < length; i2++) decryptedChars[i2] = chars[charLen + i2];
            decodedStrings[k++] = new String(decryptedChars);

            // Moves past the copied characters so the next pair of length chars is read; the loop
            // ends once the cursor reaches 212.
            charLen += length;
        }
    }

    /**
     * Expects Base64 text laid out as a 16-byte salt, then a 16-byte IV, then the ciphertext, and
     * returns the plaintext decoded as UTF-8.
     */
    public static String decrypt(String encrypted, byte[] pluginHash) {
        try {
            byte[] k = new byte[32]; // key placeholder

            // The password is pluginHash with k appended, read as UTF-8 text, so changing either
            // array or their order derives a different key.
            byte[] keyBytes = new byte[pluginHash.length + k.length];
            System.arraycopy(pluginHash, 0, keyBytes, 0, pluginHash.length);
            System.arraycopy(k, 0, keyBytes, pluginHash.length, k.length);

            byte[] decoded = Base64.getDecoder().decode(encrypted);

            // Example: a 48-byte decoded array gives salt bytes 0-15, IV bytes 16-31 and 16 bytes
            // of ciphertext.
            byte[] salt = Arrays.copyOfRange(decoded, 0, 16);
            byte[] iv = Arrays.copyOfRange(decoded, 16, 32);
            byte[] ciphertext = Arrays.copyOfRange(decoded, 32, decoded.length);

            char[] ft = "".toCharArray();
            for (int i = 0; i < 18; i++) ft[i] = (char) (ft[i] - 29840 + 10626 - 58578 + 57331 + 41332 - 18341 - 24918 + 28920 - 60365 - 53517
                    - 42511 - 25039);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(ft));
            // Derives the key with 8 iterations and a 256-bit output length, so the same password
            // with a different salt gives a different key.
            PBEKeySpec spec = new PBEKeySpec(new String(keyBytes, StandardCharsets.UTF_8).toCharArray(), salt, 8, 256);
            byte[] key = factory.generateSecret(spec).getEncoded();

            char[] at2 = "".toCharArray();
            for (int i = 0; i < 3; i++) at2[i] = (char) ((((at2[i] ^ 0x5d10) - 56673 - 41554 - 60227 - 28582 - 20423 ^ 0x54a8) + 36809 + 44811
                    ^ 0x1c3b) - 27486 ^ 0xb97f);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, new String(at2));

            char[] at = "".toCharArray();
            for (int i = 0; i < 20; i++) at[i] = (char) (((at[i] - 45505 ^ 0xa452) + 58996 - 26053 - 46407 + 61096 ^ 0xd439) - 2537 + 24125
                    - 55358);

            Cipher cipher = Cipher.getInstance(new String(at));
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));

            byte[] originalBytes = cipher.doFinal(ciphertext);
            return new String(originalBytes, StandardCharsets.UTF_8);
        } catch (Throwable throwable) {
            // Any failure, such as a wrong key, is rethrown as the original throwable without
            // being wrapped.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Sets the 16-byte pluginHash part that the static initializer passes to decrypt.
     */
    private static void initKey() {
        keyBytes = new byte[16]; // key placeholder
    }

    public BungeePackageLoader(PluginLoader pluginLoader, Object plugin) {
        super(pluginLoader, plugin);
    }

    /**
     * A listener is created with its no-arg constructor and registered, and the method then
     * returns. Otherwise a BungeeCommand subclass is created, adjusted from config keys built as
     * the command id plus a table suffix, and registered. Classes of neither kind are ignored.
     */
    @Override
    public void load(Class clazz) {
        try {
            BungeePluginBase pluginLoader = (BungeePluginBase) getPluginLoader();
            PluginConfig config = getConfig();

            // The case-insensitive name check means the loader bootstrap class is never created or
            // registered here as a listener.
            if (!clazz.getName().contains(decodedStrings[18]) && Listener.class.isAssignableFrom(clazz) && !clazz.getName().equalsIgnoreCase(pluginLoader.getLoaderBootstrap().getName())) {
                ProxyServer.getInstance().getPluginManager().registerListener(pluginLoader.getBungeePlugin(), (Listener) clazz.newInstance());
                return;
            }

            if (BungeeCommand.class.isAssignableFrom(clazz) && !clazz.getSimpleName().equals(decodedStrings[21])) {
                BungeeCommand command = (BungeeCommand) clazz.newInstance();
                // Overrides apply only when the id-based key exists; with no config, the command
                // keeps its defaults.
                if (config != null && config.contains(command.getId() + decodedStrings[17])) {
                    // A false flag returns before registration, so the command is never registered
                    // or added to getCommands.
                    if (!config.getBoolean(command.getId() + decodedStrings[1])) return;

                    if (!command.getId().equalsIgnoreCase(config.getString(command.getId() + decodedStrings[10]))) {
                        // The declared Command field is overwritten by reflection with the
                        // configured string, only when that string differs from the id ignoring
                        // case.
                        Field nameField = Command.class.getDeclaredField(decodedStrings[12]);
                        nameField.setAccessible(true);
                        nameField.set(command, config.getString(command.getId() + decodedStrings[19]));
                    }
                    if (config.contains(command.getId() + decodedStrings[7])) {
                        if (config.getString(command.getId() + decodedStrings[15]) != null)
                            command.setUsage(config.getString(command.getId() + decodedStrings[3]));
                        else if (command.getUsage().isEmpty())
                            command.setUsage("");
                    }
                    // A permission already set on the command takes precedence, and the configured
                    // one is applied only when none exists.
                    if (command.getPermission() == null) {
                        if (config.contains(command.getId() + decodedStrings[9]) && config.getString(command.getId() + decodedStrings[8]) != null) {
                            Field permissionField = Command.class.getDeclaredField(decodedStrings[0]);
                            permissionField.setAccessible(true);
                            permissionField.set(command, config.getString(command.getId() + decodedStrings[11]));
                        }
                    }
                    // An empty configured list leaves the command's own execute list in place.
                    if (!config.getStringList(command.getId() + decodedStrings[20]).isEmpty()) command.setExecute(config.getStringList(command.getId() + decodedStrings[5]));
                }
                pluginLoader.getLoggingProvider(decodedStrings[14]).debug(decodedStrings[6] + command.getName() + decodedStrings[13]);
                ProxyServer.getInstance().getPluginManager().registerCommand(pluginLoader.getBungeePlugin(), command);
                // The command is recorded and given its loader only after registerCommand returns;
                // if that call throws, neither step happens.
                pluginLoader.getCommands().add(command);
                command.setPluginLoader(pluginLoader);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public void loadPackage(String packageName) {
        PluginLoader pluginLoader = getPluginLoader();
        for (Class loadClass : pluginLoader.getPluginClassLoader().getClasses(packageName)) {
            try {
                // Classes whose names contain this table entry are skipped before load is called.
                if (loadClass.getName().contains(decodedStrings[2])) continue;
                load(loadClass);
            } catch (Exception e) {
                pluginLoader.getLoggingProvider().severe(decodedStrings[16] + loadClass.getSimpleName() + decodedStrings[4] + e);
            }
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown unchanged, and the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

}
