package com.prisarel.chat;

import java.util.Collection;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public interface TaskScheduler {

    ChatModule schedule(Runnable runnable);

    /**
     * Delay given without a unit is read as milliseconds, as in every overload here without a
     * TimeUnit.
     */
    default ChatModule schedule(Runnable runnable, long delay) {
        return schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    ChatModule schedule(Runnable task, long delay, TimeUnit unit);

    default Collection<ChatModule> getTasks() {
        // Reflects whatever the executor's snapshot holds at call time.
        return getExecutor().getSnapshot();
    }

    ChatModule scheduleAtFixedRate(Runnable task, long delay, long period, TimeUnit unit);

    default ChatModule schedule(Consumer<ChatModule> task, long delay) {
        return schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    ChatModule schedule(Consumer<ChatModule> consumer);

    ChatModule schedule(Consumer<ChatModule> consumer, long delay, TimeUnit unit);

    default ChatModule scheduleAtFixedRate(Consumer<ChatModule> task, long delay, long period) {
        return scheduleAtFixedRate(task, delay, period, TimeUnit.MILLISECONDS);
    }

    ChatModule scheduleAtFixedRate(final Consumer<ChatModule> task, final long delay, final long period, TimeUnit unit);

    default ChatModule scheduleAtFixedRate(Runnable task, long delay, long period) {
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
