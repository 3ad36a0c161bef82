/*
 * Immutable pairing of a name with a long timestamp, both fixed at construction.
 */
package com.prisarel.chat;

public class TimestampedName {

	private final long timestamp;
	private final String name;

	public TimestampedName(long timestamp, String name) {
		this.timestamp = timestamp;
		this.name = name;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public String getName() {
		return this.name;
	}
}
