// Stand-in for a Velocity proxy: part of the minimal host that runs the plug-in jar.
package com.velocitypowered.proxy;

import com.velocitypowered.api.scheduler.ScheduledTask;
import com.velocitypowered.api.scheduler.Scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** The host's scheduler: tasks run on a small pool of daemon threads. */
final class HostTaskScheduler implements Scheduler {
    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "velocity-task");
        t.setDaemon(true);
        return t;
    });

    @Override
    public TaskBuilder buildTask(Object plugin, Runnable runnable) {
        return new TaskBuilder() {
            private long delayMillis;
            private long repeatMillis;

            @Override
            public TaskBuilder delay(long time, TimeUnit unit) {
                delayMillis = unit.toMillis(time);
                return this;
            }

            @Override
            public TaskBuilder repeat(long time, TimeUnit unit) {
                repeatMillis = unit.toMillis(time);
                return this;
            }

            @Override
            public ScheduledTask schedule() {
                Future<?> future = repeatMillis > 0
                        ? pool.scheduleAtFixedRate(runnable, delayMillis, repeatMillis, TimeUnit.MILLISECONDS)
                        : pool.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
                return () -> future.cancel(false);
            }
        };
    }

    void shutdown() {
        pool.shutdownNow();
    }
}
