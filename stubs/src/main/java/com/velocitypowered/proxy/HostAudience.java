// Stand-in for a Velocity proxy: part of the minimal host that runs the plug-in jar.
package com.velocitypowered.proxy;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.audience.MessageType;
import net.kyori.adventure.chat.ChatType;
import net.kyori.adventure.identity.Identity;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/** An Audience whose every chat message is printed, as legacy section-sign text. */
abstract class HostAudience implements Audience {
    abstract void print(String text);

    private void show(Component message) {
        print(LegacyComponentSerializer.legacySection().serialize(message));
    }

    @Override
    public void sendMessage(Component message) {
        show(message);
    }

    @Override
    public void sendMessage(Component message, ChatType.Bound boundChatType) {
        show(message);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void sendMessage(Identity source, Component message, MessageType type) {
        show(message);
    }
}
