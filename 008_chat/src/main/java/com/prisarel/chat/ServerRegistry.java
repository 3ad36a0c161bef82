/*
 * Implements ChatScheduler over a VelocityLoader: each overload wraps its runnable or handler
 * consumer in a LoaderTask that shares this registry's single ResponseWaiter. The immediate,
 * delayed and repeating overloads map to start, startDelayed and startRepeating, and none of them
 * passes on the boolean argument.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.platform.VelocityLoader;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lombok.RequiredArgsConstructor;

/**
 * Lombok generates a constructor that takes only the loader, because executor is already
 * initialised at its declaration.
 */
@RequiredArgsConstructor
public class ServerRegistry implements ChatScheduler {

    private final VelocityLoader loader;
    /**
     * The same waiter goes to every LoaderTask created here and is returned by getExecutor.
     */
    private final ResponseWaiter executor = new ResponseWaiter();

    @Override
    public LoaderTask schedule(boolean dummy, Runnable r) {
        return new LoaderTask(executor, r).start(loader);
    }

    @Override
    public LoaderTask schedule(boolean dummy, Consumer<ChatHandler> consumer) {
        return new LoaderTask(executor, consumer).start(loader);
    }

    @Override
    public LoaderTask schedule(boolean dummy, Runnable r, long delay, long period, TimeUnit unit) {
        // Delay and period are both read in the one given unit.
        return new LoaderTask(executor, r).startRepeating(loader, delay, period, unit);
    }

    @Override
    public LoaderTask schedule(boolean dummy, Consumer<ChatHandler> consumer, long delay, long period, TimeUnit unit) {
        return new LoaderTask(executor, consumer).startRepeating(loader, delay, period, unit);
    }

    @Override
    public LoaderTask schedule(boolean dummy, Runnable r, long delay, TimeUnit unit) {
        return new LoaderTask(executor, r).startDelayed(loader, delay, unit);
    }

    @Override
    public LoaderTask schedule(boolean dummy, Consumer<ChatHandler> consumer, long delay, TimeUnit unit) {
        return new LoaderTask(executor, consumer).startDelayed(loader, delay, unit);
    }

    @Override
    public void shutdown() {
        // The registry holds no task list of its own, so shutdown closes whatever handlers
        // getTasks() yields.
        getTasks().forEach(ChatHandler::close);
    }

    @Override
    public ResponseWaiter getExecutor() {
        return executor;
    }
}
