/*
 * Adapts a LegacyChatPlugin to the PluginHost3 interface. Lifecycle calls are forwarded to the
 * plugin, and reload runs a fixed series of packet helper loaders before initializing the channel
 * utility. Class initialization fills an integer table, splits a source file name taken from a
 * stack trace into pieces, and decrypts those pieces into a message table. These three steps must
 * run in that order, because each one reads what the one before it produced. isPluginLoaded
 * compares the plugin description against those messages, reports each mismatch through the
 * plugin, and shuts the plugin down if any check fails.
 */
package com.prisarel.chat;

import com.prisarel.ncore.plugin.bukkit.enums.JarType;
import com.prisarel.ncore.plugin.bukkit.enums.ServerVersion;
import com.prisarel.ncore.plugin.bukkit.reflection.packets.ActionBarAPI;
import com.prisarel.ncore.plugin.bukkit.reflection.packets.ChatComponent;
import com.prisarel.ncore.plugin.bukkit.reflection.packets.TablistAPI;
import com.prisarel.ncore.plugin.bukkit.reflection.packets.TitleAPI;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.plugin.PluginDescriptionFile;

final class BukkitPluginWrapper implements PluginHost3 {

    /**
     * Index and byte table read by every static method here, so it must be filled before anything
     * else runs.
     */
    static int[] constants;
    /**
     * Consumed in pairs by initStrings as ciphertext and key name, then set to null.
     */
    static String[] fileNameParts;
    /**
     * Decrypted message fragments that isPluginLoaded joins around the plugin name and description
     * values.
     */
    static String[] strings;
    /**
     * Receiver of every forwarded lifecycle call and of the messages and shutdown from
     * isPluginLoaded.
     */
    final LegacyChatPlugin plugin;

    static {
        // An exception in any of these calls aborts static initialization, so the class fails with
        // ExceptionInInitializerError.
        initConstants();
        initFileNames();
        initStrings();
    }


    // The encrypted string constants are stored in this class's source file name.
    static void initFileNames() {
        // The stack frame chosen by constants[0] supplies the file name that holds the data.
        StackTraceElement caller = new Exception().getStackTrace()[constants[0]];
        String callerName = caller.getFileName();
        // Keeps the text that starts constants[1] characters after the first marker and ends at
        // the last occurrence of the second marker; if a marker is missing, substring can throw.
        callerName = callerName.substring(callerName.indexOf(PackedStringDecoder.decodeAsciiAlt("", (byte) 25, 65)) + constants[1], callerName.lastIndexOf(StringCipher9.decodeOffset1212("", (byte) 25, 71)));
        // String.split treats the decoded delimiter as a regular expression.
        fileNameParts = callerName.split(AltLowShiftDecoder.decodeDelimiter("", (byte) 25, 67));
    }

