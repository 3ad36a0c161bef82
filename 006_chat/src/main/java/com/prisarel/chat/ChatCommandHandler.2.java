package com.prisarel.chat;
import java.util.List;

public class ChatCommandHandler extends ChatBaseHelper<nChat> {

    @Override
    protected List<String> resolveTargets(CommandSender sender, String name, String[] args) {
        if ((args.length != 0 && args.length != argCount)) {
            return null;
        }
        return PrefixFilter.filterByPrefix(siteTable, args);
    }

    private static String[] encryptedStrings;
    private static int argCount;
    private static String[] decryptedStrings;
    private static final List<String> siteTable;
    private static long keyBytes;

    // Decrypts the string at the given index once and caches the result
    private static String decryptString(int i, long key) throws java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.spec.InvalidKeySpecException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException {
        key ^= 0x73L ^ 0x171ae6dca1a210c7L;

        if (decryptedStrings[i] == null) {
            javax.crypto.Cipher c;
            javax.crypto.SecretKeyFactory f;
            try {
                c = javax.crypto.Cipher.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
                f = javax.crypto.SecretKeyFactory.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(StringDecoder.decode("", (byte) 56, 70));
            }

            byte[] k = new byte[8];
            k[0] = (byte) (key >>> 56);
            for (int i1 = 1; i1 < 8; i1++) {
                k[i1] = (byte) (key << (8 * i1) >>> 56);
            }

            c.init(javax.crypto.Cipher.DECRYPT_MODE, f.generateSecret(new javax.crypto.spec.DESKeySpec(k)), new javax.crypto.spec.IvParameterSpec(new byte[8]));
            decryptedStrings[i] = new String(c.doFinal(java.util.Base64.getDecoder().decode(encryptedStrings[i])), java.nio.charset.StandardCharsets.UTF_8);
        }

        return decryptedStrings[i];
    }

}
