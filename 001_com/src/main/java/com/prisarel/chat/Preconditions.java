package com.prisarel.chat;

/**
 * Argument and state checks of the older plug-in form; the message comes first, the value checked
 * second.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /** Throws a NullPointerException with the message when the value is null. */
    public static <T> T checkNotNull(String message, T value) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static <T> T check(String message, T value) {
        return checkNotNull(message, value);
    }

    public static <T> T notNull(String message, T value) {
        return checkNotNull(message, value);
    }

    public static <T> T requireNonNull(String message, T value) {
        return checkNotNull(message, value);
    }

    public static <T> T log(String message, T value) {
        return checkNotNull(message, value);
    }

    /** Throws an IllegalArgumentException with the message when the condition holds. */
    public static void checkArgument(String message, boolean failed) {
        if (failed) {
            throw new IllegalArgumentException(message);
        }
    }

    /** Throws an IllegalStateException with the message when the condition holds. */
    public static void log(String message, boolean failed) {
        if (failed) {
            throw new IllegalStateException(message);
        }
    }
}
