package com.evvalia.core.platform.bukkit;

import com.evvalia.core.platform.bungee.commands.LeafCommand;
import com.evvalia.core.utils.bukkit.download.BukkitPluginLoader;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.Lombok;

public class EvvaLia$1 implements Runnable {

    public static int flowValue;

    final BukkitPluginLoader loader;
    final EvvaLia plugin;

    public EvvaLia$1(final EvvaLia plugin, final BukkitPluginLoader loader) {
        flowValue = 1917686535;
        if(2075209011 < flowValue) LeafCommand.verifyGuard();
        this.loader = loader;
        this.plugin = plugin;
    }

    @Override
    public void run() {
        this.loader.getLoggingProvider(this.strings[0]).severe(this.strings[1]);
    }

    private static String[] strings = new String[2];

    public static byte[] encryptedData;

    static {
        initAuxEncryptedData();

        int i = 0, j, l, e = 0x37;
        char[] stringChars = "".toCharArray();
        for(j = 0; j < 0x80; j++){
            stringChars[j]=(char)(((stringChars[j] - 18624 ^ 0x4941 ^ 0xc992) - 8675 + 5 - 59814 ^ 0xddf7) - 14423 - 57352 + 9978 + 55707 - 18443);
        }
        char[] stringChars2 = decryptString(new String(stringChars), encryptedData).toCharArray();
        for(j = 0; j < e; j += l) {
            char ch1 = stringChars2[j++], ch2 = stringChars2[j++];
            l = (ch1 << 16 & ~ch2) + (0xFFFF & ch2);
            char[] stringChars3 = new char[l];
            for(int i2 = 0; i2 < l; i2++) stringChars3[i2] = stringChars2[(j - ~i2) - 1];
            strings[i++] = new String(stringChars3);
        }
    }

    private static void initAuxEncryptedData() {
        encryptedData = "KEY_PREFIX_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Decrypts an entry of the string table.
     */
    public static String decryptString(String allEncrypted, byte[] keyPart1) {
        try {
            byte[] keyPart2 = "KEY_SUFFIX_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);

            byte[] fullPassword = new byte[keyPart1.length + keyPart2.length];
            System.arraycopy(keyPart1, (0xaf10 ^ 0xaf10), fullPassword, (0x2409 ^ 0x2409), keyPart1.length);
            System.arraycopy(keyPart2, (0xbf1b ^ 0xbf1b), fullPassword, keyPart1.length, keyPart2.length);

            byte[] encryptedWithSaltAndIV = Base64.getDecoder().decode(allEncrypted);
            byte[] salt = Arrays.copyOfRange(encryptedWithSaltAndIV, (0x31bb ^ 0x31bb), (0xD305 ^ 0xD315));
            byte[] iv = Arrays.copyOfRange(encryptedWithSaltAndIV, (0xf60a ^ 0xf61a), 32);
            byte[] encrypted = Arrays.copyOfRange(encryptedWithSaltAndIV, (0xa037 ^ 0xa017), encryptedWithSaltAndIV.length);

            char[] factoryChars = "".toCharArray();
            for(int i = 0; i < (0x57AC ^0x57BE); i++){
                factoryChars[i]=(char)(((factoryChars[i] + 26784 ^ 0x31e6) + 3815 - 17225 - 60590 ^ 0xee4f ^ 0x3af0 ^ 0xdf30) - 52467 - 33110 - 9016 - 37275 - 33694);
            }
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(factoryChars));
            KeySpec spec = new PBEKeySpec(new String(fullPassword, StandardCharsets.UTF_8).toCharArray(), salt, 40, 256);
            SecretKey secretKey = factory.generateSecret(spec);
            byte[] key = secretKey.getEncoded();

            char[] algorithmChars = "".toCharArray();
            for(int i = 0; i < 3; i++){
                algorithmChars[i]=(char)((((algorithmChars[i] - 10432 + 5767 - 36455 + 28649 + 15049 ^ 0xa28a) - 27086 ^ 0x434e) + 52817 + 20657 - 55963 ^ 0xe05c) + 14973 ^ 0x971f);
            }
            SecretKey originalKey = new SecretKeySpec(key, new String(algorithmChars));

            char[] cipherChars = "".toCharArray();
            for(int i = 0; i < 20; i++){
                cipherChars[i]=(char)((((cipherChars[i] ^ 0x90e0 ^ 0x1ea1 ^ 0x67a1) - 63906 + 49029 + 10375 ^ 0x3b2b ^ 0x2d6c ^ 0x1a4d ^ 0xad8d ^ 0xd9b3) - 46739 - 30133 ^ 0xe197) - 49404 ^ 0x7d3f);
            }
            Cipher cipher = Cipher.getInstance(new String(cipherChars));
            cipher.init(Cipher.DECRYPT_MODE, originalKey, new IvParameterSpec(iv));

            byte[] original = cipher.doFinal(encrypted);
            return new String(original, StandardCharsets.UTF_8);
        } catch (Throwable t){
           throw Lombok.sneakyThrow(t);
        }
    }

}
