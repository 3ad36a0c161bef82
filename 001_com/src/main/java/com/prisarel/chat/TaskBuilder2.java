package com.prisarel.chat;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;

import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Builds a task of the platform's scheduler (the proxy's, or the server's) from a runnable, or from a consumer that receives the task
 * itself, and starts it now, after a delay or repeatedly.
 */
public class TaskBuilder2 implements Task2 {

    private final Runnable task;
    private ScheduledTask scheduled;
    private BukkitTask bukkitTask;
    private volatile boolean done;
    private volatile boolean cancelled;

    public TaskBuilder2(Runnable runnable) {
        this.task = runnable;
    }

    public TaskBuilder2(Consumer<Task2> consumer) {
        this.task = () -> consumer.accept(this);
    }

    public Task2 start(org.bukkit.plugin.Plugin plugin, boolean async) {
        BukkitScheduler scheduler = plugin.getServer().getScheduler();
        bukkitTask = async ? scheduler.runTaskAsynchronously(plugin, this::execute) : scheduler.runTask(plugin, this::execute);
        return this;
    }

    public Task2 startLater(org.bukkit.plugin.Plugin plugin, boolean async, long delay, TimeUnit unit) {
        BukkitScheduler scheduler = plugin.getServer().getScheduler();
        long ticks = ticks(delay, unit);
        bukkitTask = async ? scheduler.runTaskLaterAsynchronously(plugin, this::execute, ticks) : scheduler.runTaskLater(plugin, this::execute, ticks);
        return this;
    }

    public Task2 startTimer(org.bukkit.plugin.Plugin plugin, boolean async, long delay, long interval, TimeUnit unit) {
        BukkitScheduler scheduler = plugin.getServer().getScheduler();
        long delayTicks = ticks(delay, unit);
        long periodTicks = Math.max(1, ticks(interval, unit));
        bukkitTask = async ? scheduler.runTaskTimerAsynchronously(plugin, this::run, delayTicks, periodTicks)
                : scheduler.runTaskTimer(plugin, this::run, delayTicks, periodTicks);
        return this;
    }

    // A server tick is 50 ms.
    private static long ticks(long time, TimeUnit unit) {
        return unit.toMillis(time) / 50L;
    }

    public Task2 start(Plugin plugin) {
        scheduled = plugin.getProxy().getScheduler().runAsync(plugin, this::execute);
        return this;
    }

    public Task2 startLater(Plugin plugin, long delay, TimeUnit unit) {
        scheduled = plugin.getProxy().getScheduler().schedule(plugin, this::execute, delay, unit);
        return this;
    }

    public Task2 startTimer(Plugin plugin, long delay, long interval, TimeUnit unit) {
        scheduled = plugin.getProxy().getScheduler().schedule(plugin, this::run, delay, interval, unit);
        return this;
    }

    // One run of a repeating task: it is never done, until cancelled.
    private void run() {
        if (!cancelled) {
            task.run();
        }
    }

    /** Stops the task at the proxy's scheduler. */
    public void cancel() {
        cancelled = true;
        if (scheduled != null) {
            scheduled.cancel();
        }
        if (bukkitTask != null) {
            bukkitTask.cancel();
        }
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public Runnable getTask() {
        return task;
    }

    @Override
    public void execute() {
        if (cancelled) {
            return;
        }
        try {
            task.run();
        } finally {
            done = true;
        }
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T original() {
        return (T) (scheduled != null ? scheduled : bukkitTask);
    }
}
