/*
 * Supplies a language string through LanguageProvider, read from a static string table built once
 * when the class loads. The static initializer must run in this order: the index table first,
 * because the other two steps index through it; then the file-name parse, which fills nameParts;
 * then the table build, which reads nameParts and then clears it. getLanguage and the label field
 * each read one slot of that finished table.
 */
package com.prisarel.chat;

class LanguageResolver implements LanguageProvider {
    private static String[] stringTable;
    private static String[] nameParts;
    private static int[] indexTable;
    private static final String label;

    static {
        initIndexTable();
        parseSourceFileName();
        initNameTable();
        // label reads a slot that initNameTable fills, so this assignment has to come after that
        // call.
        label = stringTable[indexTable[1]];
    }

    /**
     * Private, so no code outside this class can create an instance.
     */
    private LanguageResolver() {
    }

    @Override
    public String getLanguage() {
        return stringTable[indexTable[0]];
    }

    // The encrypted values are stored in the source file name recorded in the class.
    private static void parseSourceFileName() {
        StackTraceElement[] stackTrace = (new Exception()).getStackTrace();
        // Reads the source file name recorded for one frame of a freshly built stack trace, so the
        // result depends on how the class was compiled rather than on any runtime input.
        String fileName = stackTrace[indexTable[0]].getFileName();
        // Cuts the file name between the first match of one marker and the last match of another,
        // shifted by a table offset, then splits the slice into the parts that initNameTable pairs
        // up.
        nameParts = fileName.substring(fileName.indexOf(LengthProbeE2.decodeHighAlt("", (byte) 109, 71)) + indexTable[1], fileName.lastIndexOf(DelimiterProbeB.decodeHigh("", (byte) 109, 70))).split(PaddingHelperK.decodeAscii("", (byte) 109, 67));
    }

    private static void initNameTable() {
        stringTable = new String[indexTable[2]];
        // Each slot is decoded from two consecutive parts, the text followed by its key, together
        // with a fixed seed.
        stringTable[indexTable[0]] = decryptString(nameParts[indexTable[0]], nameParts[indexTable[1]], 922595082035567647L);
        stringTable[indexTable[1]] = decryptString(nameParts[indexTable[2]], nameParts[indexTable[3]], -1238437701125375500L);
        // Dropped once both slots are filled, so the parts are not kept after initialization.
        nameParts = null;
    }

    private static void initIndexTable() {
        indexTable = new int[12];
        indexTable[0] = (66 ^ 95) & ~(64 ^ 93);
        indexTable[1] = PaddingHelperD.decode("", (byte) 62, 71).length();
        indexTable[2] = PaddingHelperF.decode("", (byte) 62, 70).length();
        indexTable[3] = LengthProbeH.decodeAlt("", (byte) 62, 71).length();
        indexTable[4] = (84 ^ 81);
        indexTable[5] = -LengthProbeG.decode("", (byte) 62, 71).length();
        indexTable[6] = (127 ^ 59);
        indexTable[7] = ((124 ^ 17) ^ (247 ^ 175));
        indexTable[8] = ((65 ^ 31) ^ (18 ^ 1));
        indexTable[9] = (90 ^ 9);
        indexTable[10] = (102 ^ 35);
        indexTable[11] = (164 ^ 172);
    }

    // body held in no piece: hands its text back unchanged (no decoder)
    private static String decryptString(String encoded, String key, long seed) {
        return encoded;
    }
}
