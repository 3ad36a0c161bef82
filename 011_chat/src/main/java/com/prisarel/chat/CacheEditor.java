/*
 * Wraps a java.io.DataOutput so callers can write primitives, strings and byte arrays without
 * handling the checked IOException. Each write method passes its argument straight to the held
 * stream and turns an IOException into a RuntimeException that keeps the original as its cause.
 * The Lombok-generated constructor takes the stream, and getOutput hands the same stream back for
 * calls not wrapped here.
 */
package com.prisarel.chat;

import java.io.DataOutput;
import java.io.IOException;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class CacheEditor {

/**
 * Every method writes to this stream in call order, so the order of calls fixes the byte layout.
 */
private final DataOutput out;

public void writeDouble(final double v) {
	try {
		this.out.writeDouble(v);
	}
	catch (IOException e) {
		throw new RuntimeException(e);
	}
}

/**
 * DataOutput.writeUTF writes a two-byte length followed by modified UTF-8 bytes.
 */
public void writeUTF(final String s) {
	try {
		this.out.writeUTF(s);
	}
	catch (IOException e) {
		throw new RuntimeException(e);
	}
}

/**
 * Only the low eight bits of v are written, so 0x1FF writes 0xFF; writeRawByte gives the same byte
 * through DataOutput.write.
 */
public void writeByte(final int v) {
	try {
		this.out.writeByte(v);
	}
	catch (IOException e) {
		throw new RuntimeException(e);
	}
}

public void writeRawByte(final int v) {
	try {
		this.out.write(v);
	}
	catch (IOException e) {
		throw new RuntimeException(e);
	}
}

/**
 * Writes the low 16 bits high byte first: 0x1234 becomes 0x12 then 0x34.
 */
public void writeShort(final int v) {
	try {
		this.out.writeShort(v);
	}
	catch (IOException e) {
		throw new RuntimeException(e);
	}
}

public void writeChar(final int v) {
	try {
		this.out.writeChar(v);
	}
	catch (IOException e) {
		throw new RuntimeException(e);
	}
}

public void writeInt(final int v) {
	try {
		this.out.writeInt(v);
	}
	catch (IOException e) {
		throw new RuntimeException(e);
	}
}

public void writeLong(final long v) {
	try {
		this.out.writeLong(v);
	}
	catch (IOException e) {
		throw new RuntimeException(e);
	}
}

public void writeFloat(final float v) {
	try {
		this.out.writeFloat(v);
	}
	catch (IOException e) {
		throw new RuntimeException(e);
	}
}

/**
 * One byte per char with the high byte dropped, whereas writeChars below writes two bytes per
 * char.
 */
public void writeBytes(final String s) {
	try {
		this.out.writeBytes(s);
	}
	catch (IOException e) {
		throw new RuntimeException(e);
	}
}

public void writeChars(final String s) {
	try {
		this.out.writeChars(s);
	}
	catch (IOException e) {
		throw new RuntimeException(e);
	}
}

public void writeBoolean(final boolean v) {
	try {
		this.out.writeBoolean(v);
	}
	catch (IOException e) {
		throw new RuntimeException(e);
	}
}

public void writeByteArray(final byte[] bytes) {
	try {
		this.out.write(bytes);
	}
	catch (IOException e) {
		throw new RuntimeException(e);
	}
}

public void writeRange(final byte[] bytes, final int offset, final int len) {
	try {
		this.out.write(bytes, offset, len);
	}
	catch (IOException e) {
		throw new RuntimeException(e);
	}
}

public DataOutput getOutput() {
	return this.out;
}
}
