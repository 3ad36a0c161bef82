package com.evvalia.core.utils.common.io.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Writes bundled resources to disk. */
public final class ResourceWriter {

    private ResourceWriter() {
    }

    /** Copies the stream into the file (replacing its content) and closes the stream. */
    public static void writeStream(File file, InputStream in) throws IOException {
        try (InputStream input = in) {
            Files.copy(input, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
