/*
 * Reads text line by line from an InputStream, decoding it with the given charset through an
 * InputStreamReader wrapped in a BufferedReader, and closes all three layers.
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
    private BufferedReader reader;
    private InputStream stream;
    private InputStreamReader streamReader;

    LineReader(InputStream inputStream, Charset charset) {
        this.stream = inputStream;
        this.streamReader = new InputStreamReader(inputStream, charset);
        this.reader = new BufferedReader(streamReader);
    }

    @Override
    public void close() throws IOException {
        if (reader != null) {
            reader.close();
            reader = null;
        }

        if (streamReader != null) {
            streamReader.close();
            streamReader = null;
        }

        if (stream != null) {
            stream.close();
            stream = null;
        }
    }

    /**
     * Returns null at end of stream, as BufferedReader.readLine does, and strips the line
     * terminator.
     */
    public @Nullable String readLine() throws IOException {
        return reader.readLine();
    }
}
