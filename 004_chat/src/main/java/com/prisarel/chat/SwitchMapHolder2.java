package com.prisarel.chat;

// Maps ChatMode constants to switch case numbers
class SwitchMapHolder2 {

    static final int[] $SwitchMap$com$prisarel$chat$ChatMode;
    private static int SECOND_CODE;
    /**
     * This initializer runs before the static block because static initializers execute in textual
     * order, and the block reads it.
     */
    private static int FIRST_CODE = 33554432 >>> 57 | 33554432 << ~57 + 1;

    static {
        SECOND_CODE = Integer.reverse(1073741824);
        $SwitchMap$com$prisarel$chat$ChatMode = new int[ChatMode.values().length];
        // Constants without an entry keep 0; a NoSuchFieldError for a missing constant is
        // swallowed, so the other entry is still filled.
        try {
            $SwitchMap$com$prisarel$chat$ChatMode[ChatMode.PRIMARY.ordinal()] = FIRST_CODE;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$prisarel$chat$ChatMode[ChatMode.SECONDARY.ordinal()] = SECOND_CODE;
        } catch (NoSuchFieldError ignored) {}
    }

}
