/*
 * Holds one JDBC connection to a database file and opens it lazily: query, executeWith and
 * prepareWith each go through getConnection, which calls connect to reuse an open connection or
 * else load the driver class, create the file's parent folders and open a new one. The text the
 * class needs at run time (the driver class name, the URL prefix, exception messages and display
 * text) sits in the static strings table. The static initializer fills that table once, in three
 * steps. initIntConstants builds the index table, loadEncodedNames splits encoded values out of
 * this class's source file name, and initStrings decrypts them and then drops the encoded input.
 * Each step reads the array the step before it filled, so their order matters.
 */
package com.prisarel.chat;

import java.io.File;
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

import lombok.NonNull;

public class SqlDatabase4 implements SqlDatabase2 {

    /**
     * Never null after construction, because the constructor rejects null before assigning it.
     */
    @NonNull
    final File dbFile;
    /**
     * Null until the first connect, and replaced by connect whenever it is found closed.
     */
    Connection connection;

    public SqlDatabase4(@NonNull File dbFile) {
        // The NullPointerException message comes from the decrypted strings table.
        if (dbFile == null) {
            throw new NullPointerException(strings[intConstants[4]]);
        }
        this.dbFile = dbFile;
    }

    @Override
    public DatabaseTable query(String statement) throws SQLException {
        // Going through getConnection means a connection closed earlier is reopened before the
        // query runs.
        return SqlHelper.query(this.getConnection(), statement, false);
    }

    @Override
    public SqlDatabase4 executeWith(String statement, String... arguments) throws SQLException {
        SqlHelper.execute(this.getConnection(), statement, arguments);
        // Returning this lets callers chain several statements.
        return this;
    }

    @Override
    public SqlDatabase4 prepareWith(String statement, String... arguments) throws SQLException {
        SqlHelper.prepareWith(this.getConnection(), statement, arguments);
        return this;
    }

    @Override
    public void close() throws SQLException {
        // Closing before any connect, or closing twice, does nothing; a later getConnection opens
        // a fresh connection.
        if (connection != null && !connection.isClosed()) {
            connection.close();
        }
    }

    @Override
    public String getName() {
        // The name is read from the decrypted table, so it is null if that entry failed to
        // decrypt.
        return strings[intConstants[3]];
    }

    @Override
    public Connection getConnection() throws SQLException {
        connect();
        return connection;
    }

    @Override
    public String toString() {
        // Puts the file path between two table entries; an entry left null by a failed decryption
        // prints as "null".
        return strings[5] + dbFile + strings[6];
    }

    @Override
    public void connect() throws SQLException {
        // An open connection is reused, so repeated calls cost only the isClosed check.
        if (connection != null && !connection.isClosed()) {
            return;
        }

        try {
            // Loading the driver class by name lets DriverManager find the driver; a missing class
            // is rethrown as SQLException with the cause kept.
            Class.forName(this.strings[0]);
        } catch (ClassNotFoundException e) {
            throw new SQLException(strings[intConstants[1]], e);
        }

        // Creating the parent folders lets the database file live in a folder that does not exist
        // yet; the result of mkdirs is not checked, so a failure shows up only when the connection
        // cannot open.
        dbFile.getAbsoluteFile().getParentFile().mkdirs();
        // The URL is a decrypted prefix followed directly by the file path.
        connection = DriverManager.getConnection(strings[intConstants[2]] + dbFile.toString());
    }

