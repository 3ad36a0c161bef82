package com.prisarel.chat;

/**
 * The six values a bootstrap hands its core at construction (each start's main passes them as hidden
 * strings). No folder held this class and no caller reads the values back, so it only keeps them.
 */
public class ConfigStore {

    private final String[] values;

    public ConfigStore(String first, String second, String third, String fourth, String fifth, String sixth) {
        this.values = new String[]{first, second, third, fourth, fifth, sixth};
    }

    /** A copy of the values the plug-in's core was built with ({@link ChatLoader} keeps one). */
    public ConfigStore(PluginFacade<?> plugin) {
        this.values = plugin.getConfigManager().values.clone();
    }
}
