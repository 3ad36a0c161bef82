package com.evvalia.core.utils.bukkit.resources.nms.entity.holograms.objects;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvalia.core.utils.bukkit.resources.nms.entity.holograms.enums.EnumFlag;

import org.junit.jupiter.api.Test;

/** FlagHolder: a hologram object's flags; a null array is refused. */
class FlagHolderTest {

    @Test
    void refusesNullFlags() {
        FlagHolder holder = new FlagHolder() { };
        holder.addFlags();

        assertTrue(holder.getFlags().isEmpty());
        assertThrows(NullPointerException.class, () -> holder.addFlags((EnumFlag[]) null));
        assertThrows(NullPointerException.class, () -> holder.removeFlags((EnumFlag[]) null));
    }
}
