package com.prisarel.chat;

import com.prisarel.chat.loader.platform.VelocityLoader;

public interface PluginListener extends ChannelHandle {

    /**
     * Registers this listener with the Velocity event manager.
     */
    @Override
    default void register2(Object pluginObject) {
        VelocityPlugin velocityPlugin = (VelocityPlugin) pluginObject;
        VelocityLoader loader = velocityPlugin.getLoader();
        loader.getServer().getEventManager().register(loader, this);
    }
}
