package com.prisarel.chat;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.command.ConsoleCommandSender;

public class ConsoleSender
implements ChatMessageSink {
    final ConsoleCommandSender sender;
    static final ConsoleSender INSTANCE;

    public ConsoleSender(ConsoleCommandSender consoleCommandSender) {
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

    public static ConsoleSender getInstance() {
        return INSTANCE;
    }

    static {
        INSTANCE = new ConsoleSender((ConsoleCommandSender)BungeeCord.getInstance().getConsole());
    }
}
