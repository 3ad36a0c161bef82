package com.prisarel.chat;

/**
 * The answer code of the maker's service text that {@code ChatStringDecoder2.resolve} reads (and retries with the
 * fallback product on DENIED or ERROR), kept in {@link LegacyChatEntry}. Written from its callers (held in no
 * folder): {@code parse} reads the code named by the text; a text naming no code is {@link #NONE}.
 */
public enum ResultCode {
    NONE,
    DENIED,
    ERROR;

    public static ResultCode parse(String raw) {
        if (raw != null) {
            String text = raw.trim();
            for (ResultCode code : values()) {
                if (code.name().equalsIgnoreCase(text)) {
                    return code;
                }
            }
        }
        return NONE;
    }
}
