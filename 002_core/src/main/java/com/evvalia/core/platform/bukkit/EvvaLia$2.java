package com.evvalia.core.platform.bukkit;

import com.evvalia.plugins.platform.bukkit.resources.BukkitVersion;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;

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

public class EvvaLia$2 implements Runnable {

    public static boolean flowGuard;

    final EvvaLia plugin;

    public EvvaLia$2(final EvvaLia plugin) {
        if (flowGuard) {
            throw null;
        }
        this.plugin = plugin;
    }

    private static String[] strings = new String[3];

    public static byte[] encryptedData;

    static {
        initBannerEncryptedData();

        int i = 0, j, l, e = 0xC0;
        char[] stringChars = "".toCharArray();
        for(j = 0; j < 0x140; j++){
            stringChars[j]=(char)(((((stringChars[j] ^ 0x7781) + 41121 - 59798 ^ 0xdc16 ^ 0xa1c6) + 55335 ^ 0xb769 ^ 0x6a1a) + 58523 ^ 0xe2b) - 8621);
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

    /**
     * Decrypts an entry of the string table.
     */
    public static String decryptString(String allEncrypted, byte[] keyPart1) {
        try {
            byte[] keyPart2 = "KEY_SUFFIX_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);

            byte[] fullPassword = new byte[keyPart1.length + keyPart2.length];
            System.arraycopy(keyPart1, 0, fullPassword, (0x24EC ^ 0x24EC), keyPart1.length);
            System.arraycopy(keyPart2, (0x1C93 ^ 0x1C93), fullPassword, keyPart1.length, keyPart2.length);

            byte[] encryptedWithSaltAndIV = Base64.getDecoder().decode(allEncrypted);
            byte[] salt = Arrays.copyOfRange(encryptedWithSaltAndIV, (0x77FC ^ 0x77FC), 16);
            byte[] iv = Arrays.copyOfRange(encryptedWithSaltAndIV, (0xf693 ^ 0xf683), 32);
            byte[] encrypted = Arrays.copyOfRange(encryptedWithSaltAndIV, (0x95ed ^ 0x95cd), encryptedWithSaltAndIV.length);

            char[] factoryChars = "".toCharArray();
            for(int i = 0; i < (0x4bc1 ^ 0x4bd3); i++){
                factoryChars[i]=(char)((((factoryChars[i] ^ 0xd2a0 ^ 0xa62) - 29027 - 29254 ^ 0x2f37 ^ 0xaaf8) - 44185 ^ 0x20bc) - 46302 - 45839);
            }
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(factoryChars));
            KeySpec spec = new PBEKeySpec(new String(fullPassword, StandardCharsets.UTF_8).toCharArray(), salt, 53, 256);
            SecretKey secretKey = factory.generateSecret(spec);
            byte[] key = secretKey.getEncoded();

            char[] algorithmChars = "".toCharArray();
            for(int i = 0; i < 3; i++){
                algorithmChars[i]=(char)(((algorithmChars[i] + 45555 - 27940 - 40853 - 1333 + 4039 ^ 0xe287) + 47384 - 28393 + 32842 ^ 0xc2aa) + 35709 + 43934);
            }
            SecretKey originalKey = new SecretKeySpec(key, new String(algorithmChars));

            char[] cipherChars = "".toCharArray();
            for(int i = 0; i < (0x1D89 ^ 0x1D9D); i++){
                cipherChars[i]=(char)((cipherChars[i] - 35745 + 44228 + 40197 - 47494 - 43974 ^ 0x9ce6 ^ 0xa827 ^ 0x1c2f) + 22518 + 58934 + 6553 - 61243 + 30654 + 5630 ^ 0x621e);
            }
            Cipher cipher = Cipher.getInstance(new String(cipherChars));
            cipher.init(Cipher.DECRYPT_MODE, originalKey, new IvParameterSpec(iv));

            byte[] original = cipher.doFinal(encrypted);
            return new String(original, StandardCharsets.UTF_8);
        } catch (Throwable t){
            throw Lombok.sneakyThrow(t);
        }
    }

    private static void initBannerEncryptedData() {
        encryptedData = "KEY_PREFIX_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Target of a call the obfuscation put behind a condition that is always false (AltsCommand); it has
     * nothing to do.
     */
    public static void invoke() {
    }

    @Override
    public void run() {
        String[] arr = {this.strings[1] + BukkitVersion.getCurrentVersion().getBukkitVersion() + this.strings[0]};
        StringUtils.box(this.strings[2], arr);
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            // ignore
        }
    }

}
