package com.prisarel.chat;

/*
 * Shared integer constants.
 */
public final class BitFlags {

    public static final int TWENTY_THREE;
    private static int unitValue;
    private static int eightValue;
    public static final int EIGHT;
    public static final int FIFTEEN;
    public static final int UNIT;
    public static final int ELEVEN;
    public static final int NONE;
    private static int nineValue;
    public static final int ONE;
    public static final int NINE;
    private static int zeroValue;
    private static int fifteenValue;
    public static final int TWO;
    public static final int ZERO;
    private static int twentyThreeValue;
    private static int elevenValue;
    private static int twoValue;
    private static int oneValue = Integer.reverse(Integer.MIN_VALUE);
    private static int noneValue;

    static {
        twentyThreeValue = (12058624 >>> 243 | 12058624 << -243) & ~0;
        unitValue = Integer.reverse(Integer.MIN_VALUE);
        zeroValue = Integer.reverse(0);
        eightValue = Integer.reverse(268435456);
        nineValue = (4608 >>> 233 | 4608 << -233) & ~0;
        fifteenValue = 1966080 >>> 209 | 1966080 << ~209 + 1;
        noneValue = Integer.reverse(0);
        elevenValue = (2883584 >>> 114 | 2883584 << ~114 + 1) & ~0;
        twoValue = Integer.MIN_VALUE >>> 30 | Integer.MIN_VALUE << ~30 + 1;
        ONE = oneValue;
        TWENTY_THREE = twentyThreeValue;
        UNIT = unitValue;
        ZERO = zeroValue;
        EIGHT = eightValue;
        NINE = nineValue;
        FIFTEEN = fifteenValue;
        NONE = noneValue;
        ELEVEN = elevenValue;
        TWO = twoValue;
    }

}
