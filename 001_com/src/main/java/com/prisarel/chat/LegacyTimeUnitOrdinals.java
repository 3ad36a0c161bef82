package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

/**
 * Holds the lookup table that maps each TimeUnit ordinal to the value a switch over TimeUnit
 * branches on.
 */
class LegacyTimeUnitOrdinals {
    static int[] switchValues;


	// Fills the TimeUnit switch table; constants missing at runtime are skipped.
	static {
		// The values must be filled before the loop below copies them in, or every entry would
		// read from a null array.
		LegacyTimeUnitOrdinals.initMappedOrdinals();
		// Sized by TimeUnit.values() at runtime, so each ordinal has a slot even if the enum
		// differs from compile time.
		LengthTableHolder.$SwitchMap$java$util$concurrent$TimeUnit = new int[TimeUnit.values().length];
		l1: {
			l2: {
				// Each constant is written in its own try block, so a NoSuchFieldError skips only
				// that constant and the next one is still tried.
				try {
					LengthTableHolder.$SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.NANOSECONDS.ordinal()] = LegacyTimeUnitOrdinals.switchValues[0];
				} catch (NoSuchFieldError e) {
					// Leaving this block moves on to the next constant; it does not abandon the
					// rest of the table.
					break l2;
				}
				"".length();
				if (null != null) {
					// Breaking out of the outer block here would leave every later unit unmapped,
					// reading as zero.
					break l1;
				}
			}
			l3: {
				try {
					LengthTableHolder.$SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.MICROSECONDS.ordinal()] = LegacyTimeUnitOrdinals.switchValues[1];
				} catch (NoSuchFieldError e) {
					break l3;
				}
				"".length();
				if ((40 + 24 - -56 + 47 ^ 7 + 83 - 79 + 151) == 0) {
					break l1;
				}
			}
			l4: {
				try {
					LengthTableHolder.$SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.MILLISECONDS.ordinal()] = LegacyTimeUnitOrdinals.switchValues[2];
				} catch (NoSuchFieldError e) {
					break l4;
				}
				"".length();
				if (KeyedStringDecoder.decodeControl("\u009f\u00a0", (byte) 61, 67).length() == 0) {
					break l1;
				}
			}
			l5: {
				try {
					LengthTableHolder.$SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.SECONDS.ordinal()] = LegacyTimeUnitOrdinals.switchValues[3];
				} catch (NoSuchFieldError e) {
					break l5;
				}
				"".length();
				if (((0x75 ^ 0x56) & ~(0x5f ^ 0x7c)) != 0) {
					break l1;
				}
			}
			l6: {
				try {
					LengthTableHolder.$SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.MINUTES.ordinal()] = LegacyTimeUnitOrdinals.switchValues[4];
				} catch (NoSuchFieldError e) {
					break l6;
				}
				"".length();
				if ((0x94 ^ 0x93 ^ ShiftedStringDecoder.decodeMid("\u03d5\u03d6\u03d7", (byte) 61, 69).length())
						< OffsetStringDecoder.decodeControl("\u009f\u00a0", (byte) 61, 67).length()) {
					break l1;
				}
			}
			l7: {
				try {
					LengthTableHolder.$SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.HOURS.ordinal()] = LegacyTimeUnitOrdinals.switchValues[5];
				} catch (NoSuchFieldError e) {
					break l7;
				}
				"".length();
				if ((0x99 ^ 0xc6 ^ (0x28 ^ 0x73)) != (15 + 80 - -44 + 8 ^ 15 + 20 - -53 + 63)) {
					break l1;
				}
			}
			l8: {
				try {
					// DAYS is the last unit filled; any ordinal not set here keeps its default of
					// zero.
					LengthTableHolder.$SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.DAYS.ordinal()] = LegacyTimeUnitOrdinals.switchValues[6];
				} catch (NoSuchFieldError e) {
					break l8;
				}
				"".length();
			}
		}
	}

	private static int[] mappedOrdinals;

	/**
	 * Fills the seven values, one per TimeUnit from NANOSECONDS to DAYS, in the order the static
	 * block reads them.
	 */
	private static void initMappedOrdinals() {
		LegacyTimeUnitOrdinals.switchValues = new int[7];
		LegacyTimeUnitOrdinals.switchValues[0] = StringDecoderE.decodeOffset("\u03d5", (byte) 7, 68).length();
		LegacyTimeUnitOrdinals.switchValues[1] = LegacyStringDecoder.decodeMid("\u03d5\u03d6", (byte) 7, 69).length();
		LegacyTimeUnitOrdinals.switchValues[2] = OldStringDecoder.decodeOffset949A("\u03d5\u03d6\u03d7", (byte) 7, 68).length();
		LegacyTimeUnitOrdinals.switchValues[3] = 84 + 42 - 113 + 117 ^ 66 + 125 - 58 + 1;
		LegacyTimeUnitOrdinals.switchValues[4] = 0xa ^ 5 ^ (0x50 ^ 0x5a);
		LegacyTimeUnitOrdinals.switchValues[5] = 97 + 80 - 165 + 116 ^ 132 + 107 - 181 + 76;
		LegacyTimeUnitOrdinals.switchValues[6] = 0x75 ^ 0x62 ^ (0x73 ^ 0x63);
	}

}
