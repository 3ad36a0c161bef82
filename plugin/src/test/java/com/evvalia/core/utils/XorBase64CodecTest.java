package com.evvalia.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

/** XorBase64Codec: what encode2 writes, decode2 reads back with the same key; bad Base64 is not valid. */
class XorBase64CodecTest {

    @Test
    void decodesWhatItEncodes() {
        XorBase64Codec codec = new XorBase64Codec("k3y");
        String encoded = codec.encode2("hello world");

        assertNotEquals("hello world", encoded);
        assertEquals("hello world", codec.decode2(encoded));
        assertFalse(codec.isValid("not base64!"));
    }
}
