/*
 * Implements TaskScheduler by wrapping each submitted Runnable or Consumer in a new
 * ScheduledChatTask and asking it to schedule itself through the loader, either now, after a delay
 * or at a fixed rate. Every task gets this runner's player, async flag and one shared
 * TaskExecutor, which getExecutor also returns. shutdown cancels through a static
 * ScheduledChatTask call keyed on the loader rather than through the registry.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.platform.BukkitLoader;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.bukkit.entity.Player;

public class ChatTaskRunner implements TaskScheduler {

    /**
     * Created once per runner and handed to every task it builds.
     */
    private final TaskExecutor taskRegistry = new TaskExecutor();
    private final BukkitLoader loader;

    /**
     * Null when the runner was built with the async constructor.
     */
    @Nullable
    private final Player player;
    private final boolean async;

    // Player-bound runners are never async.
    public ChatTaskRunner(BukkitLoader loader, @Nullable Player player) {
        this(loader, player, false);
    }

    public ChatTaskRunner(BukkitLoader loader, boolean async) {
        // The task is not tied to a player, and the caller chooses async.
        this(loader, null, async);
    }

    /**
     * Both public constructors funnel here, so player and async stay fixed for the runner's
     * lifetime.
     */
    private ChatTaskRunner(BukkitLoader loader, @Nullable Player player, boolean async) {
        this.loader = loader;
        this.player = player;
        this.async = async;
    }

    @Override
    public ServerTask submit(Runnable runnable) {
        // Each call builds a fresh task, so no task object is reused between submissions.
        return new ScheduledChatTask(player, async, taskRegistry, runnable).scheduleNow(loader);
    }

    @Override
    public ServerTask submit(Consumer<ServerTask> consumer) {
        return new ScheduledChatTask(player, async, taskRegistry, consumer).scheduleNow(loader);
    }

    @Override
    public ServerTask schedule(Runnable runnable, long delay, TimeUnit timeUnit) {
        return new ScheduledChatTask(player, async, taskRegistry, runnable).scheduleDelayed(loader, delay, timeUnit);
    }

    @Override
    public ServerTask schedule(Consumer<ServerTask> consumer, long delay, TimeUnit timeUnit) {
        return new ScheduledChatTask(player, async, taskRegistry, consumer).scheduleDelayed(loader, delay, timeUnit);
    }

    @Override
    public ServerTask scheduleAtFixedRate(Runnable runnable, long delay, long period, TimeUnit timeUnit) {
        return new ScheduledChatTask(player, async, taskRegistry, runnable).scheduleAtFixedRate(loader, delay, period, timeUnit);
    }

    @Override
    public ServerTask scheduleAtFixedRate(Consumer<ServerTask> consumer, long delay, long period, TimeUnit timeUnit) {
        return new ScheduledChatTask(player, async, taskRegistry, consumer).scheduleAtFixedRate(loader, delay, period, timeUnit);
    }

    @Override
    public void shutdown() {
        // Goes through the loader instead of taskRegistry.
        ScheduledChatTask.cancelAll(loader);
    }

    @Override
    public TaskExecutor getExecutor() {
        return taskRegistry;
    }
}
