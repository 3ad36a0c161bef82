/*
 * Implements a proxy subcommand that reports update status for plugins registered with
 * PluginLoader. Its name, permission, usage and message texts come from a static table that class
 * initialisation fills by passing a char buffer through decrypt and splitting the result into
 * length-prefixed entries. The constructor and runCommand read that table by index. onExecute
 * casts the sender and delegates to runCommand. runCommand picks plugins from the first argument,
 * then collects outdated and alpha builds and sends them as messages.
 */
package com.evvalia.core.platform.bungee.commands.info;

import com.evvalia.core.utils.config.BungeePluginBase;
import com.evvalia.core.utils.IntegrityChecker;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.bungee.command.BungeeSender;
import com.evvalia.plugins.platform.bungee.command.BungeeSubCommand;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PluginVersionCommand extends BungeeSubCommand {

    /**
     * Shared, mutable static state. When opaqueFlag is true, onExecute overwrites opaqueState and
     * the legacy filter runs extra steps, including IntegrityChecker.check().
     */
    public static boolean opaqueFlag = false;
    /**
     * These 16 bytes are the secret passed to decrypt at class load, where they form the first
     * part of the password bytes.
     */
    public static byte[] keyPart;
    public static int opaqueState = 0;

    static {
        // Placeholder key bytes
        keyPart = new byte[16];
    }

    /**
     * Holds 18 entries, indexed 0 to 17 by the constructor and runCommand; the split loop must
     * produce no more entries than this.
     */
    private static String[] strings;

    static {
        int i = 0;
        strings = new String[18];
        char[] a = "".toCharArray();
        for (int j = 0; j < 600; j++)
            a[j] = (char) ((a[j] + 32449 - 27587 - 21284 ^ 0xe2e7) + 62024 + 27881 + 37770 - 1461 - 62806 - 25176
                    - 6681 + 5821 + 14046);
        char[] c = decrypt(new String(a), keyPart).toCharArray();
        // Parsing stops once the read position reaches 393, and i counts how many entries were
        // stored.
        int length = 393;
        // Each entry is stored as a two-char length followed by its chars
        for (int b = 0; b < length; i++) {
            char h = c[b++];
            char l = c[b++];
            // Because l fits in 16 bits, ~l keeps every bit of h << 16, so the length is (h << 16)
            // + l with h as the high half; for example, h = 0 and l = 5 gives 5.
            char[] n = new char[(h << 16 & ~l) + l];
            for (int j = 0; j < n.length; j++) {
                // (b ^ j) + 2 * (b & j) equals b + j, so characters are copied in order; for
                // example, b = 2 and j = 3 gives 1 + 4 = 5.
                n[j] = c[(b ^ j) + 2 * (b & j)];
            }
            strings[i] = new String(n);
            b += n.length;
        }
    }

    public PluginVersionCommand() {
        super(strings[0], strings[7]);
        console = true;
        setPermission(strings[3]);
        setUsage(strings[2]);
    }

    /**
     * The parameter strings shadows the static table, which is why runCommand qualifies the table
     * by class name. A sender that is not a BungeeSender fails with ClassCastException.
     */
    public boolean onExecute(Object s, String alias, String[] strings) {
        if (opaqueFlag) opaqueState = -1883759929;
        return this.runCommand((BungeeSender) s, alias, strings);
    }

    public boolean runCommand(BungeeSender s, String alias, String[] strings) {
        Object[] args = new Object[3];
        List<PluginLoader> plugins2check = new ArrayList<>();
        if (strings.length >= 1) {
            // The first argument compared against strings[1] selects every enabled legacy loader;
            // any other value is treated as a plugin name.
            if (strings[0].equalsIgnoreCase(PluginVersionCommand.strings[1])) {
                plugins2check.addAll(PluginLoader.getPlugins()
                        .values()
                        .stream()
                        .filter(loader -> {
                            // Any Throwable raised inside the filter is rethrown unchecked, which
                            // aborts the whole stream.
                            try {
                                opaqueState = 768493964;
                                if (1615740154 <= opaqueState) throw new SQLException();
                                opaqueState = 93732189;
                                if (218811512 <= opaqueState) opaqueState = -1743904636;
                                if (opaqueFlag) {
                                    int value = 43 - ~29 - 1;
                                }
                                if (176693194 >= 1876101436) throw null;
                                if (opaqueFlag) IntegrityChecker.check();
                                if (opaqueFlag) {
                                    int low = 1;
                                    int high = 32;
                                    int mixed = (~high | low) - ~high;
                                }
                                if (opaqueFlag) {
                                    int value = 16;
                                }
                                return loader.isEnabled() && loader.isLegacy();
                            } catch (Throwable thrown) {
                                throw sneakyThrow(thrown);
                            }
                        })
                        .collect(Collectors.toList()));
            } else {
                // The name match ignores case and keeps the first loader found, or null if none
                // matches.
                final PluginLoader clp = PluginLoader.getPlugins().values().stream().filter(load -> load.getName().equalsIgnoreCase(strings[0])).findFirst().orElse(null);
                if (clp != null) {
                    if (!clp.isLegacy()) {
                        s.sendMessage(PluginVersionCommand.strings[10] + clp.getName() + PluginVersionCommand.strings[5]);
                        return false;
                    } else plugins2check.add(clp);
                }
            }
            // The list is empty when no name matched or when the keyword found no enabled legacy
            // loader.
            if (plugins2check.isEmpty()) {
                s.sendMessage(PluginVersionCommand.strings[15] + strings[0] + PluginVersionCommand.strings[4]);
                return false;
            }
            final List<String> outdated = new ArrayList<>();
            final List<String> alphas = new ArrayList<>();
            plugins2check.forEach(plg -> {
                // Assumes every selected loader is a BungeePluginBase; any other type throws
                // ClassCastException.
                final BungeePluginBase cplugin = (BungeePluginBase) plg;
                if (cplugin.getUpdateInfo().isOutdated()) {
                    outdated.add(cplugin.getName() + PluginVersionCommand.strings[11] + cplugin.getNewVersion() + PluginVersionCommand.strings[8]);
                }
                // A null alpha list is skipped. A plugin can land in both lists, for example when
                // its new version is outdated and also listed as an alpha.
                if (cplugin.getUpdateInfo().getAlphaVersions() != null && cplugin.getUpdateInfo().getAlphaVersions().contains(cplugin.getNewVersion())) {
                    alphas.add(cplugin.getName() + PluginVersionCommand.strings[17] + cplugin.getNewVersion() + PluginVersionCommand.strings[12]);
                }
            });
            if (!alphas.isEmpty()) s.sendMessage(PluginVersionCommand.strings[13] + StringUtils.getStringOfList(alphas));
            if (outdated.isEmpty()) s.sendMessage(PluginVersionCommand.strings[6]);
            else s.sendMessage(PluginVersionCommand.strings[16] + StringUtils.getStringOfList(outdated));
            // The closing message is sent only when at least one plugin was reported.
            if (!outdated.isEmpty() || !alphas.isEmpty())
                s.sendMessage(PluginVersionCommand.strings[14]);
            // runCommand returns false on every path, success or not.
            return false;
        } else s.sendMessage(PluginVersionCommand.strings[9]);
        return false;
    }

    public static String decrypt(String strToDecrypt, byte[] secret) {
        try {
            // Placeholder key bytes
            byte[] s2 = new byte[32];
            // The password bytes are the secret followed by s2, which is 16 + 32 = 48 bytes for
            // keyPart.
            byte[] fs = new byte[secret.length + s2.length];
            System.arraycopy(secret, 0, fs, 0, secret.length);
            System.arraycopy(s2, 0, fs, secret.length, s2.length);
            byte[] encoded = Base64.getDecoder().decode(strToDecrypt);
            // The decoded input is laid out as a 16-byte salt, then a 16-byte IV, then the
            // ciphertext.
            byte[] salt = Arrays.copyOfRange(encoded, 0, 16);
            byte[] iv = Arrays.copyOfRange(encoded, 16, 32);
            byte[] cipherText = Arrays.copyOfRange(encoded, 32, encoded.length);
            char[] a = "".toCharArray();
            for (int j = 0; j < 18; j++)
                a[j] = (char) ((((a[j] + 62082 ^ 0x6764) - 23333 + 65413 - 7878 ^ 0x327) - 37383 - 17547 - 9421
                        ^ 0x1ee) - 39568 + 61234 - 50548);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(a));
            // The password is fs read as UTF-8 chars, and the key is derived with 51 iterations to
            // a length of 256 bits.
            KeySpec spec = new PBEKeySpec(new String(fs, StandardCharsets.UTF_8).toCharArray(), salt, 51, 256);
            SecretKey tmp = factory.generateSecret(spec);
            char[] keyAlgorithm = "".toCharArray();
            for (int j = 0; j < 3; j++)
                keyAlgorithm[j] = (char) ((((keyAlgorithm[j] - 20033 ^ 0x5285 ^ 0xfea5) + 2598 ^ 0xcf09 ^ 0x738d) + 12589 ^ 0xc92e)
                        + 35857 + 29681 - 1847 + 64633 + 65402 ^ 0x7f3f);
            SecretKey secretKey = new SecretKeySpec(tmp.getEncoded(), new String(keyAlgorithm));
            char[] b = "".toCharArray();
            for (int j = 0; j < 20; j++)
                b[j] = (char) ((((b[j] ^ 0x83e3) + 53763 - 21772 + 56460 + 4494 ^ 0x24d0) + 38065 - 30737 + 57908
                        - 8792 - 10237 ^ 0x2a1e) + 11135);
            Cipher cipher = Cipher.getInstance(new String(b));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            // A wrong key or corrupt input makes doFinal throw, and the catch rethrows that error
            // unchecked to the caller.
            byte[] plainText = cipher.doFinal(cipherText);
            return new String(plainText, StandardCharsets.UTF_8);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
        // sees the branch end.
        throw (T) thrown;
    }

}
