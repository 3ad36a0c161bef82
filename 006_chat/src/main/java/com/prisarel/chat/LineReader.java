/*
 * Gives line-by-line text access to a byte stream by stacking a charset-aware InputStreamReader
 * and a BufferedReader on top of it. The constructor builds the chain once, readLine reads through
 * the outermost buffered layer, and close tears the chain down from the outside in.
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

    private InputStream inputStream;
    private InputStreamReader reader;
    private BufferedReader bufferedReader;

    /**
     * The charset decides how the raw bytes become characters, so it must match the encoding the
     * stream was written with.
     */
    LineReader(InputStream inputStream, Charset charset) {
        this.inputStream = inputStream;
        this.reader = new InputStreamReader(inputStream, charset);
        this.bufferedReader = new BufferedReader(reader);
    }

    /**
     * Returns null once the stream is exhausted, following BufferedReader.readLine.
     */
    @Nullable
    public String readLine() throws IOException {
        return bufferedReader.readLine();
    }

    @Override
    public void close() throws IOException {
        // Each reference is cleared after closing, so a second call to close skips every step
        // instead of closing a stream twice.
        if (bufferedReader != null) {
            bufferedReader.close();
            bufferedReader = null;
        }

        if (reader != null) {
            reader.close();
            reader = null;
        }

        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }
    }
}
