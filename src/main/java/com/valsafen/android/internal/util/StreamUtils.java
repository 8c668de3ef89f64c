/*
 * Closes a stream and swallows the IOException, for cleanup paths where a failed close changes
 * nothing.
 */
package com.valsafen.android.internal.util;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtils {
    private StreamUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // Nothing is left to do with a stream that fails to close.
        }
    }
}
