/*
 * Lets an implementing object register itself as an event listener, using the loader taken from
 * the VelocityPlugin passed to handle.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.platform.VelocityLoader;

public interface PluginListener extends MessageHandler2 {

    /**
     * Registers this listener with the Velocity event manager.
     */
    @Override
    default void handle(Object pluginObject) {
        // Throws ClassCastException if the argument is not a VelocityPlugin.
        VelocityPlugin velocityPlugin = (VelocityPlugin) pluginObject;
        VelocityLoader loader = velocityPlugin.getLoader();
        loader.getServer().getEventManager().register(loader, this);
    }
}
