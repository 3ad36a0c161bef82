/*
 * Implements a Bungee subcommand that reports on loaded plugins or on the subcommands of its
 * parent command. A static initializer transforms a char array, passes it through decrypt with
 * keyBytes, and splits the result into length-prefixed entries stored in messages. The constructor
 * and showPluginInfo build every label and output line from that table by index. onExecute casts
 * the sender and delegates to showPluginInfo. With an argument it prints one plugin's details and
 * commands; without one it lists the parent command's subcommands.
 */
package com.evvalia.core.platform.bungee.commands.info;

import com.evvalia.core.utils.config.BungeePluginBase;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.bungee.command.BungeeSender;
import com.evvalia.plugins.platform.bungee.command.BungeeSubCommand;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PluginInfoCommand extends BungeeSubCommand {

    /**
     * Holds 20 slots filled in the order the entries are parsed, so each index used below depends
     * on that order.
     */
    private static String[] messages;
    public static int flag;
    public static byte[] keyBytes;
    public static boolean enabled;

    static {
        // Must run before the decrypt call below, because decrypt reads keyBytes and static
        // initializers run top to bottom.
        initKeyBytes();
        messages = new String[20];
        int index = 0;
        char[] encrypted = ""
                .toCharArray();
        for (int i = 0; i < 428; i++) {
            // The cast to char keeps only the low 16 bits of the arithmetic result.
            encrypted[i] = (char) ((((encrypted[i] ^ 0xa9e1) - 16547 ^ 0xac33) - 17444 - 14663 ^ 0xec17) + 39162 - 5692 + 29116
                    + 33756 - 37343);
        }
        char[] data = decrypt(new String(encrypted), keyBytes).toCharArray();
        // Parsing stops once the read position reaches or passes 262 decrypted chars.
        int limit = 262;
        int length;
        // Each entry is two chars holding its length, followed by the entry's chars
        for (int i = 0; i < limit; i += length) {
            char c1 = data[i++];
            char c2 = data[i++];
            // For c1 = 0 and c2 = 5 the length is 5, so the next entry starts 7 chars later: 2
            // header chars plus 5 content chars.
            length = (c1 << 16 & ~c2) + c2;
            char[] chars = new char[length];
            for (int j = 0; j < length; j++) {
                chars[j] = data[i + j];
            }
            // More than 20 entries would throw ArrayIndexOutOfBoundsException.
            messages[index++] = new String(chars);
        }
    }

    public PluginInfoCommand() {
        // The messages table is already filled here, because static initialization finishes before
        // any constructor runs.
        super(messages[11], messages[2]);
        // Sets the inherited console flag to true.
        console = true;
        setUsage(messages[15]);
        setPermission(messages[16]);
    }

    private static void initKeyBytes() {
        // decrypt appends another 32 bytes to these 16 to form 48 key bytes.
        keyBytes = new byte[16]; // placeholder key
    }

    public static String decrypt(String string, byte[] pi) {
        try {
            byte[] extra = new byte[32]; // placeholder key suffix
            byte[] key = new byte[pi.length + extra.length];
            System.arraycopy(pi, 0, key, 0, pi.length);
            System.arraycopy(extra, 0, key, pi.length, extra.length);
            // Layout: 16 bytes salt, 16 bytes IV, then the encrypted data
            byte[] decoded = Base64.getDecoder().decode(string);
            byte[] salt = Arrays.copyOfRange(decoded, 0, 16);
            byte[] iv = Arrays.copyOfRange(decoded, 16, 32);
            byte[] encryptedData = Arrays.copyOfRange(decoded, 32, decoded.length);
            char[] chars = ""
                    .toCharArray();
            for (int i = 0; i < 18; i++) {
                chars[i] = (char) (((((chars[i] - 63841 ^ 0xdc61) - 13218 ^ 0xd925 ^ 0x72a5) + 36911 ^ 0x64cf) - 2064 - 39602 - 42774 ^ 0xc6f6) + 10939 - 57983);
            }
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(chars));
            // The 48 key bytes are read as UTF-8 text and used as the password, with the salt, 38
            // iterations and a 256-bit derived key.
            PBEKeySpec spec = new PBEKeySpec(new String(key, StandardCharsets.UTF_8).toCharArray(), salt, 38, 256);
            // This local variable shadows the static field of the same name.
            byte[] keyBytes = factory.generateSecret(spec).getEncoded();
            chars = "".toCharArray();
            for (int i = 0; i < 3; i++) {
                chars[i] = (char) ((((chars[i] - 58000 - 42420 - 38981 ^ 0xe3f7) - 17207 - 27032 - 51848 ^ 0x2969) + 21358 ^ 0xfa1f) + 65455);
            }
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, new String(chars));
            chars = ""
                    .toCharArray();
            for (int i = 0; i < 20; i++) {
                chars[i] = (char) ((((chars[i] ^ 0x8010 ^ 0x6b20) + 43393 ^ 0xe2f1) - 6418 + 20211 + 2871 ^ 0xcac8) + 941 - 2557);
            }
            Cipher cipher = Cipher.getInstance(new String(chars));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            return new String(cipher.doFinal(encryptedData), StandardCharsets.UTF_8);
        } catch (Throwable e) {
            // sneakyThrow never returns normally, so this throw exists only to satisfy Java's rule
            // that every path must return or throw.
            throw sneakyThrow(e);
        }
    }

    @Override
    public boolean onExecute(final Object sender, final String label, String[] args) {
        flag = 738961210;
        // 1028857486 is greater than 738961210, so this branch never runs and flag stays
        // 738961210.
        if (1028857486 <= flag) {
            flag = 1481407789;
        }
        // A sender that is not a BungeeSender raises ClassCastException.
        return showPluginInfo((BungeeSender) sender, label, args);
    }

    public boolean showPluginInfo(final BungeeSender sender, final String label, String[] args) {
        Object[] buffer = new Object[2];
        if (args.length >= 1) {
            // Takes the first plugin whose name matches the argument ignoring case; a match of
            // another type raises ClassCastException at the cast.
            final BungeePluginBase plugin = (BungeePluginBase) PluginLoader.getPlugins().values().stream().filter(p -> {
                // Compares two constants and is always false, so flag is never changed here.
                if (1524555883 >= 1737310280) {
                    flag = -2143124343;
                }
                return p.getName().equalsIgnoreCase(args[0]);
            }).findFirst().orElse(null);
            if (plugin == null) {
                // An unknown name sends one message and returns false before anything else is
                // printed.
                sender.sendMessage(messages[0] + args[0] + messages[5]);
                return false;
            }
            final String premium = plugin.isPremium() ? messages[3] : "";
            char[] chars = "".toCharArray();
            // With a bound of 0 the loop body never runs, so the array is sent unchanged.
            for (int i = 0; i < 0; i++) {
                chars[i] = (char) (((chars[i] - 15456 - 8098 + 25461 + 47462 - 38342 ^ 0x98c7 ^ 0xc8d7) + 46695 - 54538
                        - 20779 ^ 0xf50c) + 38013);
            }
            sender.sendMessage(new String(chars));
            sender.sendMessage(messages[1] + plugin.getName() + premium + messages[18] + plugin.getVersion());
            sender.sendMessage(messages[10] + plugin.getCommands().size() + messages[6]);
            if (!plugin.getCommands().isEmpty()) {
                plugin.getCommands().forEach(c -> {
                    String commandDes = c.getDescription().isEmpty() ?
                            messages[14] : c.getDescription().toLowerCase() + messages[19];
                    String commandAliases = c.getAliases().length == 0 ?
                            messages[17] : StringUtils.getStringOfList(c.getAliases());
                    // Only a non-null permission longer than one char is shown. For example, "a"
                    // gives "" and "x.y" gives "x.y".
                    String commandPerm = c.getPermission() == null || c.getPermission().isEmpty() || !(c.getPermission().length() > 1) ?
                            "" : c.getPermission();
                    sender.sendMessage(messages[7] + c.getName() + messages[13] + StringUtils.getStringOfList(c.getAliases()) +
                            messages[12] + commandPerm);
                });
            }
            chars = "".toCharArray();
            for (int i = 0; i < 0; i++) {
                chars[i] = (char) ((chars[i] + 49488 - 12420 + 54102 ^ 0xd187 ^ 0xa708 ^ 0x5378 ^ 0xb459) + 53835 + 36493 - 6590 + 60863 - 23871);
            }
            sender.sendMessage(new String(chars));
            // Both branches end by returning false.
            return false;
        } else {
            char[] chars = "".toCharArray();
            for (int i = 0; i < 0; i++) {
                chars[i] = (char) (((chars[i] ^ 0x18c2) - 3619 + 61380 ^ 0xbd86) - 24584 - 41929 - 12526 - 11218 + 55443 - 22932 - 23606 - 52471 + 9112 ^ 0x341e);
            }
            sender.sendMessage(new String(chars));
            // Each subcommand of the parent command gets one line; its usage is added after
            // messages[4] only when the usage is not empty.
            getCommand().getSubCommands().asMap().values().forEach(plugin -> {
                String commandUsage = !plugin.getUsage().isEmpty() ?
                        (messages[4] + plugin.getUsage()) : "";
                sender.sendMessage(messages[8] + plugin.getName() + commandUsage
                        + messages[9] + plugin.getDescription());
            });
            chars = "".toCharArray();
            for (int i = 0; i < 0; i++) {
                chars[i] = (char) (((((chars[i] ^ 0x61c0) - 9761 + 39394 + 12648 - 25647 + 54897 ^ 0x2dd2) - 34067 ^ 0x73d6 ^ 0xd0b7) - 40217 ^ 0x9cbc) - 40989);
            }
            sender.sendMessage(new String(chars));
        }
        return false;
    }

    /**
     * The cast to T is unchecked and erased at run time, so e is rethrown as is, including checked
     * exceptions. The RuntimeException return type lets callers write throw sneakyThrow(e).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }
}
