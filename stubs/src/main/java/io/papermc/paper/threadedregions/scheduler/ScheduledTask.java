// Stand-in for Paper/Folia's region scheduler API (io.papermc.paper.threadedregions.scheduler):
// only the members this project calls.
package io.papermc.paper.threadedregions.scheduler;

/** A task handed to one of the Folia schedulers. */
public interface ScheduledTask {
    void cancel();
}
