/*
 * Holds one shared PlayerRegistry in a static field that any code can set and read.
 */
package com.prisarel.chat;

public class ApiHolder {

    private static PlayerRegistry instance;

    public static PlayerRegistry getInstance() {
        return instance;
    }

    public static void setInstance(PlayerRegistry apiInstance) {
        ApiHolder.instance = apiInstance;
    }
}
