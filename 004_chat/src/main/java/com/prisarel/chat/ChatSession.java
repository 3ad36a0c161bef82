/*
 * Declares a chat session's contract: state and reset, start/open/pause/flush/close calls, a
 * permission check, and getters for entries, roles, history, settings and an enable switch.
 */
package com.prisarel.chat;

public interface ChatSession {
    SessionState getCurrentState();

    void reset();

    ChatPlugin[] getEntries();

    Installable getDefaultRole();

    Installable getRole();

    PlayerRegistry getHistory();

    PacketCodec getSettings();

    boolean hasPermission(String permission);

    void start();

    void close();

    void open();

    void flush();

    void pause();

    com.prisarel.chat.TaskScheduler setEnabled(boolean isEnabled);
}
