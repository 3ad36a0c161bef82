/*
 * Mutable cache options whose setters return this for chaining; DEFAULT is built from the static
 * defaults table.
 */
package com.prisarel.chat.api.v2.translator;

import com.prisarel.chat.LegacyChatStringDecoder;

public class GlobalTagOptions {

    public static int[] defaults;

    public static final GlobalTagOptions DEFAULT;

    static {
        // initDefaults must run first, because the cache field initializer reads defaults[0] and
        // would fail on a null array.
        initDefaults();
        DEFAULT = new GlobalTagOptions()
                .useCache(defaults[1] != 0)
                .cacheDuration(defaults[2]);
    }

    /**
     * Read on every construction, so new instances start from defaults[0] until useCache is
     * called.
     */
    public boolean cache = defaults[0] != 0;
    public int duration;

    public boolean useCache() {
        return cache;
    }

    public GlobalTagOptions useCache(boolean value) {
        this.cache = value;
        return this;
    }

    public int cacheDuration() {
        return duration;
    }

    public GlobalTagOptions cacheDuration(int value) {
        this.duration = value;
        return this;
    }

    public static void initDefaults() {
        defaults = new int[3];
        defaults[0] = (0xf4 ^ 0xb3) & ~(0x59 ^ 0x1e);
        defaults[1] = LegacyChatStringDecoder.decodeShift127Alt("\u009f", (byte) 8, 65).length();
        defaults[2] = 0xef ^ 0x98 ^ (0x60 ^ 0x18);
    }

}
