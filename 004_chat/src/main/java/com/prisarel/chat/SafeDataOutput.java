/*
 * Wraps a DataOutput so each write can be called without handling IOException. Every method
 * forwards to the same call on the wrapped output and turns an IOException into a RuntimeException
 * that keeps it as the cause. Lombok generates the constructor that takes the final out field.
 */
package com.prisarel.chat;

import java.io.DataOutput;
import java.io.IOException;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SafeDataOutput {

    private final DataOutput out;

    public void writeLong(long v) {
        try {
            out.writeLong(v);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeBoolean(boolean v) {
        try {
            out.writeBoolean(v);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the wrapped stream, whose own methods still throw checked IOException.
     */
    public DataOutput getOutput() {
        return out;
    }

    /**
     * DataOutput writes only the low 16 bits of v as two bytes, high byte first.
     */
    public void writeChar(int v) {
        try {
            out.writeChar(v);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes a two-byte length followed by modified UTF-8. A string whose encoding exceeds 65535
     * bytes raises UTFDataFormatException, an IOException, so it arrives wrapped here.
     */
    public void writeUTF(String v) {
        try {
            out.writeUTF(v);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Keeps only the low byte of each char, so characters above 255 lose information.
     */
    public void writeBytes(String v) {
        try {
            out.writeBytes(v);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeFloat(float v) {
        try {
            out.writeFloat(v);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes just the low 8 bits of b. For example, 0x1FF is written as 0xFF.
     */
    public void writeRawByte(int b) {
        try {
            out.write(b);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes l bytes of b starting at offset o.
     */
    public void writeRange(byte[] b, int o, int l) {
        try {
            out.write(b, o, l);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeShort(int v) {
        try {
            out.writeShort(v);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeByte(int v) {
        try {
            out.writeByte(v);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeChars(String v) {
        try {
            out.writeChars(v);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeInt(int v) {
        try {
            out.writeInt(v);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeDouble(double v) {
        try {
            out.writeDouble(v);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeBuffer(byte[] buffer) {
        try {
            out.write(buffer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
