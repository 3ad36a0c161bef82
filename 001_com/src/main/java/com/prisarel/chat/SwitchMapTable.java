/*
 * Static initialization builds LegacyChatConstants.$SwitchMap$com$prisarel$chat$LegacyChatMode and
 * stores, for PLAYER and CONSOLE, the lengths of two decoded strings as their branch numbers. Each
 * assignment sits in its own try block, so a NoSuchFieldError for one constant does not abort the
 * initializer.
 */
package com.prisarel.chat;

/**
 * Maps LegacyChatMode ordinals to the branch numbers used by switch statements.
 */
class SwitchMapTable {

    static int[] switchMap;
    private static int[] lengths;

    private static void initLengths() {
        // Like LengthTable4, this writes SwitchMapTable.lengths rather than the private field.
        SwitchMapTable.lengths = new int [0x2];
        SwitchMapTable.lengths [0] = LengthProbeJ.decodeMid("\u03D5", (byte) 123, 68).length();
        SwitchMapTable.lengths [1] = LengthProbeB.unshiftChars949("\u03D5\u03D6", (byte) 123, 68).length();
    }

    static {
        // Must run first, because the entries below read SwitchMapTable.lengths.
        SwitchMapTable.initLengths();
        // Sized to values().length so every ordinal is a valid index; slots for constants not set
        // below stay 0.
        LegacyChatConstants.$SwitchMap$com$prisarel$chat$LegacyChatMode = new int[LegacyChatMode.values().length];
        l1: {
            l2: {
                try {
                    LegacyChatConstants.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.PLAYER.ordinal()] = SwitchMapTable.lengths[0];
                } catch (NoSuchFieldError e) {
                    // A PLAYER constant missing at run time jumps straight to the CONSOLE entry.
                    break l2;
                }
                "".length();
                if ((0x11 ^ 0x5b ^ (0x66 ^ 0x28)) != (105 + 93 - 165 + 120 ^ 8 + 48 - 18 + 119)) {
                    break l1;
                }
            }
            l3: {
                try {
                    LegacyChatConstants.$SwitchMap$com$prisarel$chat$LegacyChatMode[LegacyChatMode.CONSOLE.ordinal()] = SwitchMapTable.lengths[1];
                } catch (NoSuchFieldError e) {
                    // A missing CONSOLE constant leaves its slot at 0.
                    break l3;
                }
                "".length();
            }
        }
    }
}
