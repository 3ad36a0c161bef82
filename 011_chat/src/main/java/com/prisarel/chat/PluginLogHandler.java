package com.prisarel.chat;

public interface PluginLogHandler extends ValueSupplier {

    void info(String message);

    void warning(String message);

    void error(String message, Throwable throwable);

    void severe(String message, Throwable throwable);

    void debug(String message);
}