    public BukkitPluginWrapper(LegacyChatPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void reload() {
        JarType.load();
        ServerVersion.load();
        TitleAPI.load();
        ActionBarAPI.load();
        TablistAPI.load();
        ChatComponent.load();
        // The channel utility is initialized only after every packet helper above has loaded.
        ChannelUtil.initialize(plugin);
    }

    // Decrypts a string constant; the caller's class name is mixed into the salt.
    public static String decryptString(String string, String name, long salt) {
        try {
            // The caller is read from the stack, so the unmasking result depends on which class
            // calls this method.
            StackTraceElement[] range = Thread.currentThread().getStackTrace();
            StackTraceElement parent = range[constants[2]];
            parent.getLineNumber();
            String className = parent.getClassName();
            // The unmodified salt is kept for key derivation, while salt itself is changed below
            // for unmasking characters.
            long keySalt = salt;
            int lengthMod = string.length() % constants[5];
            if (className != null && GuardDecoder.decode("", (byte) 51, 70).length() <= 0) {
                return null;
            }
            // The salt mixes in the length remainder and the caller's class name hash; a null
            // class name hashes as an empty string.
            salt ^= lengthMod + (className == null ? "" : className).hashCode();

            char[] chars = new char[string.length()];
            // The counter c is pre-incremented before each use, so it serves as both the output
            // index and a mask term; the cast to char keeps only the low 16 bits of the XOR with
            // the long salt.
            for (int i = constants[0], c = constants[30]; i < string.toCharArray().length; i++) {
                chars[++c] = (char) (string.toCharArray()[i] ^ c ^ salt);
            }

            Charset utf8 = StandardCharsets.UTF_8;

            // The digest name is built byte by byte, and method is taken before the last byte is
            // set, so method and algorithm hold different text.
            byte[] mdName = new byte[constants[3]];

            mdName[constants[1]] = (byte) constants[19];

            mdName[constants[2]] = (byte) constants[20];
            String method = new String(mdName, utf8);

            String encryptedString = new String(chars);

            mdName[constants[0]] = (byte) constants[23];

            String algorithm = new String(mdName, utf8);

            byte[] aesName = new byte[constants[3]];

            aesName[constants[2]] = (byte) constants[32];

            aesName[constants[0]] = (byte) constants[19];

            aesName[constants[1]] = (byte) constants[33];
            String keyAlgorithm = new String(aesName, utf8);

            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            // The key is the digest of the salt's decimal text joined with name.
            byte[] key = messageDigest.digest((keySalt + name).getBytes(utf8));
            // Arrays.copyOf cuts the digest to constants[8] bytes, or pads it with zeros if
            // constants[8] is larger.
            key = Arrays.copyOf(key, constants[8]);

            SecretKeySpec secretKeySpec = new SecretKeySpec(key, keyAlgorithm);
            Cipher cipher = Cipher.getInstance(keyAlgorithm);
            cipher.init(constants[2], secretKeySpec);
            // Base64-decodes the unmasked text, decrypts it, and reads the result as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedString.getBytes(utf8))), utf8);
        } catch (Exception e) {
            // Any failure is printed and yields null, so the matching strings entry becomes null.
            e.printStackTrace();
        }
        return null;
    }

    // Returns true when the plugin description check failed and the plugin was shut down.
    @Override
    public boolean isPluginLoaded(String plugin) {
        // Every check runs even after one fails, so all mismatches are reported before a single
        // shutdown.
        boolean loaded = true;

        PluginDescriptionFile pluginDescription = this.plugin.getDescription();

        // The description name must equal the argument exactly.
        if (!pluginDescription.getName().equals(plugin)) {
            this.plugin.sendMessage(strings[constants[0]] + plugin + strings[constants[1]] + this.plugin.getDescription().getName() + strings[constants[2]]);
            loaded = false;
        }
        if (!pluginDescription.getAuthors().contains(strings[constants[3]])) {
            this.plugin.sendMessage(strings[constants[4]] + plugin + strings[constants[5]]);
            loaded = false;
        }
        // A description with no website passes this check.
        if (pluginDescription.getWebsite() != null && !pluginDescription.getWebsite().equals(strings[constants[6]])) {
            this.plugin.sendMessage(strings[constants[7]] + plugin + strings[constants[8]] + pluginDescription.getWebsite() + strings[constants[9]]);
            loaded = false;
        }

        if (!loaded) {
            this.plugin.shutdownPlugin();
        }
        // The result is true only when at least one check failed.
        return !loaded;
    }

    static void initStrings() {
        strings = new String[constants[10]];
        // Each entry pairs two consecutive fileNameParts elements as ciphertext and key name, with
        // its own fixed salt; two entries use decryptLegacy instead.
        strings[constants[0]] = decryptString(fileNameParts[constants[0]], fileNameParts[constants[1]], -3265650796577737520L);
        strings[constants[1]] = decryptString(fileNameParts[constants[2]], fileNameParts[constants[3]], 9072076642048495190L);
        strings[constants[2]] = decryptString(fileNameParts[constants[4]], fileNameParts[constants[5]], 306969450878085583L);
        strings[constants[3]] = decryptString(fileNameParts[constants[6]], fileNameParts[constants[7]], 6007295410497956530L);
        strings[constants[4]] = decryptLegacy(fileNameParts[constants[8]], fileNameParts[constants[9]], -256608383539868559L);
        strings[constants[5]] = decryptString(fileNameParts[constants[10]], fileNameParts[constants[11]], 3515483026088255987L);
        strings[constants[6]] = decryptString(fileNameParts[constants[12]], fileNameParts[constants[13]], -8792789828605018957L);
        strings[constants[7]] = decryptLegacy(fileNameParts[constants[14]], fileNameParts[constants[15]], 3247176755503811727L);
        // These last two entries take their ciphertext and key name from decoders rather than from
        // the file name.
        strings[constants[8]] = decryptString(LegacyChatStringDecoder.decodeShift127("", (byte) 5, 67), ByteStringDecoder.decodeAsciiAlt("", (byte) 5, 65), -584571217835364416L);
        strings[constants[9]] = decryptString(StringShiftDecoder2.decodeOffset1212Alt("", (byte) 5, 71), StringDecoder15.decodeAscii("", (byte) 5, 67), 2976380583368555254L);
        // Cleared because initFileNames runs only during static initialization, so the parts are
        // never read again.
        fileNameParts = null;
    }

    // The trailing one or two digits give the offset where the encoded payload starts.
     public static String decryptLegacy(String string, String name, long salt) {
         try {
            byte[] aesName = new byte[constants[8]];

            Charset utf8 = StandardCharsets.UTF_8;

            aesName[constants[5]] = (byte) constants[16];

            aesName[constants[3]] = (byte) constants[17];

            byte[] mdName = new byte[constants[3]];

            aesName[constants[4]] = (byte) constants[18];

            mdName[constants[1]] = (byte) constants[19];

            mdName[constants[2]] = (byte) constants[20];

            aesName[constants[6]] = (byte) constants[21];

            aesName[constants[7]] = (byte) constants[22];
            String format = new String(mdName, utf8);

            mdName[constants[0]] = (byte) constants[23];
            String algorithm = new String(mdName, utf8);

            aesName[constants[1]] = (byte) constants[24];

            aesName[constants[0]] = (byte) constants[25];

            aesName[constants[2]] = (byte) constants[26];
            String method = new String(aesName, utf8);

            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            // Unlike decryptString, the full digest is used as the key with no truncation, and the
            // salt is not mixed with the caller.
            byte[] key = messageDigest.digest((salt + name).getBytes(utf8));
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, method);
            Cipher cipher = Cipher.getInstance(method);
            cipher.init(constants[2], secretKeySpec);

            String normalize = string;
            int count = string.length();
            // Two characters are parsed as an integer that feeds the comparison below.
            char[] chars = new char[constants[2]];
            chars[constants[0]] = (char) constants[27];
            chars[constants[1]] = (char) constants[28];
            String digits = new String(chars);
            int offset = constants[29];

            int substr;
            // The character read at this computed index decides whether the numeric trailer is two
            // characters long or one.
            if (normalize.charAt(count + count * constants[30]) == (char) (constants[31] / (Integer.parseInt(digits) + constants[1]) * constants[10] + constants[9]) + offset) {
                substr = constants[1];
                if (CheckDecoder.decode("", (byte) 88, 65).length() >= LegacyChatStringDecoder.decodeMasked("", (byte) 88, 70).length()) {
                    return null;
                }
            } else {
                substr = constants[0];
            }
            int two = constants[2];
            int one = two - constants[1];
            // remove is the length of the numeric trailer, chosen by substr.
            int remove = substr != 0 ? two : one;
            int start = Integer.parseInt(normalize.substring(normalize.length() - remove));
            // For example, with a two-character trailer of 12, the first 12 characters are dropped
            // here. The next line then drops the leading constants[1] characters and the trailer
            // before Base64 decoding.
            normalize = normalize.substring(start);
            string = normalize.substring(constants[1], normalize.length() - remove);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(utf8))), utf8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void enablePlugin() {
        // Lifecycle calls pass straight through to the plugin, and no state is kept here.
        plugin.enablePlugin();
    }

