package com.prisarel.chat;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChannelCommand extends ChatService<nChat> {

    private static String[] decryptedCache;

    private static String[] decodedStrings2;

    private static int argCount2;

    private static long key;

    private static final List<String> completions;

    // Decrypts the encoded string at index i with a DES key derived from L and caches the result.
    private static String decodeString(int i, long L) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long L2 = L ^ 0x5bL ^ 0x2c397ae775fcbd3eL;
        if (decryptedCache[i] == null) {
            byte[] bs;
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(StringDecoder8.decode("", (byte) 62, 70));
            }
            bs = new byte[8];
            bs[0] = (byte) (L2 >>> 56);
            for (int n4 = 1; n4 < 8; n4++) {
                bs[n4] = (byte) (L2 << n4 * 8 >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(bs)), new IvParameterSpec(new byte[8]));
            decryptedCache[i] = new String(cipher.doFinal(Base64.getDecoder().decode(decodedStrings2[i])), StandardCharsets.UTF_8);
        }
        return decryptedCache[i];
    }

    @Override
    protected List<String> complete(ChatTarget sender, String label, String[] args) {
        if (args.length == 0 || args.length == argCount2) {
            return CompletionFilter.filterByPrefix(completions, args);
        }
        return null;
    }
}
