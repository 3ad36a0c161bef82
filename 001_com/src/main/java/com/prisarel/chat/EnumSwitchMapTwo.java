package com.prisarel.chat;

class EnumSwitchMapTwo {
   private static int[] mapSlots;
   static int[] ordinalMap;

   static {
      // Slot values must exist before the table reads them.
      PriceSwitchMap.initCosts();
      // Sized by ChatState at runtime; unmapped constants stay zero.
      PriceSwitchMap.$SwitchMap$com$prisarel$chat$ChatState = new int[ChatState.values().length];
      // fills the switch table, skipping constants that are missing at runtime
      fill: {
         firstEntry: {
            try {
               // A missing MAIN constant only leaves this slot at zero.
               PriceSwitchMap.$SwitchMap$com$prisarel$chat$ChatState[ChatState.MAIN.ordinal()] = PriceSwitchMap.slotValues[0];
            } catch (NoSuchFieldError e) {
               break firstEntry;
            }
            "".length();
            if (null != null) {
               break fill;
            }
         }
         secondEntry: {
            try {
               // Filled separately so a missing ALTERNATE constant does not affect MAIN.
               PriceSwitchMap.$SwitchMap$com$prisarel$chat$ChatState[ChatState.ALTERNATE.ordinal()] = PriceSwitchMap.slotValues[1];
            } catch (NoSuchFieldError e) {
               break secondEntry;
            }
            "".length();
         }
      }
   }

    /**
     * Each slot takes the length of a produced string, giving the values copied into the switch
     * table.
     */
    private static void initMapSlots() {
        PriceSwitchMap.slotValues = new int[2];
        PriceSwitchMap.slotValues[0] = PaddingHelperD.decodeShift949("\u03d5", (byte) 9, 68).length();
        PriceSwitchMap.slotValues[1] = LengthProbeD2.decodeShift127("\u009f\u00a0", (byte) 9, 67).length();
    }
}
