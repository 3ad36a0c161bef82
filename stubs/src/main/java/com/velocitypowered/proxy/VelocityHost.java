// Stand-in for a Velocity proxy: part of the minimal host that runs the plug-in jar.
package com.velocitypowered.proxy;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.plugin.PluginDescription;
import com.velocitypowered.api.plugin.PluginManager;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import stubhost.HostConsole;
import stubhost.HostConsole.Action;

/**
 * Main class of the minimal Velocity proxy:
 * {@code java -cp "stubs/target/classes:stubs/target/lib/*" com.velocitypowered.proxy.VelocityHost plugin/target/nChat-5.6.46.jar}
 * <p>
 * Copies the jar to run/velocity/plugins, reads its velocity-plugin.json, loads it in its own
 * class loader, creates the main class through Guice (ProxyServer, org.slf4j.Logger,
 * {@code @DataDirectory Path} = run/velocity/plugins/&lt;id&gt;, PluginContainer...), registers it as a
 * listener, fires ProxyInitializeEvent, plays standard input (see {@link HostConsole}), and fires
 * ProxyShutdownEvent at end of input.
 */
public final class VelocityHost {
    private VelocityHost() {
    }

    private static String text(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -cp \"stubs/target/classes:stubs/target/lib/*\" com.velocitypowered.proxy.VelocityHost <plugin.jar>");
            System.exit(2);
        }
        File source = new File(args[0]);
        if (!source.isFile()) {
            System.err.println("no plug-in jar at " + source + " (build it first: mvn -q -B package -DskipTests)");
            System.exit(2);
        }
        Path pluginsDir = Paths.get("run", "velocity", "plugins");
        Files.createDirectories(pluginsDir);
        Path jar = pluginsDir.resolve(source.getName());
        Files.copy(source.toPath(), jar, StandardCopyOption.REPLACE_EXISTING);

        JsonObject json;
        try (JarFile file = new JarFile(jar.toFile())) {
            ZipEntry entry = file.getEntry("velocity-plugin.json");
            if (entry == null) {
                HostConsole.OUT.println(source.getName() + " could not start: it holds no velocity-plugin.json");
                System.exit(0);
                return;
            }
            try (InputStream in = file.getInputStream(entry)) {
                json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
        String id = text(json, "id");
        String name = text(json, "name") != null ? text(json, "name") : id;
        List<String> authors = new ArrayList<>();
        if (json.get("authors") instanceof JsonArray) {
            for (JsonElement a : json.getAsJsonArray("authors")) {
                authors.add(a.getAsString());
            }
        }
        HostProxy proxy = new HostProxy();
        HostPluginContainer container = new HostPluginContainer(id, name, text(json, "version"), text(json, "description"), text(json, "url"), authors, jar);
        proxy.addPlugin(container);
        Path dataDirectory = pluginsDir.resolve(id);
        Logger pluginLogger = LoggerFactory.getLogger(id);

        Object instance;
        try {
            URLClassLoader loader = new URLClassLoader(id, new URL[] {jar.toUri().toURL()}, VelocityHost.class.getClassLoader());
            Class<?> mainClass = Class.forName(text(json, "main"), true, loader);
            Injector injector = Guice.createInjector(new AbstractModule() {
                @Override
                protected void configure() {
                    bind(ProxyServer.class).toInstance(proxy);
                    bind(PluginManager.class).toInstance(proxy);
                    bind(EventManager.class).toInstance(proxy.getEventManager());
                    bind(CommandManager.class).toInstance(proxy.getCommandManager());
                    bind(Logger.class).toInstance(pluginLogger);
                    bind(Path.class).annotatedWith(DataDirectory.class).toInstance(dataDirectory);
                    bind(PluginContainer.class).toInstance(container);
                    bind(PluginDescription.class).toInstance(container.getDescription());
                }
            });
            instance = injector.getInstance(mainClass);
        } catch (Throwable t) {
            HostConsole.startFailure(name, t);
            System.exit(0);
            return;
        }
        container.instance = instance;
        proxy.getEventManager().register(instance, instance);
        proxy.hostEventManager().lastFailure = null;
        proxy.getEventManager().fire(new ProxyInitializeEvent()).join();
        if (proxy.hostEventManager().lastFailure != null) {
            HostConsole.startFailure(name, proxy.hostEventManager().lastFailure);
        }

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
                HostConsole.dispatch(host(proxy), action);
            } catch (Throwable t) {
                HostConsole.failure("the host failed on a line", t);
            }
        }
        Thread.sleep(500);
        proxy.hostEventManager().lastFailure = null;
        proxy.getEventManager().fire(new ProxyShutdownEvent()).get(10, TimeUnit.SECONDS);
        if (proxy.hostEventManager().lastFailure != null) {
            HostConsole.failure(name + " failed on shutdown", proxy.hostEventManager().lastFailure);
        }
        proxy.hostEventManager().shutdown();
        proxy.hostScheduler().shutdown();
        System.exit(0);
    }

    /** The proxy's side of each input line. */
    private static HostConsole.Host<HostPlayer> host(HostProxy proxy) {
        return new HostConsole.Host<>() {
            public HostPlayer join(String name) {
                return proxy.join(name);
            }

            public HostPlayer online(String name) {
                return proxy.online(name);
            }

            public void quit(HostPlayer player) {
                proxy.quit(player);
            }

            public void op(HostPlayer player) {
                player.op = true;
            }

            public void consoleCommand(String command) {
                proxy.consoleCommand(command);
            }

            public void command(HostPlayer player, String command) {
                proxy.command(player, command);
            }

            public void chat(HostPlayer player, String text) {
                proxy.chat(player, text);
            }
        };
    }

}
