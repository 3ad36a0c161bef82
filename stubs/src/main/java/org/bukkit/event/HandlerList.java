// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/** Holds the registrations for one event type, kept in priority order. */
public class HandlerList {
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();

    private final List<RegisteredListener> listeners = new ArrayList<>();
    private volatile RegisteredListener[] baked = new RegisteredListener[0];

    public HandlerList() {
        ALL.add(this);
    }

    public synchronized void register(RegisteredListener listener) {
        if (listeners.contains(listener)) {
            throw new IllegalStateException("This listener is already registered to priority " + listener.getPriority());
        }
        listeners.add(listener);
        bake();
    }

    public void registerAll(Iterable<RegisteredListener> all) {
        for (RegisteredListener listener : all) {
            register(listener);
        }
    }

    public synchronized void unregister(RegisteredListener listener) {
        if (listeners.remove(listener)) {
            bake();
        }
    }

    public synchronized void unregister(Plugin plugin) {
        if (listeners.removeIf(l -> l.getPlugin().equals(plugin))) {
            bake();
        }
    }

    public synchronized void unregister(Listener listener) {
        if (listeners.removeIf(l -> l.getListener().equals(listener))) {
            bake();
        }
    }

    public synchronized void bake() {
        List<RegisteredListener> sorted = new ArrayList<>(listeners);
        // Stable sort: registrations of one priority keep their registration order.
        sorted.sort(Comparator.comparingInt(l -> l.getPriority().getSlot()));
        baked = sorted.toArray(new RegisteredListener[0]);
    }

    public RegisteredListener[] getRegisteredListeners() {
        return baked;
    }

    public static void unregisterAll() {
        for (HandlerList list : ALL) {
            synchronized (list) {
                list.listeners.clear();
                list.bake();
            }
        }
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : ALL) {
            list.unregister(plugin);
        }
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList list : ALL) {
            list.unregister(listener);
        }
    }

    public static ArrayList<HandlerList> getHandlerLists() {
        return new ArrayList<>(ALL);
    }

    public static ArrayList<RegisteredListener> getRegisteredListeners(Plugin plugin) {
        ArrayList<RegisteredListener> out = new ArrayList<>();
        for (HandlerList list : ALL) {
            for (RegisteredListener l : list.getRegisteredListeners()) {
                if (l.getPlugin().equals(plugin)) {
                    out.add(l);
                }
            }
        }
        return out;
    }
}
