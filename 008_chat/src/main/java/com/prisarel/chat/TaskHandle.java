/*
 * Declares a closable task handle that reports activity, enablement and channel name.
 */
package com.prisarel.chat;

public interface TaskHandle extends CommandSource2 {

    void close();

    boolean isActive();

    boolean isEnabled();

    String getChannelName();
}
