/*
 * Adapts the BungeeCord plugin scheduler to the TaskScheduler interface. Each schedule, fixed-rate
 * and submit call wraps its Runnable or MessageTarget consumer in a new ProxyTask, tied to one
 * shared ConnectionTracker, and passes the plugin to that task to start it. shutdown cancels
 * everything the proxy scheduler holds for the plugin.
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lombok.RequiredArgsConstructor;

import net.md_5.bungee.api.plugin.Plugin;

@RequiredArgsConstructor
public class BungeeTaskScheduler implements TaskScheduler {

    private final Plugin plugin;
    /**
     * One tracker per scheduler, handed to every ProxyTask and exposed by getExecutor, so all
     * tasks from this instance share it.
     */
    private final ConnectionTracker taskRegistry = new ConnectionTracker();

    @Override
    public ConnectionTracker getExecutor() {
        return taskRegistry;
    }

    @Override
    public ProxyTask scheduleAtFixedRate(Runnable runnable, long initialDelay, long delay, TimeUnit unit) {
        return new ProxyTask(taskRegistry, runnable).scheduleRepeating(plugin, initialDelay, delay, unit);
    }

    @Override
    public ProxyTask scheduleAtFixedRate(Consumer<MessageTarget> consumer, long initialDelay, long delay, TimeUnit unit) {
        return new ProxyTask(taskRegistry, consumer).scheduleRepeating(plugin, initialDelay, delay, unit);
    }

    @Override
    public ProxyTask schedule(Runnable runnable, long delay, TimeUnit unit) {
        return new ProxyTask(taskRegistry, runnable).schedule2(plugin, delay, unit);
    }

    @Override
    public ProxyTask schedule(Consumer<MessageTarget> consumer, long delay, TimeUnit unit) {
        return new ProxyTask(taskRegistry, consumer).schedule2(plugin, delay, unit);
    }

    @Override
    public ProxyTask submit(Runnable runnable) {
        return new ProxyTask(taskRegistry, runnable).runAsync2(plugin);
    }

    @Override
    public ProxyTask submit(Consumer<MessageTarget> consumer) {
        return new ProxyTask(taskRegistry, consumer).runAsync2(plugin);
    }

    @Override
    public void shutdown() {
        // Cancels by plugin rather than task by task, so every task the plugin owns on the proxy
        // scheduler stops, including tasks not created here.
        plugin.getProxy().getScheduler().cancel(plugin);
    }
}
