/*
 * Maps each ChatMode ordinal to a switch case number: PRIMARY to 1, SECONDARY to 2, TERTIARY to 3,
 * and any other ordinal to 0. A missing constant raises NoSuchFieldError, which is caught, so its
 * slot stays 0.
 */
package com.prisarel.chat;

class EnumSwitchMap3 {
    private static int tertiaryCase;
    private static int secondaryCase;
    static final int[] $SwitchMap$com$prisarel$chat$ChatMode;
    /**
     * 2 >>> 97 shifts by 1 and gives 1, and 2 << -97 shifts by 31 and overflows to 0.
     */
    private static int primaryCase = 2 >>> 97 | 2 << -97;

    static {
        secondaryCase = Integer.reverse(1073741824);
        tertiaryCase = 50331648 >>> 152 | 50331648 << -152;
        $SwitchMap$com$prisarel$chat$ChatMode = new int[ChatMode.values().length];
        try {
            $SwitchMap$com$prisarel$chat$ChatMode[ChatMode.PRIMARY.ordinal()] = primaryCase;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prisarel$chat$ChatMode[ChatMode.SECONDARY.ordinal()] = secondaryCase;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prisarel$chat$ChatMode[ChatMode.TERTIARY.ordinal()] = tertiaryCase;
        }
        catch (NoSuchFieldError e) {}
    }
}
