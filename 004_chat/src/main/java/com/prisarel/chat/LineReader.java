/*
 * Reads text lines from an InputStream decoded with a given charset by stacking an
 * InputStreamReader and a BufferedReader. The package-private constructor builds the chain and
 * close tears it down.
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

    private InputStreamReader reader;
    private BufferedReader bufferedReader;
    private InputStream stream;

    @Override
    public void close() throws IOException {
        if (bufferedReader != null) {
            bufferedReader.close();
            bufferedReader = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
        if (stream != null) {
            stream.close();
            stream = null;
        }
    }

    @Nullable
    public String readLine() throws IOException {
        // Returns null at end of stream. It must be called before close, since close clears
        // bufferedReader.
        return bufferedReader.readLine();
    }

    LineReader(InputStream inputStream, Charset charset) {
        this.stream = inputStream;
        this.reader = new InputStreamReader(this.stream, charset);
        this.bufferedReader = new BufferedReader(this.reader);
    }

}
