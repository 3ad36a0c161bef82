package com.prisarel.chat;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Logger;

/**
 * Represents an abstract plugin instance.
 */
public interface PluginBridge3<Plugin> {

    /**
     * Gets the name of this plugin.
     *
     * @return name of this plugin
     */
    String getName();

    /**
     * Gets the version of this plugin.
     *
     * @return the version of this plugin
     */
    String getVersion();

    /**
     * Gets the folder location where the plugin configuration and data should be stored.
     *
     * @return folder location
     */
    File getDataFolder();

    /**
     * Gets a dependency manager for this software.
     *
     * @return the dependency manager for this software
     */
    DependencyManager getDependencyManager();

    /**
     * Gets information about the software implementation.
     *
     * @return the software implementation
     */
    Software getSoftware();

    /**
     * Send the given {@code message} as chat message.
     *
     * @param message the message to send
     */
    void sendMessage(String message);

    /**
     * Gets the core which has generated the plugin instance.
     *
     * @param <T> The object that the plugin uses
     * @return the core instance
     */
    <T> T getAbstractCore();

    /**
     * Gets the core folder.
     *
     * @return core folder location
     */
    File getCoreFolder();

    /**
     * Gets the management instance.
     *
     * @return the management instance
     */
    ChatHistoryLoader getManagement();

    /**
     * Schedules a task to run.
     *
     * @param task   the task to run
     * @param isSync whether the task should be run synchronously
     * @return the scheduled task
     */
    Task2 runTask(boolean isSync, Runnable task);

    /**
     * Schedules a task to run, providing the executed task instance to the consumer.
     *
     * @param task   the task to run
     * @param isSync whether the task should be run synchronously
     * @return the scheduled task
     */
    Task2 runTask(boolean isSync, Consumer<Task2> task);

    /**
     * Schedules a task that will run after the given delay.
     *
     * @param task   the task to run
     * @param delay  the delay to wait before the first run
     * @param unit   the time unit of the delay
     * @param isSync whether the task should be run synchronously
     * @return the scheduled task
     */
    Task2 runTaskLater(boolean isSync, Runnable task, long delay, TimeUnit unit);

    /**
     * Schedules a task that will run after the given delay, providing the executed task instance to the consumer.
     *
     * @param task   the task to run
     * @param delay  the delay to wait before the first run
     * @param unit   the time unit of the delay
     * @param isSync whether the task should be run synchronously
     * @return the scheduled task
     */
    Task2 runTaskLater(boolean isSync, Consumer<Task2> task, long delay, TimeUnit unit);

    /**
     * Registers one or multiple chat commands.
     *
     * @param command      the command to register
     * @param furtherTypes additional commands to register
     */
    void registerCommands(LegacyChatCommand2<?> command, LegacyChatCommand2<?>... furtherTypes);

    /**
     * Registers one or multiple event listeners.
     *
     * @param listener the listener to register
     * @param others   additional listeners to register
     */
    void registerListeners(ChatEventSupport listener, ChatEventSupport... others);

    /**
     * Gets the metrics instance of the plugin.
     *
     * @return the metrics instance
     */
    Metrics getMetrics();

    /**
     * Gets the core which has generated the plugin instance, cast to the given type.
     *
     * @param <T> The object that the plugin uses
     * @return the core instance
     */
    default <T> T getCore(Class<T> l) {
        // The class check happens on the returned core, so a wrong type throws ClassCastException
        // here, not later at the caller.
        return l.cast(((PlatformPlugin) this).getAbstractCore());
    }

    /**
     * Schedules a task that will run after the given delay.
     *
     * @param task   the task to run
     * @param delay  the delay in milliseconds to wait before the first run
     * @param isSync whether the task should be run synchronously
     * @return the scheduled task
     */
    default Task2 scheduleLater(boolean isSync, Runnable task, long delay) {
        // The delay is taken as milliseconds here, whatever unit the runTaskLater implementation
        // uses internally.
        return ((PlatformPlugin) this).runTaskLater(isSync, task, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Schedules a task that will run after the given delay, providing the executed task instance to the consumer.
     *
     * @param task   the task to run
     * @param delay  the delay in milliseconds to wait before the first run
     * @param isSync whether the task should be run synchronously
     * @return the scheduled task
     */
    default Task2 scheduleLater(boolean isSync, Consumer<Task2> task, long delay) {
        // Same as the Runnable overload, with the consumer also receiving the scheduled Task2.
        return ((PlatformPlugin) this).runTaskLater(isSync, task, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Schedules a task that repeats after a given time.
     *
     * @param repeat the task to run
     * @param delay  the delay in milliseconds to wait before the first run
     * @param period the time in milliseconds to wait between the start of each iteration
     * @param isSync whether the task should be run synchronously
     * @return the scheduled task
     */
    default Task2 scheduleRepeating(boolean isSync, Runnable repeat, long delay, long period) {
        // Both delay and period are passed as milliseconds; runTaskTimer is called on the
        // PlatformPlugin cast, so this default needs an implementation of that type.
        return ((PlatformPlugin) this).runTaskTimer(isSync, repeat, delay, period, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns true if the plugin is enabled.
     *
     * @return true if the plugin is enabled.
     */
    boolean isEnabled();

    /**
     * Casts the original plugin.
     *
     * @param type the class to cast to
     * @param <T>  the type of the class to cast to
     * @return the adapted object
     * @throws ClassCastException if the cast is invalid
     */
    default <T> T adaptTo(Class<? extends T> type) {
        // Throws ClassCastException when the object from original() is not of the requested type.
        return type.cast(((PlatformPlugin) this).original());
    }

    /**
     * Returns the original implementation plugin class of the plugin
     *
     * @return the plugin instance
     */
    Plugin original();

    /**
     * Unlike getServer on PluginHost2, this member gives the ServerApi straight from the plugin
     * instance.
     */
    ServerApi getSharedServer();

    SupportReporter getNplugin();

    Logger getLogger();
}
