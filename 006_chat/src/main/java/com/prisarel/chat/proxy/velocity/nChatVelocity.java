package com.prisarel.chat.proxy.velocity;

import com.prisarel.chat.ConfigStore;
import com.prisarel.chat.DesStringDecoder;
import com.prisarel.chat.HexStringDecoder;
import com.prisarel.chat.MethodDescriptorDecoder;
import com.prisarel.chat.ProxyChatBootstrap;
import com.prisarel.chat.ProxyChatRelay;
import com.prisarel.chat.StringDecoderFive;
import com.prisarel.chat.SuffixDecoder;
import com.prisarel.chat.VelocityChatRelay;
import com.prisarel.chat.loader.platform.VelocityLoader;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.SneakyThrows;

/**
 * The Velocity start named by {@code nChatVelocityLoader}: the loader creates it through
 * MemClassLoader with itself as the one argument. As {@code nChat} does for Bukkit, it hands the
 * Velocity bootstrap the plug-in's name and the core's values from its string table, and attaches
 * the proxy's part: the start banner and the relay of chat between the servers on the plug-in's
 * channels. No folder held it.
 */
public class nChatVelocity extends ProxyChatBootstrap {

    // 0: the plug-in's name; 1-6: the values handed to the core; 7-8: the plug-in's channels
    private static final String[] decodedStrings = new String[9];
    private static final String[] encryptedStrings = new String[9];
    private static long cipherKey;

    static {
        initStrings();
    }

    public nChatVelocity(VelocityLoader loader) {
        super(loader, decryptString(0, -72320256362365770L), new ConfigStore(decryptString(1, 107685823304263906L), decryptString(2, 3940611564566360228L),
                decryptString(3, 1704739408009305971L), decryptString(4, 2522957009187730262L), decryptString(5, 510904377232910431L), decryptString(6, -4471435506418366533L)));
        String channel = decryptString(7, -2510732607931400493L);
        String legacyChannel = decryptString(8, -4010467716311185000L);
        sendMessage(new ProxyChatRelay(new VelocityChatRelay(getProxyServer(), channel, legacyChannel), channel, legacyChannel));
    }

    @SneakyThrows
    private static void initStrings() {
        cipherKey = 1794388675052257973L;
        Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        long key = cipherKey ^ 0x265c2c749da7ba99L;
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (key >>> 56);
        for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
        }
        cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
        encryptedStrings[0] = StringDecoderFive.decode("", (byte) 0x37, 0x45);
        encryptedStrings[1] = DesStringDecoder.decode("", (byte) 0x37, 0x42);
        encryptedStrings[2] = HexStringDecoder.decode("", (byte) 0x37, 0x43);
        encryptedStrings[3] = MethodDescriptorDecoder.decode("", (byte) 0x37, 0x42);
        encryptedStrings[4] = SuffixDecoder.decode("", (byte) 0x37, 0x44);
        encryptedStrings[5] = StringDecoderFive.decode("", (byte) 0x37, 0x45);
        encryptedStrings[6] = DesStringDecoder.decode("", (byte) 0x37, 0x42);
        encryptedStrings[7] = HexStringDecoder.decode("", (byte) 0x37, 0x43);
        encryptedStrings[8] = MethodDescriptorDecoder.decode("", (byte) 0x37, 0x42);
    }

    // Each index is decrypted on first use and kept in decodedStrings.
    @SneakyThrows
    private static String decryptString(int index, long k) {
        if (decodedStrings[index] == null) {
            long key = k ^ 0x265c2c749da7ba99L;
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
