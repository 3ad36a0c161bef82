/*
 * Defines a named receiver of text messages whose default sendAll pushes a main message and then
 * its extra lines through sendMessage.
 */
package com.prisarel.chat;

public interface MessageReceiver2 extends ObjectWrapper {

    String getName();

    void sendMessage(String message);

    /**
     * The main message is sent first, then each extra line in array order.
     */
    default void sendAll(String message, String ... extra) {
        sendMessage(message);
        String[] arstring = extra;
        // A call with no extras passes an empty array, and its length bounds the loop index.
        int n = arstring.length;
        int n2 = (101 + 89 - 126 + 118 ^ 135 + 34 - 138 + 120) & (0x23 ^ 0x28 ^ (0x6b ^ 0x41)
                ^ -LetterDecoder.decode("\u009f", (byte) 81, 67).length());
        while (n2 < n) {
            String line = arstring[n2];
            // Each extra line goes through the same sendMessage as the main message.
            sendMessage(line);
            ++n2;
            "".length();
            if (-StringDecoder20.decodeOffset949("\u03d5\u03d6", (byte) 81, 68).length() <= 0) continue;
            return;
        }
    }
}
