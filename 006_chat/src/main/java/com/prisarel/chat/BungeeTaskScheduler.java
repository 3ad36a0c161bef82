/*
 * Adapts the TaskScheduler interface to the BungeeCord proxy scheduler: each schedule overload
 * wraps its Runnable or TaskHandle consumer in a PluginTask and starts it once, after a delay, or
 * repeatedly, always under the stored plugin, which shutdown later uses to cancel the work.
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lombok.RequiredArgsConstructor;

import net.md_5.bungee.api.plugin.Plugin;

@RequiredArgsConstructor
public class BungeeTaskScheduler implements TaskScheduler {

    /**
     * Owner for every task started here and the source of the proxy scheduler used by shutdown.
     */
    private final Plugin plugin;

    @Override
    public PluginTask schedule(boolean async, Runnable runnable, long delay, long period, TimeUnit unit) {
        return new PluginTask(runnable).startRepeating(plugin, delay, period, unit);
    }

    @Override
    public PluginTask schedule(boolean async, Runnable runnable) {
        return new PluginTask(runnable).start(plugin);
    }

    @Override
    public PluginTask schedule(boolean async, Consumer<TaskHandle> consumer, long delay, long period, TimeUnit unit) {
        return new PluginTask(consumer).startRepeating(plugin, delay, period, unit);
    }

    /**
     * Cancels every task the proxy scheduler holds for this plugin, including tasks not started
     * through this class.
     */
    @Override
    public void shutdown() {
        plugin.getProxy().getScheduler().cancel(plugin);
    }

    @Override
    public PluginTask schedule(boolean async, Consumer<TaskHandle> consumer) {
        return new PluginTask(consumer).start(plugin);
    }

    @Override
    public PluginTask schedule(boolean async, Consumer<TaskHandle> consumer, long delay, TimeUnit unit) {
        return new PluginTask(consumer).startDelayed(plugin, delay, unit);
    }

    @Override
    public PluginTask schedule(boolean async, Runnable runnable, long delay, TimeUnit unit) {
        return new PluginTask(runnable).startDelayed(plugin, delay, unit);
    }
}
