/*
 * Chooses an item formatter for the running server: LegacyItemFormatter on legacy platforms, and
 * on hover-capable ones ItemHoverConverter or NmsItemHover depending on the version. Otherwise it
 * returns null, so callers must check.
 */
package com.prisarel.chat;

import javax.annotation.Nullable;

import org.bukkit.inventory.ItemStack;

public interface ItemMessageFactory {

    @Nullable ChatElement formatItem(String element, ItemStack itemStack);

    static ItemMessageFactory create() {
        if (ServerPlatform.isLegacy()) {
            return new LegacyItemFormatter();
        } else if (ServerPlatform.supportsHover()) {
            return ServerVersion.current().isAtLeast(ServerVersion.MINIMUM_VERSION)
                    ? new ItemHoverConverter()
                    : new NmsItemHover();
        } else {
            return null;
        }
    }

}
