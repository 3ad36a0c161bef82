/*
 * Holds one package-visible static int array that nothing shown here fills.
 */
package com.prisarel.chat;

class SharedInts {
    static int[] values;
}
