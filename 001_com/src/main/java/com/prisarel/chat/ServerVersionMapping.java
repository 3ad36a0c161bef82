/*
 * On class load, fills a lookup table held in ServerVersionSwitchMap4, indexed by ServerVersion
 * ordinal, that maps versions 1.11 through 1.17 to entries 0 through 6 of that class's
 * versionCodes. The steps run in a fixed order: the codes are set up first, then the table is
 * sized to the enum, then each listed slot is filled.
 */
package com.prisarel.chat;

import com.prisarel.ncore.plugin.bukkit.enums.ServerVersion;

class ServerVersionMapping {
   static int[] switchIndexes;
   private static int[] cachedCodes;

   static {
      // Runs before the slot assignments below, which read versionCodes[0] through
      // versionCodes[6].
      ServerVersionSwitchMap4.initVersionCodes();

      // Sized to the full enum so any ordinal is a valid index; constants not assigned below keep
      // 0.
      ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion = new int[ServerVersion.values().length];

      try {
         // Each slot has its own try, so a constant missing from the ServerVersion loaded at
         // runtime (NoSuchFieldError) skips only that slot; if v1_11 were absent, v1_12 through
         // v1_17 would still receive versionCodes[1] through [6].
         ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_11.ordinal()] = ServerVersionSwitchMap4.versionCodes[0];
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_12.ordinal()] = ServerVersionSwitchMap4.versionCodes[1];
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_13.ordinal()] = ServerVersionSwitchMap4.versionCodes[2];
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_14.ordinal()] = ServerVersionSwitchMap4.versionCodes[3];
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_15.ordinal()] = ServerVersionSwitchMap4.versionCodes[4];
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_16.ordinal()] = ServerVersionSwitchMap4.versionCodes[5];
      } catch (NoSuchFieldError ignored) {
      }

      try {
         // The last listed version takes index 6, so versionCodes needs at least seven entries or
         // this line throws.
         ServerVersionSwitchMap4.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_17.ordinal()] = ServerVersionSwitchMap4.versionCodes[6];
      } catch (NoSuchFieldError ignored) {
      }
   }
}
