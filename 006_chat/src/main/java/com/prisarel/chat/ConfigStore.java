package com.prisarel.chat;

/**
 * The six values a bootstrap hands its core at construction (the Bukkit {@code nChat} passes them
 * as hidden strings; the proxies pass theirs through {@code ConfigStore} too). No folder held this
 * class and no caller reads the values back, so it only keeps them.
 */
public class ConfigStore {

    private final String[] values;

    public ConfigStore(String first, String second, String third, String fourth, String fifth, String sixth) {
        this.values = new String[]{first, second, third, fourth, fifth, sixth};
    }

    /** No values (the proxy starts have none to hand over). */
    public ConfigStore() {
        this.values = new String[6];
    }

    /** A copy of the values the plug-in's core was built with ({@link ChatLoader} keeps one). */
    public ConfigStore(PluginFacade<?> plugin) {
        this.values = plugin.getConfigManager().values.clone();
    }
}