    /**
     * Spells a digest name and a cipher name from byte constants and hashes the decimal k2
     * followed by k1 into the key. It then finds where the payload starts from the input's
     * trailing digits, trims it, Base64-decodes it and runs it through the cipher. Any exception
     * is printed and the method returns null, which leaves that strings entry null.
     */
    public static String decryptWithKey(String string, String k1, long k2) {
        try {
            byte[] iv = new byte[intConstants[8]];
            Charset charset = StandardCharsets.UTF_8;
            iv[intConstants[5]] = (byte) intConstants[20];
            iv[intConstants[3]] = (byte) intConstants[21];
            StringBuilder key = new StringBuilder();
            byte[] digestBytes = new byte[intConstants[3]];
            iv[intConstants[4]] = (byte) intConstants[22];
            digestBytes[intConstants[1]] = (byte) intConstants[15];
            digestBytes[intConstants[2]] = (byte) intConstants[16];
            iv[intConstants[6]] = (byte) intConstants[23];
            iv[intConstants[7]] = (byte) intConstants[24];
            String method = new String(digestBytes, charset);
            digestBytes[intConstants[0]] = (byte) intConstants[17];
            // The digest name is complete only once its first byte is set; the String built before
            // that is overwritten here.
            method = new String(digestBytes, charset);
            iv[intConstants[1]] = (byte) intConstants[25];
            iv[intConstants[0]] = (byte) intConstants[26];
            iv[intConstants[2]] = (byte) intConstants[27];
            String algorithm = new String(iv, charset);

            // The key builder starts empty, so the hashed text is exactly k2's decimal form
            // followed by k1, encoded as UTF-8.
            SecretKeySpec key2 = new SecretKeySpec(
                    MessageDigest.getInstance(method).digest(String.valueOf(key.append(k2).append(k1)).getBytes(charset)),
                    algorithm
            );

            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(intConstants[2], key2);

            String c = string;
            int n = string.length();

            char[] digits = new char[intConstants[2]];
            digits[intConstants[0]] = (char) intConstants[28];
            digits[intConstants[1]] = (char) intConstants[29];
            method = new String(digits);

            int atA = intConstants[30];
            // The flag records whether the character at the computed position equals a character
            // derived from the table; it chooses between two widths for the trailing digit suffix.
            boolean b = c.charAt(n + n * intConstants[14]) == (char) (intConstants[31] / (Integer.parseInt(method) + intConstants[1]) * intConstants[10] + intConstants[9]) + atA;

            c = string;
            n = string.length();
            int i = intConstants[2];
            int j = i - intConstants[1];
            int v = b ? i : j;

            // The trailing digits give the offset at which the payload starts
            int f = Integer.parseInt(c.substring(n - v));

            // The payload starts at offset f; the first ε characters and the v trailing digits are
            // dropped before Base64 decoding.
            c = string.substring(f);
            n = c.length();
            int ε = intConstants[1];
            v = b ? i : j;
            return new String(cipher.doFinal(Base64.getDecoder().decode(c.substring(ε, n - v).getBytes(charset))), charset);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reverses a per-character XOR mask whose value depends on the class name of the stack frame
     * at index intConstants[2], so the same input decodes differently depending on where the call
     * sits on the stack. It then Base64-decodes the unmasked text and runs it through a cipher
     * keyed by the original k2 and k1. On any exception it prints the trace and returns null.
     */
    public static String decryptWithStackKey(String string, String k1, long k2) {
        try {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[intConstants[2]];
            stackTraceElement.getLineNumber();

            String className = stackTraceElement.getClassName();
            long k = k2;
            // The mask mixes in the input length modulo intConstants[5] and the class-name hash;
            // for example, a 12-character input adds 12 % 5 = 2 before the XOR.
            k2 ^= string.length() % intConstants[5] + (className != null ? className : "").hashCode();

            char[] c = new char[string.length()];
            // l walks the input while i indexes the output, and i is also XORed in, so equal
            // characters at different positions unmask differently.
            for (int i = intConstants[14] + 1, l = intConstants[0], len = (string = String.valueOf(string)).length(); l < len; ++i, ++l) {
                // The cast to char keeps only the low 16 bits of the long XOR.
                c[i] = (char) (string.charAt(l) ^ i ^ k2);
            }

            Charset charset = StandardCharsets.UTF_8;

            byte[] key = new byte[intConstants[3]];
            String method, algorithm;

            key[intConstants[1]] = (byte) intConstants[15];
            key[intConstants[2]] = (byte) intConstants[16];
            method = new String(key, charset);

            string = new String(c);

            key[intConstants[0]] = (byte) intConstants[17];
            method = new String(key, charset);

            key = new byte[intConstants[3]];

            key[intConstants[2]] = (byte) intConstants[18];
            key[intConstants[0]] = (byte) intConstants[15];
            key[intConstants[1]] = (byte) intConstants[19];
            algorithm = new String(key, charset);

            // The key hashes k, the value of k2 before masking, so only the XOR layer depends on
            // the stack frame; the digest is cut or zero-padded to intConstants[8] bytes.
            SecretKeySpec key2 = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance(method).digest(String.valueOf(new StringBuilder().append(k).append(k1)).getBytes(charset)), intConstants[8]),
                    algorithm
            );

            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(intConstants[2], key2);

            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(charset))), charset);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Decrypted text, indexed through intConstants, with an entry left null when its decryption
     * failed.
     */
    static String[] strings;
    /**
     * Encoded values taken from the source file name; set to null once initStrings has used them.
     */
    static String[] encodedNames;
    /**
     * Index and character-code table that every other static step and method reads, so it must be
     * filled first.
     */
    static int[] intConstants;

    static {
        initIntConstants();
        loadEncodedNames();
        initStrings();
    }

    static void initStrings() {
        // The table is sized by intConstants[7], and each of the seven assignments below writes a
        // different index.
        strings = new String[intConstants[7]];
        // Each entry uses two encoded values, the ciphertext and the key text, plus a long, and
        // goes to one of the two decryption routines.
        strings[intConstants[0]] = decryptWithStackKey(encodedNames[intConstants[0]], encodedNames[intConstants[1]], -2646695984332240164L);
        strings[intConstants[1]] = decryptWithStackKey(encodedNames[intConstants[2]], encodedNames[intConstants[3]], -7341165150400549297L);
        strings[intConstants[2]] = decryptWithKey(encodedNames[intConstants[4]], encodedNames[intConstants[5]], 11690642442153568L);
        strings[intConstants[3]] = decryptWithStackKey(encodedNames[intConstants[6]], encodedNames[intConstants[7]], 7953442274857774379L);
        strings[intConstants[4]] = decryptWithKey(encodedNames[intConstants[8]], encodedNames[intConstants[9]], -4316152140287735420L);
        strings[intConstants[5]] = decryptWithStackKey(encodedNames[intConstants[10]], encodedNames[intConstants[11]], 8898711579889708341L);
        strings[intConstants[6]] = decryptWithKey(encodedNames[intConstants[12]], encodedNames[intConstants[13]], 3911710998365967084L);
        // Dropping the encoded values means initStrings cannot run again unless loadEncodedNames
        // runs first.
        encodedNames = null;
    }

    // The encoded strings are carried in the source file name of this class
    static void loadEncodedNames() {
        // Frame 0 is this method, so the file name is that of this class's source; without a
        // recorded file name getFileName gives null and static initialization fails.
        String name = (new Exception()).getStackTrace()[intConstants[0]].getFileName();
        encodedNames = name.substring(
                name.indexOf(StringCipher9.decodeOffset127Alt("", (byte) 75, 65)) + intConstants[1],
                name.lastIndexOf(LegacyStringDecoder3.decodeShift127("", (byte) 75, 67))
        ).split(StringShiftDecoder2.decodeOffset1212Alt("", (byte) 75, 71));
    }

    static void initIntConstants() {
        // Entries 1, 2, 3 and 14 are lengths of decoder results, entry 14 negated; entries 15 to
        // 31 are character codes the decryption routines use to spell names.
        intConstants = new int[32];
        intConstants[0] = 0;
        intConstants[1] = StringDecoder16.decodeShift949Alt("", (byte) 46, 68).length();
        intConstants[2] = ByteStringDecoder.decode("", (byte) 46, 67).length();
        intConstants[3] = AltLowShiftDecoder.decode("", (byte) 46, 65).length();
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 8;
        intConstants[9] = 9;
        intConstants[10] = 10;
        intConstants[11] = 11;
        intConstants[12] = 12;
        intConstants[13] = 13;
        intConstants[14] = -StringDecoder15.decodeAscii("", (byte) 46, 67).length();
        intConstants[15] = 0x44;
        intConstants[16] = 0x35;
        intConstants[17] = 0x4d;
        intConstants[18] = 0x53;
        intConstants[19] = 0x45;
        intConstants[20] = 0x69;
        intConstants[21] = 0x77;
        intConstants[22] = 0x66;
        intConstants[23] = 0x73;
        intConstants[24] = 0x68;
        intConstants[25] = 0x6c;
        intConstants[26] = 0x42;
        intConstants[27] = 0x6f;
        intConstants[28] = 0x32;
        intConstants[29] = 0x39;
        intConstants[30] = 0x37;
        intConstants[31] = 0x3c;
    }
}
