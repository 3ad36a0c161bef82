/*
 * Builds LengthTableHolder's TimeUnit lookup array once, during class initialization, mapping each
 * TimeUnit ordinal to a code from this class's lengths table. The static block first fills lengths
 * through initTimeUnitCodes, then sizes the lookup array to TimeUnit.values().length and writes
 * the units from NANOSECONDS through DAYS in order. Each write has its own labeled block: a
 * NoSuchFieldError skips only that unit, while a true check after a write exits the whole fill and
 * leaves the later units at 0.
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

class TimeUnitSwitchMap4 {
    /**
     * Seven codes, one per TimeUnit in declaration order, which the static block reads by index.
     */
    static int[] lengths;

    static int[] codes;
    private static int[] unusedCodes;

    // Fills the TimeUnit switch map; units missing at runtime are skipped.
    static {
        // Must run first because the writes below index lengths; a null array would throw
        // NullPointerException, which the catches do not handle.
        TimeUnitSwitchMap4.initTimeUnitCodes();
        LengthTableHolder.$SwitchMap$java$util$concurrent$TimeUnit = new int[TimeUnit.values().length];
        init: {
            nanoseconds: {
                try {
                    LengthTableHolder.$SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.NANOSECONDS.ordinal()] = TimeUnitSwitchMap4.lengths[0];
                } catch (NoSuchFieldError e) {
                    break nanoseconds;
                }
                "".length();
                // Always false, so this never exits.
                if (null != null) {
                    break init;
                }
            }
            microseconds: {
                try {
                    LengthTableHolder.$SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.MICROSECONDS.ordinal()] = TimeUnitSwitchMap4.lengths[1];
                } catch (NoSuchFieldError e) {
                    break microseconds;
                }
                "".length();
                // Works out to 167 ^ 162 = 5, which is never 0, so this never exits.
                if ((40 + 24 - -56 + 47 ^ 7 + 83 - 79 + 151) == 0) {
                    break init;
                }
            }
            milliseconds: {
                try {
                    LengthTableHolder.$SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.MILLISECONDS.ordinal()] = TimeUnitSwitchMap4.lengths[2];
                } catch (NoSuchFieldError e) {
                    break milliseconds;
                }
                "".length();
                // Exits early, leaving SECONDS through DAYS at 0, only if the decoded string is
                // empty.
                if (StringDecipherer.decipher("\u04dc\u04dd", (byte) 36, 70).length() == 0) {
                    break init;
                }
            }
            seconds: {
                try {
                    LengthTableHolder.$SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.SECONDS.ordinal()] = TimeUnitSwitchMap4.lengths[3];
                } catch (NoSuchFieldError e) {
                    break seconds;
                }
                "".length();
                // Both XORs give 0x23, so 0x23 & ~0x23 = 0 and this never exits.
                if (((0x75 ^ 0x56) & ~(0x5f ^ 0x7c)) != 0) {
                    break init;
                }
            }
            minutes: {
                try {
                    LengthTableHolder.$SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.MINUTES.ordinal()] = TimeUnitSwitchMap4.lengths[4];
                } catch (NoSuchFieldError e) {
                    break minutes;
                }
                "".length();
                // 0x94 ^ 0x93 is 7, so the test compares 7 XOR the first decoded length against
                // the second length; if it is smaller, HOURS and DAYS stay 0.
                if ((0x94 ^ 0x93 ^ LegacyStringDecoder.decodeLow("\u03d5\u03d6\u03d7",
                        (byte) 36, 69).length())
                        < StringUnscrambler.unscramble("\u009f\u00a0", (byte) 36, 65)
                        .length()) {
                    break init;
                }
            }
            hours: {
                try {
                    LengthTableHolder.$SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.HOURS.ordinal()] = TimeUnitSwitchMap4.lengths[5];
                } catch (NoSuchFieldError e) {
                    break hours;
                }
                "".length();
                // Both sides work out to 4 (0x5F ^ 0x5B on the left and 147 ^ 151 on the right),
                // so this never exits.
                if ((0x99 ^ 0xc6 ^ (0x28 ^ 0x73)) != (15 + 80 - -44 + 8 ^ 15 + 20 - -53 + 63)) {
                    break init;
                }
            }
            days: {
                try {
                    // DAYS is the last unit, so no check follows it.
                    LengthTableHolder.$SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.DAYS.ordinal()] = TimeUnitSwitchMap4.lengths[6];
                } catch (NoSuchFieldError e) {
                    break days;
                }
                "".length();
            }
        }
    }

    private static void initTimeUnitCodes() {
        // Assigns a new array on each call, so no earlier values survive.
        TimeUnitSwitchMap4.lengths = new int[7];
        TimeUnitSwitchMap4.lengths[0] = LegacyStringDecoder.decodeHigh("\u04dc", (byte) 55, 70).length();
        TimeUnitSwitchMap4.lengths[1] = StringDecoder18.unshiftCharsAlt949("\u03d5\u03d6", (byte) 55, 69).length();
        TimeUnitSwitchMap4.lengths[2] = StringDecoderB.decode("\u04dc\u04dd\u04de", (byte) 55, 70).length();
        // Gives SECONDS, MINUTES, HOURS and DAYS the codes 4, 5, 6 and 7; for example, the next
        // line computes 0xa ^ 5 = 0xf and then 0xf ^ 0xa = 5.
        TimeUnitSwitchMap4.lengths[3] = 84 + 42 - 113 + 117 ^ 66 + 125 - 58 + 1;
        TimeUnitSwitchMap4.lengths[4] = 0xa ^ 5 ^ (0x50 ^ 0x5a);
        TimeUnitSwitchMap4.lengths[5] = 97 + 80 - 165 + 116 ^ 132 + 107 - 181 + 76;
        TimeUnitSwitchMap4.lengths[6] = 0x75 ^ 0x62 ^ (0x73 ^ 0x63);
    }
}
