/*
 * Resolves player placeholders from Vault's economy, permission and chat services, and loads all
 * of its literal strings at class initialization. The static block decrypts a string table from
 * pieces of the class's own source file name and from embedded payloads, then derives the tag list
 * and prefix from it. replaceTag compares each incoming tag against entries of that table and
 * reads balance, group or prefix/suffix data from whichever services the has*Service methods have
 * stored. Until one of those lookups (or logServices) has run, the service fields are null and
 * replaceTag answers null for every tag.
 */
package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class VaultPlaceholderExpansion implements TagReplacer7 {

    /**
     * Shared array built once in the static block from entries of strings; getTags hands out this
     * same instance.
     */
    static final String[] tagNames;
    static final String placeholderPrefix;
    /**
     * These three fields stay null until the matching has*Service method finds a registered
     * provider, and each can stay null if Vault has no such service.
     */
    Economy economy;
    Permission permission;
    Chat chat;

    /**
     * Checks each service in turn, so a tag only matches if its service is present. The group
     * prefix and suffix need both the permission and the chat service, because the group comes
     * from the permission provider. Prefix and suffix text has '&' codes translated and then
     * formatting stripped, so plain text is returned. Any tag not matched here, or whose service
     * is absent, yields null.
     */
    @Override
    public String replaceTag(Player p, String tag) {
        // Two table entries both map to the formatted balance, so either tag name returns the same
        // value.
        if (economy != null) {
            if (tag.equals(strings[constants[1]]) || tag.equals(strings[constants[2]])) {
                return economy.format(economy.getBalance(p));
            }
        }

        if (permission != null) {
            if (tag.equals(strings[constants[3]])) {
                return permission.getPrimaryGroup(p);
            }
            if (chat != null && tag.equals(strings[constants[4]])) {
                return ChatFormatter2.stripFormatting(ColorCodes.translate('&', chat.getGroupPrefix(p.getWorld().getName(), permission.getPrimaryGroup(p))));
            }
            if (chat != null && tag.equals(strings[constants[5]])) {
                return ChatFormatter2.stripFormatting(ColorCodes.translate('&', chat.getGroupSuffix(p.getWorld().getName(), permission.getPrimaryGroup(p))));
            }
        }

        // Player-level prefix and suffix need only the chat service, unlike the group variants
        // above.
        if (chat != null) {
            if (tag.equals(strings[constants[6]])) {
                return ChatFormatter2.stripFormatting(ColorCodes.translate('&', chat.getPlayerPrefix(p)));
            }
            if (tag.equals(strings[constants[7]])) {
                return ChatFormatter2.stripFormatting(ColorCodes.translate('&', chat.getPlayerSuffix(p)));
            }
        }
        return null;
    }

    /**
     * Looks the provider up again on every call; if no registration is found the previous value is
     * kept, so a true result can come from an earlier successful call.
     */
    final boolean hasEconomyService() {
        RegisteredServiceProvider<Economy> rsp = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp != null) {
            economy = rsp.getProvider();
        }
        return economy != null;
    }

    final boolean hasPermissionService() {
        RegisteredServiceProvider<Permission> rsp = Bukkit.getServer().getServicesManager().getRegistration(Permission.class);
        if (rsp != null) {
            permission = rsp.getProvider();
        }
        return permission != null;
    }

    /**
     * Calls each lookup, which also refreshes the stored provider fields, and logs a debug line
     * only for services that were found; calling this is one way to fill the fields before
     * replaceTag is used.
     */
    public void logServices() {
        if (hasChatService()) {
            LegacyChatMessenger.debug(strings[constants[8]] + chat.getName());
        }
        if (hasEconomyService()) {
            LegacyChatMessenger.debug(strings[constants[9]] + economy.getName());
        }
        if (hasPermissionService()) {
            LegacyChatMessenger.debug(strings[constants[10]] + permission.getName());
        }
    }

    final boolean hasChatService() {
        RegisteredServiceProvider<Chat> chatProvider = Bukkit.getServer().getServicesManager().getRegistration(Chat.class);
        if (chatProvider != null) {
            chat = chatProvider.getProvider();
        }
        return chat != null;
    }

    /**
     * May return null if no permission provider has been found yet.
     */
    public Permission getPermission() {
        return permission;
    }

    public Chat getChat() {
        return chat;
    }

    public Economy getEconomy() {
        return economy;
    }

    /**
     * Returns the static array itself, not a copy, so changes by a caller are seen by every later
     * caller.
     */
    @Override
    public String[] getTags() {
        return tagNames;
    }

    @Override
    public String getName() {
        // Comes from the decrypted table, so it is null if that entry failed to decrypt.
        return strings[constants[11]];
    }

    // decryption

    static String[] strings;
    static String[] sourceNameParts;
    static int[] constants;

    /**
     * Must run first: every other static step uses these values as array indices, sizes or byte
     * values. For example constants[1] is (0x3a ^ 0x74) & ~(0x42 ^ 0xc), that is 0x4e & ~0x4e,
     * which is 0.
     */
    static void initConstants() {
        constants = new int[46];
        constants[0] = -CharStringDecoder17.transform("", (byte) 6, 65).length();
        constants[1] = (0x3a ^ 0x74) & ~(0x42 ^ 0xc);
        constants[2] = ByteCountProbe.convert("", (byte) 6, 69).length();
        constants[3] = StringDecoder12.unscramble("", (byte) 6, 70).length();
        constants[4] = StringDecoder18.decipher("", (byte) 6, 68).length();
        constants[5] = 0x62 ^ 0x66;
        constants[6] = 163 + 95 - 220 + 160 ^ 10 + 20 - -133 + 32;
        constants[7] = 0xab ^ 0xad;
        constants[8] = 0xb5 ^ 0xb2;
        constants[9] = 0xa ^ 0x46 ^ (0x44 ^ 0);
        constants[10] = 0xa4 ^ 0x9e ^ (0x91 ^ 0xa2);
        constants[11] = 0x96 ^ 0x9c;
        constants[12] = 0x6e ^ 0x4a ^ (0xb4 ^ 0x9b);
        constants[13] = 0x23 ^ 0x7a ^ (0x69 ^ 0x3c);
        constants[14] = 61 + 164 - 111 + 75 ^ 6 + 11 - -23 + 136;
        constants[15] = 0x7c ^ 0x72;
        constants[16] = 52 + 67 - 27 + 54 ^ 101 + 7 - 60 + 109;
        constants[17] = 0xb3 ^ 0xa3;
        constants[18] = 0x73 ^ 0x62;
        constants[19] = 0x79 ^ 0x6b;
        constants[20] = 5 ^ 0x16;
        constants[21] = 0x20 ^ 0x3d ^ (0x84 ^ 0x8d);
        constants[22] = 0x11 ^ 0x38 ^ (0x86 ^ 0xba);
        constants[23] = 0x58 ^ 0x11 ^ (0x3f ^ 0x60);
        constants[24] = 55 + 147 - 89 + 42 ^ 13 + 129 - 33 + 31;
        constants[25] = 0x38 ^ 0x20;
        constants[26] = 0x4b ^ 0x52;
        constants[27] = 0x6c ^ 0x76;
        constants[28] = 0xac ^ 0x94 ^ (0x82 ^ 0xa1);
        constants[29] = 0x75 ^ 0x1c;
        constants[30] = 60 + 89 - -1 + 89 ^ 32 + 37 - -42 + 41;
        constants[31] = 0xe6 ^ 0x80;
        constants[32] = 0x21 ^ 0x28 ^ (0x44 ^ 9);
        constants[33] = 43 + 20 - -31 + 56 ^ 55 + 79 - 49 + 78;
        constants[34] = 0xaa ^ 0x9b ^ (0xd9 ^ 0x9b);
        constants[35] = 0xf4 ^ 0xc5 ^ (0x2b ^ 0x72);
        constants[36] = 0x28 ^ 0x65;
        constants[37] = 0x11 ^ 0x7d;
        constants[38] = 90 + 88 - 47 + 107 ^ 124 + 119 - 184 + 113;
        constants[39] = 0xc5 ^ 0xaa ^ (0x2a ^ 0x11) & ~(0x66 ^ 0x5d);
        constants[40] = 0x44 ^ 0x4d ^ (0x5e ^ 0x65);
        constants[41] = 0xff ^ 0xc6;
        constants[42] = 0x6a ^ 0x5d;
        constants[43] = 0 ^ 0x68 ^ (0x13 ^ 0x47);
        constants[44] = 0x13 ^ 0x7b ^ (0x5e ^ 0x65);
        constants[45] = 0x34 ^ 0x12 ^ (0xd2 ^ 0xb1);
    }

    // The encrypted payloads are embedded in this class's source file name
    static void initSourceNameParts() {
        // Frame constants[1] (0) is this method's own frame, so the file name read is the one
        // recorded for this class.
        String name = new Exception().getStackTrace()[constants[1]].getFileName();
        // Keeps the text between a marker found from the start (skipping constants[2] more
        // characters) and a marker found from the end, then splits it on a separator into the
        // payload and secret pieces used by initStrings.
        sourceNameParts = name.substring(name.indexOf(StringDecoder17.decode("", (byte) 114, 71)) + constants[2],
                name.lastIndexOf(AltLowShiftDecoder.transform("", (byte) 114, 65)))
                .split(StringCipher9.decode("", (byte) 114, 71));
    }

    static void initStrings() {
        // Entries are filled in pairs of (payload, secret) taken from consecutive sourceNameParts
        // indices, each with its own long key.
        strings = new String[constants[20]];
        strings[constants[1]] = decryptStatic(sourceNameParts[constants[1]], sourceNameParts[constants[2]], 1050745544105673127L);
        strings[constants[2]] = decryptWithCaller(sourceNameParts[constants[3]], sourceNameParts[constants[4]], -4207901280314254998L);
        strings[constants[3]] = decryptStatic(sourceNameParts[constants[5]], sourceNameParts[constants[6]], 5441392246091729738L);
        strings[constants[4]] = decryptStatic(sourceNameParts[constants[7]], sourceNameParts[constants[8]], -5186919300131685432L);
        strings[constants[5]] = decryptWithCaller(sourceNameParts[constants[9]], sourceNameParts[constants[10]], 8514288800409934598L);
        strings[constants[6]] = decryptWithCaller(sourceNameParts[constants[11]], sourceNameParts[constants[12]], -4479128160090247637L);
        strings[constants[7]] = decryptStatic(sourceNameParts[constants[13]], sourceNameParts[constants[14]], 1796317255925997477L);
        strings[constants[8]] = decryptStatic(sourceNameParts[constants[15]], sourceNameParts[constants[16]], 6793445936690219535L);
        strings[constants[9]] = decryptWithCaller(sourceNameParts[constants[17]], sourceNameParts[constants[18]], 8758112172416560338L);
        strings[constants[10]] = decryptWithCaller(sourceNameParts[constants[19]], sourceNameParts[constants[20]], -2462476713556895702L);
        strings[constants[11]] = decryptStatic(sourceNameParts[constants[21]], sourceNameParts[constants[22]], 6363579008636700782L);
        strings[constants[12]] = decryptWithCaller(sourceNameParts[constants[23]], sourceNameParts[constants[24]], 1565942337378649036L);
        strings[constants[13]] = decryptStatic(sourceNameParts[constants[25]], sourceNameParts[constants[26]], 7756188810499007673L);
        strings[constants[14]] = decryptStatic(sourceNameParts[constants[27]], sourceNameParts[constants[28]], 2499099237017299119L);
        // From here the payload and secret come from decoder calls instead of the file name
        // pieces.
        strings[constants[15]] = decryptWithCaller(StringDecoderB.decode("", (byte) 121, 71), AltLowShiftDecoder.decode("", (byte) 121, 71), -5968114073193548410L);
        strings[constants[16]] = decryptWithCaller(AltLowShiftDecoder.transform("", (byte) 121, 65), StringDecoder17.decode("", (byte) 121, 71), -4209062165907263251L);
        strings[constants[17]] = decryptStatic(StringDecoder7.convert("", (byte) 121, 69), StringDecoder13.convert("", (byte) 121, 69), 962361789517283806L);
        strings[constants[18]] = decryptWithCaller(StringCipher9.decipher("", (byte) 121, 68), LengthProbeJ.decipher("", (byte) 121, 68), -371887922490026349L);
        strings[constants[19]] = decryptStatic(CharStringDecoder.transform("", (byte) 121, 65), StringDecoder11.unscramble("", (byte) 121, 70), 7376453398488250803L);
        // Dropped once all entries are built, so initStrings cannot run a second time without
        // calling initSourceNameParts again.
        sourceNameParts = null;
    }

    // Key depends on the calling class name; the payload is XOR-masked before base64 decoding
    public static String decryptWithCaller(String data, String secret, long key) {
        // Any failure, including a bad base64 payload or an unknown algorithm name, is caught
        // below and gives null instead of a string.
        try {
            // The class name of this stack frame feeds the mask, so the result depends on which
            // class made the call.
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[constants[3]];
            stackTraceElement.getLineNumber();
            String className = stackTraceElement.getClassName();
            long originalKey = key;
            long baseKey = key;
            String callerName = className == null ? "" : className;
            // By operator precedence this is baseKey ^ ((data.length() % constants[6]) +
            // callerName.hashCode()).
            long mask = baseKey ^ data.length() % constants[6] + callerName.hashCode();
            char[] unmasked = new char[data.length()];
            // position is incremented before each write, so the first slot written is constants[0]
            // + 1.
            int position = constants[0];
            for (char c : data.toCharArray()) {
                position++;
                // Each character is XORed with its index and with the low 16 bits of the mask.
                unmasked[position] = (char) ((long) (((char) (c ^ position)) ^ (char) mask));
            }
            Charset charset = StandardCharsets.UTF_8;
            byte[] digestBytes = new byte[constants[4]];
            digestBytes[constants[2]] = (byte) constants[32];
            digestBytes[constants[3]] = (byte) constants[33];
            String encoded = new String(unmasked);
            digestBytes[constants[1]] = (byte) constants[36];
            String digestName = new String(digestBytes, charset);
            byte[] cipherBytes = new byte[constants[4]];
            cipherBytes[constants[3]] = (byte) constants[44];
            cipherBytes[constants[1]] = (byte) constants[32];
            cipherBytes[constants[2]] = (byte) constants[45];
            String cipherName = new String(cipherBytes, charset);
            // A long plus a String concatenates, so a key of 5 with secret "ab" hashes the text
            // "5ab".
            byte[] digest = MessageDigest.getInstance(digestName).digest(String.valueOf(originalKey + secret).getBytes(charset));
            // Only the first constants[9] bytes of the digest are used as the key, unlike
            // decryptStatic which uses the whole digest.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(digest, constants[9]), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(constants[3], secretKeySpec);
            // The cipher runs in the mode given by constants[3] over the base64-decoded, unmasked
            // text, and the output bytes are read as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(charset))), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // The payload carries its start offset as trailing digits and is padded at both ends
    public static String decryptStatic(String data, String secret, long key) {
        // Any failure, including a non-numeric suffix or an out-of-range substring, is caught
        // below and returns null.
        try {
            byte[] cipherBytes = new byte[constants[9]];
            Charset charset = StandardCharsets.UTF_8;
            cipherBytes[constants[6]] = (byte) constants[29];
            cipherBytes[constants[4]] = (byte) constants[30];
            byte[] digestBytes = new byte[constants[4]];
            cipherBytes[constants[5]] = (byte) constants[31];
            digestBytes[constants[2]] = (byte) constants[32];
            digestBytes[constants[3]] = (byte) constants[33];
            cipherBytes[constants[7]] = (byte) constants[34];
            cipherBytes[constants[8]] = (byte) constants[35];
            digestBytes[constants[1]] = (byte) constants[36];
            String digestName = new String(digestBytes, charset);
            cipherBytes[constants[2]] = (byte) constants[37];
            cipherBytes[constants[1]] = (byte) constants[38];
            cipherBytes[constants[3]] = (byte) constants[39];
            String cipherName = new String(cipherBytes, charset);
            // The full digest of the decimal key followed by the secret is the key material here.
            byte[] digest = MessageDigest.getInstance(digestName).digest(String.valueOf(key + secret).getBytes(charset));
            SecretKeySpec secretKeySpec = new SecretKeySpec(digest, cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(constants[3], secretKeySpec);
            String text = data;
            int dataLength = data.length();
            char[] digits = new char[constants[3]];
            digits[constants[1]] = (char) constants[40];
            digits[constants[2]] = (char) constants[41];
            String digitString = new String(digits);
            int offset = constants[42];
            // One character is compared with a computed char; the outcome decides whether the
            // trailing offset has constants[3] digits or constants[3] - constants[2] digits.
            boolean marked = text.charAt(dataLength + dataLength * constants[0])
                    == (char) (constants[43] / (Integer.parseInt(digitString) + constants[2]) * constants[11] + constants[10]) + offset;
            int suffixLength = marked ? constants[3] : constants[3] - constants[2];
            // The trailing digits give the index where the real payload starts; anything before it
            // is discarded.
            int start = Integer.parseInt(text.substring(text.length() - suffixLength));
            text = text.substring(start);
            // After cutting to the start index, constants[2] leading characters and the trailing
            // offset digits are removed, and what remains is base64-decoded.
            byte[] payload = text.substring(constants[2], text.length() - suffixLength).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static {
        // The order is required: the constants index everything, the name pieces feed initStrings,
        // and the strings feed the prefix and the tag list.
        initConstants();
        initSourceNameParts();
        initStrings();
        placeholderPrefix = strings[constants[12]];
        // Sized by constants[8]; seven slots are filled from consecutive table entries, and any
        // failed decryption leaves null in its slot.
        String[] names = new String[constants[8]];
        names[constants[1]] = strings[constants[13]];
        names[constants[2]] = strings[constants[14]];
        names[constants[3]] = strings[constants[15]];
        names[constants[4]] = strings[constants[16]];
        names[constants[5]] = strings[constants[17]];
        names[constants[6]] = strings[constants[18]];
        names[constants[7]] = strings[constants[19]];
        tagNames = names;
    }
}
