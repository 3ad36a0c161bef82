package com.prisarel.chat;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.PluginManager;

/**
 * The older form's LegendChat bridge: a plug-in entry that stands for LegendChat in the server's
 * plug-in manager, so that plug-ins written for LegendChat find it and then the LegendChat-compatible
 * API. Everything but its name is the wrapped plug-in's; its loader is {@link ChatPluginLoader}, which
 * enables and disables nothing. No folder held it (ChatPluginLoader names it): written as the newer
 * form's bridge (006 {@code BridgePlugin}) over the older Bukkit main. LegendChat's plug-in name and
 * the plug-in manager's field names are hidden strings of the product; they stand here in the same
 * (empty) form as there, so injecting stops at run time there.
 */
final class ChatPluginWrapper implements Plugin {

    private static final String NAME = new String(new byte[]{}, StandardCharsets.UTF_8);
    private static final String PLUGIN_LIST_FIELD = new String(new byte[]{}, StandardCharsets.UTF_8);
    private static final String NAME_MAP_FIELD = new String(new byte[]{}, StandardCharsets.UTF_8);

    private static ChatPluginWrapper injected;

    final LegacyChatPlugin plugin;
    private final PluginDescriptionFile description;
    private final PluginLoader loader;

    private ChatPluginWrapper(LegacyChatPlugin plugin) {
        this.plugin = plugin;
        PluginDescriptionFile own = plugin.getDescription();
        this.description = new PluginDescriptionFile(NAME, own.getVersion(), own.getMain());
        this.loader = new ChatPluginLoader(plugin.pluginLoader);
    }

    /** Puts the bridge in the plug-in manager's plug-in list and name table. */
    static synchronized void inject(LegacyChatPlugin plugin) {
        ChatPluginWrapper bridge = new ChatPluginWrapper(plugin);
        PluginManager manager = plugin.getServer().getPluginManager();
        pluginList(manager).add(bridge);
        nameMap(manager).put(NAME, bridge);
        injected = bridge;
    }

    /** Takes the bridge out of the plug-in manager again. */
    static synchronized void uninject(LegacyChatPlugin plugin) {
        if (injected == null) {
            return;
        }
        PluginManager manager = plugin.getServer().getPluginManager();
        pluginList(manager).remove(injected);
        nameMap(manager).remove(NAME, injected);
        injected = null;
    }

    @SuppressWarnings("unchecked")
    private static List<Plugin> pluginList(PluginManager manager) {
        return (List<Plugin>) field(manager, PLUGIN_LIST_FIELD);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Plugin> nameMap(PluginManager manager) {
        return (Map<String, Plugin>) field(manager, NAME_MAP_FIELD);
    }

    private static Object field(PluginManager manager, String name) {
        try {
            Field field = manager.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(manager);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public String getName() {
        return description.getName();
    }

    @Override
    public PluginLoader getPluginLoader() {
        return loader;
    }

    @Override
    public File getDataFolder() {
        return plugin.getDataFolder();
    }

    @Override
    public FileConfiguration getConfig() {
        return plugin.getConfig();
    }

    @Override
    public InputStream getResource(String filename) {
        return plugin.getResource(filename);
    }

    @Override
    public void saveConfig() {
        plugin.saveConfig();
    }

    @Override
    public void saveDefaultConfig() {
        plugin.saveDefaultConfig();
    }

    @Override
    public void saveResource(String resourcePath, boolean replace) {
        plugin.saveResource(resourcePath, replace);
    }

    @Override
    public void reloadConfig() {
        plugin.reloadConfig();
    }

    @Override
    public Server getServer() {
        return plugin.getServer();
    }

    @Override
    public boolean isEnabled() {
        return plugin.isEnabled();
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public Logger getLogger() {
        return plugin.getLogger();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return plugin.onCommand(sender, command, label, args);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return plugin.onTabComplete(sender, command, alias, args);
    }
}
