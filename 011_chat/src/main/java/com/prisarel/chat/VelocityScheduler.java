/*
 * Adapts the platform scheduler interface to Velocity by wrapping each Runnable or Consumer in a
 * ScheduledLoaderTask that shares one PendingWaiter registry and is scheduled through the loader,
 * either at once, after a delay or repeatedly.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.platform.VelocityLoader;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class VelocityScheduler implements PlatformScheduler {

    private final VelocityLoader loader;
    /**
     * One registry shared by every task made here and returned as the executor.
     */
    private final PendingWaiter taskRegistry = new PendingWaiter();

    @Override
    public void shutdown() {
        // Shutdown calls reload on each handle from getTasks() rather than using a separate cancel
        // step.
        getTasks().forEach(PluginTaskHandle::reload);
    }

    @Override
    public PendingWaiter getExecutor() {
        return taskRegistry;
    }

    @Override
    public ScheduledLoaderTask scheduleAtFixedRate(Runnable runnable, long delay, long period, TimeUnit timeUnit) {
        return new ScheduledLoaderTask(taskRegistry, runnable).scheduleRepeating(loader, delay, period, timeUnit);
    }

    @Override
    public ScheduledLoaderTask schedule(Runnable runnable) {
        // Tasks without a delay go through schedule2, delayed ones through scheduleDelayed and
        // repeating ones through scheduleRepeating.
        return new ScheduledLoaderTask(taskRegistry, runnable).schedule2(loader);
    }

    @Override
    public ScheduledLoaderTask schedule(Consumer<PluginTaskHandle> consumer, long delay, TimeUnit timeUnit) {
        return new ScheduledLoaderTask(taskRegistry, consumer).scheduleDelayed(loader, delay, timeUnit);
    }

    @Override
    public ScheduledLoaderTask schedule(Consumer<PluginTaskHandle> consumer) {
        return new ScheduledLoaderTask(taskRegistry, consumer).schedule2(loader);
    }

    @Override
    public ScheduledLoaderTask schedule(Runnable runnable, long delay, TimeUnit timeUnit) {
        return new ScheduledLoaderTask(taskRegistry, runnable).scheduleDelayed(loader, delay, timeUnit);
    }

    @Override
    public ScheduledLoaderTask scheduleAtFixedRate(Consumer<PluginTaskHandle> consumer, long delay, long period, TimeUnit timeUnit) {
        return new ScheduledLoaderTask(taskRegistry, consumer).scheduleRepeating(loader, delay, period, timeUnit);
    }
}
