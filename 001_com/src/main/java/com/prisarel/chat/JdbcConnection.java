/*
 * Holds the URL, user and password for a JDBC database. When first used it opens either one
 * DriverManager connection or a LegacyConnectionPool, depending on the pooled flag. Updates,
 * statements and queries all get their connection through getConnection and run through SqlHelper.
 * After each update or statement, a connection taken from the pool is released again. The static
 * initializer fills an int index table, reads encoded parts out of this class's source file name
 * and decrypts them into the string table. That table supplies the exception messages, the URL
 * pieces, the driver class name, getName and toString.
 */
package com.prisarel.chat;

import com.google.errorprone.annotations.CheckReturnValue;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.NonNull;

/**
 * @see SqlDatabase
 */
public class JdbcConnection implements SqlDatabase2 {

    /**
     * The JDBC URL of the connection.
     */
    @Getter
    @NonNull
    final String url;

    /**
     * The name of the connection user.
     */
    @Getter
    @NonNull
    final String user;

    /**
     * The connection auth password.
     */
    @Getter
    @NonNull
    final String password;

    /**
     * The connection to database
     *
     * Note: the connection will only be created when it is first used and it will be reused for any other operations
     * (unless it is closed).
     */
    Connection connection;

    /**
     * Whether connections are taken from a pool.
     *
     * @see ConnectionPool
     */
    boolean pooled;

    /**
     * Created on the first connect() while pooled is true, and closed by close().
     */
    LegacyConnectionPool pool;

    SqlHelper helper;

