// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.scheduler;

import java.util.concurrent.TimeUnit;

/** The proxy's task scheduler. */
public interface Scheduler {
    TaskBuilder buildTask(Object plugin, Runnable runnable);

    /** Builds one task: without delay and repeat it runs once, at once. */
    interface TaskBuilder {
        TaskBuilder delay(long time, TimeUnit unit);

        TaskBuilder repeat(long time, TimeUnit unit);

        ScheduledTask schedule();
    }
}
