/*
 * Registers a Bukkit command that also runs from the console and has four sub-commands, and routes
 * its arguments. A first argument naming a sub-command the sender may use runs that sub-command;
 * anything else prints a centered help header followed by either a sub-command's plain output or
 * clickable chat text. All display, match and permission strings come from a static table filled
 * once in the static initializer, which decodes a Base64 payload with a password-derived key and
 * splits the result into length-prefixed entries. Tab completion reads the same table plus the
 * plugin names from PluginLoader.
 */
package com.evvalia.core.platform.bukkit.commands;

import com.evvalia.core.platform.bukkit.commands.subcommands.ListSubCommand;
import com.evvalia.core.platform.bukkit.commands.subcommands.PluginInfoCommand;
import com.evvalia.core.platform.bukkit.commands.subcommands.ReloadSubCommand;
import com.evvalia.core.platform.bukkit.commands.subcommands.UpdateCommand;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.PluginPlatform;
import com.evvalia.plugins.platform.bukkit.command.BukkitCommand;
import com.evvalia.plugins.platform.bukkit.command.BukkitSender;
import com.evvalia.plugins.platform.bukkit.command.BukkitSubCommand;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.bukkit.resources.textinteract.TextInteract;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;

public class LeafCommand extends BukkitCommand {

    public LeafCommand() {
        // The constructor's super call and setDescription read table entries, so the table must
        // already be filled; Java runs the static initializer before any instance is built.
        super(strings[19], strings[22], Collections.singletonList(strings[10]));
        stamp = 435401976;
        if (485143374 <= stamp) {}
        console = true;
        setDescription(strings[14]);

        setSubCommands(new BukkitSubCommand[]{new PluginInfoCommand(), new ReloadSubCommand(), new ListSubCommand(),
                new UpdateCommand()});
    }

    public boolean onExecute(Object sender, String label, String[] args) {
        return executeCommand((BukkitSender) sender, label, args);
    }

    public boolean executeCommand(BukkitSender sender, String label, String[] args) {
        // With no arguments control falls straight to the help output below.
        if (args.length >= 1) {
            // Everything after the first argument is rejoined by getArgs from index 1 and split
            // again on a table separator; a single argument gives an empty array, not null.
            String[] commandArgs = args.length >= 2 ? getArgs(args, 1).split(strings[25]) : new String[0];

            BukkitSubCommand subCommand = getSubCommand(args[0]);
            // A sub-command with a null or empty permission runs for anyone; an unknown name or a
            // missing permission falls through to the help output instead of failing.
            if (subCommand != null && (subCommand.getPermission() == null
                    || subCommand.getPermission().isEmpty() || sender.hasPermission(subCommand.getPermission()))) {
                subCommand.execute(sender.getCommandSender(), subCommand.getName(), commandArgs);
                // Every path of this method returns false.
                return false;
            }
        }

        sender.sendMessage("");
        Arrays.asList(strings[27], strings[15]).forEach(str -> {
            if (resetStamp) {
                stamp = -737467983;
            }
            sender.sendMessage(StringUtils.getCentralize(str));
        });
        // Console senders, and admins on a platform without chat-interaction support, get a
        // sub-command's plain output instead of clickable text.
        if (!sender.isPlayer() || (getCacheUser().hasAdminPermission() && !PluginPlatform.isChatInteractCompatible())) {
            getSubCommand(strings[6]).execute(sender.getCommandSender(), strings[18], new String[0]);
            return false;
        }

        Player player = sender.getPlayer();
        // Admins or holders of a table permission get one centered line in which three
        // placeholders are replaced by segments with hover text and a command run on click; the
        // third hover also lists the loaded plugin names.
        if (sender.getCacheUser().hasAdminPermission() || sender.hasPermission(strings[9])) {
            new TextInteract(StringUtils.getCentralize(strings[7]))
                    .replace(strings[21], new TextInteract(strings[13])
                            .hoverEvent(new String[]{strings[17]})
                            .clickEvent(TextInteract.Action.RUN_COMMAND, strings[5]))
                    .replace(strings[23], new TextInteract(strings[20])
                            .hoverEvent(new String[]{strings[33]})
                            .clickEvent(TextInteract.Action.RUN_COMMAND, strings[12]))
                    .replace(strings[31], new TextInteract(strings[3])
                            .hoverEvent(new String[]{strings[26] + StringUtils.getStringOfList(PluginLoader.getPlugins().keySet().toArray())})
                            .clickEvent(TextInteract.Action.RUN_COMMAND, strings[16]))
                    .send(player);
        } else {
            // Everyone else gets a single replaced segment whose click opens a link, with the
            // plugin names in its hover.
            new TextInteract(StringUtils.getCentralize(strings[2]))
                    .replace(strings[29], new TextInteract(strings[28])
                            .hoverEvent(new String[]{strings[0] + StringUtils.getStringOfList(PluginLoader.getPlugins().keySet().toArray())})
                            .clickEvent(TextInteract.Action.OPEN_URL, strings[32]))
                    .send(player);
        }

        sender.sendMessage("");
        return false;
    }

