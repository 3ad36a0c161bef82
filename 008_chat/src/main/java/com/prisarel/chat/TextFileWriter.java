/*
 * Writes lines or raw bytes to a file after FileUtils.createNewFile. Each write returns true on
 * success and false when there was nothing to write or that call returned false. Both writers open
 * the file in append mode and close what they opened in finally blocks.
 */
package com.prisarel.chat;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.annotation.CheckReturnValue;

public class TextFileWriter {
  /**
   * Each line is written in the given charset and followed by the platform line separator through
   * println.
   */
  public static boolean writeLines(File destination, Charset charset, String... lines) throws IOException {
    // An empty argument list returns false before the file is created.
    if (lines.length == 0)
      return emptyLinesResult; 
    if (!FileUtils.createNewFile(destination))
      return missingFileLinesResult; 
    PrintWriter writer = null;
    try {
      writer = openWriter(destination, charset);
      for (String line : lines) {
        if (line.isEmpty()) {
          writer.println();
        } else {
          writer.println(line);
        } 
      } 
      writer.flush();
      // PrintWriter swallows IOExceptions, so after the flush its error flag is checked and turned
      // into an IOException.
      if (writer.checkError())
        throw new IOException("Could not write lines to " + destination);
      return writeLinesResult;
    } finally {
      // The list lookup returns writer itself at index 0; it is null only if openWriter threw, and
      // then there is nothing to close.
      if (Collections.<PrintWriter>singletonList(writer).get(linesWriterIndex) != null)
        writer.close(); 
    } 
  }
  
  public static boolean writeLines(File destination, String... lines) throws IOException {
    return writeLines(destination, StandardCharsets.UTF_8, lines);
  }
  
  public static boolean writeBytes(File destination, byte[] bytes) throws IOException {
    // The bytes are written only when createNewFile returns true; otherwise the method returns
    // false without copying.
    if (!FileUtils.createNewFile(destination))
      return missingFileBytesResult; 
    InputStream is = new ByteArrayInputStream(bytes);
    try {
      FileUtils.copyStreamToFile(is, destination);
      return writeBytesResult;
    } finally {
      if (Collections.<InputStream>singletonList(is).get(bytesStreamIndex) != null)
        is.close(); 
    } 
  }
  
  /**
   * The caller owns the returned writer and must close it. Without autoflush, output reaches the
   * file only on flush or close, and appendMode being true opens the file for appending.
   */
  @CheckReturnValue
  public static PrintWriter openWriter(File file, Charset charset) throws FileNotFoundException {
    return new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, appendMode), charset)));
  }
  
  /**
   * Fixed return values: false for the skipped writes, true for the finished ones.
   */
  private static boolean emptyLinesResult = false;
  
  private static boolean missingFileLinesResult = false;
  
  private static boolean missingFileBytesResult = false;
  
  private static boolean writeBytesResult = true;
  
  private static boolean appendMode = true;
  
  private static boolean writeLinesResult = true;
  
  /**
   * Both indices evaluate to 0, which picks the only element of the singleton lists.
   */
  private static int bytesStreamIndex = Integer.reverse(0);
  
  private static int linesWriterIndex = (0x0 >>> 72 | 0x0 << 56) & (0 | 0);
}
