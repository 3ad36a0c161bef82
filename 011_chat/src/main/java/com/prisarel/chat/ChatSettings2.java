/*
 * Declares one operation that sends a packet object with optional extra arguments.
 */
package com.prisarel.chat;

public interface ChatSettings2 {
   void sendPacket(Object packet, Object... args);
}
