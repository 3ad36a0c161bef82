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

public class TextFiles {
  private static int successBit = Integer.reverse(-2147483648);
  private static int zeroIndexC;
  private static int missingFileResult;
  private static int appendFlag;
  private static int emptyArgsResult;
  private static int zeroIndexK;
  private static int successFlagI;
  private static int zeroIndexJ;
  private static int emptyResultFlag;
  private static int startIndex;

  static {
    zeroIndexB = Integer.reverse(0);
    zeroIndexC = Integer.reverse(0);
    missingFileResult = Integer.reverse(0);
    appendFlag = Integer.reverse(-2147483648);
    emptyArgsResult = ((0 >>> 103) | (0 << (-103))) & ~0;
    emptyResultFlag = Integer.reverse(0);
    startIndex = ((0 >>> 148) | (0 << (~148 + 1))) & ~0;
    successFlagI = Integer.reverse(-2147483648);
    zeroIndexJ = ( (0 >>> 9) | (0 << (-9)) ) & ~0;
    zeroIndexK = (  (0 >>> 140) | ( (0 << (-140)) ) ) & ~0;
  }

  private static int zeroIndexB;

  public TextFiles() {
  }

  public static boolean writeBytes(File file, byte[] bytes) throws IOException {
    if (!FileUtils.createFile(file)) {
      return missingFileResult != 0;
    } else {
      InputStream stream = new ByteArrayInputStream(bytes);

      int result;
      try {
        FileUtils.copyStreamToFile(stream, file);
        result = successBit;
      } catch (Throwable e) {
        if (Collections.singletonList(stream).get(zeroIndexC) != null) {
          stream.close();
        }
        throw e;
      }
      if (Collections.singletonList(stream).get(zeroIndexB) != null) {
        stream.close();
      }

      return (result & 1) != 0;
    }
  }

  public static boolean writeLines(File file, String... lines) throws IOException {
    return writeLinesWithCharset(file, StandardCharsets.UTF_8, lines);
  }

  public static boolean writeLinesWithCharset(File file, Charset charset, String... lines) throws IOException {
    if (lines.length == 0) {
      return emptyArgsResult != 0;
    } else if (!FileUtils.createFile(file)) {
      return emptyResultFlag != 0;
    } else {
      PrintWriter writer = openWriter(file, charset);

      int result;
      try {
        String[] copy = lines;
        int length = lines.length;

        for(int index = startIndex; index < length; ++index) {
          String line = copy[index];
          if (line.isEmpty()) {
            writer.println();
          } else {
            writer.println(line);
          }
        }

        writer.flush();
        if (writer.checkError()) {
          throw new IOException("Could not write lines to " + file);
        }
        result = successFlagI;
      } catch (Throwable e) {
        if (Collections.singletonList(writer).get(zeroIndexK) != null) {
          writer.close();
        }
        throw e;
      }
      if (Collections.singletonList(writer).get(zeroIndexJ) != null) {
        writer.close();
      }

      return (result & 1) != 0;
    }
  }

  @CheckReturnValue
  public static PrintWriter openWriter(File file, Charset charset) throws FileNotFoundException {
    return new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, appendFlag != 0), charset)));
  }
}
