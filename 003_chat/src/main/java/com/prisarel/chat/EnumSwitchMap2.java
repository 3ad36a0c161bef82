/*
 * Builds a lookup from ChatMode ordinals to case numbers: PRIMARY gets 1 and SECONDARY gets 2. Any
 * other ordinal stays 0, and a constant missing at run time is skipped without error.
 */
package com.prisarel.chat;

class EnumSwitchMap2 {
   private static int firstOrdinalValue = 1;
   private static int secondOrdinalValue = 2;
   static final int[] $SwitchMap$com$prisarel$chat$ChatMode = new int[ChatMode.values().length];

   static {
      try {
         $SwitchMap$com$prisarel$chat$ChatMode[ChatMode.PRIMARY.ordinal()] = firstOrdinalValue;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$prisarel$chat$ChatMode[ChatMode.SECONDARY.ordinal()] = secondOrdinalValue;
      } catch (NoSuchFieldError e) {}
   }
}
