/*
 * Wraps a byte stream in a charset-decoding reader and then a buffered reader, so text can be read
 * one line at a time. Closing releases the buffered reader first, then the decoding reader, then
 * the raw stream, and nulls each field, so a second close does no further work.
 */
package com.prisarel.chat;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

/**
 * Simple reader of standard text files that are line-based.
 */
public class LineReader implements Closeable {

   private InputStream stream;
   private InputStreamReader reader;
   private BufferedReader bufferedReader;

   LineReader(InputStream stream, Charset charset) {
      this.stream = stream;
      this.reader = new InputStreamReader(stream, charset);
      this.bufferedReader = new BufferedReader(this.reader);
   }

   /**
    * Returns null once the end of the stream is reached, as BufferedReader.readLine does.
    */
   @Nullable
   public String readLine() throws IOException {
      return this.bufferedReader.readLine();
   }

   @Override
   public void close() throws IOException {
      if (this.bufferedReader != null) {
         this.bufferedReader.close();
         this.bufferedReader = null;
      }

      if (this.reader != null) {
         this.reader.close();
         this.reader = null;
      }

      if (this.stream != null) {
         this.stream.close();
         this.stream = null;
      }

   }
}
