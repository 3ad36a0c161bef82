/*
 * Adapts task scheduling onto a VelocityLoader. Each scheduling call wraps the given Runnable or
 * Consumer<ServerTask> in a new LoaderTask bound to the one shared TaskExecutor. It then hands the
 * task to the loader through delay2, repeat2 or schedule3 and returns that task. The executor is
 * created once per scheduler and returned by getExecutor, so every task made here shares it.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.platform.VelocityLoader;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class LoaderScheduler implements TaskScheduler {

    private final VelocityLoader loader;
    private final TaskExecutor executor = new TaskExecutor();

    @Override
    public void shutdown() {
        // Calls refresh on every task that getTasks reports; what that does to a running task is
        // decided by ServerTask.
        getTasks().forEach(ServerTask::refresh);
    }

    @Override
    public LoaderTask schedule(final Runnable runnable, final long time, final TimeUnit unit) {
        // time and unit go unchanged to delay2; the Consumer overload below takes the same path.
        return new LoaderTask(executor, runnable).delay2(loader, time, unit);
    }

    @Override
    public LoaderTask scheduleAtFixedRate(final Consumer<ServerTask> runnable, final long time, final long repeatTime, final TimeUnit unit) {
        // time is the first delay and repeatTime the period, both measured in unit.
        return new LoaderTask(executor, runnable).repeat2(loader, time, repeatTime, unit);
    }

    @Override
    public TaskExecutor getExecutor() {
        return executor;
    }

    @Override
    public LoaderTask submit(final Runnable runnable) {
        return new LoaderTask(executor, runnable).schedule3(loader);
    }

    @Override
    public LoaderTask submit(final Consumer<ServerTask> runnable) {
        return new LoaderTask(executor, runnable).schedule3(loader);
    }

    @Override
    public LoaderTask schedule(final Consumer<ServerTask> runnable, final long time, final TimeUnit unit) {
        return new LoaderTask(executor, runnable).delay2(loader, time, unit);
    }

    @Override
    public LoaderTask scheduleAtFixedRate(final Runnable runnable, final long time, final long repeatTime, final TimeUnit unit) {
        return new LoaderTask(executor, runnable).repeat2(loader, time, repeatTime, unit);
    }
}
