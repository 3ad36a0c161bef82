/*
 * Wraps a byte stream in a charset-decoding, buffered reader so callers can read text one line at
 * a time, and closes all three layers together.
 */
package com.prisarel.chat;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

public class LineReader implements Closeable {

    private InputStreamReader inputStreamReader;
    private BufferedReader bufferedReader;
    private InputStream inputStream;

    /**
     * Closes from the outermost wrapper inward and nulls each field, so a second close does
     * nothing.
     */
    @Override
    public void close() throws IOException {
        if (bufferedReader != null) {
            bufferedReader.close();
            bufferedReader = null;
        }
        if (inputStreamReader != null) {
            inputStreamReader.close();
            inputStreamReader = null;
        }
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }
    }

    /**
     * Returns the next line without its terminator, or null at end of stream. It must not be
     * called after close, because close sets the buffered reader to null.
     */
    @Nullable
    public String readLine() throws IOException {
        return bufferedReader.readLine();
    }

    /**
     * Package-private, so only this package creates readers. The charset decides how bytes become
     * characters.
     */
    LineReader(InputStream inputStream, Charset charset) {
        this.inputStream = inputStream;
        inputStreamReader = new InputStreamReader(inputStream, charset);
        bufferedReader = new BufferedReader(inputStreamReader);
    }
}
