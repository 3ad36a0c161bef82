/*
 * Runs chat tasks on a BungeeCord proxy. Each schedule call wraps the runnable or handle-consuming
 * task in a ProxyTask that shares one TaskScope, then starts it through the plugin either at once,
 * after a delay, or repeatedly.
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lombok.RequiredArgsConstructor;

import net.md_5.bungee.api.plugin.Plugin;

@RequiredArgsConstructor
public class BungeeTaskScheduler implements ChatScheduler {

  private final Plugin plugin;
  /**
   * Every ProxyTask built here gets this single scope, and getExecutor returns the same instance.
   */
  private final TaskScope registry = new TaskScope();

  @Override
  public ProxyTask schedule(boolean async, Runnable runnable) {
    return new ProxyTask(registry, runnable).run(plugin);
  }

  @Override
  public ProxyTask schedule(boolean async, Consumer<TaskHandle> runnable) {
    return new ProxyTask(registry, runnable).run(plugin);
  }

  @Override
  public ProxyTask schedule(boolean async, Runnable runnable, long delay, TimeUnit unit) {
    // The delay and unit are handed to ProxyTask.runLater as given, with no conversion here.
    return new ProxyTask(registry, runnable).runLater(plugin, delay, unit);
  }

  @Override
  public ProxyTask schedule(boolean async, Consumer<TaskHandle> task, long delay, TimeUnit unit) {
    return new ProxyTask(registry, task).runLater(plugin, delay, unit);
  }

  @Override
  public ProxyTask schedule(boolean async, Runnable runnable, long delay, long interval, TimeUnit unit) {
    return new ProxyTask(registry, runnable).runRepeating(plugin, delay, interval, unit);
  }

  @Override
  public ProxyTask schedule(boolean async, Consumer<TaskHandle> task, long delay, long interval, TimeUnit unit) {
    return new ProxyTask(registry, task).runRepeating(plugin, delay, interval, unit);
  }

  @Override
  public TaskScope getExecutor() {
    return registry;
  }

  @Override
  public void shutdown() {
    // Cancels through the proxy's scheduler all tasks registered under this plugin. The registry
    // is not touched directly.
    plugin.getProxy().getScheduler().cancel(plugin);
  }
}
