/*
 * Registers the implementing object as a Velocity event listener once accept receives the
 * ChatPlugin, whose Velocity loader acts as the owning plugin.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.platform.VelocityLoader;

public interface VelocityListener extends ObjectCallback {
   @Override
   default void accept(Object object) {
      // The accepted object must be a ChatPlugin, otherwise the cast throws ClassCastException.
      VelocityLoader loader = ((ChatPlugin)object).getPlugin2();
      loader.getServer().getEventManager().register(loader, this);
   }
}
