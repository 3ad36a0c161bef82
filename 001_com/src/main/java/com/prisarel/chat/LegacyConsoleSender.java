package com.prisarel.chat;

import net.md_5.bungee.api.CommandSender;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;

public class LegacyConsoleSender
implements ChatMessageSink {
    final CommandSender sender;
    static final LegacyConsoleSender INSTANCE;

    public LegacyConsoleSender(CommandSender consoleCommandSender) {
        this.sender = consoleCommandSender;
    }

    @Override
    public String getName() {
        return this.sender.getName();
    }

    @Override
    public void sendMessage(String string) {
        this.sender.sendMessage(TextComponent.fromLegacyText(string));
    }

    @Override
    public boolean accepts(String string) {
        return this.sender.hasPermission(string);
    }

    @Override
    public void sendChat(String string) {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> T original() {
        return (T)this.sender;
    }

    public static LegacyConsoleSender getInstance() {
        return INSTANCE;
    }

    static {
        INSTANCE = new LegacyConsoleSender((CommandSender)ProxyServer.getInstance().getConsole());
    }
}
