// Stand-in for a BungeeCord proxy on the real bungeecord-api: part of the minimal host that runs the plug-in jar.
package net.md_5.bungee;

import java.io.File;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.jar.JarFile;
import java.util.logging.LogRecord;
import java.util.zip.ZipEntry;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

import stubhost.HostConsole;
import stubhost.HostConsole.Action;

/**
 * Main class of the minimal BungeeCord proxy:
 * {@code java -cp "stubs/target/classes:stubs/target/lib/*" net.md_5.bungee.BungeeCordHost plugin/target/nChat-5.6.46.jar}
 * <p>
 * Copies the jar to run/bungee/plugins in place of any jar an earlier run left there, lets the real bungeecord-api PluginManager detect, load
 * and enable it (data folder run/bungee/plugins/&lt;name&gt;), plays standard input (see
 * {@link HostConsole}), and disables the plug-ins at end of input.
 */
public final class BungeeCordHost {
    private BungeeCordHost() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        if (args.length != 1) {
            System.err.println("usage: java -cp \"stubs/target/classes:stubs/target/lib/*\" net.md_5.bungee.BungeeCordHost <plugin.jar>");
            System.exit(2);
        }
        File source = new File(args[0]);
        if (!source.isFile()) {
            System.err.println("no plug-in jar at " + source + " (build it first: mvn -q -B package -DskipTests)");
            System.exit(2);
        }
        Path pluginsDir = Paths.get("run", "bungee", "plugins");
        Files.createDirectories(pluginsDir);
        // The PluginManager detects every jar in the folder: leave only the one given, as the other hosts load.
        try (DirectoryStream<Path> earlier = Files.newDirectoryStream(pluginsDir, "*.jar")) {
            for (Path jar : earlier) {
                Files.delete(jar);
            }
        }
        Files.copy(source.toPath(), pluginsDir.resolve(source.getName()), StandardCopyOption.REPLACE_EXISTING);

        HostProxy proxy = new HostProxy(pluginsDir.toFile());
        ProxyServer.setInstance(proxy);
        proxy.lastSevere = null;
        proxy.getPluginManager().detectPlugins(pluginsDir.toFile());
        proxy.getPluginManager().loadPlugins();
        if (proxy.getPluginManager().getPlugins().isEmpty()) {
            reportStartFailure(proxy, pluginName(source));
            System.exit(0);
            return;
        }
        proxy.lastSevere = null;
        proxy.getPluginManager().enablePlugins();
        if (proxy.lastSevere != null) {
            reportStartFailure(proxy, pluginName(source));
        }

        ExecutorService connectionThread = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "Netty Worker IO Thread");
            t.setDaemon(true);
            return t;
        });
        HostConsole console = new HostConsole().start();
        while (!proxy.stopRequested) {
            Action action = console.next(50);
            if (action == null) {
                continue;
            }
            if (action == HostConsole.END) {
                break;
            }
            try {
                // Like a connection thread, one line at a time, in order.
                Future<?> done = connectionThread.submit(() -> {
                    HostConsole.dispatch(host(proxy), action);
                    return null;
                });
                done.get();
            } catch (Throwable t) {
                HostConsole.failure("the host failed on a line", t.getCause() != null ? t.getCause() : t);
            }
        }
        Thread.sleep(500);
        for (Plugin plugin : proxy.getPluginManager().getPlugins()) {
            try {
                plugin.getLogger().info("Disabling " + plugin.getDescription().getName());
                plugin.onDisable();
            } catch (Throwable t) {
                HostConsole.failure(plugin.getDescription().getName() + " failed in onDisable", t);
            }
            proxy.getPluginManager().unregisterListeners(plugin);
            proxy.getPluginManager().unregisterCommands(plugin);
            proxy.getScheduler().cancel(plugin);
        }
        proxy.hostScheduler().shutdown();
        connectionThread.shutdownNow();
        System.exit(0);
    }

    /** The PluginManager logs a failed load or enable with its exception: print that plainly. */
    private static void reportStartFailure(HostProxy proxy, String name) {
        LogRecord record = proxy.lastSevere;
        if (record != null) {
            HostConsole.startFailure(name, record.getThrown());
        } else {
            HostConsole.OUT.println(name + " could not start: the proxy found no plug-in in it");
        }
    }

    /** The name in the jar's bungee.yml (else plugin.yml), for messages; the file name when unreadable. */
    private static String pluginName(File jar) {
        try (JarFile file = new JarFile(jar)) {
            ZipEntry entry = file.getEntry("bungee.yml");
            if (entry == null) {
                entry = file.getEntry("plugin.yml");
            }
            if (entry != null) {
                try (InputStream in = file.getInputStream(entry)) {
                    Object yml = new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
                    if (yml instanceof Map && ((Map<?, ?>) yml).get("name") != null) {
                        return ((Map<?, ?>) yml).get("name").toString();
                    }
                }
            }
        } catch (Exception ignored) {
            // fall back to the file name
        }
        return jar.getName();
    }

    /** The proxy's side of each input line; a player's command goes through chat, as from a client. */
    private static HostConsole.Host<HostPlayer> host(HostProxy proxy) {
        return new HostConsole.Host<>() {
            public HostPlayer join(String name) throws InterruptedException {
                return proxy.join(name);
            }

            public HostPlayer online(String name) {
                return proxy.online(name);
            }

            public void quit(HostPlayer player) {
                proxy.quit(player);
            }

            public void op(HostPlayer player) {
                player.setOp(true);
            }

            public void consoleCommand(String command) {
                proxy.consoleCommand(command);
            }

            public void command(HostPlayer player, String command) {
                proxy.chat(player, "/" + command);
            }

            public void chat(HostPlayer player, String text) {
                proxy.chat(player, text);
            }
        };
    }

}
