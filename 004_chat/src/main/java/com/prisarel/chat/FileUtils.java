/*
 * Writes text lines or raw bytes to files, first creating the file through FileOperations and
 * returning false when that fails. Line output appends through openWriter and checks for errors
 * after flushing.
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

public class FileUtils {

    @CheckReturnValue
    public static PrintWriter openWriter(File file, Charset charset, boolean autoFlush) throws FileNotFoundException {
        // The FileOutputStream is opened with append set to true, so existing content is kept and
        // new lines go at the end.
        return new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), charset)), autoFlush);
    }

    public static boolean writeLines(File file, Charset charset, String... lines) throws IOException {
        // An empty array returns false before any file is created.
        if (lines.length == 0) return false;
        if (!FileOperations.createFile(file)) return false;

        PrintWriter writer = openWriter(file, charset, true);

        try {
            for (String line : lines) {
                if (line.isEmpty()) {
                    writer.println();
                } else {
                    writer.println(line);
                }
            }

            writer.flush();
            // PrintWriter records I/O failures instead of throwing, so checkError after flush is
            // how a failed write becomes an IOException.
            if (writer.checkError()) throw new IOException("Could not write lines to " + file);
        } finally {
            if (Collections.singletonList(writer)
                    .get(false ? 1 : 0) != null) {
                writer.close();
            }
        }

        return true;
    }

    public static boolean writeBytes(File file, byte[] data) throws IOException {
        if (!FileOperations.createFile(file)) return false;
        // The bytes are wrapped in a stream so that FileOperations.writeStream can do the copy.
        try (InputStream stream = new ByteArrayInputStream(data)) {
            FileOperations.writeStream(stream, file);
        }
        return true;
    }

    public static boolean writeLinesUtf8(File file, String... lines) throws IOException {
        return writeLines(
                file,
                StandardCharsets.UTF_8,
                lines
        );
    }
}
