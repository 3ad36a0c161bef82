// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.event;

/** A listener registered as a function. */
@FunctionalInterface
public interface EventHandler<E> {
    void execute(E event);
}
