package com.prisarel.chat;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A task on Folia's async or global-region scheduler, reached by reflection because the Bukkit API
 * this builds against has neither; {@link BukkitSchedulerAdapter} uses it when the server has them.
 * No folder held it; written from the adapter's calls. Region delays are turned into ticks of 50 ms.
 */
class ReflectiveTaskScheduler implements TaskHandle {

    private static final long MILLIS_PER_TICK = 50L;

    private final boolean async;
    private final Runnable runnable;
    private Object task;
    private boolean cancelled;

    ReflectiveTaskScheduler(boolean async, Runnable runnable) {
        this.async = async;
        this.runnable = runnable;
    }

    ReflectiveTaskScheduler(boolean async, Consumer<TaskHandle> task) {
        this.async = async;
        this.runnable = () -> task.accept(this);
    }

    ReflectiveTaskScheduler scheduleTask(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            Consumer<Object> action = ignored -> runnable.run();
            task = async ? call(scheduler(true), "runNow", plugin, action)
                    : call(scheduler(false), "run", plugin, action);
        }
        return this;
    }

    ReflectiveTaskScheduler scheduleLater(JavaPlugin plugin, long delay, TimeUnit unit) {
        if (plugin.isEnabled()) {
            Consumer<Object> action = ignored -> runnable.run();
            task = async ? call(scheduler(true), "runDelayed", plugin, action, delay, unit)
                    : call(scheduler(false), "runDelayed", plugin, action, unit.toMillis(delay) / MILLIS_PER_TICK);
        }
        return this;
    }

    ReflectiveTaskScheduler scheduleRepeating(JavaPlugin plugin, long delay, long period, TimeUnit unit) {
        if (plugin.isEnabled()) {
            Consumer<Object> action = ignored -> runnable.run();
            task = async ? call(scheduler(true), "runAtFixedRate", plugin, action, delay, period, unit)
                    : call(scheduler(false), "runAtFixedRate", plugin, action,
                    unit.toMillis(delay) / MILLIS_PER_TICK, unit.toMillis(period) / MILLIS_PER_TICK);
        }
        return this;
    }

    static void cancelAllTasks(JavaPlugin plugin) {
        call(scheduler(true), "cancelTasks", plugin);
        call(scheduler(false), "cancelTasks", plugin);
    }

    private static Object scheduler(boolean async) {
        try {
            return Bukkit.class.getMethod(async ? "getAsyncScheduler" : "getGlobalRegionScheduler").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("this server has no Folia scheduler", e);
        }
    }

    /** Calls the scheduler method of that name whose parameters take the arguments. */
    private static Object call(Object target, String name, Object... args) {
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            boolean fits = true;
            for (int i = 0; i < types.length && fits; i++) {
                fits = wrap(types[i]).isInstance(args[i]) || (args[i] instanceof Plugin && types[i].isAssignableFrom(Plugin.class))
                        || (args[i] instanceof Consumer && types[i] == Consumer.class);
            }
            if (fits) {
                try {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("scheduler call " + name + " failed", e);
                }
            }
        }
        throw new IllegalStateException("this server's scheduler has no " + name);
    }

    private static Class<?> wrap(Class<?> type) {
        return type == long.class ? Long.class : type;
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
            call(task, "cancel");
        }
        cancelled = true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T provide() {
        return (T) task;
    }
}
