/*
 * Maps each PieceType constant's ordinal to a small case code so switches can branch on it;
 * constants not listed keep the default entry 0.
 */
package com.prisarel.chat;

class PieceTypeSwitchMap {
    static final int[] $SwitchMap$com$prisarel$chat$PieceType;
    private static int alphaZeroCode = 1 >>> 224 | 1 << ~224 + 1;
    private static int alphaOneCode = Integer.reverse(1073741824);
    private static int alphaTwoCode = Integer.reverse(-1073741824);

    static {
        $SwitchMap$com$prisarel$chat$PieceType = new int[PieceType.values().length];
        try {
            $SwitchMap$com$prisarel$chat$PieceType[PieceType.BETA.ordinal()] = alphaZeroCode;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prisarel$chat$PieceType[PieceType.ALPHA.ordinal()] = alphaOneCode;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prisarel$chat$PieceType[PieceType.DELTA.ordinal()] = alphaTwoCode;
        } catch (NoSuchFieldError e) {}
    }
}
