/*
 * Holds ten int constants that are each computed once at class load from a private bit expression
 * and then copied into a public final field.
 */
package com.prisarel.chat;

public final class BitFlags {
    public static final int col1;
    public static final int col2;
    public static final int col3;
    public static final int col4;
    public static final int col5;
    public static final int col6;
    public static final int col7;
    public static final int col8;
    public static final int flag1;
    public static final int flag2;

    /**
     * Java masks int shift counts to their low five bits, so x >>> n | x << -n rotates x right by
     * n mod 32; & ~0 keeps every bit.
     */
    private static int col1_colors = (0 >>> 146 | 0 << -146) & ~0;
    /**
     * Integer.reverse mirrors the bit order of its argument, so high bits become low bits.
     */
    private static int col2_colors = Integer.reverse(-402653184);
    /**
     * ~141 + 1 is two's-complement negation, equal to -141, so this is the same rotate form.
     */
    private static int col3_colors = 122880 >>> 141 | 122880 << ~141 + 1;
    private static int col4_colors = 0 >>> 86 | 0 << -86;
    private static int col5_colors = Integer.reverse(1073741824);
    private static int col6_colors = Integer.reverse(Integer.MIN_VALUE);
    private static int col7_colors = Integer.reverse(-1879048192);
    private static int col8_colors = Integer.reverse(-805306368);
    private static int flag1_flags = 1048576 >>> 84 | 1048576 << -84;
    private static int flag2_flags = 268435456 >>> 153 | 268435456 << -153;

    static {
        // Static initializers run in textual order, so the private fields are already set here;
        // moving this block above them would copy zeros.
        col1 = col1_colors;
        col2 = col2_colors;
        col3 = col3_colors;
        col4 = col4_colors;
        col5 = col5_colors;
        col6 = col6_colors;
        col7 = col7_colors;
        col8 = col8_colors;
        flag1 = flag1_flags;
        flag2 = flag2_flags;
    }
}
