/*
 * Builds a table indexed by Factions Rel ordinal, stored in RelOrdinalMap, that gives LEADER,
 * OFFICER, MEMBER and RECRUIT their case numbers. initRelIndexes fills codes first, and the static
 * initializer then copies codes[0] through codes[3] into those four slots in that order. Each slot
 * has its own NoSuchFieldError guard, so a Rel constant missing at runtime skips only its own
 * slot, which keeps 0.
 */
package com.prisarel.chat;

import com.massivecraft.factions.Rel;

class RelSwitchMap5 {
    static int[] codes;


  static int[] relIndexes;
  private static int[] rankIndexes;

  // Fills the ordinal table used by switches over Rel.
  static {
    // This has to come before the slot assignments, which read codes; reversing the two would fail
    // with a NullPointerException because codes would still be null.
    RelSwitchMap5.initRelIndexes();
    // The table is sized by Rel.values(), so any relation not listed here stays 0.
    RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel = new int[Rel.values().length];
    mapping: {
      leader: {
        try {
          RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.LEADER.ordinal()] = RelSwitchMap5.codes[0];
        } catch (NoSuchFieldError e) {
          // When Rel has no LEADER, this jumps past that assignment to the OFFICER step.
          break leader;
        }
        "".length();
        if (TextShiftDecoder.decodeChars127Second("\u009f", (byte) 48, 67).length()
            == -LiteralDecoder.decodeChars127First("\u009f", (byte) 48, 65).length()) {
          break mapping;
        }
      }
      officer: {
        try {
          RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.OFFICER.ordinal()] = RelSwitchMap5.codes[1];
        } catch (NoSuchFieldError e) {
          break officer;
        }
        "".length();
        if (-CharStringDecoder.decodeChars1212Second("\u04dc", (byte) 48, 71).length() >= 0) {
          break mapping;
        }
      }
      member: {
        try {
          RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.MEMBER.ordinal()] = RelSwitchMap5.codes[2];
        } catch (NoSuchFieldError e) {
          break member;
        }
        "".length();
        if (CharShiftDecoder.decodeChars1212Second("\u04dc\u04dd", (byte) 48, 71).length()
            <= 0) {
          break mapping;
        }
      }
      recruit: {
        try {
          RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.RECRUIT.ordinal()] = RelSwitchMap5.codes[3];
        } catch (NoSuchFieldError e) {
          break recruit;
        }
        "".length();
        if (((0xdb ^ 0xb8 ^ (0xeb ^ 0xa1)) & (0x1d ^ 0x35
            ^ ConstantStringDecoder.decodeChars949First("\u03d5", (byte) 48, 69)
            .length() ^ -StringShiftDecoder.decodeChars949Second("\u03d5", (byte) 48, 68).length()))
            < -StringDecoder16.decodeChars1212Second("\u04dc", (byte) 48, 71).length()) {}
      }
    }
  }

  /**
   * Three entries are lengths of results from decoders in other classes, and the fourth is a
   * constant.
   */
  private static void initRelIndexes() {
    RelSwitchMap5.codes = new int[4];
    int off = 0;

    RelSwitchMap5.codes[off++] = StringDecoder11.decodeChars127First("\u009f", (byte) 76, 65).length();
    RelSwitchMap5.codes[off++] = OldStringDecoder.decodeChars1212Second("\u04dc\u04dd", (byte) 76, 71).length();
    RelSwitchMap5.codes[off++] = StringDecoderA.decodeChars1212Second("\u04dc\u04dd\u04de", (byte) 76, 71).length();
    // 0b10111001 ^ 0b10111101 clears every bit the two values share and leaves 0b00000100, so
    // RECRUIT's code is 4.
    RelSwitchMap5.codes[off++] = 0b10111001 ^ 0b10111101;
  }
}
