/*
 * Holds a private routine that builds a seven-slot int table in
 * ServerVersionSwitchMap4.versionCodes rather than in this class's own fields. Slots 0 to 2 take
 * the lengths of strings returned by three decoder calls, and slots 3 to 6 are constant XOR
 * expressions.
 */
package com.prisarel.chat;

class ServerVersionCodeTable {
    static int[] codes;
    private static int[] rawCodes;

    private static void initVersionCodes() {
        // Assigns a new array, so each call resets all seven slots.
        ServerVersionSwitchMap4.versionCodes = new int[7];
        ServerVersionSwitchMap4.versionCodes[0] = AltLowShiftDecoder.decode("\u03d5", (byte) 31, 69).length();
        ServerVersionSwitchMap4.versionCodes[1] = LegacyStringDecoder6.decodeShift1212("\u04dc\u04dd", (byte) 31, 70).length();
        ServerVersionSwitchMap4.versionCodes[2] = StringDecoder82.decode("\u04dc\u04dd\u04de", (byte) 31, 71).length();
        // Slots 3 to 6 work out to 4, 5, 6 and 7; for example 0xac ^ 0xa8 = 0x04, and 0x79 ^ 0x2f
        // (0x56) ^ (0xd2 ^ 0x81) (0x53) = 5.
        ServerVersionSwitchMap4.versionCodes[3] = 0xac ^ 0xa8;
        ServerVersionSwitchMap4.versionCodes[4] = 0x79 ^ 0x2f ^ (0xd2 ^ 0x81);
        ServerVersionSwitchMap4.versionCodes[5] = 0x62 ^ 0xe ^ (0xff ^ 0x95);
        ServerVersionSwitchMap4.versionCodes[6] = 0x70 ^ 0x77;
    }
}
