/*
 * Logging contract with info, debug and warn messages, plus two message-and-throwable methods for
 * failures; it also inherits TaskHolder's members.
 */
package com.prisarel.chat;

public interface PluginLogger extends TaskHolder {

    void info(String message);

    void debug(String message);

    void error(String message, Throwable throwable);

    void warn(String message);

    void exception(String message, Throwable throwable);

}
