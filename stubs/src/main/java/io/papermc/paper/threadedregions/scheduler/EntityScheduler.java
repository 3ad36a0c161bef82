// Stand-in for Paper/Folia's region scheduler API (io.papermc.paper.threadedregions.scheduler):
// only the members this project calls.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/**
 * Runs tasks on the thread that owns an entity; when the entity is gone before the task runs,
 * {@code retired} runs instead. Delays are in ticks of 50 ms.
 */
public interface EntityScheduler {
    ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired);

    ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks);

    ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks, long periodTicks);
}
