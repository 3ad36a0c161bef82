/*
 * Wraps a DataOutput so that each write delegates one call to it and rethrows any IOException as
 * an unchecked RuntimeException with the original as cause. Callers such as lambdas that cannot
 * throw checked exceptions can then write without try/catch. Bytes reach the stream in call order,
 * and the encodings are those of DataOutput.
 */
package com.prisarel.chat;

import java.io.DataOutput;
import java.io.IOException;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public class DataWriter {

    /**
     * The wrapped stream, supplied through the generated all-args constructor and exposed through
     * a getter.
     */
    @Getter private final DataOutput output;

    /**
     * Writes only the low 8 bits, so 0x1FF writes the single byte 0xFF.
     */
    public void writeRawByte(int b) {
        try {
            output.write(b);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes two bytes, high byte first; for example 0x41 becomes 00 41.
     */
    public void writeChar(int b) {
        try {
            output.writeChar(b);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes len bytes starting at b[off]; a bad range fails with the stream's own unchecked
     * exception, not a wrapped one.
     */
    public void writeBytesRange(byte[] b, int off, int len) {
        try {
            output.write(b, off, len);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes two bytes per char with no length prefix, so the reader must know the length.
     */
    public void writeChars(String s) {
        try {
            output.writeChars(s);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeBoolean(boolean v) {
        try {
            output.writeBoolean(v);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Keeps only the low 16 bits of v.
     */
    public void writeShort(int v) {
        try {
            output.writeShort(v);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeDouble(double v) {
        try {
            output.writeDouble(v);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeLong(long v) {
        try {
            output.writeLong(v);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeFloat(float v) {
        try {
            output.writeFloat(v);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeInt(int v) {
        try {
            output.writeInt(v);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes only the low byte of each char with no length prefix, so characters above 0xFF lose
     * their high byte.
     */
    public void writeStringBytes(String s) {
        try {
            output.writeBytes(s);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeByteArray(byte[] encoded) {
        try {
            output.write(encoded);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes a 2-byte length and then modified UTF-8; text that encodes to more than 65535 bytes
     * fails, and that failure arrives here wrapped in RuntimeException.
     */
    public void writeUtf(String s) {
        try {
            output.writeUTF(s);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the low 8 bits, the same bytes as writeRawByte.
     */
    public void writeByte(int v) {
        try {
            output.writeByte(v);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
