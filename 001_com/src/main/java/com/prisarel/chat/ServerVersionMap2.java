/*
 * When the class first loads, builds a table indexed by ServerVersion ordinal that maps each
 * listed version from v1_11 to v1_17 to a value taken from ServerVersionSwitch.ordinals. Lookups
 * by ordinal stay correct if the enum's order changes, and unlisted versions read 0.
 */
package com.prisarel.chat;

import com.prisarel.ncore.plugin.bukkit.enums.ServerVersion;

class ServerVersionMap2 {

    // fills the switch table for the known server versions
    static {
        // ordinals must be filled before the assignments below read it.
        ServerVersionSwitch.initOrdinals();
        // Sized from the runtime enum, so every ordinal present at runtime is a valid index.
        ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion = new int[ServerVersion.values().length];
        try {
            // A NoSuchFieldError, thrown when the runtime enum lacks this constant, is swallowed
            // so the remaining entries are still set.
            ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_11.ordinal()] = ServerVersionSwitch.ordinals[0];
        } catch (NoSuchFieldError e) {
        }
        try {
            ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_12.ordinal()] = ServerVersionSwitch.ordinals[1];
        } catch (NoSuchFieldError e) {
        }
        try {
            ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_13.ordinal()] = ServerVersionSwitch.ordinals[2];
        } catch (NoSuchFieldError e) {
        }
        try {
            ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_14.ordinal()] = ServerVersionSwitch.ordinals[3];
        } catch (NoSuchFieldError e) {
        }
        try {
            ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_15.ordinal()] = ServerVersionSwitch.ordinals[4];
        } catch (NoSuchFieldError e) {
        }
        try {
            ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_16.ordinal()] = ServerVersionSwitch.ordinals[5];
        } catch (NoSuchFieldError e) {
        }
        try {
            ServerVersionSwitch.$SwitchMap$com$prisarel$ncore$plugin$bukkit$enums$ServerVersion[ServerVersion.v1_17.ordinal()] = ServerVersionSwitch.ordinals[6];
        } catch (NoSuchFieldError e) {
        }
    }
}
