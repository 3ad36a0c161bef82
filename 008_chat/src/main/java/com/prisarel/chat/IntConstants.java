/*
 * Holds ten public int constants, each computed once in the static initializer from a private raw
 * field and then copied into its final field.
 */
package com.prisarel.chat;

public final class IntConstants {

    public static final int sizePublic;

    public static final int widthPublic;

    public static final int modePublic;

    public static final int widthMax;

    public static final int maskPublicValue;

    public static final int limitMax;

    public static final int sizeMax;

    public static final int modeMax;

    public static final int flagPublic;

    public static final int offsetPublic;

    /**
     * Scratch values the static block fills before copying each into its matching public final
     * field; only rawModePublic is set by its own initializer.
     */
    private static int rawFlagPublic;
    private static int rawMaskPublicValue;
    private static int rawWidthMax;
    private static int rawModeMax;
    private static int rawSizePublic;
    private static int rawOffsetPublic;
    private static int rawLimitMax;
    private static int rawModePublic = Integer.reverse(-268435456);
    private static int rawSizeMax;
    private static int rawWidthPublic;

    static {
        // Java keeps only the low five bits of an int shift count, so 138 acts as 10 and ~138 + 1
        // (that is, -138) acts as 22; together they rotate 23552 right by 10 bits.
        rawMaskPublicValue = 23552 >>> 138 | 23552 << ~138 + 1;
        rawSizePublic = Integer.reverse(0);
        rawModeMax = (32 >>> 98 | 32 << ~98 + 1) & ~0;
        rawWidthPublic = 9437184 >>> 52 | 9437184 << -52;
        rawLimitMax = 0 >>> 105 | 0 << -105;
        rawFlagPublic = Integer.reverse(Integer.MIN_VALUE);
        rawSizeMax = 32768 >>> 175 | 32768 << ~175 + 1;
        rawOffsetPublic = 262144 >>> 17 | 262144 << -17;
        rawWidthMax = Integer.reverse(-805306368);
        // Each public final field is assigned exactly once here, after every raw value above has
        // been computed.
        modePublic = rawModePublic;
        maskPublicValue = rawMaskPublicValue;
        sizePublic = rawSizePublic;
        modeMax = rawModeMax;
        widthPublic = rawWidthPublic;
        limitMax = rawLimitMax;
        flagPublic = rawFlagPublic;
        sizeMax = rawSizeMax;
        offsetPublic = rawOffsetPublic;
        widthMax = rawWidthMax;
    }
}
