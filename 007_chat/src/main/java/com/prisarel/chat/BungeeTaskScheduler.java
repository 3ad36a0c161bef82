/*
 * Adapts a plugin-bound scheduler contract to the BungeeCord proxy. Each overload wraps its
 * Runnable or Consumer<SqlOptions> in a new ScheduledTaskHandle, and the handle registers itself
 * against the stored plugin, either at once, after a delay, or repeatedly. cancel2 stops the
 * plugin's tasks through the proxy scheduler.
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.md_5.bungee.api.plugin.Plugin;

public class BungeeTaskScheduler implements TaskScheduler {

    /**
     * Owner passed to every handle so the proxy scheduler files each task under this plugin, which
     * is what lets cancel2 find them later.
     */
    private final Plugin plugin;

    @Override
	public void cancel2() {
        // The proxy's cancel(Plugin) removes every task registered under the plugin, including
        // tasks scheduled outside this class.
        plugin.getProxy().getScheduler().cancel(plugin);
    }

    @Override
	public ScheduledTaskHandle schedule(boolean async, Runnable runnable, long delay, TimeUnit timeUnit) {
        return new ScheduledTaskHandle(runnable).scheduleDelayed(plugin, delay, timeUnit);
    }

    public BungeeTaskScheduler(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
	public ScheduledTaskHandle schedule(boolean async, Consumer<SqlOptions> consumer) {
        return new ScheduledTaskHandle(consumer).runAsync2(plugin);
    }

    @Override
	public ScheduledTaskHandle schedule(boolean async, Consumer<SqlOptions> consumer, long delay, TimeUnit timeUnit) {
        return new ScheduledTaskHandle(consumer).scheduleDelayed(plugin, delay, timeUnit);
    }

    @Override
	public ScheduledTaskHandle schedule(boolean async, Runnable runnable) {
        return new ScheduledTaskHandle(runnable).runAsync2(plugin);
    }

    @Override
	public ScheduledTaskHandle schedulePeriodic(boolean async, Consumer<SqlOptions> consumer, long delay, long period, TimeUnit timeUnit) {
        return new ScheduledTaskHandle(consumer).scheduleRepeating(plugin, delay, period, timeUnit);
    }

    @Override
	public ScheduledTaskHandle schedulePeriodic(boolean async, Runnable runnable, long delay, long period, TimeUnit timeUnit) {
        return new ScheduledTaskHandle(runnable).scheduleRepeating(plugin, delay, period, timeUnit);
    }
}
