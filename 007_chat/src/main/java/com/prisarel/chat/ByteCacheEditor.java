/*
 * Adapts a DataOutput so that primitive, string and byte-array writes can be called without
 * handling a checked exception. Each method forwards exactly one call to the wrapped output and
 * rethrows any IOException as an unchecked RuntimeException, keeping the original as its cause. No
 * buffer or position is kept here, so byte order, encoding and where the bytes end up are all
 * decided by the DataOutput given to the constructor. getOutput hands that same object back for
 * direct use.
 */
package com.prisarel.chat;

import java.io.DataOutput;
import java.io.IOException;

public class ByteCacheEditor {
	private final DataOutput output;

	public ByteCacheEditor(DataOutput output) {
		this.output = output;
	}

	public void writeFloat(float v) {
		try {
			output.writeFloat(v);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	public void writeShort(int v) {
		try {
			output.writeShort(v);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	public void writeInt(int v) {
		try {
			output.writeInt(v);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	public void writeBoolean(boolean v) {
		try {
			output.writeBoolean(v);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	public void writeChar(int v) {
		try {
			output.writeChar(v);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	public void writeLong(long v) {
		try {
			output.writeLong(v);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * write(int) keeps only the low 8 bits of v, so 0x1FF is written as 0xFF; writeByte below
	 * truncates the same way.
	 */
	public void writeRawByte(int v) {
		try {
			output.write(v);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	public void writeDouble(double v) {
		try {
			output.writeDouble(v);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	public void writeByte(int v) {
		try {
			output.writeByte(v);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	public void writeUTFString(String str) {
		try {
			output.writeUTF(str);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	public void writeByteArray(byte[] b) {
		try {
			output.write(b);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	public void writeByteRange(byte[] b, int off, int len) {
		try {
			output.write(b, off, len);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	public void writeChars(String str) {
		try {
			output.writeChars(str);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * writeBytes keeps only the low byte of each char, so any char above U+00FF loses its high
	 * bits; writeChars above writes two bytes per char instead.
	 */
	public void writeAsciiString(String str) {
		try {
			output.writeBytes(str);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	public DataOutput getOutput() {
		return output;
	}
}
