/*
 * Declares two static integer arrays with no initializer, one of them private.
 */
package com.prisarel.chat;

class ConstantTable3 {

    static int[] indices;
    private static int[] keys;

}
