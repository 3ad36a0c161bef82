/*
 * Abstracts a plugin running on a server platform, exposing its name, version, folders, logger,
 * config, scheduler, registration hooks and the wrapped platform object of type Plugin. The
 * default millisecond helpers, scheduleLater, scheduleTimer and their Consumer variants, fill in
 * TimeUnit.MILLISECONDS and forward to the abstract runTaskLater and runTaskTimer overloads.
 * Implementers therefore supply only the TimeUnit versions.
 */
package com.prisarel.chat;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Logger;

public interface PlatformPlugin<Plugin> {

    Software getSoftware();

    boolean isEnabled();

    default Task2 scheduleLater(boolean async, Runnable task, long delay) {
        return runTaskLater(async, task, delay, TimeUnit.MILLISECONDS);
    }

    Task2 runTask(boolean async, Runnable task);

    ChatHistoryLoader getManagement();

    PluginHost3 getIPluginLoader();

    Task2 runTaskLater(boolean async, Runnable task, long time, TimeUnit timeUnit);

    Task2 runTaskTimer(boolean async, Consumer<Task2> task, long delay, long period, TimeUnit timeUnit);

    /**
     * The signature requires at least one command, and any further commands arrive in the varargs
     * array.
     */
    void registerCommands(LegacyChatCommand2<?> command1, LegacyChatCommand2<?> ...commands);

    Task2 runTask(boolean async, Consumer<Task2> task);

    SupportReporter getNplugin();

    default Task2 scheduleLaterConsumer(boolean async, Consumer<Task2> task, long delay) {
        return runTaskLater(async, task, delay, TimeUnit.MILLISECONDS);
    }

    default Task2 scheduleTimer(boolean async, Runnable task, long delay, long period) {
        return runTaskTimer(async, task, delay, period, TimeUnit.MILLISECONDS);
    }

    @SuppressWarnings("unchecked")
    default <T> T castCore(Class<T> clazz) {
        return clazz.cast(this.<T>getAbstractCore());
    }

    String getVersion();

    FileStorage getNConfig();

    Task2 runTaskTimer(boolean async, Runnable task, long delay, long period, TimeUnit timeUnit);

    void shutdownPlugin();

    void sendMessage(String message);

    void registerListeners(ChatEventSupport chatEventSupport, ChatEventSupport ...moreListeners);

    File getCoreFolder();

    ServerApi getSharedServer();

    default Task2 scheduleTimerConsumer(boolean async, Consumer<Task2> task, long delay, long period) {
        return runTaskTimer(async, task, delay, period, TimeUnit.MILLISECONDS);
    }

    String getName();

    Plugin original();

    Metrics getMetrics();

    File getDataFolder();

    default <T> T castOriginal(Class<? extends T> clazz) {
        // A mismatched type throws ClassCastException, while a null original passes through as
        // null.
        return clazz.cast(original());
    }

    <T> T getAbstractCore();

    DependencyManager getDependencyManager();

    Logger getLogger();

    Task2 runTaskLater(boolean async, Consumer<Task2> task, long time, TimeUnit timeUnit);
}
