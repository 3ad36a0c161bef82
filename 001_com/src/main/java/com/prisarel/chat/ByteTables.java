/*
 * Declares two static int arrays, tableA private and tableB package-visible, both null by default.
 */
package com.prisarel.chat;

class ByteTables {

    private static int[] tableA;

    static int[] tableB;

}
