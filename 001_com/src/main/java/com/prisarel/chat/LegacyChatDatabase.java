package com.prisarel.chat;

import java.sql.SQLException;

public final class LegacyChatDatabase {

    private static String[] strings;
    private static int[] ints;
    private static String[] names;

    private static SqlDatabase2 connection;

    /**
     * Fills a fixed table of 27 entries; some are derived from decoded string lengths rather than
     * literals.
     */
    private static void initIntegers() {
        LegacyApiHolder.intConstants = new int[27];
        LegacyApiHolder.intConstants[0] = 0;
        LegacyApiHolder.intConstants[1] = TextDecoder.shiftBack949("\u03d5", (byte) 83, 69).length();
        LegacyApiHolder.intConstants[2] = 8;
        // Length of the decoded text XOR 6, so a change in decoding shifts this entry.
        LegacyApiHolder.intConstants[3] = StringDecoder13.decodeShiftHigh("\u04dc\u04dd\u04de", (byte) 83, 71).length() ^ 6;
        LegacyApiHolder.intConstants[4] = LegacyStringDecoder3.decodeShift949("\u03d5\u03d6", (byte) 83, 68).length() ^ 107;
        LegacyApiHolder.intConstants[5] = CharStringDecoder.decode67("\u009f\u00a0\u00a1", (byte) 83, 67).length();
        LegacyApiHolder.intConstants[6] = 119;
        LegacyApiHolder.intConstants[7] = 4;
        LegacyApiHolder.intConstants[8] = 102;
        LegacyApiHolder.intConstants[9] = 68;
        LegacyApiHolder.intConstants[10] = LegacyStringDecoder6.decodeShift949("\u03d5\u03d6", (byte) 83, 68).length();
        LegacyApiHolder.intConstants[11] = 53;
        LegacyApiHolder.intConstants[12] = 6;
        LegacyApiHolder.intConstants[13] = 115;
        LegacyApiHolder.intConstants[14] = 7;
        LegacyApiHolder.intConstants[15] = 104;
        LegacyApiHolder.intConstants[16] = 77;
        LegacyApiHolder.intConstants[17] = 108;
        LegacyApiHolder.intConstants[18] = 66;
        LegacyApiHolder.intConstants[19] = 111;
        LegacyApiHolder.intConstants[20] = 50;
        LegacyApiHolder.intConstants[21] = 57;
        LegacyApiHolder.intConstants[22] = 55;
        // Negated length, so this entry is zero or negative.
        LegacyApiHolder.intConstants[23] = -StringDecoder12.decodeByOffset127("\u009f", (byte) 83, 65).length();
        LegacyApiHolder.intConstants[24] = 60;
        LegacyApiHolder.intConstants[25] = 10;
        LegacyApiHolder.intConstants[26] = 9;
    }

    private static void initStrings() {
        // The array size comes from intConstants[1], so that entry must be set before this runs.
        LegacyApiHolder.stringConstants = new String[LegacyApiHolder.intConstants[1]];
        // Entry 1 of encryptedStrings serves as the algorithm argument, not as a second
        // ciphertext.
        LegacyApiHolder.stringConstants[LegacyApiHolder.intConstants[0]] = LegacyApiHolder.decrypt(
                LegacyApiHolder.encryptedStrings[LegacyApiHolder.intConstants[0]],
                LegacyApiHolder.encryptedStrings[LegacyApiHolder.intConstants[1]], 7471719901639430263L);
        // Dropped after one use, so this method cannot run a second time.
        LegacyApiHolder.encryptedStrings = null;
    }

    public static SqlDatabase2 getConnection() {
        return LegacyApiHolder.api;
    }

    /**
     * Safe to call repeatedly; the field is cleared only after close succeeds.
     */
    public static void close() throws SQLException {
        if (LegacyApiHolder.api != null) {
            LegacyApiHolder.api.close();
            LegacyApiHolder.api = null;
        }
    }

    static {
        LegacyApiHolder.initIntConstants();
        LegacyApiHolder.initClassNameParts();
        LegacyApiHolder.initStringConstants();
    }
}
