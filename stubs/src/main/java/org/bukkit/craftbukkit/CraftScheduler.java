// Stand-in for a Bukkit server (CraftBukkit), part of the minimal host that runs the plug-in jar.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Sync tasks wait in a queue ordered by tick and run when the main loop calls {@link #tick()};
 * async tasks run on a small thread pool, one tick being 50 ms.
 */
final class CraftScheduler implements BukkitScheduler {
    private final AtomicInteger ids = new AtomicInteger();
    private final PriorityQueue<Task> syncQueue = new PriorityQueue<>((a, b) -> a.nextRun != b.nextRun ? Long.compare(a.nextRun, b.nextRun) : Integer.compare(a.id, b.id));
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final ScheduledExecutorService async = Executors.newScheduledThreadPool(4, r -> {
        Thread t = new Thread(r, "Craft Scheduler Thread");
        t.setDaemon(true);
        return t;
    });
    private volatile long currentTick;

    final class Task implements BukkitTask, Runnable {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final boolean sync;
        final Runnable body;
        final long period;
        long nextRun;
        volatile boolean cancelled;
        volatile ScheduledFuture<?> future;

        Task(Plugin owner, boolean sync, Object body, long period) {
            this.owner = owner;
            this.sync = sync;
            this.period = period;
            if (body instanceof Runnable) {
                this.body = (Runnable) body;
            } else {
                @SuppressWarnings("unchecked")
                Consumer<BukkitTask> consumer = (Consumer<BukkitTask>) body;
                this.body = () -> consumer.accept(this);
            }
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            try {
                body.run();
            } catch (Throwable t) {
                owner.getLogger().log(Level.WARNING, "Plugin " + owner.getDescription().getFullName() + " generated an exception while executing task " + id, t);
            }
            if (period <= 0) {
                tasks.remove(id);
            }
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public boolean isSync() {
            return sync;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }
    }

    private Task schedule(Plugin plugin, Object body, boolean sync, long delay, long period) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(plugin, sync, body, period);
        tasks.put(task.id, task);
        long d = Math.max(0, delay);
        if (sync) {
            synchronized (syncQueue) {
                task.nextRun = currentTick + Math.max(1, d);
                syncQueue.add(task);
            }
        } else if (period > 0) {
            task.future = async.scheduleAtFixedRate(task, d * 50, period * 50, TimeUnit.MILLISECONDS);
        } else {
            task.future = async.schedule(task, d * 50, TimeUnit.MILLISECONDS);
        }
        return task;
    }

    /** Advances one tick and runs the sync tasks due; called on the main thread only. */
    void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (syncQueue) {
            currentTick++;
            while (!syncQueue.isEmpty() && syncQueue.peek().nextRun <= currentTick) {
                due.add(syncQueue.poll());
            }
        }
        for (Task task : due) {
            task.run();
            if (task.period > 0 && !task.cancelled) {
                synchronized (syncQueue) {
                    task.nextRun = currentTick + task.period;
                    syncQueue.add(task);
                }
            }
        }
    }

    void shutdown() {
        for (Task task : tasks.values()) {
            task.cancelled = true;
        }
        async.shutdown();
        try {
            async.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    @Override
    public void runTask(Plugin plugin, Consumer<BukkitTask> task) {
        schedule(plugin, task, true, 0, -1);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, -1);
    }

    @Override
    public void runTaskAsynchronously(Plugin plugin, Consumer<BukkitTask> task) {
        schedule(plugin, task, false, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    @Override
    public void runTaskLater(Plugin plugin, Consumer<BukkitTask> task, long delay) {
        schedule(plugin, task, true, delay, -1);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, -1);
    }

    @Override
    public void runTaskLaterAsynchronously(Plugin plugin, Consumer<BukkitTask> task, long delay) {
        schedule(plugin, task, false, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, Math.max(1, period));
    }

    @Override
    public void runTaskTimer(Plugin plugin, Consumer<BukkitTask> task, long delay, long period) {
        schedule(plugin, task, true, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, Math.max(1, period));
    }

    @Override
    public void runTaskTimerAsynchronously(Plugin plugin, Consumer<BukkitTask> task, long delay, long period) {
        schedule(plugin, task, false, delay, Math.max(1, period));
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1).id;
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
        return scheduleSyncDelayedTask(plugin, task, 0);
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, Math.max(1, period)).id;
    }

    @Override
    public int scheduleAsyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, Math.max(1, period)).id;
    }

    @Override
    public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        schedule(plugin, future, true, 0, -1);
        return future;
    }

    @Override
    public void cancelTask(int taskId) {
        Task task = tasks.remove(taskId);
        if (task != null) {
            task.cancelled = true;
            if (task.future != null) {
                task.future.cancel(false);
            }
            synchronized (syncQueue) {
                syncQueue.remove(task);
            }
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task task : new ArrayList<>(tasks.values())) {
            if (task.owner.equals(plugin)) {
                cancelTask(task.id);
            }
        }
    }

    @Override
    public boolean isQueued(int taskId) {
        return tasks.containsKey(taskId);
    }
}
