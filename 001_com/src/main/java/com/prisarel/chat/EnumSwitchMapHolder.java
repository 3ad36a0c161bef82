/*
 * Fills a two-entry int table with 1 and 2 when the class loads; cachedValues is never set.
 */
package com.prisarel.chat;

class EnumSwitchMapHolder {

    static int[] cachedValues;
    private static int[] ordinalValues;

    static {
        initOrdinalValues();
    }

    private static void initOrdinalValues() {
        ordinalValues = new int[2];
        ordinalValues[0] = 1;
        ordinalValues[1] = 2;
    }
}
