package com.prisarel.chat;

import java.sql.SQLException;

public final class ChatDatabase {

    private static String[] strings;
    private static int[] ints;
    private static String[] names;

    private static SqlDatabase2 connection;

    /**
     * Fills a fixed table of 27 entries; some are derived from decoded string lengths rather than
     * literals.
     */
    private static void initIntegers() {
        ApiHolder.intConstants = new int[27];
        ApiHolder.intConstants[0] = 0;
        ApiHolder.intConstants[1] = TextDecoder.shiftBack949("\u03d5", (byte) 83, 69).length();
        ApiHolder.intConstants[2] = 8;
        // Length of the decoded text XOR 6, so a change in decoding shifts this entry.
        ApiHolder.intConstants[3] = StringDecoder13.decodeShiftHigh("\u04dc\u04dd\u04de", (byte) 83, 71).length() ^ 6;
        ApiHolder.intConstants[4] = StringDecoder3.decodeShift949("\u03d5\u03d6", (byte) 83, 68).length() ^ 107;
        ApiHolder.intConstants[5] = CharStringDecoder.decode67("\u009f\u00a0\u00a1", (byte) 83, 67).length();
        ApiHolder.intConstants[6] = 119;
        ApiHolder.intConstants[7] = 4;
        ApiHolder.intConstants[8] = 102;
        ApiHolder.intConstants[9] = 68;
        ApiHolder.intConstants[10] = StringDecoder6.decodeShift949("\u03d5\u03d6", (byte) 83, 68).length();
        ApiHolder.intConstants[11] = 53;
        ApiHolder.intConstants[12] = 6;
        ApiHolder.intConstants[13] = 115;
        ApiHolder.intConstants[14] = 7;
        ApiHolder.intConstants[15] = 104;
        ApiHolder.intConstants[16] = 77;
        ApiHolder.intConstants[17] = 108;
        ApiHolder.intConstants[18] = 66;
        ApiHolder.intConstants[19] = 111;
        ApiHolder.intConstants[20] = 50;
        ApiHolder.intConstants[21] = 57;
        ApiHolder.intConstants[22] = 55;
        // Negated length, so this entry is zero or negative.
        ApiHolder.intConstants[23] = -StringDecoder12.decodeByOffset127("\u009f", (byte) 83, 65).length();
        ApiHolder.intConstants[24] = 60;
        ApiHolder.intConstants[25] = 10;
        ApiHolder.intConstants[26] = 9;
    }

    private static void initStrings() {
        // The array size comes from intConstants[1], so that entry must be set before this runs.
        ApiHolder.stringConstants = new String[ApiHolder.intConstants[1]];
        // Entry 1 of encryptedStrings serves as the algorithm argument, not as a second
        // ciphertext.
        ApiHolder.stringConstants[ApiHolder.intConstants[0]] = ApiHolder.decrypt(
                ApiHolder.encryptedStrings[ApiHolder.intConstants[0]],
                ApiHolder.encryptedStrings[ApiHolder.intConstants[1]], 7471719901639430263L);
        // Dropped after one use, so this method cannot run a second time.
        ApiHolder.encryptedStrings = null;
    }

    public static SqlDatabase2 getConnection() {
        return ApiHolder.api;
    }

    /**
     * Safe to call repeatedly; the field is cleared only after close succeeds.
     */
    public static void close() throws SQLException {
        if (ApiHolder.api != null) {
            ApiHolder.api.close();
            ApiHolder.api = null;
        }
    }

    static {
        ApiHolder.initIntConstants();
        ApiHolder.initClassNameParts();
        ApiHolder.initStringConstants();
    }
}
