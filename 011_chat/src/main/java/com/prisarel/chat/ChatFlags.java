/*
 * Holds a set of public integer constants, each copied once, when the class loads, from a private
 * static field.
 */
package com.prisarel.chat;

public final class ChatFlags {

    private static int nineValue = 9;
    private static int elevenValue = 11;
    private static int fifteenValue = 15;
    private static int altOneValue = 1;
    private static int altTwoValue = 2;
    private static int eightValue = 8;
    private static int zeroValue = 0;
    private static int twentyThreeValue = 23;
    private static int oneValue = 1;
    private static int altZeroValue = 0;

    /**
     * Because the sources are non-final fields, these are not compile-time constants, so other
     * classes read them at run time instead of inlining the values, and they can't serve as switch
     * case labels.
     */
    public static final int FLAG_NINE = nineValue;
    public static final int FLAG_ELEVEN = elevenValue;
    public static final int FLAG_FIFTEEN = fifteenValue;
    public static final int ALT_ONE = altOneValue;
    public static final int ALT_TWO = altTwoValue;
    public static final int FLAG_EIGHT = eightValue;
    public static final int FLAG_ZERO = zeroValue;
    public static final int FLAG_TWENTY_THREE = twentyThreeValue;
    public static final int FLAG_ONE = oneValue;
    public static final int ALT_ZERO = altZeroValue;
}
