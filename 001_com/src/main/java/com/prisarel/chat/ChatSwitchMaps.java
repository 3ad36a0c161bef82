/*
 * Maps each ChatMode2 ordinal to a switch case number taken from decoded string lengths, once, in
 * the static initializer. A mode given no entry keeps 0, and a constant missing at runtime is
 * skipped through NoSuchFieldError.
 */
package com.prisarel.chat;

class ChatSwitchMaps {

    // ChatMode2 ordinal -> switch case number
    static int[] switchMap;

    private static int[] lengthTable;

    static {
        initLengths();
        switchMap = new int[ChatMode2.values().length];
        try {
            // Assigning each mode inside its own try lets one missing constant leave the other
            // mode's entry intact.
            switchMap[ChatMode2.CHAT.ordinal()] = lengthTable[0];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            switchMap[ChatMode2.ACTION_BAR.ordinal()] = lengthTable[1];
        } catch (NoSuchFieldError ignored) {
        }
    }

    private static void initLengths() {
        lengthTable = new int[2];
        lengthTable[0] = StringDecoderA.decodeShift127("", (byte) 120, 65).length();
        lengthTable[1] = LegacyChatStringDecoder.decodeShift1212("", (byte) 120, 71).length();
    }

}
