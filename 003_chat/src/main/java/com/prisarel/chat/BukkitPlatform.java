/*
 * Adapts a Bukkit Server to PlayerManager. Lookups by name, by UUID or by raw player object all
 * end in BukkitChatPlayer.of, and plugin queries read the server's plugin manager. The server and
 * the settings are fixed at construction and shared by every method.
 */
package com.prisarel.chat;

import java.nio.file.Path;
import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class BukkitPlatform implements PlayerManager {

    // evaluates to 1
    private static int trueFlag = 16384 >>> 14 | 16384 << ~14 + 1;

    /**
     * Integer.reverse(0) is 0, so this field and the two below it all start at zero.
     */
    private static int counterStart = Integer.reverse(0);

    private static int loopStart = Integer.reverse(0);

    private static int falseFlag = Integer.reverse(0);

    private final Server server;
    private final MessageConsumer settings;

    public BukkitPlatform(Server server, MessageConsumer settings) {
        this.server = server;
        this.settings = settings;
    }

    @Override
    public ChatTarget getPlayerByName(String nick) {
        return BukkitChatPlayer.of(server, nick);
    }

    @Override
    public ChatTarget getPlayerByUuid(UUID uniqueId) {
        Player player = server.getPlayer(uniqueId);
        // When the server maps the UUID to no Player, this returns null instead of a wrapper.
        return player != null ? findPlayer(player) : null;
    }

    @Override
    public ChatTarget findPlayer(Object player) {
        return BukkitChatPlayer.of(server, player);
    }

    @Override
    public void reload() {
        server.shutdown();
    }

    @Override
    public MessageConsumer getSettings() {
        return settings;
    }

    @Override
    public Collection<ChatTarget> getPlayers() {
        return AsyncMessenger.getOnlinePlayers().stream().map(this::findPlayer).collect(Collectors.toList());
    }

    @Override
    public <T> T unwrap() {
        return (T) server;
    }

    @Override
    public PluginLifecycle register(ChatCommand3<?> command) {
        return new CommandRegistrar(server, command);
    }

    @Override
    public boolean hasPlayer(String nick) {
        // trueFlag & 1 is 1 and falseFlag & 1 is 0, so this is true exactly when the plugin
        // manager finds a plugin under that name.
        return server.getPluginManager().getPlugin(nick) != null ? ((trueFlag & 1) != 0) : ((falseFlag & 1) != 0);
    }

    @Override
    public ModuleInfo[] getChannels() {
        Plugin[] plugins = server.getPluginManager().getPlugins();
        ModuleInfo[] modules = new ModuleInfo[plugins.length];
        // index and offset advance together, one entry per plugin, so three plugins fill slots 0
        // to 2.
        int index = counterStart;
        Plugin[] array = plugins;

        int length = array.length;
        for (int offset = loopStart; offset < length; offset++) {
            Plugin plugin = array[offset];
            PluginDescriptionFile description = plugin.getDescription();
            Path javaFile;
            try {
                javaFile = FileUtils.getClassLocation(plugin.getClass()).toPath();
            } catch (Exception e) {
                javaFile = null;
            }
            modules[index++] = new ModuleInfo(plugin.getName(), description.getVersion(), description.getAuthors(), javaFile);
        }
        return modules;
    }
}
