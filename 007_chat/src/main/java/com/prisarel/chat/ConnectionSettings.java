/*
 * Holds validated database connection parameters (host, port, database name, user, password and a
 * Properties object) in an immutable object built through create or parse. parse splits a
 * host-and-port address string and hands the pieces to create, which calls the private constructor
 * where every check happens. Error messages and the address separator come from a static table
 * through a, which DES-decrypts a Base64 entry on first use and caches the result. The static
 * initializer must assign every index and seed field and fill the encrypted table before any of
 * that lookup runs.
 */
package com.prisarel.chat;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ConnectionSettings {
    /**
     * Set at declaration, so it is ready before the static block runs; every other index and seed
     * is assigned there.
     */
    private static int hostMessageIndex = 0 >>> 3 | 0 << -3;
    private static long hostMessageSeed = Long.reverse(-4523908525290479072L);
    /**
     * Each message has an index into the string tables plus either an int mask ANDed onto the
     * index or a long mask XORed onto the seed before both reach a.
     */
    private static int portMessageIndex;
    private static int portMessageMask;
    private static long portMessageSeed;
    private static int databaseMessageIndex;
    private static int databaseMessageMask;
    private static long databaseMessageSeed;
    private static int userMessageIndex;
    private static int userMessageMask;
    private static long userMessageSeed;
    private static int passwordMessageIndex;
    private static long passwordMessageSeed;
    private static long passwordMessageSeedMask;
    private static int separatorIndex;
    private static long separatorSeed;
    private static long separatorSeedMask;
    private static int portFormatMessageIndex;
    private static long portFormatMessageSeed;
    private static long portFormatMessageSeedMask;
    private static long encryptedKeySeed;
    /**
     * Cache of plain texts filled lazily by a; a null slot means that index has not been decrypted
     * yet.
     */
    private static String[] decryptedStrings;
    /**
     * Base64 ciphertexts; as long as decryptedStrings, so one index addresses both tables.
     */
    private static String[] encryptedStrings;
    private final String host;
    private final String user;
    private final String password;
    private final String database;
    private final int port;
    /**
     * Not checked for null; the constructor stores the same reference it was given.
     */
    private final Properties properties;

    /**
     * All validation lives in the constructor, so an invalid argument surfaces here as
     * IllegalArgumentException.
     */
    public static ConnectionSettings create(String host, int port, String database, String user, String password, Properties properties) {
        return new ConnectionSettings(host, port, database, user, password, properties);
    }

    private ConnectionSettings(String host, int port, String database, String user, String password, Properties properties) {
        // Checks run in a fixed order (host, port, database, user, password), so only the first
        // failing argument is reported. Host and database must be non-empty, while user and
        // password need only be non-null, so an empty password is accepted.
        if (host != null && !host.isEmpty()) {
            // Valid TCP port range: 0 and 65536 both fail, and the message gets the rejected
            // number appended, e.g. -1.
            if (port > 0 && port <= 65535) {
                if (database != null && !database.isEmpty()) {
                    if (user == null) {
                        throw new IllegalArgumentException(a(userMessageIndex & userMessageMask, userMessageSeed));
                    } else if (password == null) {
                        throw new IllegalArgumentException(a(passwordMessageIndex, passwordMessageSeed ^ passwordMessageSeedMask));
                    } else {
                        this.host = host;
                        this.port = port;
                        this.database = database;
                        this.user = user;
                        this.password = password;
                        this.properties = properties;
                    }
                } else {
                    throw new IllegalArgumentException(a(databaseMessageIndex & databaseMessageMask, databaseMessageSeed));
                }
            } else {
                throw new IllegalArgumentException(a(portMessageIndex & portMessageMask, portMessageSeed) + port);
            }
        } else {
            throw new IllegalArgumentException(a(hostMessageIndex, hostMessageSeed));
        }
    }

    public Properties getProperties() {
        return this.properties;
    }

    public String getHost() {
        return this.host;
    }

    public String getUser() {
        return this.user;
    }

    public String getPassword() {
        return this.password;
    }

    public String getDatabase() {
        return this.database;
    }

    public int getPort() {
        return this.port;
    }

    /**
     * Splits address on a separator pattern from the string table. With two or more parts the
     * second is the port, otherwise defaultPort is used, and any parts after the second are
     * ignored. A null address throws NullPointerException from split.
     */
    public static ConnectionSettings parse(String address, String database, String user, String password, Properties properties, int defaultPort) {
        int port;
        String[] parts = address.split(a(separatorIndex, separatorSeed ^ separatorSeedMask));

        try {
            // Integer.parseInt accepts a sign, so "-5" parses here and is then rejected by the
            // constructor's range check.
            port = parts.length > 1 ? Integer.parseInt(parts[1]) : defaultPort;
        } catch (NumberFormatException e) {
            // Only reached when parts has at least two entries, so parts[1] exists for the
            // message.
            throw new IllegalArgumentException(a(portFormatMessageIndex, portFormatMessageSeed ^ portFormatMessageSeedMask) + parts[1]);
        }

        String host;
        // String.split can return an empty array, e.g. when address holds only separators; then
        // the raw address is kept as host and the constructor judges it.
        if (parts.length > 0) {
            host = parts[0];
        } else {
            host = address;
        }

        return create(host, port, database, user, password, properties);
    }

    // Fills the encrypted message table; only the first block is loaded.
    private static void initEncryptedStrings() {
        try {
            encryptedKeySeed = 307596745886133384L;
            // Same key mixing as in a, but without the extra XOR with 11.
            long key = encryptedKeySeed ^ 0x995cd42637ff55adL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (key >>> 56));

            // Splits the long big-endian: byte i takes bits 63-8i down to 56-8i, so
            // 0x0102030405060708 yields the bytes 01 02 03 04 05 06 07 08.
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((int) (key << i * 8 >>> 56));
            }

            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int blockCount = 1;
            for (int block = 0; block < blockCount; block++) {
                switch (block) {
                    case 0:
                        encryptedStrings[0] = StringPool.restore("", (byte) 74, 70);
                        encryptedStrings[1] = TextStore.unscramble("", (byte) 74, 67);
                        encryptedStrings[2] = EncodedText.deobfuscate("", (byte) 74, 68);
                        encryptedStrings[3] = StringPool.deobfuscate("", (byte) 74, 68);
                        encryptedStrings[4] = CipherTexts.decrypt("", (byte) 74, 66);
                        encryptedStrings[5] = StringVault.decode("", (byte) 74, 65);
                        encryptedStrings[6] = StringDecoder14.decrypt("", (byte) 74, 66);
                        break;
                    case 1:
                        encryptedStrings[0] = TextCache.restore("", (byte) 74, 70);
                        encryptedStrings[1] = StringSource.decode("", (byte) 74, 65);
                        encryptedStrings[2] = EncodedStrings.restore("", (byte) 74, 70);
                        encryptedStrings[3] = StringBank.restore("", (byte) 74, 70);
                        encryptedStrings[4] = TextPool.deobfuscate("", (byte) 74, 68);
                        encryptedStrings[5] = StringArchive.decode("", (byte) 74, 65);
                        encryptedStrings[6] = StringDecoderD.deobfuscate("", (byte) 74, 68);
                        break;
                    case 2:
                        encryptedStrings[0] = StringArchive.decrypt("", (byte) 74, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = TextStore.decrypt("", (byte) 74, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure escapes the static initializer, so class initialization fails and the
            // class cannot be used afterwards.
            throw sneakyThrow(thrown);
        }
    }

    static {
        portMessageIndex = Integer.MIN_VALUE >>> 255 | Integer.MIN_VALUE << ~255 + 1;
        portMessageMask = (-1 >>> 56 | -1 << -56) & ~0;
        portMessageSeed = Long.reverse(-4523908525290479072L);
        databaseMessageIndex = (1048576 >>> 51 | 1048576 << ~51 + 1) & ~0;
        databaseMessageMask = (-1 >>> 144 | -1 << -144) & ~0;
        databaseMessageSeed = Long.reverse(-4523908525290479072L);
        userMessageIndex = (805306368 >>> 188 | 805306368 << -188) & ~0;
        userMessageMask = Integer.reverse(-1);
        userMessageSeed = Long.reverse(-4523908525290479072L);
        passwordMessageIndex = 2 >>> 159 | 2 << ~159 + 1;
        passwordMessageSeed = Long.reverse(1240698997743755808L);
        passwordMessageSeedMask = Long.reverse(-3458764513820540928L);
        separatorIndex = 1342177280 >>> 188 | 1342177280 << -188;
        separatorSeed = Long.reverse(1240698997743755808L);
        separatorSeedMask = Long.reverse(-3458764513820540928L);
        portFormatMessageIndex = 768 >>> 71 | 768 << -71;
        portFormatMessageSeed = Long.reverse(1240698997743755808L);
        portFormatMessageSeedMask = Long.reverse(-3458764513820540928L);
        // Both tables are sized by the same expression, which keeps their indexes aligned.
        decryptedStrings = new String[Integer.reverse(-536870912)];
        encryptedStrings = new String[Integer.reverse(-536870912)];
        // Must come last: it writes into encryptedStrings, which has to exist first, and a reads
        // those entries later.
        initEncryptedStrings();
    }

    // Decrypts and caches the message at the given index with a DES key derived from the seed.
    // The name is looked up by the call-site bootstrap.
    private static String a(int index, long seed) {
        // The seed, already masked by the caller where needed, is XORed with 11 and a fixed
        // constant to form the 64-bit DES key material.
        long key = seed ^ 11L ^ 0x995cd42637ff55adL;
        // Decrypts at most once per index; later calls return the cached string without touching
        // the cipher.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failure to obtain the cipher or key factory becomes an unchecked exception.
                throw new RuntimeException(StringDecoder14.reveal("", (byte) 113, 69));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (key >>> 56));

            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((int) (key << i * 8 >>> 56));
            }

            try {
                IvParameterSpec iv = new IvParameterSpec(new byte[8]);
                cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), iv);
                // Base64-decodes the table entry, decrypts it, reads the bytes as UTF-8 and stores
                // the text in the cache.
                decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
            } catch (GeneralSecurityException e) {
                // Checked security exceptions leave unchanged but undeclared.
                throw sneakyThrow(e);
            }
        }

        return decryptedStrings[index];
    }

    // Links a call site to this class's static method a.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        Class<?> owner = ConnectionSettings.class;

        try {
            // Finds the static method in this class whose descriptor comes from the decoder call,
            // adapts it to the call site's type with asType, and wraps it in a MutableCallSite.
            // The name argument is used only in the error message.
            return new MutableCallSite(lookup.findStatic(owner, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderD.decode("", (byte) 14, 65), owner.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ClickStringDecryptor.deobfuscate("", (byte) 14, 68) + name + StringDecoder29.reveal("", (byte) 14, 69) + type.toString(), e);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast does nothing at run time and the original throwable is thrown
        // as it is. The RuntimeException return type lets callers write throw sneakyThrow(e), so
        // the compiler treats that path as ending.
        throw (T) thrown;
    }
}
