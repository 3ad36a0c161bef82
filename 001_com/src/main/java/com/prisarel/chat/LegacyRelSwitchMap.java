package com.prisarel.chat;

import com.massivecraft.factions.Rel;

// Maps faction relation ordinals to switch case indexes.
class LegacyRelSwitchMap {
    static int[] $SwitchMap$com$massivecraft$factions$Rel;


  private static int[] constants;
  static int[] relOrdinals;

  static {
    // Constants must exist before the ordinal table is filled.
    initConstants();
    relOrdinals = new int[Rel.values().length];
    // NoSuchFieldError is caught per constant so the class still loads against a Rel enum lacking
    // that value; such slots stay 0.
    try {
      relOrdinals[Rel.LEADER.ordinal()] = constants[0];
    } catch (NoSuchFieldError ignored) {
    }
    try {
      relOrdinals[Rel.OFFICER.ordinal()] = constants[1];
    } catch (NoSuchFieldError ignored) {
    }
    try {
      relOrdinals[Rel.MEMBER.ordinal()] = constants[2];
    } catch (NoSuchFieldError ignored) {
    }
    try {
      relOrdinals[Rel.RECRUIT.ordinal()] = constants[3];
    } catch (NoSuchFieldError ignored) {
    }
  }

  private static void initConstants() {
    constants = new int[4];
    constants[0] = ByteCountProbe.decodeShift127Alt("\u009f", (byte) 108, 65).length();
    constants[1] = ShiftCodec.decodeShift1212Alt("\u04dc\u04dd", (byte) 108, 70).length();
    constants[2] = CharOffsetCodec.decodeShift127Alt("\u009f\u00a0\u00a1", (byte) 108, 65).length();
    constants[3] = 0xb9 ^ 0xbd;
  }

}
