/*
 * Reads text line by line from a byte stream decoded with a given charset, layering a buffered
 * reader over a stream reader, and owns all three so one close releases them.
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
	 * Closes from the outermost wrapper down to the raw stream and nulls each field, so a second
	 * close skips everything.
	 */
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

		if (inputStream != null) {
			inputStream.close();
			inputStream = null;
		}
	}

	LineReader(InputStream inputStream, Charset charset) {
		this.inputStream = inputStream;
		reader = new InputStreamReader(inputStream, charset);
		bufferedReader = new BufferedReader(reader);
	}

	/**
	 * Returns null once the stream is exhausted.
	 */
	@Nullable
	public String readLine() throws IOException {
		return bufferedReader.readLine();
	}

}
