/*
 * Lets callers write primitives, strings and byte arrays to a DataOutput without handling
 * IOException. Each method forwards one value to the output fixed at construction by the
 * Lombok-generated constructor and wraps any IOException as the cause of a RuntimeException. Bytes
 * land in the order the methods are called.
 */
package com.prisarel.chat;

import java.io.DataOutput;
import java.io.IOException;

import lombok.RequiredArgsConstructor;

// Wraps a DataOutput and rethrows its IOExceptions unchecked.
@RequiredArgsConstructor
public class DataOutputWriter {

    /**
     * Set once by the generated constructor; this class never flushes or closes it, so the caller
     * that owns it must.
     */
    private final DataOutput output;

    public void writeLong(long v) {
        try {
            output.writeLong(v);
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

    public void writeBoolean(boolean v) {
        try {
            output.writeBoolean(v);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes two bytes per char with no length prefix, so a reader must learn the length some
     * other way.
     */
    public void writeChars(String s) {
        try {
            output.writeChars(s);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only the low 8 bits are written, as in writeSingleByte: 0x1FF writes 0xFF.
     */
    public void writeByte(int v) {
        try {
            output.writeByte(v);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeSingleByte(int b) {
        try {
            output.write(b);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes a two-byte length and then modified UTF-8; text over 65535 encoded bytes raises
     * UTFDataFormatException, an IOException, so it arrives here wrapped.
     */
    public void writeUTF(String s) {
        try {
            output.writeUTF(s);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Keeps only the low byte of each char and drops the high byte.
     */
    public void writeBytes(String s) {
        try {
            output.writeBytes(s);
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

    public void writeShort(int v) {
        try {
            output.writeShort(v);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeByteArray(byte[] b) {
        try {
            output.write(b);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Out-of-range off or len raises an unchecked exception, which is not wrapped here.
     */
    public void writeByteRange(byte[] b, int off, int len) {
        try {
            output.write(b, off, len);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeChar(int v) {
        try {
            output.writeChar(v);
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

    /**
     * Exposes the wrapped output for calls this class does not forward, such as flushing.
     */
    public DataOutput getOutput() {
        return output;
    }
}
