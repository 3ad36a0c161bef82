package com.prisarel.chat;

/**
 * The characters a random string is drawn from ({@link CipherStrings#randomStringFrom(CharSource, int)}).
 * No folder held it (the copies of CipherStrings name it ConnectionHolder, EncodedTable,
 * RandomSourceHolder, each another class); written from its caller.
 */
public final class CharSource {

    final char[] random;

    public CharSource(char[] random) {
        this.random = random;
    }
}
