package com.prisarel.chat;

import java.sql.SQLException;

public final class ChatHandle {

    private static SqlDatabase2 connection;
    private static String[] alphabet;
    private static int[] offsets;
    private static String[] messageFormats;

    public static SqlDatabase2 getConnection() {
        return ApiHolder.api;
    }

    public static void close() throws SQLException {
        if (ApiHolder.api != null) {
            ApiHolder.api.disconnect();
            ApiHolder.api = null;
        }
    }

    // Splits the part of the caller's source file name between the two markers.
    private static void parseCallerFileName() {
        String callerFileName = new Exception().getStackTrace()[ApiHolder.intConstants[0x00]].getFileName();
        int start = callerFileName.indexOf(StringDecoder6.decodeShift1212(
                "", (byte) 5, 0x46)) + ApiHolder.intConstants[0x01];
        int end = callerFileName.lastIndexOf(StringDecoderA.decodeShiftAscii127(
                "", (byte) 5, 0x41));
        callerFileName = callerFileName.substring(start, end);
        ApiHolder.classNameParts = callerFileName.split(StringDecoder16
                .decodeShift1212Alt("", (byte) 5, 0x46));
    }

    // Fills the shared table of integer constants.
    private static void initOffsets() {
        ApiHolder.intConstants = new int[27];
        ApiHolder.intConstants[00] = (0x34 ^ 0x64) & ~(0x35 ^ 0x65);
        ApiHolder.intConstants[01] = StringDecoder82.decodeShift949("", (byte) 79, 0x44).length();
        ApiHolder.intConstants[02] = 0x2e ^ 0x46 ^ (0x57 ^ 0x37);
        ApiHolder.intConstants[03] = KeyOffsetDecoder2.decodeOffset949Alt(
                "", (byte) 79, 0x44).length() ^ (0xae ^ 0xa8);
        ApiHolder.intConstants[04] = KeyOffsetDecoder.decodeOffset127A(
                "", (byte) 79, 0x41).length() ^ (9 ^ 0x62);
        ApiHolder.intConstants[05] = KeyOffsetDecoder3.decodeShift127Alt(
                "", (byte) 79, 0x41).length();
        ApiHolder.intConstants[06] = 0xc9 ^ 0xbe;
        ApiHolder.intConstants[07] = 0x5a ^ 0x5e;
        ApiHolder.intConstants[8] = 0xc7 ^ 0xa1;
        ApiHolder.intConstants[9] = 0x3d ^ 0x4e ^ (0x9f ^ 0xa8);
        ApiHolder.intConstants[10] = KeyOffsetDecoder4.decodeOffset127A(
                "", (byte) 79, 0x41).length();
        ApiHolder.intConstants[11] = 0x82 ^ 0xb7;
        ApiHolder.intConstants[12] = 0xb9 ^ 0xbf;
        ApiHolder.intConstants[13] = 0x45 ^ 0x60 ^ (0xd8 ^ 0x8e);
        ApiHolder.intConstants[14] = 0x25 ^ 0x22;
        ApiHolder.intConstants[15] = 0x34 ^ 0x70 ^ (0x1e ^ 0x32);
        ApiHolder.intConstants[16] = 131 + 91 - 84 + 0 ^ 135 + 111 - 144 + 97;
        ApiHolder.intConstants[17] = 0xd ^ 0x3e ^ (0x21 ^ 0x7e);
        ApiHolder.intConstants[18] = 0x74 ^ 0x36;
        ApiHolder.intConstants[19] = 0xb ^ 0x64;
        ApiHolder.intConstants[20] = 0xb0 ^ 0x82;
        ApiHolder.intConstants[21] = 0x80 ^ 0xb9;
        ApiHolder.intConstants[22] = 97 + 9 - -26 + 0 ^ 15 + 140 - 22 + 46;
        ApiHolder.intConstants[23] = -StringDecoder14.unshiftCharsAlt1212("",
                (byte) 79, 0x46).length();
        ApiHolder.intConstants[24] = 9 ^ 0x35;
        ApiHolder.intConstants[25] = 0x14 ^ 0x1e;
        ApiHolder.intConstants[26] = 0x36 ^ 0x3f;
    }
}
