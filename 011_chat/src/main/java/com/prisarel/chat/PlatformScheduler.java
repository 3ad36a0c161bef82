package com.prisarel.chat;

import java.util.Collection;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public interface PlatformScheduler {

    PluginTaskHandle schedule(Runnable runnable);

    /**
     * Delay given without a unit is read as milliseconds, as in every overload here without a
     * TimeUnit.
     */
    default PluginTaskHandle schedule(Runnable runnable, long delay) {
        return schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    PluginTaskHandle schedule(Runnable task, long delay, TimeUnit unit);

    default Collection<PluginTaskHandle> getTasks() {
        // Reflects whatever the executor's snapshot holds at call time.
        return getExecutor().getSnapshot();
    }

    PluginTaskHandle scheduleAtFixedRate(Runnable task, long delay, long period, TimeUnit unit);

    default PluginTaskHandle schedule(Consumer<PluginTaskHandle> task, long delay) {
        return schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    PluginTaskHandle schedule(Consumer<PluginTaskHandle> consumer);

    PluginTaskHandle schedule(Consumer<PluginTaskHandle> consumer, long delay, TimeUnit unit);

    default PluginTaskHandle scheduleAtFixedRate(Consumer<PluginTaskHandle> task, long delay, long period) {
        return scheduleAtFixedRate(task, delay, period, TimeUnit.MILLISECONDS);
    }

    PluginTaskHandle scheduleAtFixedRate(final Consumer<PluginTaskHandle> task, final long delay, final long period, TimeUnit unit);

    default PluginTaskHandle scheduleAtFixedRate(Runnable task, long delay, long period) {
        return scheduleAtFixedRate(task, delay, period, TimeUnit.MILLISECONDS);
    }

    /**
     * Waits on the executor rather than the scheduler itself, so it depends on what getExecutor
     * returns.
     */
    default boolean awaitTermination(int timeout, TimeUnit unit) throws InterruptedException {
        return getExecutor().awaitCompletion(timeout, unit);
    }

    /**
     * The default getTasks and awaitTermination both rely on this returning the executor that
     * scheduled tasks run on.
     */
    PendingWaiter getExecutor();

    void shutdown();
}
