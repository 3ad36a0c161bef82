/*
 * Contract for a wrapped platform plugin that exposes its data folder, logger, enabled state,
 * command and listener registration, and task scheduling. It also gives access to helper services
 * and to the underlying platform object.
 */
package com.prisarel.chat;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Logger;

public interface PluginWrapper2<Plugin> {

    PluginHost3 getIPluginLoader();

    File getDataFolder();

    boolean isEnabled();

    Logger getLogger();

    void shutdownPlugin();

    /**
     * A required first argument ahead of the varargs means each call registers at least one
     * command; registerListeners uses the same shape.
     */
    void registerCommands(LegacyChatCommand2<?> first, LegacyChatCommand2<?>... commands);

    void registerListeners(ChatEventSupport first, ChatEventSupport... commands);

    Task2 runTask(boolean async, Runnable run);

    Task2 runTaskLater(boolean async, Runnable run, long delay, TimeUnit unit);

    Task2 runTaskTimer(boolean async, Runnable run, long delay, long period, TimeUnit unit);

    Task2 runTaskTimer(boolean async, Consumer<Task2> run, long delay, long period, TimeUnit unit);

    /**
     * These default methods cast this to PluginAdapter and pass delays in milliseconds, so an
     * implementation that is not a PluginAdapter throws ClassCastException here.
     */
    default Task2 scheduleTimer(boolean async, Consumer<Task2> consumer, long delay, long period) {
        return ((PluginAdapter) this).runTaskTimer(async, consumer, delay, period, TimeUnit.MILLISECONDS);
    }

    default Task2 scheduleLater(boolean async, Runnable runnable, long delay) {
        return ((PluginAdapter) this).runTaskLater(async, runnable, delay, TimeUnit.MILLISECONDS);
    }

    default Task2 scheduleLater(boolean async, Consumer<Task2> consumer, long delay) {
        return ((PluginAdapter) this).runTaskLater(async, consumer, delay, TimeUnit.MILLISECONDS);
    }

    default <T> T asOriginal(Class<? extends T> clazz) {
        // Throws ClassCastException when original() is not an instance of clazz; a null original
        // comes back as null.
        return clazz.cast(((PluginAdapter) this).original());
    }

    Plugin original();

    String getName();

    DependencyManager getDependencyManager();

    SupportReporter getNplugin();

    ServerApi getSharedServer();

    FileStorage getNConfig();

    Software getSoftware();

    File getCoreFolder();

    void sendMessage(String message);
}
