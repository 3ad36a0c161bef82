// Stand-in for a BungeeCord proxy on the real bungeecord-api: part of the minimal host that runs the plug-in jar.
package net.md_5.bungee;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

/** The proxy's scheduler: every task runs on a small thread pool, as on BungeeCord. */
final class HostScheduler implements TaskScheduler {
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final Map<Plugin, ExecutorService> executors = new ConcurrentHashMap<>();
    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(4, r -> {
        Thread t = new Thread(r, "Bungee Scheduler");
        t.setDaemon(true);
        return t;
    });

    private final class Task implements ScheduledTask, Runnable {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable task;
        final boolean repeating;
        volatile ScheduledFuture<?> future;

        Task(Plugin owner, Runnable task, boolean repeating) {
            this.owner = owner;
            this.task = task;
            this.repeating = repeating;
        }

        @Override
        public void run() {
            try {
                task.run();
            } catch (Throwable t) {
                owner.getLogger().log(Level.WARNING, "Task " + id + " encountered an exception", t);
            }
            if (!repeating) {
                tasks.remove(id);
            }
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public Runnable getTask() {
            return task;
        }

        @Override
        public void cancel() {
            HostScheduler.this.cancel(this);
        }
    }

    @Override
    public void cancel(int id) {
        Task task = tasks.remove(id);
        if (task != null && task.future != null) {
            task.future.cancel(false);
        }
    }

    @Override
    public void cancel(ScheduledTask task) {
        cancel(task.getId());
    }

    @Override
    public int cancel(Plugin plugin) {
        int count = 0;
        for (Task task : new ArrayList<>(tasks.values())) {
            if (task.owner == plugin) {
                cancel(task.id);
                count++;
            }
        }
        return count;
    }

    @Override
    public ScheduledTask runAsync(Plugin owner, Runnable task) {
        return schedule(owner, task, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
        Task t = new Task(owner, task, false);
        tasks.put(t.id, t);
        t.future = pool.schedule(t, delay, unit);
        return t;
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
        Task t = new Task(owner, task, true);
        tasks.put(t.id, t);
        t.future = pool.scheduleAtFixedRate(t, delay, period, unit);
        return t;
    }

    @Override
    public Unsafe unsafe() {
        return plugin -> executors.computeIfAbsent(plugin, p -> Executors.newCachedThreadPool());
    }

    void shutdown() {
        for (Integer id : new ArrayList<>(tasks.keySet())) {
            cancel(id);
        }
        pool.shutdown();
        executors.values().forEach(ExecutorService::shutdown);
        try {
            pool.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
