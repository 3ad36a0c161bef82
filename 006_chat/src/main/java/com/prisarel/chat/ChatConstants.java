/*
 * Publishes ten int constants whose values are computed during class initialization from bit
 * rotations and Integer.reverse applied to literals. Each public final limit field copies one
 * private flag field once, at class initialization.
 */
package com.prisarel.chat;

public final class ChatConstants {

    /**
     * x >>> n | x << -n rotates x right by n mod 32 bits, the same as Integer.rotateRight(x, n).
     * The forms ~n + 1 equal -n, and & ~0 leaves the value unchanged.
     */
    private static int flagA = (4194304 >>> 246 | 4194304 << -246);
    private static int flagB = Integer.reverse(-805306368);
    private static int flagC = (0 >>> 203 | 0 << -203);
    private static int flagD = (65536 >>> 79 | 65536 << -79);
    private static int flagE = ((18874368 >>> 181 | 18874368 << ~181 + 1) & ~0);
    private static int flagF = (1966080 >>> 113 | 1966080 << -113);
    private static int flagG = ((268435456 >>> 249 | 268435456 << ~249 + 1) & ~0);
    private static int flagH = Integer.reverse(-402653184);
    private static int flagI = Integer.reverse(0);
    /**
     * Integer.reverse mirrors the bit order, so MIN_VALUE (only bit 31 set) becomes 1.
     */
    private static int flagJ = Integer.reverse(Integer.MIN_VALUE);

    public static final int limitW = flagA;
    public static final int limitS = flagB;
    public static final int limitV = flagC;
    public static final int limitX = flagD;
    public static final int limitR = flagE;
    public static final int limitT = flagF;
    public static final int limitQ = flagG;
    public static final int limitU = flagH;
    public static final int limitO = flagI;
    public static final int limitP = flagJ;
}
