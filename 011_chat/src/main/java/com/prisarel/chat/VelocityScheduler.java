package com.prisarel.chat;

import com.prisarel.chat.loader.platform.VelocityLoader;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class VelocityScheduler implements TaskScheduler {

    private final VelocityLoader loader;
    private final PendingWaiter taskRegistry = new PendingWaiter();

    @Override
    public void shutdown() {
        getTasks().forEach(ChatModule::reload);
    }

    @Override
    public PendingWaiter getExecutor() {
        return taskRegistry;
    }

    @Override
    public ScheduledLoaderTask schedule(Runnable runnable, long delay, long period, TimeUnit timeUnit) {
        return new ScheduledLoaderTask(taskRegistry, runnable).scheduleRepeating(loader, delay, period, timeUnit);
    }

    @Override
    public ScheduledLoaderTask schedule(Runnable runnable) {
        return new ScheduledLoaderTask(taskRegistry, runnable).schedule(loader);
    }

    @Override
    public ScheduledLoaderTask schedule(Consumer<ChatModule> consumer, long delay, TimeUnit timeUnit) {
        return new ScheduledLoaderTask(taskRegistry, consumer).scheduleDelayed(loader, delay, timeUnit);
    }

    @Override
    public ScheduledLoaderTask schedule(Consumer<ChatModule> consumer) {
        return new ScheduledLoaderTask(taskRegistry, consumer).schedule(loader);
    }

    @Override
    public ScheduledLoaderTask schedule(Runnable runnable, long delay, TimeUnit timeUnit) {
        return new ScheduledLoaderTask(taskRegistry, runnable).scheduleDelayed(loader, delay, timeUnit);
    }

    @Override
    public ScheduledLoaderTask scheduleAtFixedRate(Consumer<ChatModule> consumer, long delay, long period, TimeUnit timeUnit) {
        return new ScheduledLoaderTask(taskRegistry, consumer).scheduleRepeating(loader, delay, period, timeUnit);
    }
}
