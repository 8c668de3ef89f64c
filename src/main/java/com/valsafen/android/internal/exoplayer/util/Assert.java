/*
 * Runtime checks that throw IllegalStateException when a condition is false, with the given
 * message or a generic one. Unlike Java's assert keyword, they run whenever called.
 */
package com.valsafen.android.internal.exoplayer.util;

public final class Assert {
    private Assert() {
    }

    public static void expression(boolean expression) {
        expression(expression, "Assertion failed");
    }

    public static void expression(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
