/*
 * Default install registers this object as a listener with the server's event manager, owned by
 * the loader of the given AbstractChatPlugin; other argument types fail the cast.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.platform.VelocityLoader;

public interface VelocityListener extends Installable {

    @Override
    default void install(Object object) {
        VelocityLoader loader = ((AbstractChatPlugin) object).getLoader();
        loader.getServer().getEventManager().register(loader, this);
    }

}
