/*
 * Starts runnables or connection consumers on the BungeeCord proxy scheduler through
 * PluginTaskBuilder, either now, after a delay or repeatedly, with the wrapped plugin passed as
 * owner each time. Each overload returns the builder so the caller keeps a handle to the task, and
 * none of them reads the useMainThread flag.
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.md_5.bungee.api.plugin.Plugin;

public class BungeeTaskScheduler implements TaskScheduler {

    private final Plugin plugin;

    @Override
    public void cancelAll() {
        // Cancels by owner, so every task the proxy holds for this plugin stops, including ones
        // not started through this class.
        this.plugin.getProxy().getScheduler().cancel(this.plugin);
    }

    @Override
    public PluginTaskBuilder schedule(boolean useMainThread, Runnable runnable, long delay, long period, TimeUnit timeUnit) {
        return new PluginTaskBuilder(runnable).scheduleRepeating(this.plugin, delay, period, timeUnit);
    }

    @Override
    public PluginTaskBuilder schedule(boolean useMainThread, Consumer<ConnectionHandle> consumer) {
        // Consumer overloads wrap the consumer the same way runnables are wrapped, so both kinds
        // share the immediate, delayed and repeating modes.
        return new PluginTaskBuilder(consumer).scheduleNow(this.plugin);
    }

    @Override
    public PluginTaskBuilder schedule(boolean useMainThread, Runnable runnable) {
        return new PluginTaskBuilder(runnable).scheduleNow(this.plugin);
    }

    public BungeeTaskScheduler(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public PluginTaskBuilder schedule(boolean useMainThread, Consumer<ConnectionHandle> consumer, long delay, TimeUnit timeUnit) {
        return new PluginTaskBuilder(consumer).scheduleDelayed(this.plugin, delay, timeUnit);
    }

    @Override
    public PluginTaskBuilder schedule(boolean useMainThread, Runnable runnable, long delay, TimeUnit timeUnit) {
        return new PluginTaskBuilder(runnable).scheduleDelayed(this.plugin, delay, timeUnit);
    }

    @Override
    public PluginTaskBuilder schedule(boolean useMainThread, Consumer<ConnectionHandle> consumer, long delay, long period, TimeUnit timeUnit) {
        return new PluginTaskBuilder(consumer).scheduleRepeating(this.plugin, delay, period, timeUnit);
    }
}
