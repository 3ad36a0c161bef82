/*
 * Holds five private static int values, each set once at class initialization by shifting,
 * rotating or bit-reversing an integer constant.
 */
package com.prisarel.chat;

class ClickActionSwitchMap {

    private static int showTextId = (32768 >>> 79 | 32768 << -79) & ~0;
    private static int openUrlId = (67108864 >>> 58 | 67108864 << -58) & ~0;
    private static int showItemId = Integer.MIN_VALUE >>> 190 | Integer.MIN_VALUE << ~190 + 1;
    private static int runCommandId = Integer.reverse(1073741824);
    private static int suggestCommandId = (3 >>> 160 | 3 << -160) & ~0;

}
