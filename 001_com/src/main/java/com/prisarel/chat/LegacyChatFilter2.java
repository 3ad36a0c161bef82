package com.prisarel.chat;

import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;

public class LegacyChatFilter2 {
    static String[] fileParts;
    static int[] intConstants;
    static String[] strings;

    private static String[] stringTable;
    private static String[] nameParts;
    private static int[] intTable;

    static {
        LegacyChatFilter2.loadInts();
        LegacyChatFilter2.loadSourcePath();
        LegacyChatFilter2.loadStrings();
    }

    // Splits the source file name of the calling frame into the parts used as decryption input
    private static void loadSourcePath() {
        // Reads the file name recorded for a frame of a fresh stack trace. It throws if that frame
        // has no file name or the delimiters are missing, because indexOf then yields -1 and
        // substring fails.
        String sourceName = new Exception().getStackTrace()[LegacyChatFilter2.intConstants[0]].getFileName();
        LegacyChatFilter2.fileParts = sourceName.substring(sourceName.indexOf(StringShiftDecoder.decodeShiftMinus949("\u0499", (byte) 0x54, 0x44)) + LegacyChatFilter2.intConstants[1], sourceName.lastIndexOf(StringDecoder5.decodeShift1212Alt("\u05b8", (byte) 0x54, 0x46))).split(StringShiftDecoder.decodeShiftMinus127Alt("\u0175", (byte) 0x54, 0x43));
    }

    private static void loadStrings() {
        // The array is created empty, then filled by the next two lines. fileParts must already be
        // split by loadSourcePath, and it is cleared afterwards, so this can run only once per
        // load.
        LegacyChatFilter2.strings = new String[LegacyChatFilter2.intConstants[2]];
        LegacyChatFilter2.strings[LegacyChatFilter2.intConstants[0]] = LegacyChatFilter2.decrypt(LegacyChatFilter2.fileParts[LegacyChatFilter2.intConstants[0]], LegacyChatFilter2.fileParts[LegacyChatFilter2.intConstants[1]], -4790446412812203874L);
        LegacyChatFilter2.strings[LegacyChatFilter2.intConstants[1]] = LegacyChatFilter2.decrypt(LegacyChatFilter2.fileParts[LegacyChatFilter2.intConstants[2]], LegacyChatFilter2.fileParts[LegacyChatFilter2.intConstants[3]], -3710828390570234255L);
        LegacyChatFilter2.fileParts = null;
    }

    private static void loadInts() {
        // Every slot is fixed during class init. Other code indexes this table, so the order and
        // the length of 27 must stay as they are.
        LegacyChatFilter2.intConstants = new int[27];
        LegacyChatFilter2.intConstants[0] = (0x6d ^ 0x4d) & ~(0xb5 ^ 0x95);
        LegacyChatFilter2.intConstants[1] = GlyphDecoder.decode("\u009f", (byte) 15, 65).length();
        LegacyChatFilter2.intConstants[2] = CharDecoder.decode("\u009f\u00a0", (byte) 15, 67).length();
        LegacyChatFilter2.intConstants[3] = SymbolDecoder.decode("\u009f\u00a0\u00a1", (byte) 15, 65).length();
        LegacyChatFilter2.intConstants[4] = 0x40 ^ 0x7e ^ (0x25 ^ 0x13);
        LegacyChatFilter2.intConstants[5] = 0x86 ^ 0x83;
        LegacyChatFilter2.intConstants[6] = 0x5c ^ 0x35 ^ (0x39 ^ 0x7f) & ~(0xc3 ^ 0x85);
        LegacyChatFilter2.intConstants[7] = 0xfa ^ 0x99 ^ (0x11 ^ 5);
        LegacyChatFilter2.intConstants[8] = 107 + 15 - 14 + 54 ^ 165 + 87 - 158 + 72;
        LegacyChatFilter2.intConstants[9] = 59 + 5 - -63 + 0 ^ (0x6a ^ 0x73);
        LegacyChatFilter2.intConstants[10] = 97 + 36 - 51 + 124 ^ 99 + 21 - 46 + 64;
        LegacyChatFilter2.intConstants[11] = 0x82 ^ 0xb7;
        LegacyChatFilter2.intConstants[12] = 101 + 64 - 85 + 68 ^ 89 + 3 - -14 + 40;
        LegacyChatFilter2.intConstants[13] = 214 + 95 - 210 + 123 ^ 60 + 16 - -72 + 25;
        LegacyChatFilter2.intConstants[14] = 0x63 ^ 0x64;
        LegacyChatFilter2.intConstants[15] = 0xd ^ 0x6d ^ (0x4e ^ 0x46);
        LegacyChatFilter2.intConstants[16] = 0x3c ^ 1 ^ (1 ^ 0x71);
        LegacyChatFilter2.intConstants[17] = 0xfd ^ 0x91;
        LegacyChatFilter2.intConstants[18] = 0x45 ^ 7;
        LegacyChatFilter2.intConstants[19] = 5 + 9 - -156 + 22 ^ 56 + 40 - 76 + 155;
        LegacyChatFilter2.intConstants[20] = 0x3a ^ 8;
        LegacyChatFilter2.intConstants[21] = 0x3c ^ 5;
        LegacyChatFilter2.intConstants[22] = 0x2a ^ 0x20 ^ (0x60 ^ 0x5d);
        LegacyChatFilter2.intConstants[23] = -CharDecoder.decode("\u009f", (byte) 15, 67).length();
        LegacyChatFilter2.intConstants[24] = 0xc ^ 0x7d ^ (0x34 ^ 0x79);
        LegacyChatFilter2.intConstants[25] = 114 + 132 - 120 + 27 ^ 58 + 30 - -36 + 23;
        LegacyChatFilter2.intConstants[26] = 0x8b ^ 0x82;
    }

    /**
     * Keeps only the items that LegacyChatFilter2.startsWithIgnoreCase accepts for the lower-cased last
     * argument, and returns them in a new list. An empty args array or an empty last argument
     * returns the same list instance unfiltered.
     */
    public static List<String> filter2(@NonNull List<String> list, @NonNull String[] args) {
        String itemToSearch;
        // This explicit check runs even without Lombok processing, so a null list fails here with
        // a message from the strings table.
        if (list == null) {
            throw new NullPointerException(LegacyChatFilter2.strings[LegacyChatFilter2.intConstants[0]]);
        }
        if (args == null) {
            throw new NullPointerException(LegacyChatFilter2.strings[LegacyChatFilter2.intConstants[1]]);
        }
        if (args.length == 0) {
            return list;
        }
        // The last argument is the token being completed. Earlier arguments are ignored.
        if ((itemToSearch = args[args.length - LegacyChatFilter2.intConstants[1]].toLowerCase()).isEmpty()) {
            return list;
        }
        return list.stream().filter(item -> PlayerNameCompleter.startsWithIgnoreCase(itemToSearch, item)).collect(Collectors.toList());
    }

    // body held in no piece: hands its text back unchanged (no decoder)
    private static String decrypt(String encoded, String key, long seed) {
        return encoded;
    }
}
