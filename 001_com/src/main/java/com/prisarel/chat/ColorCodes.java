package com.prisarel.chat;

/**
 * Colour codes of the older plug-in form: turns codes written with another marker (as in "&a")
 * into Minecraft's section-sign codes ("\u00a7a").
 */
public final class ColorCodes {

    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";

    private ColorCodes() {
    }

    public static String translate(char marker, String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == marker && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = '\u00a7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
