package com.prisarel.chat;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * A task on the Bukkit scheduler, as {@link BukkitSchedulerAdapter} creates it when the server has
 * no Folia schedulers. No folder held it under this name (003's {@code LegacyTaskRunner} has the
 * same role there); written from the adapter's calls. Delays are turned into ticks of 50 ms.
 */
class DelayedTask implements TaskHandle {

    private static final long MILLIS_PER_TICK = 50L;

    private final boolean async;
    private final Runnable runnable;
    private BukkitTask task;
    private boolean cancelled;

    DelayedTask(boolean async, Runnable runnable) {
        this.async = async;
        this.runnable = runnable;
    }

    DelayedTask(boolean async, Consumer<TaskHandle> task) {
        this.async = async;
        this.runnable = () -> task.accept(this);
    }

    DelayedTask start(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            task = async ? plugin.getServer().getScheduler().runTaskAsynchronously(plugin, runnable)
                    : plugin.getServer().getScheduler().runTask(plugin, runnable);
        }
        return this;
    }

    DelayedTask startLater(JavaPlugin plugin, long delay, TimeUnit unit) {
        if (plugin.isEnabled()) {
            long ticks = unit.toMillis(delay) / MILLIS_PER_TICK;
            task = async ? plugin.getServer().getScheduler().runTaskLaterAsynchronously(plugin, runnable, ticks)
                    : plugin.getServer().getScheduler().runTaskLater(plugin, runnable, ticks);
        }
        return this;
    }

    DelayedTask startRepeating(JavaPlugin plugin, long delay, long period, TimeUnit unit) {
        if (plugin.isEnabled()) {
            long delayTicks = unit.toMillis(delay) / MILLIS_PER_TICK;
            long periodTicks = unit.toMillis(period) / MILLIS_PER_TICK;
            task = async ? plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, runnable, delayTicks, periodTicks)
                    : plugin.getServer().getScheduler().runTaskTimer(plugin, runnable, delayTicks, periodTicks);
        }
        return this;
    }

    static void cancelAll(JavaPlugin plugin) {
        plugin.getServer().getScheduler().cancelTasks(plugin);
    }

    @Override
    public Runnable getTask() {
        return runnable;
    }

    @Override
    public boolean isRunning() {
        return task != null && !cancelled;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        if (task != null) {
            task.cancel();
        }
        cancelled = true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T provide() {
        return (T) task;
    }
}
