package com.prisarel.chat;

/**
 * Bridges are handled like any other chat module.
 */
public interface PluginBridge4 extends ChatModule {

}
