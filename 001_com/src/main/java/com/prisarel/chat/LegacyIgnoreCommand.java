package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.OfflinePlayer;

/**
 * Toggles whether the sending player ignores a given name. Names are kept lowercase in a list in
 * the sender's profile.
 */
public class LegacyIgnoreCommand extends LegacyChatCommand2<LegacyChat> {

    public LegacyIgnoreCommand() {
        super(strings5[constants[0]]);
        setAsyncMode()
                .addCompletion(strings5[constants[1]])
                .addCompletion(strings5[constants[2]])
                .setCommand(strings5[constants[3]]);
    }

    @Override
    protected List<String> complete(MessageSender6 sender, String label, String[] args) {
        // The candidates are online player names, plus the keys of the messenger's channel map
        // when running under BungeeCord.
        List<String> players = ChannelUtil.getOnlinePlayers().stream().map(OfflinePlayer::getName).collect(Collectors.toList());
        if (BungeeSupport.isBungeecord()) {
            players.addAll(owner.getBukkitMessenger().getTags().keySet());
        }
        return PrefixFilter.filterByPrefix(players, args);
    }

    @Override
    protected void perform(MessageSender6 sender, String label, String[] args) {
        // Only a LegacyChatPlayer has a profile to hold the list, so every other sender gets the
        // no-permission message.
        if (!(sender instanceof LegacyChatPlayer)) {
            sender.sendMessage(LegacyMessage.noPermission.format(new Object[0]));
            return;
        }

        // Exactly one argument is accepted. Anything else gets a usage line built around the
        // lowercased label.
        if (args.length != 1) {
            sender.sendMessage(strings5[constants[4]] + label.toLowerCase() + strings5[constants[5]]);
            return;
        }

        String raw = args[0];
        // The name is stored and matched in lowercase, so "Bob" and "bob" toggle the same entry.
        // The reply still echoes the text as typed.
        String player = raw.toLowerCase();
        if (player.equalsIgnoreCase(sender.getName())) {
            sender.sendMessage(LegacyMessage.cannotIgnoreSelf.format(new Object[0]));
            return;
        }

        LegacyChatPlayer chatPlayer = (LegacyChatPlayer) sender;
        ExpiringCache profile = chatPlayer.getProfile();
        // If the profile has no list yet, an empty one is created and handed to the profile before
        // the toggle below changes it.
        List<String> ignoredPlayers = profile.getWithDefault(strings5[constants[6]], null);
        if (ignoredPlayers == null) {
            ignoredPlayers = new ArrayList<>();
            profile.set(strings5[constants[7]], ignoredPlayers);
        }

        // Running the command twice with the same name undoes the first run. Add only runs when
        // the name is absent, so no name is ever stored twice.
        if (ignoredPlayers.contains(player)) {
            ignoredPlayers.remove(player);
            sender.sendMessage(LegacyMessage.unignored.format(new Object[]{raw}));
        } else {
            ignoredPlayers.add(player);
            sender.sendMessage(LegacyMessage.ignored.format(new Object[]{raw}));
        }
    }

    static String[] rawStringTable;

    // The encrypted string table is stored in this class's source file name.
    static void loadStringTable() {
        // Frame 0 is this method, so the file name comes from this class's own debug attribute.
        // The table entries are the text between the first and last separator, split apart.
        StackTraceElement st = new Exception().getStackTrace()[0];
        String filename = st.getFileName();
        filename = filename.substring(filename.indexOf(ByteCountProbe.probeLength("\u0499", (byte) 53, 68)) + 1, filename.lastIndexOf(StringDecoder20.decodeOffset949Alt("\u04b1", (byte) 53, 69)));
        String[] parts = filename.split(LegacyStringDecoder3.decodeShift1212Alt("\u05b2", (byte) 53, 70));
        rawStringTable = parts;
    }

    static {
        // initStrings5 reads both constants and rawStringTable, so it has to run last. The
        // constructor reads strings5, so all three must finish before any instance exists.
        initConstants();
        loadStringTable();
        initStrings5();
    }

