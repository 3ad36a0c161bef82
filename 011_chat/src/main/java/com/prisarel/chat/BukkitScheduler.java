/*
 * Wraps a BukkitLoader so the platform's scheduling calls run as Bukkit tasks, optionally tied to
 * one player and either async or not. Every schedule variant builds a fresh PluginTaskWrapper from
 * the same player, async flag and PendingWaiter, then picks the delayed, fixed-rate or immediate
 * path on it. Instances keep no task handles of their own, so cancelling everything on shutdown
 * goes through the loader instead.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.platform.BukkitLoader;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.bukkit.entity.Player;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class BukkitScheduler implements PlatformScheduler {

    private final BukkitLoader loader;
    @Nullable private final Player player;
    /**
     * Integer.reverse(0) is 0, so the player constructor passes async = false unless this static
     * field is changed first.
     */
    private static int defaultAsync = Integer.reverse(0);
    private final boolean async;
    /**
     * One waiter per scheduler, handed to every wrapper it creates and exposed through
     * getExecutor, so all its tasks share it.
     */
    private final PendingWaiter executor = new PendingWaiter();

    public BukkitScheduler(BukkitLoader loader, @Nullable Player player) {
        // A null player is accepted here as well; the two-argument boolean constructor also passes
        // null for the player.
        this(loader, player, defaultAsync != 0);
    }

    public BukkitScheduler(BukkitLoader loader, boolean async) {
        this(loader, null, async);
    }

    @Override
    public PluginTaskHandle schedule(Runnable runnable, long delay, TimeUnit timeUnit) {
        return new PluginTaskWrapper(player, async, executor, runnable).scheduleDelayed(loader, delay, timeUnit);
    }

    @Override
    public PluginTaskHandle schedule(Consumer<PluginTaskHandle> task, long initialDelay, TimeUnit timeUnit) {
        return new PluginTaskWrapper(player, async, executor, task).scheduleDelayed(loader, initialDelay, timeUnit);
    }

    @Override
    public PluginTaskHandle scheduleAtFixedRate(Runnable runnable, long delay, long repeat, TimeUnit timeUnit) {
        return new PluginTaskWrapper(player, async, executor, runnable).scheduleAtFixedRate(loader, delay, repeat, timeUnit);
    }

    @Override
    public PluginTaskHandle scheduleAtFixedRate(Consumer<PluginTaskHandle> task, long initialDelay, long repeat, TimeUnit timeUnit) {
        return new PluginTaskWrapper(player, async, executor, task).scheduleAtFixedRate(loader, initialDelay, repeat, timeUnit);
    }

    @Override
    public PluginTaskHandle schedule(Runnable runnable) {
        return new PluginTaskWrapper(player, async, executor, runnable).runNow(loader);
    }

    @Override
    public PluginTaskHandle schedule(Consumer<PluginTaskHandle> consumer) {
        return new PluginTaskWrapper(player, async, executor, consumer).runNow(loader);
    }

    @Override
    public PendingWaiter getExecutor() {
        return executor;
    }

    @Override
    public void shutdown() {
        // Cancels through the static cancelAll keyed by the loader, not by handles this instance
        // created.
        PluginTaskWrapper.cancelAll(loader);
    }

}
