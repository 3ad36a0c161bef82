package com.prisarel.chat;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.SneakyThrows;

/**
 * The first command nChat registers with the admin command, next to the channel focus command
 * ({@link MessageHandler3}). No folder holds it under any name (nChat of 004, 007, 008 and 011 put
 * ChatCommand, ChannelListCommand, ChannelSwitchCommand and ChatCommand1 in that slot; 004's
 * ChatCommand.java is a reply command by shape, the others do not exist, and every command file of
 * every part is another role). Written from its
 * caller and from the one command behaviour of the chain that nothing else calls: the spy toggles
 * of {@link ChannelMessageSender} (the older form, 001's ChatChannelCommand, is the command
 * LegacyChat registers right after its admin command, and its static lists are this class's
 * lists: muted channels with the all-channels entry = isChannelBlocked, per-player channel toggles
 * = toggleWord). The toggles send their own replies.
 *
 * <p>Its label and permission are hidden strings of the product: as its sibling commands, it holds
 * them in its own string table, whose data no folder holds, so it stops there as they stop at theirs.
 */
public class ChatFormatHandler extends ChatBaseHelper<nChat> {

    // 0: the label; 1: the permission
    private static final String[] decodedStrings = new String[2];
    private static final String[] encryptedStrings = new String[2];
    private static long cipherKey;

    static {
        initStrings();
    }

    public ChatFormatHandler() {
        super(decryptString(0, 6187314209635717923L));
        silent();
    }

    @Override
    protected void execute(CommandSender2 sender, String label, String[] args) {
        if (!(sender instanceof ChatUser)) {
            sender.sendMessage(Messages.PLAYER_ONLY.format(new Object[0]));
            return;
        }
        String permission = decryptString(1, -4428170931260481937L);
        if (!sender.hasPermission(permission)) {
            sender.sendMessage(Messages.NO_PERMISSION.format(new Object[]{permission}));
            return;
        }
        ChatUser user = (ChatUser) sender;
        // No argument: spy on every channel or stop; one: spy on that channel or stop.
        if (args.length == 0) {
            ChannelMessageSender.togglePending(user);
        } else {
            ChannelMessageSender.toggleWord(user, args[0].toLowerCase());
        }
    }

    @SneakyThrows
    private static void initStrings() {
        cipherKey = -2174960618023144395L;
        Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        long key = cipherKey ^ 0x51c2e07a93d4b86fL;
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (key >>> 56);
        for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
        }
        cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
        encryptedStrings[0] = HexStringDecoder.decode("", (byte) 0x31, 0x43);
        encryptedStrings[1] = SuffixDecoder.decode("", (byte) 0x31, 0x44);
    }

    // Each index is decrypted on first use and kept in decodedStrings.
    @SneakyThrows
    private static String decryptString(int index, long k) {
        if (decodedStrings[index] == null) {
            long key = k ^ 0x51c2e07a93d4b86fL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }
}
