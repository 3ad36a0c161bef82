package com.prisarel.chat.proxy.bungee;

import com.prisarel.chat.ConfigStore;
import com.prisarel.chat.DesStringDecoder;
import com.prisarel.chat.HexStringDecoder;
import com.prisarel.chat.MethodDescriptorDecoder;
import com.prisarel.chat.PluginHost;
import com.prisarel.chat.ProxyChatRelay;
import com.prisarel.chat.StringDecoderFive;
import com.prisarel.chat.SuffixDecoder;
import com.prisarel.chat.BungeeChatRelay;
import com.prisarel.chat.loader.platform.BungeeLoader;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.SneakyThrows;

/**
 * The BungeeCord start named by {@code nChatBungeeLoader}: the loader creates it through
 * MemClassLoader with itself as the one argument. As {@code nChat} does for Bukkit, it hands the
 * BungeeCord bootstrap the plug-in's name and the core's values from its string table, and attaches
 * the proxy's part: the start banner and the relay of chat between the servers on the plug-in's
 * channels. No folder held it.
 */
public class nChatBungee extends PluginHost {

    // 0: the plug-in's name; 1-6: the values handed to the core; 7-8: the plug-in's channels
    private static final String[] decodedStrings = new String[9];
    private static final String[] encryptedStrings = new String[9];
    private static long cipherKey;

    static {
        initStrings();
    }

    public nChatBungee(BungeeLoader loader) {
        super(loader, decryptString(0, -756679113496192004L), new ConfigStore(decryptString(1, -3944348402134158747L), decryptString(2, -203836871594164717L),
                decryptString(3, -3598070437964002692L), decryptString(4, -1895433343278973099L), decryptString(5, 2163665358193685740L), decryptString(6, -2451021922220246670L)));
        String channel = decryptString(7, 3990580027426882454L);
        String legacyChannel = decryptString(8, 1950545961567402320L);
        sendMessage(new ProxyChatRelay(new BungeeChatRelay(getProxy(), channel, legacyChannel), channel, legacyChannel));
    }

    @SneakyThrows
    private static void initStrings() {
        cipherKey = 2624522591575225240L;
        Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        long key = cipherKey ^ 0x2c1354cb4368903dL;
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (key >>> 56);
        for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
        }
        cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
        encryptedStrings[0] = StringDecoderFive.decode("", (byte) 0x2b, 0x45);
        encryptedStrings[1] = DesStringDecoder.decode("", (byte) 0x2b, 0x42);
        encryptedStrings[2] = HexStringDecoder.decode("", (byte) 0x2b, 0x43);
        encryptedStrings[3] = MethodDescriptorDecoder.decode("", (byte) 0x2b, 0x42);
        encryptedStrings[4] = SuffixDecoder.decode("", (byte) 0x2b, 0x44);
        encryptedStrings[5] = StringDecoderFive.decode("", (byte) 0x2b, 0x45);
        encryptedStrings[6] = DesStringDecoder.decode("", (byte) 0x2b, 0x42);
        encryptedStrings[7] = HexStringDecoder.decode("", (byte) 0x2b, 0x43);
        encryptedStrings[8] = MethodDescriptorDecoder.decode("", (byte) 0x2b, 0x42);
    }

    // Each index is decrypted on first use and kept in decodedStrings.
    @SneakyThrows
    private static String decryptString(int index, long k) {
        if (decodedStrings[index] == null) {
            long key = k ^ 0x2c1354cb4368903dL;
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
