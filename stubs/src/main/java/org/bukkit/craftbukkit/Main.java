// Stand-in for a Bukkit server (CraftBukkit), part of the minimal host that runs the plug-in jar.
package org.bukkit.craftbukkit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPluginLoader;

import stubhost.HostConsole;
import stubhost.HostConsole.Action;

/**
 * Main class of the minimal Bukkit server:
 * {@code java -cp "stubs/target/classes:stubs/target/lib/*" org.bukkit.craftbukkit.Main plugin/target/nChat-5.6.46.jar}
 * <p>
 * Copies the jar to run/bukkit/plugins (the data folder is run/bukkit/plugins/&lt;name&gt;), loads it
 * from its plugin.yml in its own class loader, runs onLoad and onEnable, then plays standard input
 * (see {@link HostConsole}) with a 50 ms tick, and runs onDisable at end of input.
 */
public final class Main {
    static volatile boolean stopRequested;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        if (args.length != 1) {
            System.err.println("usage: java -cp \"stubs/target/classes:stubs/target/lib/*\" org.bukkit.craftbukkit.Main <plugin.jar>");
            System.exit(2);
        }
        File source = new File(args[0]);
        if (!source.isFile()) {
            System.err.println("no plug-in jar at " + source + " (build it first: mvn -q -B package -DskipTests)");
            System.exit(2);
        }
        Path pluginsDir = Paths.get("run", "bukkit", "plugins");
        Files.createDirectories(pluginsDir);
        File jar = pluginsDir.resolve(source.getName()).toFile();
        Files.copy(source.toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);

        CraftServer server = new CraftServer(Thread.currentThread());
        Bukkit.setServer(server);

        String name = jar.getName();
        Plugin plugin;
        try {
            name = new JavaPluginLoader(server).getPluginDescription(jar).getName();
            plugin = server.getPluginManager().loadPlugin(jar);
        } catch (Throwable t) {
            HostConsole.startFailure(name, t);
            System.exit(0);
            return;
        }
        server.registerDeclaredCommands(plugin);
        try {
            plugin.getLogger().info("Loading " + plugin.getDescription().getFullName());
            plugin.onLoad();
        } catch (Throwable t) {
            HostConsole.failure(name + " failed in onLoad", t);
        }
        server.lastSevere = null;
        server.getPluginManager().enablePlugin(plugin);
        if (!plugin.isEnabled()) {
            if (server.lastSevere != null) {
                HostConsole.startFailure(name, server.lastSevere);
            } else {
                HostConsole.OUT.println(name + " could not start: it is not enabled");
            }
        }

        ExecutorService chatThread = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "Async Chat Thread");
            t.setDaemon(true);
            return t;
        });
        HostConsole console = new HostConsole().start();
        while (!stopRequested) {
            Action action = console.next(50);
            server.scheduler().tick();
            if (action == null) {
                continue;
            }
            if (action == HostConsole.END) {
                break;
            }
            try {
                HostConsole.dispatch(host(server, chatThread), action);
            } catch (Throwable t) {
                HostConsole.failure("the host failed on a line", t);
            }
        }
        // Lets tasks scheduled by the last lines run before the plug-in is switched off.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            server.scheduler().tick();
        }
        server.getPluginManager().disablePlugins();
        server.scheduler().shutdown();
        chatThread.shutdownNow();
        System.exit(0);
    }

    /** The server's side of each input line. */
    private static HostConsole.Host<CraftPlayer> host(CraftServer server, ExecutorService chatThread) {
        return new HostConsole.Host<>() {
            public CraftPlayer join(String name) {
                return server.join(name);
            }

            public CraftPlayer online(String name) {
                return server.online(name);
            }

            public void quit(CraftPlayer player) {
                server.quit(player);
            }

            public void op(CraftPlayer player) {
                player.setOp(true);
            }

            public void consoleCommand(String command) {
                server.dispatchCommand(server.getConsoleSender(), command);
            }

            public void command(CraftPlayer player, String command) {
                server.playerCommand(player, "/" + command);
            }

            public void chat(CraftPlayer player, String text) throws Exception {
                // Chat arrives off the main thread, as from a connection; the main loop keeps ticking meanwhile.
                Future<?> done = chatThread.submit(() -> server.chat(player, text, true));
                while (true) {
                    try {
                        done.get(50, TimeUnit.MILLISECONDS);
                        break;
                    } catch (TimeoutException stillRunning) {
                        server.scheduler().tick();
                    }
                }
            }
        };
    }

}
