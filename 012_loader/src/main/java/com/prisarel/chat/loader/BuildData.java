/*
 * Supplies the plugin version as a constant that annotation values can use.
 */
package com.prisarel.chat.loader;

public class BuildData {

    public static final String VERSION = "2.0.5";

    static String getVersion() {
        return VERSION;
    }

}
