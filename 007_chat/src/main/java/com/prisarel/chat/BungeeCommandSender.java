/*
 * Adapts a BungeeCord command sender to the PlatformSender interface, passing permission checks
 * and name lookups straight through to it. Outgoing text is parsed as legacy formatted text into
 * chat components before it is sent. Commands are run through the proxy's plugin manager as this
 * sender, after a possible trim of the first characters decided by the static fields below.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;

public class BungeeCommandSender implements PlatformSender {

    /**
     * The static ints below feed only dispatchCommand2: a minimum length, the position checked for
     * this character, and how many leading characters are cut.
     */
    private static int slashChar = '/';
    private final CommandSender sender;
    private final ProxyServer proxy;
    private static int commandPrefixLength = 0x10000000 >>> 0x7c | 0x10000000 << -0x7c;
    private static int minLength = (2048 >>> 10 | 2048 << ~10 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1);
    private static int charIndex = Integer.reverse(0) >>> 1;

    /**
     * The constructor is private, so this factory is the only way to build an instance.
     */
    public static BungeeCommandSender of(ProxyServer proxy, CommandSender sender) {
        return new BungeeCommandSender(proxy, sender);
    }

    @Override
    public boolean hasPermission(String perm) {
        return this.sender.hasPermission(perm);
    }

    @Override
    public void sendMessage(String message) {
        // fromLegacyText turns legacy formatting codes in the string into components, so callers
        // pass plain legacy-formatted text.
        this.sender.sendMessage(TextComponent.fromLegacyText(message));
    }

    @Override
    public String getName() {
        return this.sender.getName();
    }

    @Override
    public void dispatchCommand2(String command) {
        // Strip a leading slash before handing the command to the proxy
        if (command.length() >= minLength) {
            // The length check runs first so that charAt cannot go past the end of a short
            // command.
            if (command.charAt(charIndex) == slashChar) {
                command = command.substring(commandPrefixLength);
            }
        }
        this.proxy.getPluginManager().dispatchCommand(this.sender, command);
    }

    @Override
    public <T> T getSender() {
        // Unchecked cast: the caller's expected type is not checked here, so a wrong type fails
        // with ClassCastException where the caller uses the result.
        return (T)this.sender;
    }

    private BungeeCommandSender(ProxyServer proxy, CommandSender sender) {
        this.proxy = proxy;
        this.sender = sender;
    }
}
