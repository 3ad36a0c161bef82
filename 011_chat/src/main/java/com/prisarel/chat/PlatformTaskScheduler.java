/*
 * Implements PlatformScheduler by wrapping each submitted Runnable or Consumer in a fresh ChatTask
 * and scheduling it through the BukkitLoader immediately, after a delay, or repeatedly. Every task
 * from one scheduler gets the same async flag and the same PendingWaiter, which getExecutor
 * exposes.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.platform.BukkitLoader;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class PlatformTaskScheduler implements PlatformScheduler {

    private final BukkitLoader loader;
    /**
     * Handed unchanged to every ChatTask this scheduler creates, so all of them share one mode.
     */
    private final boolean async;

    /**
     * One PendingWaiter per scheduler instance, passed into each task and returned by getExecutor.
     */
    private final PendingWaiter queue = new PendingWaiter();

    @Override
    public PluginTaskHandle schedule(Runnable runnable) {
        return new ChatTask(async, queue, runnable).scheduleNow(loader);
    }

    @Override
    public PluginTaskHandle schedule(Runnable runnable, long delay, TimeUnit unit) {
        return new ChatTask(async, queue,  runnable).scheduleLater(loader, delay, unit);
    }

    @Override
    public PluginTaskHandle schedule(Consumer<PluginTaskHandle> entry) {
        return new ChatTask(async, queue, entry).scheduleNow(loader);
    }

    @Override
    public PluginTaskHandle schedule(Consumer<PluginTaskHandle> entry, long delay, TimeUnit unit) {
        return new ChatTask(async, queue, entry).scheduleLater(loader, delay, unit);
    }

    @Override
    public PluginTaskHandle scheduleAtFixedRate(Runnable runnable, long initialDelay, long repeatedDelay, TimeUnit unit) {
        return new ChatTask(async, queue, runnable).scheduleTimer(loader, initialDelay, repeatedDelay, unit);
    }

    @Override
    public PluginTaskHandle scheduleAtFixedRate(Consumer<PluginTaskHandle> entry, long initialDelay, long repeatedDelay, TimeUnit unit) {
        return new ChatTask(async, queue, entry).scheduleTimer(loader, initialDelay, repeatedDelay, unit);
    }

    @Override
    public PendingWaiter getExecutor() {
        return queue;
    }

    @Override
    public void shutdown() {
        // Cancellation goes through a static ChatTask method given only the loader; the shared
        // queue is not passed.
        ChatTask.cancelAll(loader);
    }
}
