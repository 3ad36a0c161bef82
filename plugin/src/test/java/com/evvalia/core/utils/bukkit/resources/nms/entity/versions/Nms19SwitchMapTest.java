package com.evvalia.core.utils.bukkit.resources.nms.entity.versions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evvalia.plugins.platform.bukkit.resources.nms.entity.utils.reflect.Version;

import org.junit.jupiter.api.Test;

/** NMS_1_9$1: the 1.9 handler's switch keys each version from 1.9 R1 to 1.16 R3 by a fixed case number. */
class Nms19SwitchMapTest {

    @Test
    void mapsVersionsToTheirCases() {
        int[] map = NMS_1_9$1.$SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version;

        assertEquals(1, map[Version.v1_9_R1.ordinal()]);
        assertEquals(12, map[Version.v1_16_R3.ordinal()]);
        assertEquals(0, map[Version.v1_20_R2.ordinal()]);
    }
}
