/*
 * Deletes a local file given either as a plain path or as a file URL, and returns File.delete's
 * result.
 */
package com.valsafen.android.internal.util;

import java.io.File;

public final class FileUtil {
    private FileUtil() {
    }

    /**
     * Takes a path with or without the file:// scheme.
     */
    public static boolean deleteFile(String filePath) {
        String path = filePath.startsWith("file://") ? filePath.substring("file://".length()) : filePath;
        return new File(path).delete();
    }
}
