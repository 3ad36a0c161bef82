/*
 * Adapts the loader's scheduling to the TaskScheduler interface: each submit, schedule and
 * scheduleAtFixedRate call wraps the task in a new PluginTask carrying this scheduler's async flag
 * and executor, then starts it at once, after a delay, or repeatedly through the loader. Shutdown
 * hands cancellation to PluginTask.cancelAll for the same loader.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.platform.BukkitLoader;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class BukkitTaskScheduler implements TaskScheduler {

    /**
     * Created once per scheduler and passed to every PluginTask it starts, so getExecutor returns
     * the same executor the tasks use.
     */
    private final TaskExecutor pool = new TaskExecutor();
    private final BukkitLoader loader;
    /**
     * Lombok's generated constructor takes loader and async, because pool is initialised inline;
     * the flag is then copied into every task.
     */
    private final boolean async;

    @Override
    public MessageTarget submit(Consumer<MessageTarget> task) {
        return new PluginTask(async, pool, task).start(loader);
    }

    @Override
    public MessageTarget submit(Runnable task) {
        return new PluginTask(async, pool, task).start(loader);
    }

    @Override
    public MessageTarget schedule(Consumer<MessageTarget> task, long delay, TimeUnit unit) {
        return new PluginTask(async, pool, task).startLater(loader, delay, unit);
    }

    @Override
    public MessageTarget schedule(Runnable task, long delay, TimeUnit unit) {
        return new PluginTask(async, pool, task).startLater(loader, delay, unit);
    }

    @Override
    public MessageTarget scheduleAtFixedRate(Consumer<MessageTarget> task, long initialDelay, long period, TimeUnit unit) {
        return new PluginTask(async, pool, task).startRepeating(loader, initialDelay, period, unit);
    }

    @Override
    public MessageTarget scheduleAtFixedRate(Runnable task, long initialDelay, long period, TimeUnit unit) {
        return new PluginTask(async, pool, task).startRepeating(loader, initialDelay, period, unit);
    }

    @Override
    public TaskExecutor getExecutor() {
        return pool;
    }

    @Override
    public void shutdown() {
        PluginTask.cancelAll(loader);
    }
}
