/*
 * Holds an array of strings together with a boolean flag, and is built only through the static of
 * factories.
 */
package com.prisarel.chat;

public class ChatParams {
    private final String[] values;
    private final boolean flag;
    private static int defaultFlag = Integer.reverse(0);

    private ChatParams(String[] values, boolean flag) {
        // The array is kept as given, not copied, so later changes by the caller show through
        // values().
        this.values = values;
        this.flag = flag;
    }

    public static ChatParams of(String ... values) {
        // defaultFlag is Integer.reverse(0), which is 0, so this overload always gives a false
        // flag.
        return ChatParams.of(defaultFlag != 0, values);
    }

    public static ChatParams of(boolean flag, String ... values) {
        return new ChatParams(values, flag);
    }

    public String[] values() {
        return this.values;
    }

    public boolean isFlag() {
        return this.flag;
    }
}
