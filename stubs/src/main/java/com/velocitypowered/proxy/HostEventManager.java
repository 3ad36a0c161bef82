// Stand-in for a Velocity proxy: part of the minimal host that runs the plug-in jar.
package com.velocitypowered.proxy;

import com.velocitypowered.api.event.EventHandler;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls every @Subscribe method (and function handler) whose event type matches, in PostOrder
 * (CUSTOM by priority, higher first), on an event thread; fire completes when all have run.
 */
final class HostEventManager implements EventManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(HostEventManager.class);

    private static final class Registration {
        final Object plugin;
        final Object listener;
        final Class<?> eventType;
        final int rank;
        final EventHandler<Object> handler;

        Registration(Object plugin, Object listener, Class<?> eventType, int rank, EventHandler<Object> handler) {
            this.plugin = plugin;
            this.listener = listener;
            this.eventType = eventType;
            this.rank = rank;
            this.handler = handler;
        }
    }

    /** The last exception a listener threw, for the host to report. */
    volatile Throwable lastFailure;
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private final ExecutorService events = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "Velocity Event Executor");
        t.setDaemon(true);
        return t;
    });

    /** Lower runs first: FIRST .. LAST, with CUSTOM placed by its priority (higher first). */
    private static int rank(PostOrder order, short priority) {
        switch (order) {
            case FIRST:
                return Short.MIN_VALUE - 2;
            case EARLY:
                return -64;
            case NORMAL:
                return 0;
            case LATE:
                return 64;
            case LAST:
                return Short.MAX_VALUE + 2;
            default:
                return -priority;
        }
    }

    @Override
    public void register(Object plugin, Object listener) {
        // the listener's own subscribers and those it inherits; an overridden one is taken once
        Set<String> seen = new HashSet<>();
        for (Class<?> type = listener.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || !seen.add(method.getName() + Arrays.toString(method.getParameterTypes()))) {
                    continue;
                }
                if (method.getParameterCount() != 1) {
                    throw new IllegalArgumentException("@Subscribe method " + method + " must take exactly one event");
                }
                method.setAccessible(true);
                Class<?> eventType = method.getParameterTypes()[0];
                registrations.add(new Registration(plugin, listener, eventType, rank(subscribe.order(), subscribe.priority()), event -> {
                    try {
                        method.invoke(listener, event);
                    } catch (InvocationTargetException ex) {
                        throw new RuntimeException(ex.getCause());
                    } catch (IllegalAccessException ex) {
                        throw new RuntimeException(ex);
                    }
                }));
            }
        }
    }

    @Override
    public <E> void register(Object plugin, Class<E> eventClass, EventHandler<E> handler) {
        register(plugin, eventClass, PostOrder.NORMAL, handler);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E> void register(Object plugin, Class<E> eventClass, PostOrder postOrder, EventHandler<E> handler) {
        registrations.add(new Registration(plugin, handler, eventClass, rank(postOrder, (short) 0), (EventHandler<Object>) handler));
    }

    @Override
    public <E> CompletableFuture<E> fire(E event) {
        List<Registration> matching = new ArrayList<>();
        for (Registration r : registrations) {
            if (r.eventType.isInstance(event)) {
                matching.add(r);
            }
        }
        matching.sort(Comparator.comparingInt(r -> r.rank));
        return CompletableFuture.supplyAsync(() -> {
            for (Registration r : matching) {
                try {
                    r.handler.execute(event);
                } catch (Throwable t) {
                    Throwable cause = t instanceof RuntimeException && t.getCause() != null ? t.getCause() : t;
                    lastFailure = cause;
                    LOGGER.error("Couldn't pass {} to {}", event.getClass().getSimpleName(), r.listener.getClass().getName(), cause);
                }
            }
            return event;
        }, events);
    }

    @Override
    public void unregisterListeners(Object plugin) {
        registrations.removeIf(r -> r.plugin == plugin);
    }

    @Override
    public void unregisterListener(Object plugin, Object listener) {
        registrations.removeIf(r -> r.plugin == plugin && r.listener == listener);
    }

    void shutdown() {
        events.shutdown();
    }
}
