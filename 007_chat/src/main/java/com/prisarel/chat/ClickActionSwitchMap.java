/*
 * Builds a table that maps each Adventure click-event action's ordinal to an int code, so a switch
 * over actions can branch on array entries. The three codes are computed with bit reversals and
 * shifts when the class loads.
 */
package com.prisarel.chat;

import net.kyori.adventure.text.event.ClickEvent;

class ClickActionSwitchMap {
   private static int openUrlCode = Integer.reverse(-2147483648);
   private static int runCommandCode = 1048576 >>> 179 | 1048576 << ~179 + 1;
   static final int[] $SwitchMap$net$kyori$adventure$text$event$ClickEvent$Action;
   private static int suggestCommandCode = Integer.reverse(-1073741824);

   static {
      // The array is sized by the enum's value count, so every ordinal is a valid index; actions
      // not assigned below keep 0.
      $SwitchMap$net$kyori$adventure$text$event$ClickEvent$Action = new int[ClickEvent.Action.values().length];
      // Each assignment is guarded by NoSuchFieldError, so a library without that constant leaves
      // its slot at 0 instead of failing class loading.
      try {
         $SwitchMap$net$kyori$adventure$text$event$ClickEvent$Action[ClickEvent.Action.OPEN_URL.ordinal()] = openUrlCode;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$net$kyori$adventure$text$event$ClickEvent$Action[ClickEvent.Action.RUN_COMMAND.ordinal()] = runCommandCode;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$net$kyori$adventure$text$event$ClickEvent$Action[ClickEvent.Action.SUGGEST_COMMAND.ordinal()] = suggestCommandCode;
      } catch (NoSuchFieldError e) {}
   }
}