    @Override
    public void disablePlugin() {
        plugin.disablePlugin();
    }

    @Override
    public void preloadPlugin() {
        plugin.preloadPlugin();
    }

    @Override
    public void loadPlugin() {
        plugin.loadPlugin();
    }

    @Override
    public LegacyDataStorage getLoader() {
        // Each call returns a new adapter wrapping this host.
        return new LegacyBukkitConfigAdapter(this);
    }

    @Override
    public ServerApi getSettings() {
        // Each call wraps the plugin's current server in a new ServerWrapper.
        return new ServerWrapper(plugin.getServer());
    }




    static void initConstants() {
        // Some entries are built from XOR and arithmetic, and others from the lengths of decoded
        // strings, so those entries depend on the decoder classes.
        constants = new int[34];
        constants[0] = (0x7d ^ 0x54) & ~(0x31 ^ 0x18);
        constants[1] = ConstantDecoder.decode("", (byte) 111, 65).length();
        constants[2] = ShiftStringDecoder.decodeShift949("", (byte) 111, 68).length();
        constants[3] = PackedStringDecoder.decodeAsciiAlt("", (byte) 111, 65).length();
        // Addition and subtraction bind tighter than ^, so each side is summed before the XOR.
        constants[4] = 78 + 59 - 125 + 127 ^ 15 + 102 - 60 + 86;
        constants[5] = 100 + 100 - 104 + 42 ^ 75 + 92 - 87 + 63;
        constants[6] = 0x2d ^ 0x2b;
        constants[7] = 0x71 ^ 0x51 ^ (0x66 ^ 0x41);
        constants[8] = 0x1a ^ 0x12;
        constants[9] = 0xa8 ^ 0xa1;
        constants[10] = 0xba ^ 0xa3 ^ (0x7b ^ 0x68);
        constants[11] = 98 + 13 - -13 + 53 ^ 74 + 40 - -42 + 30;
        constants[12] = 114 + 0 - 71 + 123 ^ 49 + 77 - 67 + 111;
        constants[13] = 0xac ^ 0xa1;
        constants[14] = 0xb3 ^ 0xc6 ^ (0xfe ^ 0x85);
        constants[15] = 0x6b ^ 6 ^ (0xa2 ^ 0xc0);
        constants[16] = 122 + 137 - 55 + 31 ^ 67 + 95 - 119 + 87;
        constants[17] = 0x6c ^ 0x1b;
        constants[18] = 0xed ^ 0x8b;
        constants[19] = 195 + 183 - 361 + 181 ^ 30 + 0 - -99 + 1;
        constants[20] = 0x67 ^ 0x52;
        constants[21] = 138 + 107 - 85 + 85 ^ 133 + 39 - 145 + 107;
        constants[22] = 0x29 ^ 0x47 ^ (0x4e ^ 0x48);
        constants[23] = 0xb ^ 0x49 ^ (0x20 ^ 0x2f);
        constants[24] = 234 + 218 - 292 + 93 ^ 109 + 103 - 164 + 97;
        constants[25] = 0xc8 ^ 0x8a;
        constants[26] = 0x58 ^ 0x37;
        constants[27] = 0x95 ^ 0xa7;
        constants[28] = 0x92 ^ 0x83 ^ (0x49 ^ 0x61);
        constants[29] = 0x42 ^ 0x79 ^ (0xb2 ^ 0xbe);
        // The entry is negated because decryptString's character loop starts its pre-incremented
        // counter from it.
        constants[30] = -ByteTextHelper.decodeAscii("", (byte) 111, 67).length();
        constants[31] = 0x23 ^ 0x27 ^ (0xb5 ^ 0x8d);
        constants[32] = 0x75 ^ 0x26;
        constants[33] = 15 + 34 - -48 + 127 ^ 97 + 6 - 11 + 73;
    }
}
