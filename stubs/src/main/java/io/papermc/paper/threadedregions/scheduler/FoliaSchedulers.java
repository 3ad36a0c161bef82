// Stand-in for Paper/Folia's region scheduler API (io.papermc.paper.threadedregions.scheduler):
// the stand-in server has one thread, so the Folia schedulers hand their tasks to the Bukkit
// scheduler (sync for the global region and entities, async for the async scheduler).
package io.papermc.paper.threadedregions.scheduler;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public final class FoliaSchedulers {

    private FoliaSchedulers() {
    }

    /** The async scheduler over the Bukkit scheduler's async tasks. */
    public static AsyncScheduler async() {
        return new AsyncScheduler() {
            @Override
            public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
                Handle handle = new Handle();
                handle.task = Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> task.accept(handle));
                return handle;
            }

            @Override
            public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit) {
                Handle handle = new Handle();
                handle.task = Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, () -> task.accept(handle), ticks(delay, unit));
                return handle;
            }

            @Override
            public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long delay, long period, TimeUnit unit) {
                Handle handle = new Handle();
                handle.task = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> task.accept(handle), ticks(delay, unit), ticks(period, unit));
                return handle;
            }

            @Override
            public void cancelTasks(Plugin plugin) {
                Bukkit.getScheduler().cancelTasks(plugin);
            }
        };
    }

    /** The global region scheduler over the Bukkit scheduler's sync tasks. */
    public static GlobalRegionScheduler global() {
        return new GlobalRegionScheduler() {
            @Override
            public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) {
                Handle handle = new Handle();
                handle.task = Bukkit.getScheduler().runTask(plugin, () -> task.accept(handle));
                return handle;
            }

            @Override
            public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
                Handle handle = new Handle();
                handle.task = Bukkit.getScheduler().runTaskLater(plugin, () -> task.accept(handle), delayTicks);
                return handle;
            }

            @Override
            public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks, long periodTicks) {
                Handle handle = new Handle();
                handle.task = Bukkit.getScheduler().runTaskTimer(plugin, () -> task.accept(handle), delayTicks, periodTicks);
                return handle;
            }

            @Override
            public void cancelTasks(Plugin plugin) {
                Bukkit.getScheduler().cancelTasks(plugin);
            }
        };
    }

    /** An entity's scheduler: runs the task while {@code present} holds, else the retired action. */
    public static EntityScheduler entity(BooleanSupplier present) {
        return new EntityScheduler() {
            @Override
            public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
                Handle handle = new Handle();
                handle.task = Bukkit.getScheduler().runTask(plugin, () -> step(handle, task, retired, present));
                return handle;
            }

            @Override
            public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
                Handle handle = new Handle();
                handle.task = Bukkit.getScheduler().runTaskLater(plugin, () -> step(handle, task, retired, present), delayTicks);
                return handle;
            }

            @Override
            public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks, long periodTicks) {
                Handle handle = new Handle();
                handle.task = Bukkit.getScheduler().runTaskTimer(plugin, () -> step(handle, task, retired, present), delayTicks, periodTicks);
                return handle;
            }
        };
    }

    private static void step(Handle handle, Consumer<ScheduledTask> task, Runnable retired, BooleanSupplier present) {
        if (present.getAsBoolean()) {
            task.accept(handle);
        } else {
            handle.cancel();
            if (retired != null) {
                retired.run();
            }
        }
    }

    private static long ticks(long time, TimeUnit unit) {
        return Math.max(0L, unit.toMillis(time) / 50L);
    }

    private static final class Handle implements ScheduledTask {
        private volatile BukkitTask task;

        @Override
        public void cancel() {
            BukkitTask current = task;
            if (current != null) {
                current.cancel();
            }
        }
    }
}
