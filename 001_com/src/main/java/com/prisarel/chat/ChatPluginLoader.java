/*
 * PluginLoader that forwards plugin loading, description reading and listener creation to the
 * loader of the owner's wrapped plugin. Enabling and disabling do nothing. getPluginFileFilters
 * returns an array whose size is computed once by the static initializer.
 */
package com.prisarel.chat;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.RegisteredListener;

class ChatPluginLoader implements PluginLoader {
    
    /**
     * Supplies the plugin whose loader receives each delegated call; it is fixed at construction.
     */
    final BukkitPluginWrapper owner;

    static int[] fileFilters;

    @Override
    public Plugin loadPlugin(File file) throws InvalidPluginException {
        return this.owner.plugin.getPluginLoader().loadPlugin(file);
    }

    public void enablePlugin(Plugin plugin) {
    }

    @Override
    public PluginDescriptionFile getPluginDescription(File file) throws InvalidDescriptionException {
        return this.owner.plugin.getPluginLoader().getPluginDescription(file);
    }

    public Pattern[] getPluginFileFilters() {
        // The returned array has length fileFilters[0], and every slot is null because nothing
        // fills it.
        return new Pattern[ChatPluginLoader.fileFilters[0]];
    }

    public void disablePlugin(Plugin plugin) {
    }

    @Override
    public Map<Class<? extends Event>, Set<RegisteredListener>> createRegisteredListeners(Listener listener, Plugin plugin) {
        return this.owner.plugin.getPluginLoader().createRegisteredListeners(listener, plugin);
    }

    static {
        // Runs once when the class loads, so fileFilters exists before any getPluginFileFilters
        // call.
        initFilterCounts();
    }

    ChatPluginLoader(BukkitPluginWrapper owner) {
        this.owner = owner;
    }
    
    static void initFilterCounts() {
        // 0x92 ^ 0x93 is 1, so the array holds the single count that is read above.
        fileFilters = new int[0x92 ^ 0x93];

        // The count mixes constant XOR and AND masks with the negated length of a decoded string.
        fileFilters[0] = (0xb8 ^ 0x9f ^ (0x66 ^ 0x7c)
                & ~(0x7f ^ 0x65)) & (0x1c ^ 4 ^ (0x97 ^ 0xa8) ^ -StringShiftDecoder
                .decodeShiftMinus949Alt("", (byte) 73, 69).length());
    }
    
}
