// Stand-in for Paper/Folia's region scheduler API (io.papermc.paper.threadedregions.scheduler):
// only the members this project calls.
package io.papermc.paper.threadedregions.scheduler;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/** Runs tasks off the server threads; delays are in real time. */
public interface AsyncScheduler {
    ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task);

    ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit);

    ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long delay, long period, TimeUnit unit);

    void cancelTasks(Plugin plugin);
}
