/*
 * Schedules work to run once, after a delay, or repeatedly at a fixed rate, and returns a
 * ServerTask for each. Every form takes either a Runnable or a Consumer of ServerTask. Overloads
 * without a TimeUnit treat times as milliseconds and forward to the abstract versions. Task
 * listing and termination waits pass straight through to the executor from getExecutor().
 */
package com.prisarel.chat;

import java.util.Collection;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public interface TaskScheduler {

    ServerTask schedule(Runnable task, long delay, TimeUnit timeUnit);

    ServerTask schedule(Consumer<ServerTask> task, long delay, TimeUnit timeUnit);

    /**
     * For example, schedule(r, 500) becomes schedule(r, 500, TimeUnit.MILLISECONDS), a half-second
     * delay.
     */
    default ServerTask schedule(Runnable runnable, long delay) {
        return this.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    default ServerTask schedule(Consumer<ServerTask> consumer, long delay) {
        return this.schedule(consumer, delay, TimeUnit.MILLISECONDS);
    }

    ServerTask scheduleAtFixedRate(Runnable task, long initialDelay, long period, TimeUnit timeUnit);

    ServerTask scheduleAtFixedRate(Consumer<ServerTask> task, long initialDelay, long period, TimeUnit timeUnit);

    /**
     * The delay becomes the initial delay. With (r, 0, 1000), the task starts at once and then
     * repeats every 1000 ms.
     */
    default ServerTask scheduleAtFixedRate(Runnable runnable, long delay, long period) {
        return this.scheduleAtFixedRate(runnable, delay, period, TimeUnit.MILLISECONDS);
    }

    default ServerTask scheduleAtFixedRate(Consumer<ServerTask> consumer, long delay, long period) {
        return this.scheduleAtFixedRate(consumer, delay, period, TimeUnit.MILLISECONDS);
    }

    ServerTask submit(Runnable task);

    ServerTask submit(Consumer<ServerTask> task);

    /**
     * Calling this requires getExecutor() to return an executor.
     */
    default Collection<ServerTask> getTasks() {
        return this.getExecutor().getTasks();
    }

    default boolean awaitTermination(int timeout, TimeUnit timeUnit) throws InterruptedException {
        return this.getExecutor().awaitTermination(timeout, timeUnit);
    }

    void shutdown();

    TaskExecutor getExecutor();
}
