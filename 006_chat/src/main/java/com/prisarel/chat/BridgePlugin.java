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
 * The LegendChat bridge: a plug-in entry that stands for LegendChat in the server's plug-in manager,
 * so that plug-ins written for LegendChat find it (and then the LegendChat-compatible API). It wraps
 * nChat's own Bukkit plug-in ({@link #wrappedPlugin}): everything but its name is that plug-in's, and
 * its loader ({@link ProxyPluginLoader}) enables and disables nothing. nChat puts it in while it
 * loads ({@link #inject}) and takes it out while it disables ({@link #uninject}).
 * <p>
 * No folder held it (004, 007, 008 and 011 call it ChatPluginInjector, ChatInjectorPlugin,
 * ProxyContext and ChatInjector, 001 ChatPluginWrapper; none of these files exists): written from
 * its callers. 001's older Bukkit main puts the same bridge in over itself (LegacyPluginHost). LegendChat's plug-in name and the plug-in manager's field
 * names are hidden strings of the product; they stand here in the same (empty) form as the
 * classes' own, so injecting stops at run time there.
 */
final class BridgePlugin implements Plugin {

    private static final String NAME = new String(new byte[]{}, StandardCharsets.UTF_8);
    private static final String PLUGIN_LIST_FIELD = new String(new byte[]{}, StandardCharsets.UTF_8);
    private static final String NAME_MAP_FIELD = new String(new byte[]{}, StandardCharsets.UTF_8);

    private static BridgePlugin injected;

    final Plugin wrappedPlugin;
    private final PluginDescriptionFile description;
    private final PluginLoader loader;

    private BridgePlugin(Plugin wrappedPlugin) {
        this.wrappedPlugin = wrappedPlugin;
        PluginDescriptionFile own = wrappedPlugin.getDescription();
        this.description = new PluginDescriptionFile(NAME, own.getVersion(), own.getMain());
        this.loader = new ProxyPluginLoader(this);
    }

    static void inject(nChat plugin) {
        inject(plugin.getBukkitLoader(), plugin.getScheduler().getPluginManager());
    }

    static void uninject(nChat plugin) {
        uninject(plugin.getScheduler().getPluginManager());
    }

    /** Puts the bridge over this plug-in in the plug-in manager's plug-in list and name table. */
    static synchronized void inject(Plugin wrappedPlugin, PluginManager manager) {
        BridgePlugin bridge = new BridgePlugin(wrappedPlugin);
        pluginList(manager).add(bridge);
        nameMap(manager).put(NAME, bridge);
        injected = bridge;
    }

    /** Takes the bridge out of the plug-in manager again. */
    static synchronized void uninject(PluginManager manager) {
        if (injected == null) {
            return;
        }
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
            Field field = ReflectionHelper.getDeclaredFieldAccessible(manager.getClass(), name);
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
        return wrappedPlugin.getDataFolder();
    }

    @Override
    public FileConfiguration getConfig() {
        return wrappedPlugin.getConfig();
    }

    @Override
    public InputStream getResource(String filename) {
        return wrappedPlugin.getResource(filename);
    }

    @Override
    public void saveConfig() {
        wrappedPlugin.saveConfig();
    }

    @Override
    public void saveDefaultConfig() {
        wrappedPlugin.saveDefaultConfig();
    }

    @Override
    public void saveResource(String resourcePath, boolean replace) {
        wrappedPlugin.saveResource(resourcePath, replace);
    }

    @Override
    public void reloadConfig() {
        wrappedPlugin.reloadConfig();
    }

    @Override
    public Server getServer() {
        return wrappedPlugin.getServer();
    }

    @Override
    public boolean isEnabled() {
        return wrappedPlugin.isEnabled();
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
        return wrappedPlugin.getLogger();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return wrappedPlugin.onCommand(sender, command, label, args);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return wrappedPlugin.onTabComplete(sender, command, alias, args);
    }
}