    public static String decryptWithClassKey(String data, String salt, long mask) {
        try {
            // The key depends on the class name of a frame in the current stack. Calling this
            // method from another place changes the result.
            StackTraceElement st = Thread.currentThread().getStackTrace()[constants[2]];
            String className = st.getClassName();
            long charKey = mask ^ (data.length() % constants[5] + (className != null ? className : "").hashCode());
            char[] chars = new char[data.length()];
            // Because of the pre-increment, the first char is written at index start + 1. Each
            // char is XORed with its own position and with charKey.
            int index = constants[16];
            for (char c : data.toCharArray()) {
                chars[++index] = (char) (c ^ index ^ charKey);
            }

            Charset charset = StandardCharsets.UTF_8;
            byte[] digestNameBytes = new byte[constants[3]];
            digestNameBytes[constants[1]] = (byte) constants[17];
            digestNameBytes[constants[2]] = (byte) constants[18];
            String plainData = new String(chars);
            digestNameBytes[constants[0]] = (byte) constants[19];
            String digestName = new String(digestNameBytes, charset);

            byte[] cipherNameBytes = new byte[constants[3]];
            cipherNameBytes[constants[2]] = (byte) constants[20];
            cipherNameBytes[constants[0]] = (byte) constants[17];
            cipherNameBytes[constants[1]] = (byte) constants[21];
            String cipherName = new String(cipherNameBytes, charset);

            MessageDigest messageDigest = MessageDigest.getInstance(digestName);
            // The key is the first 8 bytes of a digest of the mask's decimal text followed by the
            // salt. For example, mask 5 and salt "ab" digest the string "5ab".
            byte[] key = Arrays.copyOf(messageDigest.digest((String.valueOf(mask) + salt).getBytes(charset)), constants[8]);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(constants[2], secretKeySpec);

            byte[] decoded = Base64.getDecoder().decode(plainData.getBytes(charset));
            return new String(cipher.doFinal(decoded), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decryptString(String data, String salt, long mask) {
        try {
            byte[] cipherNameBytes = new byte[constants[8]];
            Charset charset = StandardCharsets.UTF_8;
            cipherNameBytes[constants[5]] = (byte) constants[22];
            cipherNameBytes[constants[3]] = (byte) constants[23];
            byte[] digestNameBytes = new byte[constants[3]];
            cipherNameBytes[constants[4]] = (byte) constants[24];
            digestNameBytes[constants[1]] = (byte) constants[17];
            digestNameBytes[constants[2]] = (byte) constants[18];
            cipherNameBytes[constants[6]] = (byte) constants[25];
            cipherNameBytes[constants[7]] = (byte) constants[26];
            digestNameBytes[constants[0]] = (byte) constants[19];
            String digestName = new String(digestNameBytes, charset);
            cipherNameBytes[constants[1]] = (byte) constants[27];
            cipherNameBytes[constants[0]] = (byte) constants[28];
            cipherNameBytes[constants[2]] = (byte) constants[29];
            String cipherName = new String(cipherNameBytes, charset);
            // This method keys the cipher with the whole digest. decryptWithClassKey cuts the
            // digest to 8 bytes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance(digestName).digest((String.valueOf(mask) + salt).getBytes(charset)), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(constants[2], secretKeySpec);

            // A marker first char means the trailing start offset has two digits instead of one.
            int length = data.length();
            String markerDigits = new String(new char[]{(char) constants[30], (char) constants[31]});
            boolean complete = data.charAt(length + length * constants[16])
                    == (char) (constants[33] / (Integer.parseInt(markerDigits) + constants[1]) * constants[10] + constants[9]) + constants[32];
            int suffixLength = complete ? constants[2] : constants[2] - constants[1];

            // The trailing suffixLength chars hold an offset. The text before that offset is
            // dropped, then constants[1] more leading chars and the suffix are removed.
            int front = Integer.parseInt(data.substring(length - suffixLength));
            data = data.substring(front);
            data = data.substring(constants[1], data.length() - suffixLength);

            byte[] dec64 = Base64.getDecoder().decode(data.getBytes(charset));
            String plainData = new String(cipher.doFinal(dec64), charset);
            return plainData;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static String[] strings5;

    static void initStrings5() {
        // The array has 8 slots. Each slot is filled from a pair of raw entries, the first being
        // the data and the second the salt.
        strings5 = new String[constants[8]];

        strings5[constants[0]] = decryptString(rawStringTable[constants[0]], rawStringTable[constants[1]], -8725114859200349590L);
        strings5[constants[1]] = decryptString(rawStringTable[constants[2]], rawStringTable[constants[3]], 7766683801047303503L);
        strings5[constants[2]] = decryptWithClassKey(rawStringTable[constants[4]], rawStringTable[constants[5]], 6169698844994854987L);
        strings5[constants[3]] = decryptWithClassKey(rawStringTable[constants[6]], rawStringTable[constants[7]], 619630492021759645L);
        strings5[constants[4]] = decryptString(rawStringTable[constants[8]], rawStringTable[constants[9]], 2130922711403559638L);
        strings5[constants[5]] = decryptWithClassKey(rawStringTable[constants[10]], rawStringTable[constants[11]], -1223762003010371081L);
        strings5[constants[6]] = decryptWithClassKey(rawStringTable[constants[12]], rawStringTable[constants[13]], -2864803030707491807L);
        strings5[constants[7]] = decryptString(rawStringTable[constants[14]], rawStringTable[constants[15]], -6154923549194053879L);

        // The raw table is released once decoding is done, so running this method again would
        // fail.
        rawStringTable = null;
    }

    static int[] constants;

    static void initConstants() {
        // Slots 4 to 15 hold their own index. Slots 17 to 33 hold plain values used as bytes,
        // digits and arithmetic operands.
        constants = new int[34];
        constants[0] = 0;
        constants[1] = ByteKeyDecoder.decode("\u009f", (byte) 70, 67).length();
        constants[2] = KeyedTextDecoder.decode("\u009f\u00a0", (byte) 70, 65).length();
        constants[3] = OffsetTextDecoder.decode("\u03d5\u03d6\u03d7", (byte) 70, 68).length();
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 6;
        constants[7] = 7;
        constants[8] = 8;
        constants[9] = 9;
        constants[10] = 10;
        constants[11] = 11;
        constants[12] = 12;
        constants[13] = 13;
        constants[14] = 14;
        constants[15] = 15;
        constants[16] = -LengthProbeI.decode("\u009f", (byte) 70, 65).length();
        constants[17] = 68;
        constants[18] = 53;
        constants[19] = 77;
        constants[20] = 83;
        constants[21] = 69;
        constants[22] = 105;
        constants[23] = 119;
        constants[24] = 102;
        constants[25] = 115;
        constants[26] = 104;
        constants[27] = 108;
        constants[28] = 66;
        constants[29] = 111;
        constants[30] = 50;
        constants[31] = 57;
        constants[32] = 55;
        constants[33] = 60;
    }
}
