/*
 * Default handler that casts its argument to ProxyChatBootstrap and registers the implementing
 * object as a listener with the Velocity proxy's event manager.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.platform.VelocityLoader;

public interface CommandFilterListener2 extends MessageHandler2 {

    @Override
    default void handle(Object instance) {
        VelocityLoader velocityLoader = ((ProxyChatBootstrap) instance).getVelocityLoader();
        velocityLoader.getServer().getEventManager().register(velocityLoader, this);
    }

}
