package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

/**
 * Maps each TimeUnit ordinal to a case number; entries left at zero match no case.
 */
class TimeUnitSwitchMap3 {
    static int[] ordinalValues;

   private static int[] keyCache;

   static int[] tempLengths;

   static {
      // The mapping array is sized from the runtime enum, so a later constant with a higher
      // ordinal still indexes inside it.
      TimeUnitSwitchMap3.initSwitchValues();
      TimeUnitSwitchMap.$SwitchMap$java$util$concurrent$TimeUnit = new int[TimeUnit.values().length];
      // Each constant is mapped separately so a missing enum field only skips its own entry.
      try {
         // The ordinalValues table must already be filled before these reads, or every entry stays
         // zero.
         TimeUnitSwitchMap.$SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.NANOSECONDS.ordinal()] = TimeUnitSwitchMap3.ordinalValues[0];
      } catch (NoSuchFieldError e1) {
      }
      try {
         TimeUnitSwitchMap.$SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.MICROSECONDS.ordinal()] = TimeUnitSwitchMap3.ordinalValues[1];
      } catch (NoSuchFieldError e1) {
      }
      try {
         TimeUnitSwitchMap.$SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.MILLISECONDS.ordinal()] = TimeUnitSwitchMap3.ordinalValues[2];
      } catch (NoSuchFieldError e1) {
      }
      try {
         TimeUnitSwitchMap.$SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.SECONDS.ordinal()] = TimeUnitSwitchMap3.ordinalValues[3];
      } catch (NoSuchFieldError e1) {
      }
      try {
         TimeUnitSwitchMap.$SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.MINUTES.ordinal()] = TimeUnitSwitchMap3.ordinalValues[4];
      } catch (NoSuchFieldError e1) {
      }
      try {
         TimeUnitSwitchMap.$SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.HOURS.ordinal()] = TimeUnitSwitchMap3.ordinalValues[5];
      } catch (NoSuchFieldError e1) {
      }
      try {
         TimeUnitSwitchMap.$SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.DAYS.ordinal()] = TimeUnitSwitchMap3.ordinalValues[6];
      } catch (NoSuchFieldError e1) {
      }
   }

   /**
    * Fills the seven case numbers that the static block copies into the switch map, one per
    * TimeUnit constant in declaration order.
    */
   private static void initSwitchValues() {
      TimeUnitSwitchMap3.ordinalValues = new int[7];
      TimeUnitSwitchMap3.ordinalValues[0] = GlyphDecoder.unmask("\u009f", (byte)121, 67).length();
      TimeUnitSwitchMap3.ordinalValues[1] = TextUnmasker.decode("\u03d5\u03d6", (byte)121, 69).length();
      TimeUnitSwitchMap3.ordinalValues[2] = SymbolDecoder.decode("\u04dc\u04dd\u04de", (byte)121, 70).length();
      TimeUnitSwitchMap3.ordinalValues[3] = 84 + 42 - 113 + 117 ^ 66 + 125 - 58 + 1;
      TimeUnitSwitchMap3.ordinalValues[4] = 0xA ^ 5 ^ (0x50 ^ 0x5A);
      TimeUnitSwitchMap3.ordinalValues[5] = 97 + 80 - 165 + 116 ^ 132 + 107 - 181 + 76;
      TimeUnitSwitchMap3.ordinalValues[6] = 0x75 ^ 0x62 ^ (0x73 ^ 0x63);
   }
}
