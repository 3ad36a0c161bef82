/*
 * Declares two int array fields that nothing here initialises.
 */
package com.prisarel.chat;

class IntArrayHolder {

    static int[] intCache;
    private static int[] flags;
}
