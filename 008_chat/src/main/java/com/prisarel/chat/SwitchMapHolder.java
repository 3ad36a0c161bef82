/*
 * Builds a table that maps each ChatOption ordinal to a fixed case number, which switches over the
 * enum index into. The rotate expressions and the Integer.reverse calls give ALPHA through ETA the
 * values 1 to 7 in declaration order.
 */
package com.prisarel.chat;

// Maps ChatOption ordinals to the case numbers used by switches over ChatOption
class SwitchMapHolder {

    private static int epsilonCase;
    private static int betaCase;
    static final int[] $SwitchMap$com$prisarel$chat$ChatOption;
    private static int etaCase;
    private static int deltaCase;
    /**
     * 2097152 is 2^21; shifting right by 245 & 31 = 21 gives 1, and the left shift by 11 overflows
     * to 0, so the value is 1.
     */
    private static int alphaCase = (2097152 >>> 245 | 2097152 << -245) & ~0;
    private static int gammaCase;
    private static int zetaCase;

    static {
        betaCase = Integer.reverse(1073741824);
        gammaCase = 384 >>> 39 | 384 << -39;
        deltaCase = Integer.reverse(536870912);
        epsilonCase = 5242880 >>> 84 | 5242880 << -84;
        // 1610612736 has bits 30 and 29 set, and reversing the bits moves them to bits 1 and 2,
        // which gives 6.
        zetaCase = Integer.reverse(1610612736);
        // ~230 + 1 is -230, so the left shift is by 26 and overflows to 0, while 448 >>> 6 gives
        // 7.
        etaCase = (448 >>> 230 | 448 << ~230 + 1) & ~0;
        // Slots for any ordinal not assigned below stay 0.
        $SwitchMap$com$prisarel$chat$ChatOption = new int[ChatOption.values().length];
        try {
            // If a constant no longer exists at runtime, the NoSuchFieldError is swallowed and
            // that slot stays 0.
            $SwitchMap$com$prisarel$chat$ChatOption[ChatOption.ALPHA.ordinal()] = alphaCase;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prisarel$chat$ChatOption[ChatOption.BETA.ordinal()] = betaCase;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prisarel$chat$ChatOption[ChatOption.GAMMA.ordinal()] = gammaCase;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prisarel$chat$ChatOption[ChatOption.DELTA.ordinal()] = deltaCase;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prisarel$chat$ChatOption[ChatOption.EPSILON.ordinal()] = epsilonCase;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prisarel$chat$ChatOption[ChatOption.ZETA.ordinal()] = zetaCase;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prisarel$chat$ChatOption[ChatOption.ETA.ordinal()] = etaCase;
        } catch (NoSuchFieldError e) {}
    }
}
