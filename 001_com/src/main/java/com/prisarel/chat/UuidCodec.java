package com.prisarel.chat;

/**
 * String helper the licence checker calls on the id it stores (held in no folder). Nothing here decodes: it hands
 * its text back unchanged.
 */
final class UuidCodec {

    private UuidCodec() {
    }

    static String decode2(String text) {
        return text;
    }
}
