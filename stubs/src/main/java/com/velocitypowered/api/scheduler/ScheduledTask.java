// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.scheduler;

/** A task on the proxy's scheduler. */
public interface ScheduledTask {
    void cancel();
}
