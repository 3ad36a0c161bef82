package com.prisarel.chat;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Interface for scheduling tasks.
 */
public interface TaskScheduler {

    /**
     * Schedules a task.
     *
     * @param executeAsync if the task should be executed asynchronously.
     * @param runnable the task to be executed.
     * @return {@link SqlOptions} the task that was scheduled.
     */
    SqlOptions schedule(boolean executeAsync, Runnable runnable);

    /**
     * Schedules a task after the given delay in milliseconds.
     *
     * @param executeAsync if the task should be executed asynchronously.
     * @param runnable the task to be executed.
     * @param delay the time (in milliseconds) from now to delay execution.
     * @return {@link SqlOptions} the task that was scheduled.
     */
    default SqlOptions schedule(boolean executeAsync, Runnable runnable, long delay) {
        return schedule(executeAsync, runnable, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Schedules a task after the given delay, expressed in the given {@link TimeUnit}.
     *
     * @param executeAsync if the task should be executed asynchronously.
     * @param runnable the task to be executed.
     * @param delay the time from now to delay execution.
     * @param unit the time unit of the delay parameter.
     * @return {@link SqlOptions} the task that was scheduled.
     */
    SqlOptions schedule(boolean executeAsync, Runnable runnable, long delay, TimeUnit unit);

    /**
     * Schedules a repeating task after the given delay, with the given period,
     * both in milliseconds.
     *
     * @param executeAsync if the task should be executed asynchronously.
     * @param runnable the task to be executed.
     * @param delay the time (in milliseconds) from now to delay execution.
     * @param period the time (in milliseconds) between successive executions.
     * @return {@link SqlOptions} the task that was scheduled.
     */
    default SqlOptions schedule(boolean executeAsync, Runnable runnable, long delay, long period) {
        return schedule(executeAsync, runnable, delay, period, TimeUnit.MILLISECONDS);
    }

    /**
     * Schedules a repeating task after the given delay, with the given period,
     * both expressed in the given {@link TimeUnit}.
     *
     * @param executeAsync if the task should be executed asynchronously.
     * @param runnable the task to be executed.
     * @param delay the time from now to delay execution.
     * @param period the time between successive executions.
     * @param unit the time unit of the delay and period arguments.
     * @return {@link SqlOptions} the task that was scheduled.
     */
    SqlOptions schedule(boolean executeAsync, Runnable runnable, long delay, long period, TimeUnit unit);

    /**
     * Schedules a task that receives the scheduled task itself.
     *
     * @param executeAsync if the task should be executed asynchronously.
     * @param taskConsumer the taskConsumer with the task source.
     * @return {@link SqlOptions} the task that was scheduled.
     */
    SqlOptions schedule(boolean executeAsync, Consumer<SqlOptions> taskConsumer);

    /**
     * Schedules a task that receives the scheduled task itself, after the given
     * delay in milliseconds.
     *
     * @param executeAsync if the task should be executed asynchronously.
     * @param taskConsumer the taskConsumer with the task source.
     * @param delay the time (in milliseconds) from now to delay execution.
     * @return {@link SqlOptions} the task that was scheduled.
     */
    default SqlOptions schedule(boolean executeAsync, Consumer<SqlOptions> taskConsumer, long delay) {
        return schedule(executeAsync, taskConsumer, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Schedules a task that receives the scheduled task itself, after the given
     * delay, expressed in the given {@link TimeUnit}.
     *
     * @param executeAsync if the task should be executed asynchronously.
     * @param taskConsumer the taskConsumer with the task source.
     * @param delay the time from now to delay execution.
     * @param unit the time unit of the delay parameter.
     * @return {@link SqlOptions} the task that was scheduled.
     */
    SqlOptions schedule(boolean executeAsync, Consumer<SqlOptions> taskConsumer, long delay, TimeUnit unit);

    /**
     * Schedules a repeating task that receives the scheduled task itself, after the
     * given delay, with the given period, both in milliseconds.
     *
     * @param executeAsync if the task should be executed asynchronously.
     * @param taskConsumer the taskConsumer with the task source.
     * @param delay the time (in milliseconds) from now to delay execution.
     * @param period the time (in milliseconds) between successive executions.
     * @return {@link SqlOptions} the task that was scheduled.
     */
    default SqlOptions schedule(boolean executeAsync, Consumer<SqlOptions> taskConsumer, long delay, long period) {
        return schedule(executeAsync, taskConsumer, delay, period, TimeUnit.MILLISECONDS);
    }

    /**
     * Schedules a repeating task that receives the scheduled task itself, after the
     * given delay, with the given period, both expressed in the given {@link TimeUnit}.
     *
     * @param executeAsync if the task should be executed asynchronously.
     * @param taskConsumer the taskConsumer with the task source.
     * @param delay the time from now to delay execution.
     * @param period the time between successive executions.
     * @param unit the time unit of the delay and period arguments.
     * @return {@link SqlOptions} the task that was scheduled.
     */
    SqlOptions schedule(boolean executeAsync, Consumer<SqlOptions> taskConsumer, long delay, long period, TimeUnit unit);

    void cancelAll();
}
