package com.prisarel.chat;

import lombok.RequiredArgsConstructor;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;

@RequiredArgsConstructor(staticName = "wrap")
public class BungeeSender implements TextSetter {

    private final ProxyServer proxy;
    private final CommandSender sender;

    @Override
    @SuppressWarnings("unchecked")
    public <T> T provide() {
        return (T) sender;
    }

    @Override
    public String getName() {
        return sender.getName();
    }

    @Override
    public void setText(String text) {
        // drop the leading slash before dispatching
        if (text.length() >= 2 && text.charAt(0) == '/') {
            text = text.substring(1);
        }
        proxy.getPluginManager().dispatchCommand(sender, text);
    }

    @Override
    public void sendMessage(String text) {
        sender.sendMessage(TextComponent.fromLegacyText(text));
    }

    @Override
    public boolean hasPermission(String permission) {
        return sender.hasPermission(permission);
    }
}
