// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.event;

/** Wraps what a handler method threw. */
public class EventException extends Exception {
    public EventException(Throwable cause) {
        super(cause);
    }

    public EventException(Throwable cause, String message) {
        super(message, cause);
    }
}
