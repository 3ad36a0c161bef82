/*
 * Registers a listener on Velocity by casting the bootstrap object to VelocityBootstrap and adding
 * this object to the server's event manager under the loader plugin.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.platform.VelocityLoader;

public interface VelocityListener extends Argument {

    @Override
    default void register2(Object bootstrap) {
        VelocityBootstrap velocityBootstrap = (VelocityBootstrap) bootstrap;
        VelocityLoader loader = velocityBootstrap.getPlugin();
        loader.getServer().getEventManager().register(loader, this);
    }
}
