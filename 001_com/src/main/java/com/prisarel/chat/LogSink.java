/*
 * A message sender that also accepts log text as one string.
 */
package com.prisarel.chat;

public interface LogSink extends MessageSender6 {

    void sendLog(String buffer);

}
