package com.prisarel.chat;

import java.sql.SQLException;

import lombok.NonNull;

/**
 * Static holder for one SqlDatabase2 instance that the whole process shares.
 */
public final class LegacyConnectionHolder {
    private static int[] intConstants;
    private static SqlDatabase2 api;
    private static String[] stringConstants;
    private static String[] classNameParts;

    static {
        // These must run in this order: the file name parts are indexed through the int constants,
        // and the string constants are decrypted from those parts.
        LegacyApiHolder.initIntConstants();
        LegacyApiHolder.initClassNameParts();
        LegacyApiHolder.initStringConstants();
    }

    /**
     * The new database is flushed before it is stored, so a flush that throws SQLException leaves
     * the previous value in place.
     */
    public static void setApi(@NonNull SqlDatabase2 api) throws SQLException {
        if (api == null) {
            throw new NullPointerException(LegacyApiHolder.stringConstants[LegacyApiHolder.intConstants[0]]);
        }
        api.flush();
        LegacyApiHolder.api = api;
    }

    /**
     * Does nothing when no database is set; the field is cleared only after close returns, so a
     * close that throws keeps the reference.
     */
    public static void close() throws SQLException {
        if (LegacyApiHolder.api != null) {
            LegacyApiHolder.api.close();
            LegacyApiHolder.api = null;
        }
    }

    // splits the source file name into the key parts used for decryption
    private static void initClassNameParts() {
        // The key parts come from the source file name of the stack frame picked by
        // intConstants[0].
        String fileName = new Exception().getStackTrace()[LegacyApiHolder.intConstants[0]]
                .getFileName();
        LegacyApiHolder.classNameParts = fileName.substring(fileName.indexOf(StringCodecG.decodeOffset1212B("\u05a0",
                (byte) 111, 70)) + LegacyApiHolder.intConstants[1],
                fileName.lastIndexOf(PaddingHelperF.decodeShift1212("\u05b8", (byte) 111, 70)))
                .split(StringCodecG.decodeOffset1212B("\u05b2", (byte) 111, 70));
    }

    private static void initStringConstants() {
        LegacyApiHolder.stringConstants = new String[LegacyApiHolder.intConstants[1]];
        LegacyApiHolder.stringConstants[LegacyApiHolder.intConstants[0]] = LegacyApiHolder.decrypt(LegacyApiHolder.classNameParts[LegacyApiHolder.intConstants[0]],
                LegacyApiHolder.classNameParts[LegacyApiHolder.intConstants[1]],
                7471719901639430263L);
        // The parts are dropped once used, so running this initializer a second time would fail on
        // the null array.
        LegacyApiHolder.classNameParts = null;
    }
}
