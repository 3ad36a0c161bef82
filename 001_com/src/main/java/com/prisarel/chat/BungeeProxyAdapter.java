package com.prisarel.chat;

import java.util.Collection;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ProxyServer;

public class BungeeProxyAdapter implements ServerApi {

    final ProxyServer proxy;

    @Override
    public ChatPlayerWrapper createCommand(ChatCommand2<?> chatCommand) {
        return new ChatCommand(chatCommand);
    }

    public BungeeProxyAdapter(ProxyServer proxy) {
        this.proxy = proxy;
    }

    @Override
    public <T> T original() {
        return (T) proxy;
    }

    @Override
    public Collection<ChatMessage> getPlayers() {
        return proxy.getPlayers().stream().map(BungeePlayer::getOrCreate).collect(Collectors.toList());
    }

    @Override
    public ChatMessageSink getConsole() {
        return ConsoleSender.getInstance();

    }

    @Override
    public ChatMessage getPlayer(String name) {
        return BungeePlayer.getOrCreate(proxy.getPlayer(name));
    }

    @Override
    public Logger getLogger() {
        return proxy.getLogger();
    }

    @Override
    public ChatMessage wrapPlayer(Object object) {
        return BungeePlayer.getOrCreate(object);
    }

    @Override
    public void shutdown() {
        proxy.stop();
    }
}
