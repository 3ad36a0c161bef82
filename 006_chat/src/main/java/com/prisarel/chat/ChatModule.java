/*
 * Declares a module contract of argument-free lifecycle calls, a string match check, and accessors
 * for storage, two message handlers, settings, plugin descriptors and other collaborators.
 */
package com.prisarel.chat;

public interface ChatModule {

    void flush();

    DataStorage getDataStorage();

    MessageHandler2 getMessageHandler();

    PluginDescriptor[] getPluginDescriptors();

    void reset();

    boolean matches(String other);

    TaskScheduler getResourceTracker();

    void disable();

    ChatSettings4 getSettings();

    PlayerRegistry getTaskQueue();

    MessageHandler2 getOutputHandler();

    void enable();

    PacketCodec getEventBus();

    void start();
}
