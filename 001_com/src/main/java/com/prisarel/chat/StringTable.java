package com.prisarel.chat;

/**
 * Enum with no constants, used only as a holder for static data.
 */
public enum StringTable {
    ;

    private static int[] indexes;
    private static String[] keyParts;
    private static String[] strings;
    private static StringTable[] enumValues;
    
    /**
     * indexes and keyParts must be set first. keyParts is cleared at the end, so a second call
     * throws NullPointerException.
     */
    private static void decodeStrings() {
        StringTable.strings = new String[StringTable.indexes[2]];
        StringTable.strings[StringTable.indexes[0]] = decrypt(StringTable.keyParts[StringTable.indexes[0]], StringTable.keyParts[StringTable.indexes[1]], 1208168369385995297L);
        StringTable.strings[StringTable.indexes[1]] = decrypt(StringTable.keyParts[StringTable.indexes[2]], StringTable.keyParts[StringTable.indexes[3]], 263535109580332722L);
        // Drops the key parts once both strings are built, so they are not kept in memory.
        StringTable.keyParts = null;
    }
    
    // key parts are cut out of this class's source file name
    private static void deriveKeys() {
        // Depends on the stack trace carrying a source file name. Without debug info getFileName()
        // returns null and the next line throws.
        final String fileName = new Exception().getStackTrace()[StringTable.indexes[0]].getFileName();
        // The cut runs from just past the first marker to the last marker. If a marker is missing,
        // indexOf gives -1 and substring can throw.
        StringTable.keyParts = fileName.substring(fileName.indexOf(LengthProbeH.decodeAscii("\u0163", (byte)120, 67)) + StringTable.indexes[1], fileName.lastIndexOf(StringCodecR.decodeNarrowAlt("\u04b1", (byte)120, 69))).split(ByteStringDecoder.decodeShift127("\u0175", (byte)120, 67));
    }
    
    /**
     * Fills all 27 slots before any other step reads indexes.
     */
    private static void initIndexes() {
        (StringTable.indexes = new int[27])[0] = (0xF2 ^ 0xAB ^ (0x57 ^ 0x18)) & (42 + 60 - 98 + 185 ^ 103 + 81 - 40 + 27 ^ -StringCodecG.decodeByOffset127("\u009f", (byte)22, 65).length());
        StringTable.indexes[1] = LengthProbeG.decodeShiftMinus127Alt("\u009f", (byte)22, 67).length();
        StringTable.indexes[2] = LengthProbeE2.decodeAsciiAlt("\u009f\u00a0", (byte)22, 65).length();
        StringTable.indexes[3] = StringCodecG.decodeOffset1212A("\u04dc\u04dd\u04de", (byte)22, 71).length();
        StringTable.indexes[4] = 0xa ^ 2;
        StringTable.indexes[5] = 0x48 ^ 0x4d;
        StringTable.indexes[6] = 0x72 ^ 0x1b;
        StringTable.indexes[7] = 0xb8 ^ 0x89 ^ (0x39 ^ 0x7f);
        StringTable.indexes[8] = 26 + 42 - 39 + 112 ^ 104 + 63 - 156 + 126;
        StringTable.indexes[9] = 0xf ^ 0x62 ^ (0x33 ^ 0x38);
        StringTable.indexes[10] = 0x82 ^ 0xc6;
        StringTable.indexes[11] = 0x49 ^ 0x55 ^ (0x54 ^ 0x7d);
        StringTable.indexes[12] = 0xdd ^ 0x8d ^ (0xc ^ 0x5a);
        StringTable.indexes[13] = 0xc ^ 0x7f;
        StringTable.indexes[14] = 70 + 45 - -7 + 5 ^ (0x3d ^ 0x45);
        StringTable.indexes[15] = 0x3b ^ 0x53;
        StringTable.indexes[16] = 0xc2 ^ 0xa5 ^ (0x2f ^ 5);
        StringTable.indexes[17] = 0x55 ^ 0x39;
        StringTable.indexes[18] = 251 + 14 - 197 + 186 ^ 140 + 141 - 227 + 134;
        StringTable.indexes[19] = 0xed ^ 0x82;
        StringTable.indexes[20] = 0xf ^ 0x15 ^ (0x1c ^ 0x34);
        StringTable.indexes[21] = 4 ^ 0x3d;
        StringTable.indexes[22] = 0x37 ^ 0x67 ^ (0x7f ^ 0x18);
        StringTable.indexes[23] = -LengthProbeG2.decodeOffset949("\u03d5", (byte)22, 69).length();
        StringTable.indexes[24] = 0x7e ^ 0x1b ^ (9 ^ 0x50);
        StringTable.indexes[25] = 79 + 66 - 124 + 162 ^ 7 + 22 - -144 + 16;
        StringTable.indexes[26] = 127 + 106 - 183 + 90 ^ 36 + 80 - 99 + 116;
    }
}
