/*
 * Holds a chat channel's fixed name and index, plus a mode read through getMode.
 */
package com.prisarel.chat;

public class ChatChannel2 {

    final String name;
    final int index;
    /**
     * Integer.reverse of -1 is still -1, so every channel starts in mode -1.
     */
    private static final int defaultMode = Integer.reverse(-1);
    int mode = defaultMode;

    public int getMode() {
        return this.mode;
    }

    public ChatChannel2(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return this.name;
    }

    public int getIndex() {
        return this.index;
    }
}
