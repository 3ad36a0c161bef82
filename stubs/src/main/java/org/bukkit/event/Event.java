// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.event;

/** Base of every event; subclasses hand out their own static HandlerList. */
public abstract class Event {
    private final boolean async;
    private String name;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public boolean isAsynchronous() {
        return async;
    }

    public String getEventName() {
        if (name == null) {
            name = getClass().getSimpleName();
        }
        return name;
    }

    public abstract HandlerList getHandlers();

    /** Outcome a listener may force on some events. */
    public enum Result {
        DENY, DEFAULT, ALLOW
    }
}
