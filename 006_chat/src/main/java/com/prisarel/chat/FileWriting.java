/*
 * Writes text lines or raw bytes to a file, returning false without writing when there are no
 * lines or when FileUtils.createFileIfMissing returns false. Text goes through openWriter, which
 * appends in the given charset through a buffered PrintWriter. writeLinesUtf8 fixes the charset to
 * UTF-8. Byte content is wrapped in an in-memory stream and handed to FileUtils.writeStream.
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

import javax.annotation.CheckReturnValue;

public class FileWriting {

    public static boolean writeLines(File file, Charset charset, String... lines) throws IOException {
        if (lines.length == 0) {
            return false;
        }
        if (!FileUtils.createFileIfMissing(file)) {
            return false;
        }
        // The writer is opened in append mode, so these lines follow any content the file already
        // has.
        PrintWriter writer = openWriter(file, charset);
        try {
            for (String line : lines) {
                if (line.isEmpty()) {
                    writer.println();
                    continue;
                }
                writer.println(line);
            }
            writer.flush();
            // PrintWriter swallows I/O errors, so flushing and then checking its error flag is how
            // a failed write surfaces here as an IOException; the finally block still closes the
            // writer.
            if (writer.checkError()) {
                throw new IOException("Could not write lines to " + file);
            }
            return true;
        } finally {
            writer.close();
        }
    }

    public static boolean writeBytes(File file, byte[] bytes) throws IOException {
        if (FileUtils.createFileIfMissing(file)) {
            InputStream stream = new ByteArrayInputStream(bytes);
            try {
                FileUtils.writeStream(stream, file);
                return true;
            } finally {
                stream.close();
            }
        }
        return false;
    }

    public static boolean writeLinesUtf8(File file, String... lines) throws IOException {
        return writeLines(file, StandardCharsets.UTF_8, lines);
    }

    // Opens the file in append mode
    @CheckReturnValue
    public static PrintWriter openWriter(File file, Charset charset) throws FileNotFoundException {
        return new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), charset)));
    }
}
