package com.prisarel.chat;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Utility class for public key encryption and decryption.
 *
 * <p>This class provides methods for encrypting and decrypting data whose plain form carries a random prefix.
 * It also supports loading keys (public/private) and provides options for encrypting
 * and decrypting in various formats, including Base64.</p>
 */
public class KeyCipherUtil {

    // Key passed to the string table for most entries
    private static final long TABLE_KEY = Long.reverse(1399731090213806964L);

    // Key passed to the string table for the cipher transformation and key algorithm entries
    private static final long ALT_TABLE_KEY = Long.reverse(-2347263799758445708L) ^ Long.reverse(-3746994889972252672L);

    // Secure random number generator
    private static final SecureRandom secureRandom = new SecureRandom();

    // Public key used for encryption
    private static PublicKey publicKey;
    /**
     * Decrypts the given data using the provided key.
     *
     * <p>This method decrypts the data and drops the random prefix added on encryption.</p>
     *
     * @param value The data to decrypt.
     * @param key The key used for decryption.
     * @return The decrypted data.
     * @throws InvalidKeyException If the key is invalid.
     * @throws NoSuchAlgorithmException If the algorithm is not available.
     * @throws BadPaddingException If there is a padding error.
     * @throws IllegalBlockSizeException If the block size is incorrect.
     * @throws NoSuchPaddingException If padding scheme is not supported.
     */
    public static byte[] decryptBytes(byte[] value, Key key)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] paddedResult = doCipher(value, key);
        return Arrays.copyOfRange(paddedResult, 4, paddedResult.length); // Removing padding
    }

    /**
     * Encrypts the given value using the provided key.
     *
     * <p>This method encrypts the value as it is and returns the encrypted bytes.</p>
     *
     * @param value The value to encrypt.
     * @param key The public or private key used for encryption.
     * @return The encrypted byte array.
     * @throws InvalidKeyException If the key is invalid.
     * @throws NoSuchAlgorithmException If the algorithm is not available.
     * @throws BadPaddingException If there is a padding error.
     * @throws IllegalBlockSizeException If the block size is incorrect.
     * @throws NoSuchPaddingException If padding scheme is not supported.
     */
    public static byte[] encryptRaw(byte[] value, Key key)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(a(5, ALT_TABLE_KEY));
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(value);
    }

    /**
     * Encrypts the given value using the provided key in a padded format.
     *
     * <p>This method prefixes the message with four random bytes before encryption.</p>
     *
     * @param value The value to encrypt.
     * @param key The public or private key used for encryption.
     * @return The encrypted byte array.
     * @throws InvalidKeyException If the key is invalid.
     * @throws NoSuchAlgorithmException If the algorithm is not available.
     * @throws BadPaddingException If there is a padding error.
     * @throws IllegalBlockSizeException If the block size is incorrect.
     * @throws NoSuchPaddingException If padding scheme is not supported.
     */
    public static byte[] encryptPadded(byte[] value, Key key)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // Prefix the message with random bytes before encrypting it
        byte[] bytes = new byte[value.length + 4];
        byte[] random = new byte[4];
        secureRandom.nextBytes(random);
        System.arraycopy(random, 0, bytes, 0, random.length);
        System.arraycopy(value, 0, bytes, 4, value.length);
        return encryptRaw(bytes, key);
    }

    /**
     * Encrypts the provided value using the public key.
     *
     * <p>This method encrypts the value using the public key. If an error occurs during encryption,
     * a runtime exception is thrown.</p>
     *
     * @param value The value to encrypt.
     * @return The encrypted byte array.
     */
    public static byte[] encryptBytesWithPublicKey(byte[] value) {
        return KeyCipherUtil.encryptChecked(value, getPublicKey());
    }

    /**
     * Encrypts the provided value using the public key and returns the result as a Base64-encoded string.
     *
     * <p>This method encrypts the value using the public key. If an error occurs during encryption,
     * a runtime exception is thrown.</p>
     *
     * @param value The value to encrypt.
     * @return The Base64-encoded encrypted string.
     * @throws RuntimeException If encryption fails.
     */
    public static String encryptWithPublicKey(byte[] value) {
        return KeyCipherUtil.encryptToBase64(value, getPublicKey());
    }

    /**
     * Encrypts the provided byte array using the given key and returns the result as a Base64-encoded string.
     *
     * @param value The byte array to encrypt.
     * @param key The key used for encryption.
     * @return The Base64-encoded encrypted string.
     * @throws RuntimeException If encryption fails.
     */
    public static String encryptToBase64(byte[] value, Key key) {
        return Base64.getEncoder().encodeToString(KeyCipherUtil.encryptChecked(value, key));
    }

    /**
     * Encrypts the provided byte array using the given key and returns the result as a byte array.
     *
     * @param value The byte array to encrypt.
     * @param key The key used for encryption.
     * @return The encrypted byte array.
     * @throws RuntimeException If encryption fails.
     */
    public static byte[] encryptChecked(byte[] value, Key key) {
        try {
            return encryptPadded(value, key);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(a(4, TABLE_KEY), e);
        }
    }

    /**
     * Retrieves the public key from resources.
     *
     * <p>This method loads the public key from a resource file. If the key is not already
     * loaded, it will load the key and store it in the static variable.</p>
     *
     * @return The loaded public key.
     * @throws RuntimeException If an error occurs during key loading.
     */
    public static PublicKey getPublicKey() {
        if (publicKey == null) {
            try (InputStream is = ResourceUtil.open(a(0, TABLE_KEY))) {
                KeyCipherUtil.publicKey = KeyCipherUtil.loadPublicKey(ResourceUtil.readBytes(is));
            } catch (GeneralSecurityException | IOException e) {
                throw new RuntimeException(a(1, TABLE_KEY), e);
            }
        }
        return publicKey;
    }

    /**
     * Decrypts the given byte array using the public key.
     *
     * <p>This method decrypts the provided byte array using the public key.</p>
     *
     * @param value The byte array to decrypt.
     * @return The decrypted byte array.
     * @throws RuntimeException If an error occurs during decryption.
     */
    public static byte[] decryptWithPublicKey(byte[] value) {
        return KeyCipherUtil.decryptChecked(value, getPublicKey());
    }

    /**
     * Decrypts the given Base64-encoded string using the public key.
     *
     * <p>This method decrypts the Base64-encoded string using the public key.</p>
     *
     * @param value The Base64-encoded string to decrypt.
     * @return The decrypted byte array.
     * @throws RuntimeException If an error occurs during decryption.
     */
    public static byte[] decryptWithPublicKey(String value) {
        return KeyCipherUtil.decryptBase64(value, getPublicKey());
    }

    /**
     * Decrypts the given Base64-encoded string using the provided key.
     *
     * <p>This method decodes the Base64 string and decrypts it using the key provided.
     * If an error occurs, a runtime exception is thrown.</p>
     *
     * @param value The Base64-encoded string to decrypt.
     * @param key The key used for decryption.
     * @return The decrypted byte array.
     * @throws RuntimeException If an error occurs during decryption.
     */
    public static byte[] decryptBase64(String value, Key key) {
        return KeyCipherUtil.decryptChecked(Base64.getDecoder().decode(value), key);
    }

    /**
     * Decrypts the given byte array using the provided key.
     *
     * <p>If an error occurs, a runtime exception is thrown.</p>
     *
     * @param value The value to decrypt.
     * @param key The key used for decryption.
     * @return The decrypted byte array.
     * @throws RuntimeException If an error occurs during decryption.
     */
    public static byte[] decryptChecked(byte[] value, Key key) {
        try {
            return decryptBytes(value, key);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(a(6, TABLE_KEY), e);
        }
    }

    /**
     * Loads a private key from the given byte array.
     *
     * <p>This method loads a private key using the provided byte array that represents the private key.</p>
     *
     * @param value The byte array representing the private key.
     * @return The loaded private key.
     * @throws NoSuchAlgorithmException If the key algorithm is not found.
     * @throws InvalidKeySpecException If the key specification is invalid.
     */
    public static PrivateKey loadPrivateKey(byte[] value) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance(a(3, TABLE_KEY));
        return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(value));
    }

    /**
     * Loads a public key from the given byte array.
     *
     * <p>This method loads a public key using the provided byte array that represents the public key.</p>
     *
     * @param value The byte array representing the public key.
     * @return The loaded public key.
     * @throws NoSuchAlgorithmException If the key algorithm is not found.
     * @throws InvalidKeySpecException If the key specification is invalid.
     */
    public static PublicKey loadPublicKey(byte[] value) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance(a(2, ALT_TABLE_KEY));
        return keyFactory.generatePublic(new X509EncodedKeySpec(value));
    }

    public static byte[] doCipher(byte[] value, Key key)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(a(7, TABLE_KEY));
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(value);
    }

    private static final String[] decodedStrings = new String[8];
    private static final String[] encodedStrings = new String[8];

    // Assigned while the string table is set up
    private static long tableSeed;

    // Decrypts an entry of the encoded string table once and caches it
    private static String a(int index, long key) {
        try {
            key = key ^ 0x33L ^ 0x24179f4f69079be1L;
            Cipher cipher = null;
            SecretKeyFactory keyFactory = null;
            if(decodedStrings[index] == null) {
                try {
                    cipher = Cipher.getInstance(new String (new byte[]{}, StandardCharsets.UTF_8));
                    keyFactory = SecretKeyFactory.getInstance(new String (new byte[]{}, StandardCharsets.UTF_8));
                } catch (Exception e) {
                    throw new RuntimeException(DecoderText.message("", (byte) 10, 70));
                }

                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                int i;
                for(i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }

                cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
                decodedStrings[index] = new String (cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
            }

            return decodedStrings[index];
        } catch(InvalidAlgorithmParameterException | InvalidKeyException | InvalidKeySpecException | BadPaddingException | IllegalBlockSizeException e) {
            throw rethrow(e);
        }
    }
    static {
        KeyCipherUtil.initStringTable();
    }

        private static void initStringTable() {
            try {
                tableSeed = 3370313979877078779L;
                long key = tableSeed ^ 0x24179f4f69079be1L;
                Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }
                cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
                int count = 1;
                for (int step = 0; step < count; step++) {
                    switch (step) {
                        case 0:
                            encodedStrings[0] = FirstSlotText.text("", (byte) 122, 68);
                            encodedStrings[1] = SecondSlotText.text("", (byte) 122, 69);
                            encodedStrings[2] = BootstrapText.text("", (byte) 122, 67);
                            encodedStrings[3] = FourthSlotText.text("", (byte) 122, 66);
                            encodedStrings[4] = CallSiteText.text("", (byte) 122, 65);
                            encodedStrings[5] = SixthSlotText.text("", (byte) 122, 68);
                            encodedStrings[6] = FirstSlotText.altText("", (byte) 122, 65);
                            encodedStrings[7] = EighthSlotText.text("", (byte) 122, 65);
                            break;
                        case 1:
                            encodedStrings[0] = AltFirstSlotText.text("", (byte) 122, 66);
                            encodedStrings[1] = AltSecondSlotText.text("", (byte) 122, 70);
                            encodedStrings[2] = AltThirdSlotText.text("", (byte) 122, 69);
                            encodedStrings[3] = AltFourthSlotText.text("", (byte) 122, 68);
                            encodedStrings[4] = DecoderText.text("", (byte) 122, 67);
                            encodedStrings[5] = FourthSlotText.altText("", (byte) 122, 65);
                            encodedStrings[6] = AltSecondSlotText.altText("", (byte) 122, 65);
                            encodedStrings[7] = AltEighthSlotText.text("", (byte) 122, 67);
                            break;
                        case 2:
                            encodedStrings[0] = SpareSlotText.text("", (byte) 122, 68);
                            break;
                        case 4:
                            encodedStrings[0] = DescriptorText.text("", (byte) 122, 70);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }

        // Bootstrap that links a call site to the string table lookup
        private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
            try {
                return new MutableCallSite(lookup.findStatic(KeyCipherUtil.class,
                        new String(new byte[]{97}, StandardCharsets.UTF_8),
                        MethodType.fromMethodDescriptorString(DescriptorText.text("", (byte) 35, 70),
                                KeyCipherUtil.class.getClassLoader())).asType(type));
            } catch (Exception e) {
                throw new RuntimeException(BootstrapText.message("", (byte) 35, 66) + name
                        + CallSiteText.message("", (byte) 35, 68) + type.toString(), e);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            throw (T) t;
        }
}
