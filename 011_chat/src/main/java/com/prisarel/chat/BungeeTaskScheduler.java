/*
 * Wraps the BungeeCord proxy scheduler behind PlatformScheduler. Each schedule call wraps the
 * given Runnable or handle-taking Consumer in a PluginTask bound to the shared PendingWaiter, then
 * starts it on the plugin at once, after a delay, or at a fixed rate.
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lombok.RequiredArgsConstructor;

import net.md_5.bungee.api.plugin.Plugin;

/**
 * Lombok generates a constructor taking only the plugin, because tasks already has an initializer.
 */
@RequiredArgsConstructor
public class BungeeTaskScheduler implements PlatformScheduler {

  private final Plugin plugin;
  /**
   * Every PluginTask made here receives this instance, and getExecutor returns it.
   */
  private final PendingWaiter tasks = new PendingWaiter();

  @Override
  public PendingWaiter getExecutor() {
    return tasks;
  }

  @Override
  public PluginTask schedule(Runnable runnable) {
    return new PluginTask(tasks, runnable).startAsync(plugin);
  }

  @Override
  public PluginTask schedule(Consumer<PluginTaskHandle> task) {
    return new PluginTask(tasks, task).startAsync(plugin);
  }

  @Override
  public PluginTask schedule(Runnable runnable, long delay, TimeUnit unit) {
    return new PluginTask(tasks, runnable).scheduleDelayed(plugin, delay, unit);
  }

  @Override
  public PluginTask schedule(Consumer<PluginTaskHandle> task, long delay, TimeUnit unit) {
    return new PluginTask(tasks, task).scheduleDelayed(plugin, delay, unit);
  }

  @Override
  public PluginTask scheduleAtFixedRate(Runnable runnable, long delay, long period, TimeUnit unit) {
    return new PluginTask(tasks, runnable).scheduleRepeating(plugin, delay, period, unit);
  }

  @Override
  public PluginTask scheduleAtFixedRate(Consumer<PluginTaskHandle> task, long delay, long period, TimeUnit unit) {
    return new PluginTask(tasks, task).scheduleRepeating(plugin, delay, period, unit);
  }

  @Override
  public void shutdown() {
    // Asks the proxy scheduler to cancel all tasks registered under this plugin; tasks itself is
    // left untouched.
    plugin.getProxy().getScheduler().cancel(plugin);
  }
}
