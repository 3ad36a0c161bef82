package com.prisarel.chat;

public interface ChatModule {

    void flush();

    DataStorage getDataStorage();

    MessageHandler2 getMessageHandler();

    PluginDescriptor[] getPluginDescriptors();

    void reset();

    boolean matches(String other);

    ResourceTracker getResourceTracker();

    void disable();

    ChatSettings4 getSettings();

    TaskQueue getTaskQueue();

    MessageHandler2 getOutputHandler();

    void enable();

    EventBus getEventBus();

    void start();
}
