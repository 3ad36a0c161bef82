package com.prisarel.chat;

import java.util.regex.Pattern;

/**
 * What the text of the piece that follows another holds, once the spaces around its colour codes
 * are dropped ({@link ChatFormatter2#stripFormatting}): nothing ({@link #EMPTY}), colour codes only
 * ({@link #COLOR_ONLY}) or text ({@link #TEXT}). {@link MessageTag} joins the pieces by it. No folder
 * held it; written from its caller.
 */
public enum ParseMode {
    COLOR_ONLY,
    EMPTY,
    TEXT;

    private static final Pattern CODES = Pattern.compile("(?i)\u00a7[0-9a-fk-orx]");

    public static ParseMode of(String text) {
        if (text.isEmpty()) {
            return EMPTY;
        }
        return CODES.matcher(text).replaceAll("").trim().isEmpty() ? COLOR_ONLY : TEXT;
    }
}
