package com.prisarel.chat.api.util;

/**
 * A chat component of whichever platform type the server runs (BungeeCord or Adventure),
 * converted through the plug-in's internals.
 */
public interface Component extends Cloneable {

    Component clone();

    static Component from(Object component) {
        return com.prisarel.chat.api.nChatAPI.getApi().internal().createComponent(component);
    }

    static <T> T to(Component component, Class<T> target) {
        return com.prisarel.chat.api.nChatAPI.getApi().internal().convertComponent(component, target);
    }
}