    /**
     * Creates a new JDBC connection container.
     *
     * @param url the JDBC database url
     * @param user the database user
     * @param password the database password
     */
    public JdbcConnection(@NonNull String url, @NonNull String user, @NonNull String password) {
        // These checks sit on top of the Lombok annotations, and each message is read from the
        // decrypted string table.
        if (url == null) {
            throw new NullPointerException(strings[ints[5]]);
        }
        if (user == null) {
            throw new NullPointerException(strings[ints[6]]);
        }
        if (password == null) {
            throw new NullPointerException(strings[ints[7]]);
        }
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * Creates a new JDBC connection container whose url is built from the given prefix and host.
     *
     * @param prefix the database type part of the url
     * @param host the host part of the url
     * @param user the database user
     * @param password the database password
     */
    public JdbcConnection(String prefix, String host, String user, String password) {
        // The URL is built as table string, then prefix, then table string, then host: with prefix
        // "p" and host "h" it is strings[ints[0]] + "p" + strings[ints[1]] + "h".
        this.url = strings[ints[0]] + prefix + strings[ints[1]] + host;
        this.user = user;
        this.password = password;
    }

    /**
     * Sets whether the connections are taken from a pool.
     *
     * @param pooled {@code true}, if the connections to the database must be taken from a {@link ConnectionPool}.
     * @return this instance
     */
    public JdbcConnection setPooled(boolean pooled) {
        // The flag is read again on every connect() and getConnection(), so changing it later
        // sends the next call down the other path.
        this.pooled = pooled;
        return this;
    }

    @Override
    public String getName() {
        // The returned name is an entry of the decrypted string table, not a literal.
        return strings[ints[4]];
    }

    @Override
    public void connect() throws SQLException {
        // On the pooled path the pool is created once and then reused; on the direct path a new
        // connection is opened only when none exists yet or the last one was closed.
        if (pooled) {
            if (pool == null) {
                pool = new LegacyConnectionPool().open(this);
            }
        } else {
            if (connection == null || connection.isClosed()) {
                try {
                    // Loads the driver class named in the string table; a missing class is
                    // rethrown as an SQLException, so callers only ever have to handle
                    // SQLException.
                    Class.forName(strings[ints[2]]);
                } catch (ClassNotFoundException e) {
                    throw new SQLException(strings[ints[3]], e);
                }
                connection = DriverManager.getConnection(url, user, password);
            }
        }
    }

    @Override
    public void close() throws SQLException {
        // The pool and the direct connection are checked separately, because the pooled flag may
        // have changed after either one was opened.
        if (pool != null) {
            pool.close();
        }

        if (connection != null && !connection.isClosed()) {
            connection.close();
        }
    }

    @Override
    public Connection getConnection() throws SQLException {
        // connect() runs first so that the pool or the direct connection exists before it is read;
        // on the pooled path a connection is then requested from the pool.
        connect();
        return pooled ? pool.getConnection() : connection;
    }

    @Override
    public JdbcConnection prepareWith(String sql, String... params) throws SQLException {
        Connection connection = getConnection();
        try {
            // The finally block hands a pooled connection back even when the update throws, while
            // a direct connection stays open for the next call.
            SqlHelper.update(connection, sql, params);
        } finally {
            if (pooled) {
                SqlHelper.closeConnection(connection);
            }
        }
        return this;
    }

    @Override
    public JdbcConnection executeWith(String sql, String... params) throws SQLException {
        Connection connection = getConnection();
        try {
            // Same handling as prepareWith, with SqlHelper.execute in place of SqlHelper.update.
            SqlHelper.execute(connection, sql, params);
        } finally {
            if (pooled) {
                SqlHelper.closeConnection(connection);
            }
        }
        return this;
    }

    @Override
    @CheckReturnValue
    public DatabaseTable query(String sql) throws SQLException {
        // No finally block here: the connection and the pooled flag are both passed to
        // SqlHelper.query.
        return SqlHelper.query(getConnection(), sql, pooled);
    }

    @Override
    public String toString() {
        // The password is printed as a fixed mask; the separators between the fields come from the
        // string table.
        return strings[ints[8]] + getUrl()
                + strings[ints[9]] + getUser()
                + strings[ints[10]] + "****"
                + strings[ints[11]] + pooled
                + strings[ints[12]] + pool
                + strings[ints[13]] + helper
                + strings[ints[14]];
    }

    /**
     * Only filled while the class initializes; initStrings sets it back to null when it is done.
     */
    static String[] keyParts;
    /**
     * Index table; most entries are literals, and several are taken from the lengths of decoder
     * outputs.
     */
    static int[] ints;
    /**
     * Decrypted texts; an entry is null when its decryption failed.
     */
    static String[] strings;

    // Reads the encoded string table that is embedded in the source file name of this class.
    static void loadKeyParts() {
        // Takes the file name from a stack frame of this method, keeps the text between a start
        // marker and an end marker, and splits that text on a separator.
        String fileName = new Exception().getStackTrace()[ints[0]].getFileName();
        keyParts = fileName.substring(fileName.indexOf(StartMarkerDecoder.generate("", (byte) 112, 71)) + ints[1],
                fileName.lastIndexOf(EndMarkerDecoder.convert("", (byte) 112, 67)))
                .split(SeparatorDecoder.derive("", (byte) 112, 68));
    }

    static void initInts() {
        // Entry 4 and entries 6 to 19 hold their own index, and entry 20 is the negative of a
        // decoder output's length; initInts must run before anything else reads ints.
        ints = new int[38];
        ints[0] = 0x5d & (0x5d ^ -MaskDecoder.expand("", (byte) 17, 69).length());
        ints[1] = StringDecoder14.convert("", (byte) 17, 67).length();
        ints[2] = WidthDecoder.expand("", (byte) 17, 69).length();
        ints[3] = CountDecoder.decode("", (byte) 17, 65).length();
        ints[4] = 4;
        ints[5] = 6 ^ StringDecoder14.generate("", (byte) 17, 71).length();
        ints[6] = 6;
        ints[7] = 7;
        ints[8] = 8;
        ints[9] = 9;
        ints[10] = 10;
        ints[11] = 11;
        ints[12] = 12;
        ints[13] = 13;
        ints[14] = 14;
        ints[15] = 15;
        ints[16] = 16;
        ints[17] = 17;
        ints[18] = 18;
        ints[19] = 19;
        ints[20] = -LegacyStringDecoder3.transform("", (byte) 17, 70).length();
        ints[21] = 68;
        ints[22] = 53;
        ints[23] = 77;
        ints[24] = 83;
        ints[25] = 69;
        ints[26] = 105;
        ints[27] = 119;
        ints[28] = 102;
        ints[29] = 115;
        ints[30] = 104;
        ints[31] = 108;
        ints[32] = 66;
        ints[33] = 111;
        ints[34] = 50;
        ints[35] = 57;
        ints[36] = 55;
        ints[37] = 60;
    }

    // Decrypts an encoded constant whose key is derived from the seed and the salt.
    public static String decryptWithArgs(String data, String salt, long seed) {
        try {
            // The cipher and digest names are assembled byte by byte from entries 21 to 33 of
            // ints, not written as literals.
            byte[] cipherName = new byte[ints[8]];
            Charset charSet = StandardCharsets.UTF_8;
            cipherName[ints[5]] = (byte) ints[26];
            cipherName[ints[3]] = (byte) ints[27];
            byte[] digestName = new byte[ints[3]];
            cipherName[ints[4]] = (byte) ints[28];
            digestName[ints[1]] = (byte) ints[21];
            digestName[ints[2]] = (byte) ints[22];
            cipherName[ints[6]] = (byte) ints[29];
            cipherName[ints[7]] = (byte) ints[30];
            new String(digestName, charSet);
            digestName[ints[0]] = (byte) ints[23];
            String digestAlgorithm = new String(digestName, charSet);
            cipherName[ints[1]] = (byte) ints[31];
            cipherName[ints[0]] = (byte) ints[32];
            cipherName[ints[2]] = (byte) ints[33];
            String cipherAlgorithm = new String(cipherName, charSet);

            // The key is the digest of the seed's decimal text followed by the salt, so seed -5
            // with salt "ab" hashes the bytes of "-5ab".
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance(digestAlgorithm)
                    .digest((seed + salt).getBytes(charSet)), cipherAlgorithm);
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(ints[2], secretKeySpec);

            String working = data;
            int dataLength = data.length();
            char[] markerChars = new char[ints[2]];
            markerChars[ints[0]] = (char) ints[34];
            markerChars[ints[1]] = (char) ints[35];
            String markerDigits = new String(markerChars);
            int markerOffset = ints[36];
            // The first character tells whether the trailing start index has one or two digits.
            boolean wideSuffix = working.charAt(dataLength + dataLength * ints[20])
                    == (char) (ints[37] / (Integer.parseInt(markerDigits) + ints[1]) * ints[10] + ints[9]) + markerOffset;
            int wideLength = ints[2];
            int narrowLength = wideLength - ints[1];
            int suffixLength = wideSuffix ? wideLength : narrowLength;
            // The last one or two characters give the start index; the text before it and the
            // trailing digits are cut away, and the remainder is Base64-decoded and decrypted.
            int start = Integer.parseInt(working.substring(working.length() - suffixLength));
            working = working.substring(start);
            byte[] encoded = working.substring(ints[1], working.length() - suffixLength).getBytes(charSet);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded)), charSet);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decrypts an encoded constant whose characters are masked with the seed mixed with the calling class name.
    public static String decryptWithCaller(String data, String salt, long seed) {
        try {
            // Reads a frame further up the call stack, so the calling class name becomes part of
            // the mask.
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[ints[2]];
            stackTraceElement.getLineNumber();
            String className = stackTraceElement.getClassName();
            long keySeed = seed;
            long originalSeed = seed;
            int lengthRemainder = data.length() % ints[5];
            String callerName = className != null ? className : "";
            // The mask seed mixes the original seed with the data length remainder and the caller
            // name's hash, while keySeed keeps the original seed for the key.
            seed = originalSeed ^ (lengthRemainder + callerName.hashCode());
            char[] unmasked = new char[data.length()];
            int position = ints[20];
            char[] dataChars = data.toCharArray();
            int length = dataChars.length;
            // Each character is XORed with its position and the seed and then narrowed to a char:
            // code 65 at position 2 with seed 3 gives 65^2^3 = 64.
            for (int index = ints[0]; index < length; index++) {
                char current = dataChars[index];
                position++;
                unmasked[position] = (char) (int) (current ^ position ^ seed);
            }
            Charset charSet = StandardCharsets.UTF_8;
            byte[] digestName = new byte[ints[3]];
            digestName[ints[1]] = (byte) ints[21];
            digestName[ints[2]] = (byte) ints[22];
            new String(digestName, charSet);
            String encoded = new String(unmasked);
            digestName[ints[0]] = (byte) ints[23];
            String digestAlgorithm = new String(digestName, charSet);
            byte[] cipherName = new byte[ints[3]];
            cipherName[ints[2]] = (byte) ints[24];
            cipherName[ints[0]] = (byte) ints[21];
            cipherName[ints[1]] = (byte) ints[25];
            String cipherAlgorithm = new String(cipherName, charSet);
            // Arrays.copyOf keeps only the first ints[8] (8) bytes of the digest as key material.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestAlgorithm)
                    .digest((keySeed + salt).getBytes(charSet)), ints[8]), cipherAlgorithm);
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(ints[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(charSet))), charSet);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static void initStrings() {
        // Fifteen entries; the first ten are decrypted from pairs of keyParts entries (data, then
        // salt), and the last five from decoder outputs.
        strings = new String[ints[15]];
        strings[ints[0]] = decryptWithArgs(keyParts[ints[0]], keyParts[ints[1]], -2221989480604279106L);
        strings[ints[1]] = decryptWithArgs(keyParts[ints[2]], keyParts[ints[3]], -1490584103678391333L);
        strings[ints[2]] = decryptWithArgs(keyParts[ints[4]], keyParts[ints[5]], -8478363418010023036L);
        strings[ints[3]] = decryptWithArgs(keyParts[ints[6]], keyParts[ints[7]], 6429221453150806504L);
        strings[ints[4]] = decryptWithArgs(keyParts[ints[8]], keyParts[ints[9]], -8002571614430724302L);
        strings[ints[5]] = decryptWithCaller(keyParts[ints[10]], keyParts[ints[11]], 1236793231852271192L);
        strings[ints[6]] = decryptWithCaller(keyParts[ints[12]], keyParts[ints[13]], -2761468046471422814L);
        strings[ints[7]] = decryptWithArgs(keyParts[ints[14]], keyParts[ints[15]], -1092767107538442917L);
        strings[ints[8]] = decryptWithCaller(keyParts[ints[16]], keyParts[ints[17]], 50377299401428421L);
        strings[ints[9]] = decryptWithCaller(keyParts[ints[18]], keyParts[ints[19]], 3138190428167672357L);
        strings[ints[10]] = decryptWithArgs(StringDecoder82.derive("", (byte) 18, 68), ByteStringDecoder.transform("", (byte) 18, 70), 8993332404097361185L);
        strings[ints[11]] = decryptWithCaller(StringDecoder82.decode("", (byte) 18, 65), StringCipher9.convert("", (byte) 18, 67), 7511408573564274601L);
        strings[ints[12]] = decryptWithCaller(LegacyStringDecoder6.derive("", (byte) 18, 68), StringDecoder14.expand("", (byte) 18, 69), 4939610745098434038L);
        strings[ints[13]] = decryptWithCaller(StringDecoder11.generate("", (byte) 18, 71), StringDecoderE.expand("", (byte) 18, 69), 6625621942368087383L);
        strings[ints[14]] = decryptWithCaller(ByteCountProbe.decode("", (byte) 18, 65), StringDecoderE.transform("", (byte) 18, 70), -8520897898302024416L);
        // keyParts is dropped here, so running initStrings again would need another call to
        // loadKeyParts first.
        keyParts = null;
    }

    static {
        // The order is required: loadKeyParts indexes ints, and initStrings reads both ints and
        // keyParts.
        initInts();
        loadKeyParts();
        initStrings();
    }
}
