// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.event;

import java.util.concurrent.CompletableFuture;

/** Registers listeners and fires events to them. */
public interface EventManager {
    void register(Object plugin, Object listener);

    <E> void register(Object plugin, Class<E> eventClass, EventHandler<E> handler);

    <E> void register(Object plugin, Class<E> eventClass, PostOrder postOrder, EventHandler<E> handler);

    <E> CompletableFuture<E> fire(E event);

    default void fireAndForget(Object event) {
        fire(event);
    }

    void unregisterListeners(Object plugin);

    void unregisterListener(Object plugin, Object listener);
}