    @Override
    public List tabComplete() {
        BukkitSender sender = getSender();
        String[] args = getArgs();
        List list = new ArrayList();

        // Players without admin permission get no suggestions at all, whatever they typed.
        if (sender.isPlayer() && !getCacheUser().hasAdminPermission()) {
            return list;
        }

        // The first word offers four fixed names; from the second word on, plugin names are
        // offered only after particular first words, and one of those first words adds an extra
        // table entry before them.
        if (args.length == 1) {
            list.add(strings[35]);
            list.add(strings[1]);
            list.add(strings[11]);
            list.add(strings[24]);
        } else if (args.length >= 2) {
            if (args[0].equalsIgnoreCase(strings[34]) || args[0].equalsIgnoreCase(strings[4])) {
                list.addAll(PluginLoader.getPlugins().keySet());
            } else if (args[0].equalsIgnoreCase(strings[8])) {
                list.add(strings[30]);
                list.addAll(PluginLoader.getPlugins().keySet());
            }
        }

        return list;
    }

    public static int stamp;
    private static String[] strings;

    /** A string of this command's table: the sub-commands take their names from it, so that its lookups meet them. */
    public static String getTableString(int index) {
        return strings[index];
    }
    public static boolean resetStamp;
    public static byte[] keyBytes;

    static {
        // keyBytes must be set before decrypt reads it two steps later.
        initKeyBytes();
        strings = new String[36];

        char[] s = ""
.toCharArray();
        for (int i = 0; i < 792; i++) {
            s[i] = (char) (((((s[i] - 55846 - 52742 ^ 0x5388) + 50475 + 54734 ^ 0x74f0) + 21430 ^ 0x5ad6) + 24759
                    + 62232 ^ 0x3298) - 20730 ^ 0x6ba);
        }
        char[] r = decrypt(new String(s), keyBytes).toCharArray();
        
        // each entry: two chars holding the length, followed by the characters
        int index = 0;
        // Each length is two chars: (first << 16 & ~second) keeps first << 16 whole, because
        // ~second has its upper 16 bits set, and then second is added; chars 0 and 5 give a length
        // of 5.
        for (int i = 0; i < 526; ) {
            int length = (r[i++] << 16 & ~r[i++]) + r[i - 1];
            char[] newR = new char[length];
            for (int j = 0; j < newR.length; j++) {
                // (i ^ j) + 2 * (i & j) equals i + j, so the entry's characters are read in order
                // straight after its length chars.
                newR[j] =
                        r[(i ^ j) + 2 * (i & j)];
            }
            strings[index++] = new String(newR);
            // Skipping the entry's characters puts i on the next entry's length chars.
            i += length;
        }
    }

    private static void initKeyBytes() {
        // placeholder key material
        keyBytes = new byte[16];
    }

    /**
     * Base64-decodes s and splits it into bytes 0 to 15 as the salt, 16 to 31 as the IV and the
     * remainder as ciphertext. It then derives a key from key followed by key2 and returns the
     * decrypted bytes as UTF-8 text.
     */
    public static String decrypt(String s, byte[] key) {
        try {
            // placeholder key material
            byte[] key2 = new byte[32];

            // The password is key followed by key2, read as UTF-8 text; byte sequences that are
            // not valid UTF-8 become replacement characters before derivation.
            byte[] newKey = new byte[key.length + key2.length];
            System.arraycopy(key, 0, newKey, 0, key.length);
            System.arraycopy(key2, 0, newKey, key.length, key2.length);
            
            byte[] key3 = Base64.getDecoder().decode(s);

            byte[] salt = Arrays.copyOfRange(key3, 0, 16);
            byte[] iv = Arrays.copyOfRange(key3, 16, 32);
            byte[] encryptedText = Arrays.copyOfRange(key3, 32, key3.length);
        
            char[] c = ""
    .toCharArray();
            for (int i = 0; i < 18; i++) {
                c[i] = (char) ((((c[i] + 22914 - 59122 ^ 0xf505 ^ 0x88b5) - 28918 ^ 0xb3e7) - 43290 ^ 0x1a0b) - 38189
                        - 18607 ^ 0x87ef);
            }
            SecretKeyFactory factory =
                    SecretKeyFactory.getInstance(new String(c));

            int iterationCount = 31;
            // 216 XOR 472 is 256, so the derived key is 256 bits long.
            int keyLength = 216 ^ 472;
        
            PBEKeySpec keySpec =
                    new PBEKeySpec(new String(newKey, StandardCharsets.UTF_8).toCharArray(), salt, iterationCount, keyLength);
            SecretKey tmp = factory.generateSecret(keySpec);
        
            byte[] secret = tmp.getEncoded();
            char[] keyAlg = ""
    .toCharArray();
            for (int i = 0; i < 3; i++) {
                keyAlg[i] = (char) (((keyAlg[i] ^ 0xf6e2) + 8546 - 22916 - 23176 + 7464 - 39016 + 10256 + 60755 - 6938 + 21274
                        ^ 0xce7c) - 13052 - 15196 + 34461);
            }
            SecretKey key4 = new SecretKeySpec(secret, new String(keyAlg));
            char[] cipherType = ""
    .toCharArray();
            for (int i = 0; i < 20; i++) {
                cipherType[i] = (char) ((((cipherType[i] ^ 0xbe82) + 24226 + 1381 + 47272 ^ 0x8854) + 45781 - 37142 + 41400 ^ 0xdc79)
                        + 49338 + 62714 + 61854 - 33535);
            }
            Cipher cipher =
                    Cipher.getInstance(new String(cipherType));
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, key4, new IvParameterSpec(iv));
            byte[] clearText = cipher.doFinal(encryptedText);
            return new String(clearText, StandardCharsets.UTF_8);
        } catch (Throwable t) {throw sneakyThrow(t);}
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown without a throws clause. The
     * RuntimeException return type only lets callers write throw sneakyThrow(t); the method never
     * returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
