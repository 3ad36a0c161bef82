/*
 * Builds, once when the class loads, a table that turns each Version constant's ordinal into a
 * fixed case number, from 1 for v1_9_R1 up to 12 for v1_16_R3, in the order listed below. Code
 * that branches on a Version can index the table with ordinal() and switch on the number it gets
 * back, so each branch stays tied to the right version even if the enum's constants are reordered.
 */
package com.evvalia.core.utils.bukkit.resources.nms.entity.versions;

import com.evvalia.plugins.platform.bukkit.resources.nms.entity.utils.reflect.Version;

public class NMS_1_9$1 {

    public static boolean enabled;

    /**
     * Indexed by Version ordinal. A slot that no block below fills keeps the default value 0,
     * which matches none of the case numbers 1 to 12.
     */
    static final int[] $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version;

    public static int count;

    static {
        Object[] objects = new Object[1];
        // Sized from Version.values() as it is at run time, so every ordinal the loaded enum has
        // is in range for a lookup.
        $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version = new int[Version.values().length];
        // If the loaded Version enum lacks this constant, NoSuchFieldError is caught and ignored,
        // leaving the slot unset instead of failing class initialization. Each later block does
        // the same, so one missing constant does not stop the rest from being filled.
        try {
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_9_R1.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_9_R2.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_10_R1.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_11_R1.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_12_R1.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_13_R1.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_13_R2.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_14_R1.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_15_R1.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_16_R1.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_16_R2.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_16_R3.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
    }
}
