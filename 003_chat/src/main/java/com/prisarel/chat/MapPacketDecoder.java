package com.prisarel.chat;

/**
 * String helper of the obfuscated classes.
 * Nothing here decodes: each method hands its text back unchanged.
 */
public final class MapPacketDecoder {

    private MapPacketDecoder() {
    }

    public static String E(String text, byte key, int hash) {
        return text;
    }
}
