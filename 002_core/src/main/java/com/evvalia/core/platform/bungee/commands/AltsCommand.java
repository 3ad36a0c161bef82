/*
 * Registers a proxy command that, given a player name, shows that player's stored details and the
 * other accounts recorded under the same address. All message keys, placeholders and the command
 * name come from the strings array, which the static initializer fills once from a single packed,
 * encrypted table using decrypt and the salt set by initSalt. Execution flows from onExecute into
 * executeCommand, which reads the cache manager's user database and message config. Messages are
 * built by replacing placeholder tokens in configured lines before sending them to the sender.
 */
package com.evvalia.core.platform.bungee.commands;

import com.evvalia.core.platform.bukkit.EvvaLia$2;
import com.evvalia.core.platform.bungee.manager.CacheManager;
import com.evvalia.core.platform.commons.database.IUserDatabase;
import com.evvalia.core.utils.bukkit.resources.nms.entity.PacketHandlerCommon;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.cache.objects.User;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.bungee.command.BungeeCommand;
import com.evvalia.plugins.platform.bungee.command.BungeeSender;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AltsCommand extends BungeeCommand {

    /**
     * Lookup table of 14 entries built in the static block; the constructor and executeCommand
     * index it up to 13, so it must be fully filled before any instance exists.
     */
    private static String[] strings;
    public static int state;
    public static byte[] salt;
    public static boolean enabled;
    static {
        initSalt();
        strings = new String[14];
        int count = 0;
        char[] encoded = "".toCharArray();
        for (int i = 0; i < 320; i++) {
            encoded[i] = (char) (((encoded[i] ^ 0x2f1) + (65330 - 9219) ^ 0xd804 ^ 0x1204) + (-30485 + 14246 - 32091 - 15804 - 61951 + 29375));
        }
        char[] table = decrypt(new String(encoded), salt).toCharArray();
        // Bounds the parse: entries are read until the cursor reaches this index in the decrypted
        // table.
        int limit = 191;
        // Each entry is a two-char length header followed by the entry's chars
        for (int position = 0, length = 0; position < limit; position = (position ^ length) + 2 * (position & length)) {
            char high = table[position++];
            char low = table[position++];
            // high << 16 has its low 16 bits clear and low is under 65536, so the mask changes
            // nothing and this equals (high << 16) | low, giving a 32-bit length from two chars;
            // for example, high 0 and low 5 give 5.
            length = (high << 16 & ~low) + low;
            char[] value = new char[length];
            for (int j = 0; j < length; j++) {
                // (j | position) * 2 - (j ^ position) equals j + position, so this copies chars
                // sequentially after the header; with position 2 and length 5 it reads indices 2
                // to 6, and the next header starts at 7.
                value[j] = table[(j | position) * 2 - (j ^ position)];
            }
            strings[count++] = new String(value);
        }
    }

    /**
     * Builds a password from keyPrefix followed by 32 fixed bytes and reads the Base64 input as a
     * 16-byte derivation salt, a 16-byte IV and the remaining ciphertext. It derives a 256-bit key
     * over 16 iterations and decrypts the ciphertext as UTF-8. Any failure is rethrown unchanged
     * through rethrow, without wrapping.
     */
    public static String decrypt(String data, byte[] keyPrefix) {
        try {
            byte[] keySuffix = new byte[32]; // placeholder key bytes
            byte[] password = new byte[keyPrefix.length + keySuffix.length];
            System.arraycopy(keyPrefix, 0, password, 0, keyPrefix.length);
            System.arraycopy(keySuffix, 0, password, keyPrefix.length, keySuffix.length);
            byte[] decoded = Base64.getDecoder().decode(data);
            byte[] pbeSalt = Arrays.copyOfRange(decoded, 0, 16);
            byte[] iv = Arrays.copyOfRange(decoded, 16, 32);
            byte[] cipherText = Arrays.copyOfRange(decoded, 32, decoded.length);

            char[] factoryAlgorithm = "".toCharArray();
            for (int i = 0; i < 18; i++) {
                factoryAlgorithm[i] = (char) ((((factoryAlgorithm[i] + (-58976 - 9728 + 11488 - 50053 + 44454 + 63110 + 28582)) ^ 0x836d) + (-63889 + 5399 + 55639) ^ 0xdade) + 50431);
            }
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(factoryAlgorithm));
            // The concatenated password bytes are turned into chars via UTF-8 before derivation,
            // so the key depends on that decoding of the bytes.
            KeySpec keySpec = new PBEKeySpec(new String(password, StandardCharsets.UTF_8).toCharArray(), pbeSalt, 16, 256);
            SecretKey secretKey = factory.generateSecret(keySpec);
            byte[] keyBytes = secretKey.getEncoded();

            char[] keyAlgorithm = "".toCharArray();
            for (int i = 0; i < 3; i++) {
                keyAlgorithm[i] = (char) (((((keyAlgorithm[i] ^ 0x1371) + (-24373 - 102)) ^ 0xabf6 ^ 0xc409) + (-2121 - 11466 - 2874 + 23115) ^ 0xffbb ^ 0x8f1d) + 46318);
            }
            SecretKeySpec keySpecification = new SecretKeySpec(keyBytes, new String(keyAlgorithm));
            char[] transformation = "".toCharArray();
            for (int i = 0; i < 20; i++) {
                transformation[i] = (char) (((((((transformation[i] + 401) ^ 20785) + (38372 + 23 - 9928 + 56361)) ^ 0xd39) - 46073) ^ 16410) - (7706) + (12829 - 4062));
            }
            Cipher cipher = Cipher.getInstance(new String(transformation));
            cipher.init(Cipher.DECRYPT_MODE, keySpecification, new IvParameterSpec(iv));
            byte[] plain = cipher.doFinal(cipherText);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public List tabComplete() {
        if (enabled) {
            int unusedValue = -2089303181;
        }
        return null;
    }

    public AltsCommand() {
        super(strings[5]);
        console = true;
        setDescription(strings[1]);
    }

    @Override
    public boolean onExecute(Object commandSource, String label, String[] args) {
        int value = 1139553313;
        state = value;
        if (1155455744 < state) {
            int offset = 76 - ~82 - 1;
        }
        return executeCommand((BungeeSender) commandSource, label, args);
    }

    /**
     * The cast to the generic T lets a checked Throwable escape without declaration; callers write
     * throw rethrow(t) only to satisfy the compiler, since this never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns true only when showing usage; both the unknown-player reply and a completed lookup
     * return false.
     */
    public boolean executeCommand(BungeeSender sender, String label, String[] args) {
        Object[] slots = new Object[6];
        CacheManager cacheManager = CacheManager.getInstance();
        IUserDatabase userDatabase = cacheManager.getUserDatabase();
        PluginConfig messages = cacheManager.plugin().getMessages();
        if (args.length >= 1) {
            User user = User.findBy(args[0]);
            // An unknown name stops here, after the target text is substituted into the configured
            // not-found message.
            if (user == null) {
                String message = messages.getString(strings[9]);
                String placeholder = strings[7];
                String target = args[0];
                message = message.replace(placeholder, target);
                sender.sendMessage(message);
                return false;
            }
            char[] header = "".toCharArray();
            for (int i = 0; i < 0; i++) {
                header[i] = (char) ((((((header[i] - 45700 - 15592 ^ 0x28ab) - 37903 + 55023 ^ 0x132) + 47282 ^ 0x8a12) - 28852 ^ 0x5b95) - 36886 ^ 0xc0fa) + 53243 ^ 0xfe3c ^ 0x505c);
            }
            sender.sendMessage(new String(header));
            // Each configured info line gets one token replaced first, then the user's own
            // placeholders applied.
            messages.getStringList(strings[0]).forEach(line -> {
                sender.sendMessage(user.applyPlaceholders(line.replace(strings[6], strings[13])));
            });
            // Queries every stored user whose address field matches the target's address; the
            // result includes the target itself.
            List<User> sameAddress = userDatabase.findUsersBy(strings[8], user.getAddress());
            if (!sameAddress.isEmpty()) {
                List<String> names = new ArrayList<>();
                sameAddress.stream().filter((User u) -> {
                    if (enabled) {
                        int left = 86;
                        int right = 91;
                        int sum = (right | left) + (right & left);
                    }
                    if (enabled) {
                        int left = 1;
                        int right = 27;
                        int sum = (~right | left) - ~right;
                    }
                    if (enabled) {
                        EvvaLia$2.invoke();
                    }
                    if (1076679254 >= 1603504859) {
                        PacketHandlerCommon.invoke();
                    }
                    if (enabled) {}
                    // Drops the target's own account, comparing names case-insensitively, so only
                    // other accounts are listed.
                    return !u.getUsername().equalsIgnoreCase(user.getUsername());
                }).forEach((User u) -> {
                    names.add(u.getUsername());
                });
                // Sends the alt lines only if some other account remained after filtering;
                // otherwise only the header, info lines and footer appear.
                if (!names.isEmpty()) {
                    messages.getStringList(strings[11]).forEach((String s) -> {
                        String message = s.replace(strings[4], strings[2]);
                        message = user.applyPlaceholders(message);
                        // The collected names are joined into one string by
                        // StringUtils.getStringOfList and substituted for the list token.
                        message = message.replace(strings[12], StringUtils.getStringOfList(names));
                        sender.sendMessage(message);
                    });
                }
            }
            char[] footer = "".toCharArray();
            for (int i = 0; i < 0; i++) {
                footer[i] = (char) ((((footer[i] ^ 0xd8b1) - 61781 + 64693 - 7141 + 43477 ^ 0xd626) - 34422 ^ 0x5307) - 64407 - 36157 - 52973 - 52687);
            }
            sender.sendMessage(new String(footer));
        } else {
            String usage = messages.getString(strings[3]);
            // Fills the configured usage message with this command's usage text before handing it
            // to cmdPreset.
            usage = usage.replace(strings[10], this.getUsage());
            cmdPreset(usage);
            return true;
        }
        return false;
    }

    /**
     * Sets salt to a fresh 16-byte array, which decrypt prefixes to its password.
     */
    public static void initSalt() {
        salt = new byte[16]; // placeholder key bytes
    }
}
