/*
 * Declares a scheduler whose schedule overloads take either a Runnable or a Consumer that receives
 * its own TaskHandle, with an optional initial delay and period. Each default overload without a
 * TimeUnit passes its numbers on as milliseconds to the matching TimeUnit overload. Task listing
 * and waiting for termination both go through the TaskScope returned by getExecutor.
 */
package com.prisarel.chat;

import java.util.Collection;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public interface ChatScheduler {

    /**
     * Both initialDelay and period are passed on as milliseconds, so 500 and 1000 become 500 ms
     * and 1000 ms.
     */
    default TaskHandle schedule(boolean requiresPlayer, Consumer<TaskHandle> task, long initialDelay, long period) {
        return schedule(requiresPlayer, task, initialDelay, period, TimeUnit.MILLISECONDS);
    }

    TaskHandle schedule(boolean requiresPlayer, Consumer<TaskHandle> task);

    default TaskHandle schedule(boolean requiresPlayer, Consumer<TaskHandle> task, long initialDelay) {
        return schedule(requiresPlayer, task, initialDelay, TimeUnit.MILLISECONDS);
    }

    void shutdown();

    /**
     * The task list comes from the executor's copyListeners and is not held here.
     */
    default Collection<TaskHandle> getTasks() {
        return getExecutor().copyListeners();
    }

    TaskHandle schedule(boolean requiresPlayer, Consumer<TaskHandle> task, long initialDelay, TimeUnit timeUnit);

    default TaskHandle schedule(boolean requiresPlayer, Runnable task, long initialDelay, long period) {
        return schedule(requiresPlayer, task, initialDelay, period, TimeUnit.MILLISECONDS);
    }

    TaskHandle schedule(boolean requiresPlayer, Consumer<TaskHandle> task, long initialDelay, long period, TimeUnit timeUnit);

    TaskHandle schedule(boolean requiresPlayer, Runnable task, long initialDelay, long period, TimeUnit timeUnit);

    default TaskHandle schedule(boolean requiresPlayer, Runnable task, long initialDelay) {
        return schedule(requiresPlayer, task, initialDelay, TimeUnit.MILLISECONDS);
    }

    TaskScope getExecutor();

    /**
     * The boolean is passed straight through from TaskScope.await.
     */
    default boolean awaitTermination(int timeout, TimeUnit timeUnit) throws InterruptedException {
        return getExecutor().await(timeout, timeUnit);
    }

    TaskHandle schedule(boolean requiresPlayer, Runnable task, long initialDelay, TimeUnit timeUnit);

    TaskHandle schedule(boolean requiresPlayer, Runnable task);
}
