package com.prisarel.chat;

import javax.annotation.Nullable;

import org.bukkit.inventory.ItemStack;

public interface ComponentFactory {

    // Picks the implementation for the running server; null when no platform check applies.
    static ComponentFactory forEnvironment() {
        // The native hover check comes first, so NMS hover is only considered when native hover is
        // unavailable.
        if (VersionSupport.isAdventureAvailable()) {
            return new ItemHoverFormatter();
        } else if (VersionSupport.isBungeeAvailable()) {
            // On NMS servers the choice depends on the running version compared with
            // ServerVersion.threshold.
            return ServerVersion.current().isAtLeast(ServerVersion.V1_20_6) ? new ItemHoverProvider() : new HoverEventFormatter();
        }
        return null;
    }

    /**
     * Builds a component for one item. It may return null, so callers must check the result.
     */
    @Nullable ComponentEditor createForItem(String itemExpression, ItemStack itemStack);

}
