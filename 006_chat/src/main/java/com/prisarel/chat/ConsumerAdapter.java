package com.prisarel.chat;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.function.Consumer;

/**
 * Stream helpers of {@link FileUtils}, {@link SettingsStore} and {@link PacketCodec}. No folder held
 * it under this name (004's ByteEncoder has the same role there, in a part with its own helper), so
 * it is written from its callers.
 */
public final class ConsumerAdapter {

    private static final int BUFFER_SIZE = 8192;

    private ConsumerAdapter() {
    }

    /** The bytes the consumer writes. */
    public static byte[] adapt(Consumer<DataOutputWriter> consumer) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        consumer.accept(new DataOutputWriter(new DataOutputStream(bytes)));
        return bytes.toByteArray();
    }

    public static byte[] collect(Consumer<DataOutputWriter> consumer) {
        return adapt(consumer);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copy(in, bytes);
        return bytes.toByteArray();
    }

    /** The digest of the stream's bytes as lowercase hexadecimal. */
    public static String digest(InputStream in, MessageDigest digest) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            digest.update(buffer, 0, read);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    /** A resource of the plug-in jar, or null when there is none. */
    public static InputStream getResourceAsStream(String resource) {
        return ConsumerAdapter.class.getClassLoader().getResourceAsStream(resource);
    }
}
