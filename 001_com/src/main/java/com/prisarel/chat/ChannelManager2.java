/*
 * Keeps the plugin's set of chat channels, finds them by name or by slash command, and rebuilds
 * them from the channel files in the plugin data folder. reloadChannels clears the set, loads
 * every matching file through addChannel, adds a default channel and possibly a second built-in
 * one when their files are absent, then mirrors every channel into the Legendchat QS map and sets
 * AOC to the default channel. The static block fills an int table first, then splits the encoded
 * strings out of the class's source file name, then decodes the message, path and format strings
 * the instance methods index into.
 */
package com.prisarel.chat;

import br.com.valnono.legendchat.api.Legendchat;
import br.com.valnono.legendchat.channels.nChatChannel;

import com.prisarel.chat.channel.LegacyChannel;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ChannelManager2 {

    /**
     * Channel names are kept unique, compared case-insensitively, only because addChannel checks
     * before inserting; direct changes to this set through getChannels skip that check.
     */
    final Set<LegacyChannel> channels = new HashSet<>();
    final LegacyChat plugin;

    public ChannelManager2(LegacyChat plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns the first channel whose name equals the argument ignoring case; addChannel admits no
     * second channel with the same name, so at most one can match.
     */
    public Optional<LegacyChannel> getChannelByName(@Nonnull String name) {
        Preconditions.notNull(strings[intTable[0]], name);
        return channels.stream().filter(channel -> matchesName(name, channel)).findFirst();
    }

    /**
     * The argument must carry the leading slash, because matchesCommand compares it with "/" plus
     * the stored command. Several channels may share a command, and the HashSet gives no fixed
     * order for which one findFirst returns.
     */
    public Optional<LegacyChannel> getChannelByCommand(@Nonnull String command) {
        Preconditions.notNull(strings[intTable[1]], command);
        return channels.stream().filter(channel -> matchesCommand(command, channel)).findFirst();
    }

    /**
     * A channel matches when either its slash command or its name equals the argument ignoring
     * case; across channels the pick among several matches is not ordered.
     */
    public Optional<LegacyChannel> getChannelByNameAndCommand(@Nonnull String nameOrCommand) {
        Preconditions.notNull(strings[intTable[2]], nameOrCommand);
        return channels.stream().filter(channel -> matchesNameOrCommand(nameOrCommand, channel)).findFirst();
    }

    /**
     * Each exists method is only a presence test on the matching lookup, with its own null-check
     * message.
     */
    public boolean existsChannelByName(@Nonnull String name) {
        Preconditions.notNull(strings[intTable[3]], name);
        return getChannelByName(name).isPresent();
    }

    public boolean existsChannelByCommand(@Nonnull String command) {
        Preconditions.notNull(strings[4], command);
        return getChannelByCommand(command).isPresent();
    }

    public boolean existsChannelByNameAndCommand(@Nonnull String nameOrCommand) {
        Preconditions.notNull(strings[5], nameOrCommand);
        return getChannelByNameAndCommand(nameOrCommand).isPresent();
    }

    /**
     * Adds the channel and registers it with LegacyChannelRegistry only when no channel of the
     * same name is present; otherwise the set and registry stay unchanged. Both return values come
     * from int table entries.
     */
    public boolean addChannel(@Nonnull LegacyChannel channel) {
        Preconditions.notNull(strings[intTable[6]], channel);
        boolean b = !getChannelByName(channel.getName()).isPresent();
        if (b) {
            channels.add(channel);
            LegacyChannelRegistry.register(plugin, channel);
            return intTable[1] != 0;
        }
        return intTable[0] != 0;
    }

    /**
     * Returns the live set, not a copy, so callers see later reloads and can modify the manager's
     * contents.
     */
    public Set<LegacyChannel> getChannels() {
        return channels;
    }

    public void reloadChannels() {
        // The registry is closed before the set is refilled so registrations from the previous
        // load do not remain beside the new ones.
        channels.clear();
        LegacyChannelRegistry.closeAll();

        // parse channels
        File folder = new File(plugin.getDataFolder(), strings[7]);
        // The folder is created first so the listing below runs against an existing directory on a
        // first start.
        folder.mkdirs();
        for (File file : folder.listFiles()) {
            if (!file.getName().toLowerCase().endsWith(strings[8])) continue;
            // The channel name is the file name with its last four characters dropped.
            String name = file.getName().substring(intTable[0], file.getName().length()-4);
            // A second suffix test, and a file whose name already belongs to a loaded channel is
            // skipped, so only the first file per name is used.
            if (!file.getName().toLowerCase().endsWith(strings[9]) || getChannelByName(name).isPresent()) continue;
            LegacyChannel channel = LegacyChannel.builder()
                    .name(name)
                    .build()
                    .load();
            addChannel(channel);
        }

        // default channel
        String nickName = BungeeSupport.settings.getChannelName();
        // The default channel's file is looked up by its configured name plus a suffix from the
        // string table; its existence decides whether defaults are written.
        File file = new File(folder, nickName + strings[10]);
        // Built with fixed values (distance 50, delay 5) and then loaded, so a saved file can
        // override these values; this object is what gets registered with the converter and stored
        // as AOC below.
        LegacyChannel _default = LegacyChannel.builder()
                .name(nickName)
                .command(nickName.substring(intTable[0], intTable[1]))
                .format(strings[11])
                .permission(strings[12] + nickName.toLowerCase())
                .distance(50.0D)
                .delay(5.0D)
                .crossWorlds(intTable[0] != 0)
                .build()
                .load();
        if (!file.exists()) {
            // The second built-in channel is created only when both its own file and the default
            // channel's file are missing, so it is written at most on a fresh folder.
            if (!new File(folder, strings[13]).exists()) {
                LegacyChannel global = LegacyChannel.builder()
                        .name(strings[14])
                        .command(strings[15])
                        .format(strings[16])
                        .permission(strings[17])
                        .distance(0D)
                        .cost(1000.0D)
                        .maxLength(50.0D)
                        .delay(10.0D)
                        .showCost(intTable[1] != 0)
                        .colors(intTable[1] != 0)
                        .crossWorlds(intTable[1] != 0)
                        .build();
                global.save();
                addChannel(global);
            }
            // Saved before being added so the file exists for the load pass that follows.
            _default.save();
            addChannel(_default);
        }

        ChatConverters.getInstance().register(strings[18], _default);
        // Every channel is loaded again after any defaults were saved, so the objects reflect the
        // files on disk before they are wrapped.
        channels.forEach(LegacyChannel::load);
        // Keys are lowercased channel names, matching the case-insensitive lookups in this class.
        for (LegacyChannel channel : channels)
            Legendchat.QS.put(channel.getName().toLowerCase(), nChatChannel.createNewInstance(channel));
        Legendchat.AOC = nChatChannel.createNewInstance(_default);
    }

    static boolean matchesName(String name, LegacyChannel channel) {
        return channel.getName().equalsIgnoreCase(name);
    }

    /**
     * The command test runs first, so a string that is one channel's command and another's name
     * returns true on the command.
     */
    static boolean matchesNameOrCommand(String nameOrCommand, LegacyChannel channel) {
        return matchesCommand(nameOrCommand, channel) || matchesName(nameOrCommand, channel);
    }

    /**
     * Example: a channel with command "g" matches "/g" and "/G" but not "g".
     */
    static boolean matchesCommand(String command, LegacyChannel channel) {
        return ("/" + channel.getCommand()).equalsIgnoreCase(command);
    }

    static int[] intTable;

    /**
     * The order matters: initFileNameParts and initStrings index through intTable, and initStrings
     * reads encodedStrings, which initFileNameParts fills.
     */
    static
    {
        initIntTable();
        initFileNameParts();
        initStrings();
    }

    /**
     * These two fields have no initializer, so declaring them after the static block does not
     * clear the values it assigns.
     */
    static String[] strings;
    static String[] encodedStrings;

    /**
     * Entries 4 to 36 and 38 to 40 are literals; entries 0 to 3, 6 and 37 are computed from
     * decoder results.
     */
    static void initIntTable()
    {
        intTable = new int[41];
        intTable[0] = 0x39 & (0x39 ^ -StringDecoder14.decodeBytes("", (byte) 93, 68).length());
        intTable[1] = StringDecoder15.decodeWide("", (byte) 93, 71).length();
        intTable[2] = StringDecoder4.decodeWide("", (byte) 93, 71).length();
        intTable[3] = StringDecoder14.decodeOffset("", (byte) 93, 70).length();
        intTable[4] = 4;
        intTable[5] = 5;
        intTable[6] = 7 ^ StringDecoder7.decodeBytes("", (byte) 93, 68).length();
        intTable[7] = 7;
        intTable[8] = 8;
        intTable[9] = 9;
        intTable[10] = 10;
        intTable[11] = 11;
        intTable[12] = 12;
        intTable[13] = 13;
        intTable[14] = 14;
        intTable[15] = 15;
        intTable[16] = 16;
        intTable[17] = 17;
        intTable[18] = 18;
        intTable[19] = 0x2f;
        intTable[20] = 19;
        intTable[21] = 20;
        intTable[22] = 21;
        intTable[23] = 0x69;
        intTable[24] = 0x77;
        intTable[25] = 0x66;
        intTable[26] = 0x44;
        intTable[27] = 0x35;
        intTable[28] = 0x73;
        intTable[29] = 0x68;
        intTable[30] = 0x4d;
        intTable[31] = 0x6c;
        intTable[32] = 0x42;
        intTable[33] = 0x6f;
        intTable[34] = 0x32;
        intTable[35] = 0x39;
        intTable[36] = 0x37;
        intTable[37] = -StringDecoder17.decodeBytes("", (byte) 93, 68).length();
        intTable[38] = 0x3c;
        intTable[39] = 0x53;
        intTable[40] = 0x45;
    }

    static void initStrings()
    {
        // intTable[20] is 19, so the array holds indexes 0 to 18, matching the entries filled
        // below.
        strings = new String[intTable[20]];

        // Indexes 0 to 21 of encodedStrings are read in pairs, so the file-name split must yield
        // at least 22 parts.
        strings[intTable[0]] = decryptWithClassName(encodedStrings[intTable[0]], encodedStrings[intTable[1]], 482168376398922133L);
        strings[intTable[1]] = decryptWithClassName(encodedStrings[intTable[2]], encodedStrings[intTable[3]], -8973105338708039719L);
        strings[intTable[2]] = decryptAes(encodedStrings[4], encodedStrings[5], 3101321719606006659L);
        strings[intTable[3]] = decryptWithClassName(encodedStrings[intTable[6]], encodedStrings[7], -4110874076130812031L);
        strings[4] = decryptAes(encodedStrings[8], encodedStrings[9], -4621618763352623397L);
        strings[5] = decryptAes(encodedStrings[10], encodedStrings[11], 1338340017989769217L);
        strings[intTable[6]] = decryptWithClassName(encodedStrings[12], encodedStrings[13], 5096079174651479446L);
        strings[7] = decryptWithClassName(encodedStrings[14], encodedStrings[15], -6228634629953720312L);
        strings[8] = decryptAes(encodedStrings[16], encodedStrings[17], 7356057510771372814L);
        strings[9] = decryptWithClassName(encodedStrings[18], encodedStrings[19], 2938877470688637056L);
        strings[10] = decryptAes(encodedStrings[20], encodedStrings[21], 1224448672351203350L);
        strings[11] = decryptWithClassName(StringDecoder1.decodeBytes("", (byte) 42, 68), StringDecoder1.decodeChars("", (byte) 42, 67), 7968761389407340002L);
        strings[12] = decryptWithClassName(LegacyStringDecoder2.decodeBytes("", (byte) 42, 68), StringDecoder20.decodeShifted("", (byte) 42, 69), 3990087142885081031L);
        strings[13] = decryptWithClassName(LegacyStringDecoder3.decodeChars("", (byte) 42, 67), StringDecoder4.decode("", (byte) 42, 65), 1852216581225084403L);
        strings[14] = decryptAes(StringDecoder5.decodeChars("", (byte) 42, 67), LegacyStringDecoder3.decodeBytes("", (byte) 42, 68), 6400630065285868634L);
        strings[15] = decryptWithClassName(StringDecoder7.decode("", (byte) 42, 65), StringDecoder8.decodeChars("", (byte) 42, 67), -8243123749620480542L);
        strings[16] = decryptAes(StringDecoder9.decodeChars("", (byte) 42, 67), StringDecoder10.decodeWide("", (byte) 42, 71), -3235716292668488849L);
        strings[17] = decryptAes(StringDecoder7.decodeShifted("", (byte) 42, 69), StringDecoder11.decode("", (byte) 42, 65), 2019031302187822346L);
        strings[18] = decryptAes(StringDecoder12.decode("", (byte) 42, 65), LegacyStringDecoder2.decode("", (byte) 42, 65), 8328848020090272188L);

        // Dropped once decoded; no other shown method reads it.
        encodedStrings = null;
    }

    /**
     * Returns null on any exception after printing the stack trace, so a failed entry leaves null
     * in strings.
     */
    public static String decryptWithClassName(String seedToHash, String bias, long p)
    {
        try
        {
            // The class name used in the key comes from a stack frame chosen by a table index, so
            // the result changes if this method is called through a different path.
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[intTable[2]];
            stackTraceElement.getLineNumber();
            String className = stackTraceElement.getClassName();
            long q = p;
            long l = p;
            // intTable[5] is 5, so this is the input length modulo 5, added to the class name hash
            // before the XOR.
            int ofs = seedToHash.length() % intTable[5];
            // the key depends on the calling class name
            l ^= ofs + ((className != null) ? className : "").hashCode();
            char[] decrypted = new char[seedToHash.length()];
            int i2 = intTable[37];

            for (char c1 : seedToHash.toCharArray())
            {
                i2++;
                // The index is incremented before use, so the first character is XORed with
                // intTable[37] plus one; the cast keeps only the low 16 bits of the XOR with the
                // long key.
                decrypted[i2] = (char) (c1 ^ i2 ^ l);
            }

            Charset charset = StandardCharsets.UTF_8;
            byte[] algBytes = new byte[intTable[3]];
            algBytes[intTable[1]] = (byte) intTable[26];
            algBytes[intTable[2]] = (byte) intTable[27];
            String strAlg = new String(decrypted);
            algBytes[intTable[0]] = (byte) intTable[30];
            String alg = new String(algBytes, charset);
            byte[] cipherBytes = new byte[intTable[3]];
            cipherBytes[intTable[2]] = (byte) intTable[39];
            cipherBytes[intTable[0]] = (byte) intTable[26];
            cipherBytes[intTable[1]] = (byte) intTable[40];
            String cipherAlgorithm = new String(cipherBytes, charset);

            StringBuilder b = new StringBuilder();
            b.append(q).append(bias);
            // The digest of p followed by bias, both as text, is cut to its first intTable[8] (8)
            // bytes to form the key.
            SecretKeySpec secret = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(alg).digest(b.toString().getBytes(charset)), intTable[8]), cipherAlgorithm);

            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            // The cipher mode comes from the int table, like the algorithm names built from byte
            // arrays above.
            cipher.init(intTable[2], secret);

            // The characters recovered by the XOR loop are read as Base64, and the cipher runs on
            // the decoded bytes.
            byte[] decodedStrInBytes = Base64.getDecoder().decode(strAlg.getBytes(charset));
            byte[] plainText = cipher.doFinal(decodedStrInBytes);

            return new String(plainText, charset);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Unlike decryptWithClassName, the key is the full digest of p followed by secret, and the
     * input is cut by a trailing number before Base64 decoding; any exception yields null.
     */
    public static String decryptAes(String input, String secret, long p)
    {
        try
        {
            Charset charset = StandardCharsets.UTF_8;
            byte[] cipherBytes = new byte[intTable[8]];
            cipherBytes[intTable[5]] = (byte) intTable[23];
            cipherBytes[intTable[3]] = (byte) intTable[24];
            byte[] algBytes = new byte[intTable[3]];
            cipherBytes[intTable[4]] = (byte) intTable[25];
            algBytes[intTable[1]] = (byte) intTable[26];
            algBytes[intTable[2]] = (byte) intTable[27];
            cipherBytes[intTable[6]] = (byte) intTable[28];
            cipherBytes[intTable[7]] = (byte) intTable[29];
            algBytes[intTable[0]] = (byte) intTable[30];
            String alg = new String(algBytes, charset);
            cipherBytes[intTable[1]] = (byte) intTable[31];
            cipherBytes[intTable[0]] = (byte) intTable[32];
            cipherBytes[intTable[2]] = (byte) intTable[33];
            String cipherAlgorithm = new String(cipherBytes, charset);

            StringBuilder b = new StringBuilder();
            b.append(p).append(secret);
            SecretKeySpec secKey = new SecretKeySpec(MessageDigest.getInstance(alg).digest(b.toString().getBytes(charset)), cipherAlgorithm);

            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(intTable[2], secKey);

            int length = input.length();
            char[] digits = new char[intTable[2]];
            digits[intTable[0]] = (char) intTable[34];
            digits[intTable[1]] = (char) intTable[35];
            String digitText = new String(digits);
            int flag;
            // One character of the input, found from its length and intTable[37], is compared with
            // a value computed from table entries; the outcome only chooses how many trailing
            // digits hold the offset.
            if (input.charAt(length + length * intTable[37])
                    == (char) (intTable[38] / (Integer.parseInt(digitText) + intTable[1]) * intTable[10] + intTable[9]) + intTable[36])
            {
                flag = intTable[1];
            }
            else
            {
                flag = intTable[0];
            }
            int wide = intTable[2];
            int narrow = wide - intTable[1];
            int suffixLength = (flag != 0) ? wide : narrow;

            // the trailing digits give the offset of the encrypted part
            int offset = Integer.parseInt(input.substring(length - suffixLength));
            // The encrypted part starts at the parsed offset; the characters before it are
            // ignored.
            String text = input.substring(offset);
            // From that part, intTable[1] leading characters and the trailing digit suffix are
            // removed before Base64 decoding.
            byte[] encryptedBytes = text.substring(intTable[1], text.length() - suffixLength).getBytes(charset);

            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedBytes)), charset);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Runs during static initialization, before initStrings, and depends on the class carrying a
     * source file name; if getFileName returns null, the substring call throws and the class fails
     * to initialize.
     */
    static void initFileNameParts()
    {
        // the encoded string parts are stored in the source file name attribute
        StackTraceElement stackTraceElement = new java.lang.Exception().getStackTrace()[intTable[0]];
        String traceFileName = stackTraceElement.getFileName();
        // The payload is the text after the first occurrence of one marker and before the last
        // occurrence of another, both produced by decoder calls.
        String substring = traceFileName.substring(traceFileName.indexOf(StringDecoder18.unshiftCharsAlt949("", (byte) 120, 69)) + intTable[1], traceFileName.lastIndexOf(StringDecoder20.decodeOffset1212Alt("", (byte) 120, 70)));
        // The split separator also comes from a decoder, so the number of parts depends on the
        // payload and must cover indexes 0 to 21.
        encodedStrings = substring.split(StringDecoder13.decodeShiftMid("", (byte) 120, 69));
    }
}
