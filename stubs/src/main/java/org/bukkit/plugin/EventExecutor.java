// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.Listener;

/** Runs one handler of a listener for an event. */
public interface EventExecutor {
    void execute(Listener listener, Event event) throws EventException;
}
