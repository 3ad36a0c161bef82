// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.event.server;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** A sender asks for completions of a partial command line; listeners may change or cancel them. */
public class TabCompleteEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final CommandSender sender;
    private final String buffer;
    private List<String> completions;
    private boolean cancelled;

    public TabCompleteEvent(CommandSender sender, String buffer, List<String> completions) {
        this.sender = sender;
        this.buffer = buffer;
        this.completions = new ArrayList<>(completions);
    }

    public CommandSender getSender() {
        return sender;
    }

    public String getBuffer() {
        return buffer;
    }

    public List<String> getCompletions() {
        return completions;
    }

    public void setCompletions(List<String> completions) {
        if (completions == null) {
            throw new IllegalArgumentException("Completions cannot be null");
        }
        this.completions = new ArrayList<>(completions);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
