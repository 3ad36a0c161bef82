/*
 * Gives static access to a shared database handle kept in LegacyApiHolder.api, and closes it by
 * disconnecting and clearing it. It also has two private helpers that share LegacyApiHolder state.
 * initOffsets fills the shared integer table, and parseCallerFileName reads entries from that
 * table to cut a stack frame's source file name into parts. Those parts are stored back in the
 * holder. initOffsets must therefore run before parseCallerFileName.
 */
package com.prisarel.chat;

import java.sql.SQLException;

public final class ChatHandle {

    private static SqlDatabase2 connection;
    private static String[] alphabet;
    private static int[] offsets;
    private static String[] messageFormats;

    public static SqlDatabase2 getConnection() {
        // Returns the handle stored in LegacyApiHolder.api, not the connection field of this
        // class, so it is null after close until something stores a new handle.
        return LegacyApiHolder.api;
    }

    public static void close() throws SQLException {
        // The null check makes a repeated close a no-op; if disconnect throws, the holder keeps
        // its handle because clearing happens only after a successful disconnect.
        if (LegacyApiHolder.api != null) {
            LegacyApiHolder.api.disconnect();
            LegacyApiHolder.api = null;
        }
    }

    // Splits the part of the caller's source file name between the two markers.
    private static void parseCallerFileName() {
        // The frame depth comes from intConstants[0], so initOffsets must have filled the table
        // first; getFileName can be null for frames without source info, which would throw on the
        // indexOf below.
        String callerFileName = new Exception().getStackTrace()[LegacyApiHolder.intConstants[0x00]].getFileName();
        // The start skips past the first occurrence of one marker by intConstants[1] characters,
        // while the end is the last occurrence of a second marker; a missing end marker gives -1
        // and substring throws.
        int start = callerFileName.indexOf(LegacyStringDecoder6.decodeShift1212(
                "", (byte) 5, 0x46)) + LegacyApiHolder.intConstants[0x01];
        int end = callerFileName.lastIndexOf(StringDecoderA.decodeShiftAscii127(
                "", (byte) 5, 0x41));
        callerFileName = callerFileName.substring(start, end);
        // The split result replaces classNameParts in the shared holder, where other readers pick
        // it up.
        LegacyApiHolder.classNameParts = callerFileName.split(StringDecoder16
                .decodeShift1212Alt("", (byte) 5, 0x46));
    }

    // Fills the shared table of integer constants.
    private static void initOffsets() {
        // Each slot is fixed here, some as XOR of literal pairs and some as lengths of decoded
        // strings, with slot 23 negated.
        LegacyApiHolder.intConstants = new int[27];
        LegacyApiHolder.intConstants[00] = (0x34 ^ 0x64) & ~(0x35 ^ 0x65);
        LegacyApiHolder.intConstants[01] = StringDecoder82.decodeShift949("", (byte) 79, 0x44).length();
        LegacyApiHolder.intConstants[02] = 0x2e ^ 0x46 ^ (0x57 ^ 0x37);
        LegacyApiHolder.intConstants[03] = KeyOffsetDecoder2.decodeOffset949Alt(
                "", (byte) 79, 0x44).length() ^ (0xae ^ 0xa8);
        LegacyApiHolder.intConstants[04] = KeyOffsetDecoder.decodeOffset127A(
                "", (byte) 79, 0x41).length() ^ (9 ^ 0x62);
        LegacyApiHolder.intConstants[05] = KeyOffsetDecoder3.decodeShift127Alt(
                "", (byte) 79, 0x41).length();
        LegacyApiHolder.intConstants[06] = 0xc9 ^ 0xbe;
        LegacyApiHolder.intConstants[07] = 0x5a ^ 0x5e;
        LegacyApiHolder.intConstants[8] = 0xc7 ^ 0xa1;
        LegacyApiHolder.intConstants[9] = 0x3d ^ 0x4e ^ (0x9f ^ 0xa8);
        LegacyApiHolder.intConstants[10] = KeyOffsetDecoder4.decodeOffset127A(
                "", (byte) 79, 0x41).length();
        LegacyApiHolder.intConstants[11] = 0x82 ^ 0xb7;
        LegacyApiHolder.intConstants[12] = 0xb9 ^ 0xbf;
        LegacyApiHolder.intConstants[13] = 0x45 ^ 0x60 ^ (0xd8 ^ 0x8e);
        LegacyApiHolder.intConstants[14] = 0x25 ^ 0x22;
        LegacyApiHolder.intConstants[15] = 0x34 ^ 0x70 ^ (0x1e ^ 0x32);
        // Addition binds tighter than XOR, so this is (131+91-84+0) ^ (135+111-144+97), that is
        // 138 ^ 199; slot 22 follows the same pattern.
        LegacyApiHolder.intConstants[16] = 131 + 91 - 84 + 0 ^ 135 + 111 - 144 + 97;
        LegacyApiHolder.intConstants[17] = 0xd ^ 0x3e ^ (0x21 ^ 0x7e);
        LegacyApiHolder.intConstants[18] = 0x74 ^ 0x36;
        LegacyApiHolder.intConstants[19] = 0xb ^ 0x64;
        LegacyApiHolder.intConstants[20] = 0xb0 ^ 0x82;
        LegacyApiHolder.intConstants[21] = 0x80 ^ 0xb9;
        LegacyApiHolder.intConstants[22] = 97 + 9 - -26 + 0 ^ 15 + 140 - 22 + 46;
        LegacyApiHolder.intConstants[23] = -StringDecoder14.unshiftCharsAlt1212("",
                (byte) 79, 0x46).length();
        LegacyApiHolder.intConstants[24] = 9 ^ 0x35;
        LegacyApiHolder.intConstants[25] = 0x14 ^ 0x1e;
        LegacyApiHolder.intConstants[26] = 0x36 ^ 0x3f;
    }
}
